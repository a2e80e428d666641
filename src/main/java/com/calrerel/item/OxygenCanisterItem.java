/*
 * Refills a tank suit worn in the chest slot from a canister. Both sides run the suit and full
 * checks, so both return FAIL with nothing changed. Only the server adds the oxygen, plays a
 * sound, reports the new level as a percentage, and trades the canister for an empty gas canister.
 */
package com.calrerel.item;

import com.calrerel.registry.ModItems;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An oxygen canister — used while wearing a tank suit, it adds oxygen to the
 * suit and leaves an empty gas canister behind.
 */
public class OxygenCanisterItem extends Item {

    /** Oxygen added to the suit per canister. */
    public static final int OXYGEN = 6000;

    public OxygenCanisterItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand usedHand) {
        ItemStack chest = player.getItemBySlot(EquipmentSlot.CHEST);
        // Any chest item that SuitItem.isTank rejects, including an empty slot, refuses the
        // refill.
        if (!SuitItem.isTank(chest)) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("message.starships.oxygen.no_suit"));
            }
            return InteractionResult.FAIL;
        }
        // Only a suit already at or above capacity is refused; a nearly full suit still takes a
        // whole canister's worth.
        if (SuitItem.oxygen(chest) >= SuitItem.CAPACITY) {
            if (!level.isClientSide()) {
                player.sendOverlayMessage(Component.translatable("message.starships.oxygen.full"));
            }
            return InteractionResult.FAIL;
        }
        if (!level.isClientSide()) {
            // The full OXYGEN amount is added at once; whether the stored value is held to
            // CAPACITY is up to SuitItem.setOxygen.
            SuitItem.setOxygen(chest, SuitItem.oxygen(chest) + OXYGEN);
            level.playSound(
                    null,
                    player.getX(),
                    player.getY(),
                    player.getZ(),
                    SoundEvents.BOTTLE_EMPTY,
                    SoundSource.PLAYERS,
                    1.0f,
                    0.7f);
            // The value is read back after the write and truncated by integer division, so a suit
            // at two thirds of capacity shows 66.
            player.sendOverlayMessage(Component.translatable(
                    "message.starships.oxygen.refilled",
                    SuitItem.oxygen(chest) * 100 / SuitItem.CAPACITY));

            // The used canister is swapped for an empty gas canister.
            ItemStack empty = new ItemStack(ModItems.GAS_CANISTER);
            // One canister is taken from the hand that was used, which may be either hand.
            player.getItemInHand(usedHand).consume(1, player);
            // When the inventory has no room for the empty canister, it is dropped into the world
            // at the player instead.
            if (!player.getInventory().add(empty)) {
                player.drop(empty, false);
            }
        }
        return InteractionResult.SUCCESS;
    }
}
