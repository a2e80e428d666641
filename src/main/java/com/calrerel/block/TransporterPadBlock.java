package com.calrerel.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The transporter pad: a low platform. It only acts on a built ship, where the ship resolves the
 * click (see {@link com.calrerel.entity.Transporter}).
 */
public class TransporterPadBlock extends Block {
    public static final MapCodec<TransporterPadBlock> CODEC = simpleCodec(TransporterPadBlock::new);

    /** 3/16 high, the pad top the transporter beams to and from. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 3, 16);

    public TransporterPadBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends TransporterPadBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
