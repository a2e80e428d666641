// Stand-in for the host (Minecraft): net.minecraft.world.item.trading.ItemCost, an item and count a trade asks for.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

public final class ItemCost {
    private final Item item;
    private final int count;

    public ItemCost(ItemLike item, int count) {
        this.item = item.asItem();
        this.count = count;
    }

    public int count() {
        return count;
    }

    /** The asked item and count as a stack (to show). */
    public ItemStack itemStack() {
        return new ItemStack(item, count);
    }

    /** Whether {@code stack} is the asked item (its count is checked by the trade). */
    public boolean test(ItemStack stack) {
        return stack.is(item);
    }
}
