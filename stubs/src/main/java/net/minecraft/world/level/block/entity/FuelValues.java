// Stand-in for the host (Minecraft): net.minecraft.world.level.block.entity.FuelValues, how long each furnace fuel burns.
package net.minecraft.world.level.block.entity;

import java.util.Map;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class FuelValues {
    private final Map<Item, Integer> burnTimes;

    private FuelValues(Map<Item, Integer> burnTimes) {
        this.burnTimes = Map.copyOf(burnTimes);
    }

    /** The vanilla fuels the stand-in knows, in ticks. */
    public static FuelValues vanillaBurnTimes() {
        return new FuelValues(Map.of(Items.COAL, 1600, Items.CHARCOAL, 1600));
    }

    public int burnDuration(ItemStack stack) {
        return burnTimes.getOrDefault(stack.getItem(), 0);
    }
}
