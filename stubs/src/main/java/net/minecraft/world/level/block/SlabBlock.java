// Stand-in for the host (Minecraft): net.minecraft.world.level.block.SlabBlock, a half block in the bottom or top of its space (or both).
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SlabBlock extends Block {
    public static final MapCodec<SlabBlock> CODEC = simpleCodec(SlabBlock::new);
    public static final EnumProperty<SlabType> TYPE = BlockStateProperties.SLAB_TYPE;

    public SlabBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(TYPE, SlabType.BOTTOM));
    }

    @Override
    protected MapCodec<? extends SlabBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(TYPE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return switch (state.getValue(TYPE)) {
            case BOTTOM -> Block.box(0, 0, 0, 16, 8, 16);
            case TOP -> Block.box(0, 8, 0, 16, 16, 16);
            case DOUBLE -> Shapes.block();
        };
    }

    /**
     * Double when placed into a slab of this block; otherwise in the top half when placed against a
     * ceiling or high on a wall.
     */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        BlockState there = context.getLevel().getBlockState(context.getClickedPos());
        if (there.is(this)) {
            return there.setValue(TYPE, SlabType.DOUBLE);
        }
        Direction face = context.getClickedFace();
        double y = context.getClickLocation().y - context.getClickedPos().getY();
        boolean top = face == Direction.DOWN || (face != Direction.UP && y > 0.5);
        return defaultBlockState().setValue(TYPE, top ? SlabType.TOP : SlabType.BOTTOM);
    }

    /**
     * A single slab takes a second one of its own kind: clicked on its open half (the top face of a bottom
     * slab, the upper half of its side), or when the slab goes against another block's face into its place.
     */
    @Override
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        SlabType type = state.getValue(TYPE);
        if (type == SlabType.DOUBLE || !context.getItemInHand().is(asItem())) {
            return false;
        }
        if (!context.replacingClickedOnBlock()) {
            return true;
        }
        boolean upper = context.getClickLocation().y - context.getClickedPos().getY() > 0.5;
        Direction face = context.getClickedFace();
        return type == SlabType.BOTTOM
                ? face == Direction.UP || upper && face.getAxis() != Direction.Axis.Y
                : face == Direction.DOWN || !upper && face.getAxis() != Direction.Axis.Y;
    }
}
