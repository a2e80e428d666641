// Stand-in for the host (Minecraft): net.minecraft.world.item.ItemCooldowns, per-item use cooldowns counted in ticks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/** A cooldown covers every stack of the same item. */
public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    public void addCooldown(ItemStack stack, int ticks) {
        endTicks.put(stack.getItem(), tickCount + ticks);
    }

    public boolean isOnCooldown(ItemStack stack) {
        Integer end = endTicks.get(stack.getItem());
        return end != null && end > tickCount;
    }

    public void tick() {
        tickCount++;
        for (Iterator<Integer> ends = endTicks.values().iterator(); ends.hasNext(); ) {
            if (ends.next() <= tickCount) ends.remove();
        }
    }
}
