// Stand-in for the host (Minecraft): net.minecraft.world.entity.EquipmentSlot, the hand and armour slots.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    MAINHAND,
    OFFHAND,
    FEET,
    LEGS,
    CHEST,
    HEAD,
    BODY
}
