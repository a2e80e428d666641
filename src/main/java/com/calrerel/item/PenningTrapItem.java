/*
 * Fills a trap with antiprotons on each inventory tick on the server. The count is kept as an
 * integer in the stack's custom data. The gain per tick depends only on which orbit dimension the
 * holder is in. At FULL, a trap in a player's inventory is swapped for an antimatter pod;
 * otherwise the charge stays at FULL. The durability bar and tooltip are drawn from the same
 * stored count.
 */
package com.calrerel.item;

import com.calrerel.registry.ModItems;
import com.calrerel.space.SpaceBody;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;

import org.jspecify.annotations.Nullable;

/**
 * A Penning trap — slowly collects antiprotons while in Earth or Jupiter orbit,
 * four times as fast at Jupiter. Filled, it turns into an antimatter pod.
 */
public class PenningTrapItem extends Item {

    /** Charge at which the trap becomes an antimatter pod. */
    public static final int FULL = 1200;
    /**
     * Gain per tick; from empty a trap fills in 1200 ticks in Earth orbit.
     */
    public static final int EARTH_RATE = 1;
    /**
     * At 4 per tick a trap fills from empty in 300 ticks.
     */
    public static final int JUPITER_RATE = 4;

    /**
     * Key of the count inside the custom data tag.
     */
    private static final String CHARGE = "antiprotons";

    public PenningTrapItem(Item.Properties properties) {
        super(properties);
    }

    /** Charge gained per tick in this level; 0 outside Earth and Jupiter orbit. */
    public static int fillRate(ServerLevel level) {
        if (level.dimension().equals(SpaceBody.JUPITER.orbit())) return JUPITER_RATE;
        if (level.dimension().equals(SpaceBody.EARTH.orbit())) return EARTH_RATE;
        return 0;
    }

    public static int charge(ItemStack stack) {
        // The tag is copied, so reading never changes the stack; a stack with no entry reads as 0.
        var tag = stack
                .getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag();
        return tag.getIntOr(CHARGE, 0);
    }

    public static void setCharge(ItemStack stack, int charge) {
        // Replaces any earlier count under the same key.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(CHARGE, charge));
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
        int rate = fillRate(level);
        // Outside both orbits the charge neither grows nor decays.
        if (rate <= 0) return;
        int charge = charge(stack) + rate;
        // For example, 1199 plus 1 at Earth gives 1200, which is not below FULL and takes the full
        // path below.
        if (charge < FULL) {
            setCharge(stack, charge);
            return;
        }
        // Full: in a player's inventory the trap is replaced by a pod;
        // anywhere else the charge just stays capped.
        if (entity instanceof Player player) {
            // The lookup returns -1 when no inventory slot matches this stack, and the trap then
            // falls through to the cap.
            int at = player.getInventory().findSlotMatchingItem(stack);
            if (at >= 0) {
                player.getInventory().setItem(at, new ItemStack(ModItems.ANTIMATTER_POD));
                player.sendOverlayMessage(Component.translatable("message.starships.penning_trap.full"));
                return;
            }
        }
        // FULL is stored, not the sum, so an overshoot such as 1199 + 4 = 1203 is held at 1200.
        setCharge(stack, FULL);
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // An empty trap shows no bar.
        return charge(stack) > 0;
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The full bar is 13 pixels wide; 600 of 1200 gives 6.5, which rounds to 7.
        return Math.round(13f * Mth.clamp(charge(stack) / (float) FULL, 0f, 1f));
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return 0xC23BFF;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        // The percentage is truncated, so 599 of 1200 shows 49.
        tooltip.accept(Component.translatable(
                "item.starships.penning_trap.charge",
                charge(stack) * 100 / FULL));
        tooltip.accept(Component.translatable("item.starships.penning_trap.hint"));
    }
}
