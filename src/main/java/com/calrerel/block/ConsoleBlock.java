/*
 * A single block class serves several consoles, and behaviour is chosen by comparing the state
 * against specific registered blocks rather than by subclass. On the server, right-clicking either
 * sends a ship report, shows a "build first" refusal, or opens the menu of the block entity. The
 * block-entity choice in newBlockEntity and the ticker in getTicker must agree: only the power
 * console's entity ticks, and only on the server. Facing is horizontal and drives both placement
 * and the rotated collision shape.
 */
package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.calrerel.block.entity.ComputerConsoleBlockEntity;
import com.calrerel.block.entity.ConsoleBlockEntity;
import com.calrerel.block.entity.PowerConsoleBlockEntity;
import com.calrerel.network.ShipReportPayload;
import com.calrerel.registry.ModBlockEntities;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipAnalyzer;
import com.calrerel.ship.ShipReport;

import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * A horizontal, 4-way-facing console. Right-clicking acts according to its block type: a ship
 * report, a refusal for consoles not yet built, or the menu of its block entity.
 */
public class ConsoleBlock extends HorizontalDirectionalBlock implements EntityBlock {
    public static final MapCodec<ConsoleBlock> CODEC = simpleCodec(ConsoleBlock::new);

    /** The console's collision shape, modelled facing {@code NORTH} and rotated per facing. */
    private static final Map<Direction, VoxelShape> SHAPES = Shapes.rotateHorizontal(Shapes.or(
            Block.box(3, 0, 3, 13, 1, 13),      // base plate
            Block.box(5, 1, 6, 11, 10, 12),     // column
            Block.box(3, 8, 7, 13, 11, 14),
            Block.box(1, 9, 1, 15, 15, 15)));   // top section

    public ConsoleBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // FACING only holds horizontal values, so every state has an entry in SHAPES.
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends ConsoleBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // Front faces the player (the opposite of the horizontal direction they look in).
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES.get(state.getValue(FACING));
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client skips all of this and falls through to the final SUCCESS, so both sides
        // report the click as handled while only the server acts.
        if (!level.isClientSide() && player instanceof ServerPlayer serverPlayer) {
            // The named console blocks are tested before the block-entity menu, so they never open
            // a menu even if their entity could provide one.
            if (state.is(ModBlocks.CENTRAL_CONSOLE_UNIT)) {
                // Send the client a report on the ship.
                ShipReport report = ShipAnalyzer.analyze(level, pos);
                ServerPlayNetworking.send(serverPlayer, new ShipReportPayload(pos, report));
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.PLOTTING_CONSOLE)) {
                serverPlayer.sendOverlayMessage(Component.translatable(
                        "message.starships.plotting.build_first"));
                return InteractionResult.SUCCESS;
            }
            if (state.is(ModBlocks.TACTICAL_CONSOLE)
                    || state.is(ModBlocks.TRACTOR_BEAM_CONSOLE)
                    || state.is(ModBlocks.CLOAKING_CONSOLE)) {
                // Refusal naming the console.
                serverPlayer.sendOverlayMessage(Component.translatable(
                        "message.starships.console.build_first", state.getBlock().getName()));
                return InteractionResult.SUCCESS;
            }
            // The pattern match covers both a missing block entity and one that is not a
            // MenuProvider; either case gets the inactive message.
            if (level.getBlockEntity(pos) instanceof MenuProvider menu) {
                serverPlayer.openMenu(menu);
            } else {
                serverPlayer.sendOverlayMessage(
                        Component.translatable("message.starships.console_inactive"));
            }
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Power Core Oversight uses the energy-aware console; the Computer Core its own console.
        if (state.is(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE)) {
            return new PowerConsoleBlockEntity(pos, state);
        }
        if (state.is(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE)) {
            return new ComputerConsoleBlockEntity(pos, state);
        }
        return new ConsoleBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                             BlockEntityType<T> type) {
        // The cast below relies on this type check; every other console entity, and every
        // client-side query, gets no ticker.
        if (!level.isClientSide() && type == ModBlockEntities.POWER_CONSOLE) {
            return (lvl, pos, st, be) -> PowerConsoleBlockEntity.serverTick(
                    lvl, pos, st, (PowerConsoleBlockEntity) be);
        }
        return null;
    }
}
