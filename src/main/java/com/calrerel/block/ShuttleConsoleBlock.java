package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.entity.Shuttle;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * The Shuttle Console on the ground: fuel items go into the tank its block entity keeps, and using
 * it otherwise lifts the shuttle built around it into flight ({@link Shuttle#launch}).
 */
public class ShuttleConsoleBlock extends ConsoleBlock {
    public static final MapCodec<ShuttleConsoleBlock> CODEC = simpleCodec(ShuttleConsoleBlock::new);

    public ShuttleConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends ShuttleConsoleBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // Anything but fuel is handled as an empty hand, so it launches.
        if (Shuttle.fuelValue(stack) <= 0) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof ShuttleConsoleBlockEntity console) {
            console.setFuel(Shuttle.refuel(console.fuel(), stack, player));
            Shuttle.reportFuel(player, console.fuel());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // launch sends its own refusal, so the click counts as handled either way.
        if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer) {
            Shuttle.launch(serverLevel, pos, serverPlayer);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new ShuttleConsoleBlockEntity(pos, state);
    }
}
