// Stand-in for the host (Minecraft): net.minecraft.world.item.equipment.ArmorType, the armor pieces and their durability factors.
package net.minecraft.world.item.equipment;

public enum ArmorType {
    HELMET(11),
    CHESTPLATE(16),
    LEGGINGS(15),
    BOOTS(13),
    BODY(16);

    private final int durabilityFactor;

    ArmorType(int durabilityFactor) {
        this.durabilityFactor = durabilityFactor;
    }

    /** Durability of this piece made of a material with the given base durability. */
    public int getDurability(int baseDurability) {
        return durabilityFactor * baseDurability;
    }
}
