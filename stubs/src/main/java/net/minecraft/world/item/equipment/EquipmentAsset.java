// Stand-in for the host (Minecraft): net.minecraft.world.item.equipment.EquipmentAsset, the look of worn equipment (a key type only).
package net.minecraft.world.item.equipment;

public interface EquipmentAsset {
}
