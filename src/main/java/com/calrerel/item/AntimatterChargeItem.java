package com.calrerel.item;

import com.calrerel.combat.AntimatterChargeEntity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An antimatter charge: thrown by hand, it blows up where it lands (see {@link AntimatterChargeEntity}). */
public class AntimatterChargeItem extends Item {

    /** Throwing speed in blocks per tick. */
    public static final float SPEED = 1.5f;

    public AntimatterChargeItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // The charge is thrown from the server; the client only reports success.
        if (!level.isClientSide()) {
            AntimatterChargeEntity charge = new AntimatterChargeEntity(level, player, stack);
            charge.setDeltaMovement(player.getViewVector(1.0f).scale(SPEED));
            level.addFreshEntity(charge);
            // consume leaves the stack alone for a player in creative.
            stack.consume(1, player);
        }
        return InteractionResult.SUCCESS;
    }
}
