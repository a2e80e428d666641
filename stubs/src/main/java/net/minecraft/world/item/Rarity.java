// Stand-in for the host (Minecraft): net.minecraft.world.item.Rarity, an item's rarity tier.
package net.minecraft.world.item;

public enum Rarity {
    UNCOMMON,
    RARE
}
