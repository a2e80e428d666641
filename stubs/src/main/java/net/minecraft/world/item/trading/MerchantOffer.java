// Stand-in for the host (Minecraft): net.minecraft.world.item.trading.MerchantOffer, one trade with its use count.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.ItemStack;

public class MerchantOffer {
    private final ItemCost baseCostA;
    private final ItemStack result;
    private final int maxUses;
    private int uses;

    public MerchantOffer(ItemCost baseCostA, ItemStack result, int maxUses, int xp, float priceMultiplier) {
        this.baseCostA = baseCostA;
        this.result = result;
        this.maxUses = maxUses;
        // xp and the price multiplier only matter to villager levelling and demand, which the stand-in has not.
    }

    public ItemCost getItemCostA() {
        return baseCostA;
    }

    /** A copy of what the trade gives. */
    public ItemStack getResult() {
        return result.copy();
    }

    public void increaseUses() {
        uses++;
    }

    public boolean isOutOfStock() {
        return uses >= maxUses;
    }
}
