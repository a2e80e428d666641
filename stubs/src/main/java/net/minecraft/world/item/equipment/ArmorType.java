// Stand-in for the host (Minecraft): net.minecraft.world.item.equipment.ArmorType, the armor pieces and their durability factors.
package net.minecraft.world.item.equipment;

import net.minecraft.world.entity.EquipmentSlot;

public enum ArmorType {
    HELMET(11, EquipmentSlot.HEAD),
    CHESTPLATE(16, EquipmentSlot.CHEST),
    LEGGINGS(15, EquipmentSlot.LEGS),
    BOOTS(13, EquipmentSlot.FEET),
    BODY(16, EquipmentSlot.BODY);

    private final int durabilityFactor;
    private final EquipmentSlot slot;

    ArmorType(int durabilityFactor, EquipmentSlot slot) {
        this.durabilityFactor = durabilityFactor;
        this.slot = slot;
    }

    /** Where a piece of this type is worn. */
    public EquipmentSlot getSlot() {
        return slot;
    }

    /** Durability of this piece made of a material with the given base durability. */
    public int getDurability(int baseDurability) {
        return durabilityFactor * baseDurability;
    }
}
