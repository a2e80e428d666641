package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.calrerel.entity.SeatEntity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.HorizontalDirectionalBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A seat. {@code FACING} is the way the sitter looks; right-clicking sits down on it, in the world
 * or aboard a built ship (see {@link SeatEntity}).
 */
public class SeatBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<SeatBlock> CODEC = simpleCodec(SeatBlock::new);

    /** The cushion is 6/16 high; {@link SeatEntity#cushion} puts the rider just above it. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 6, 16);

    public SeatBlock(BlockBehaviour.Properties properties) {
        super(properties);
        this.registerDefaultState(this.stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends SeatBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The sitter looks back at the player who placed it.
        return this.defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Seating happens on the server; a refusal (sneaking, taken) lets the click fall through.
        if (level.isClientSide()) {
            return InteractionResult.SUCCESS;
        }
        return SeatEntity.sit(player, level, null, pos) ? InteractionResult.SUCCESS : InteractionResult.PASS;
    }
}
