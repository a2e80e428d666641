// Stand-in for the host (Minecraft): net.minecraft.world.entity.projectile.ItemSupplier, an entity shown as an item.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.item.ItemStack;

public interface ItemSupplier {
    ItemStack getItem();
}
