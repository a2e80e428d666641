/*
 * A storage block whose items live in a block entity made for each placed block; using it on the
 * server opens a six-row chest menu backed by that entity, so the menu changes the stored items
 * directly.
 */
package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.calrerel.block.entity.CargoContainerBlockEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

/**
 * A cargo container: six rows of storage. Aboard a built ship the same contents are opened through
 * {@link com.calrerel.entity.ShipCargo}.
 */
public class CargoContainerBlock extends Block implements EntityBlock {
    /**
     * Rebuilds the block from its properties alone, through the one-argument constructor.
     */
    public static final MapCodec<CargoContainerBlock> CODEC = simpleCodec(CargoContainerBlock::new);

    public CargoContainerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends CargoContainerBlock> codec() {
        return CODEC;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The chest menu is opened from the server; the client just reports the click handled.
        if (player instanceof ServerPlayer serverPlayer
                && level.getBlockEntity(pos) instanceof CargoContainerBlockEntity cargo) {
            // The menu is titled with the block's name and shows the entity's own slots, six rows
            // of nine, so two players opening it see the same items.
            serverPlayer.openMenu(new SimpleMenuProvider(
                    (containerId, inventory, p) -> ChestMenu.sixRows(containerId, inventory, cargo),
                    state.getBlock().getName()));
        }
        // Also returned when no cargo entity sits at pos, so that click still counts as handled.
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Each placed container gets its own entity, created with its position and state.
        return new CargoContainerBlockEntity(pos, state);
    }
}
