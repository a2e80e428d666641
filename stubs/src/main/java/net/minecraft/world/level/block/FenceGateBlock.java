// Stand-in for the host (Minecraft): net.minecraft.world.level.block.FenceGateBlock, a gate across its space that lets entities through when open.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.WoodType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class FenceGateBlock extends HorizontalDirectionalBlock {
    public static final BooleanProperty OPEN = BlockStateProperties.OPEN;

    private final WoodType type;

    public FenceGateBlock(WoodType type, BlockBehaviour.Properties properties) {
        super(properties);
        this.type = type;
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH).setValue(OPEN, false));
    }

    @Override
    protected MapCodec<? extends FenceGateBlock> codec() {
        return simpleCodec(properties -> new FenceGateBlock(type, properties));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Holds only FACING and OPEN, unlike the game's fence gate, which also has POWERED and
        // IN_WALL.
        builder.add(FACING, OPEN);
    }

    /** A bar across the space, at right angles to the facing. */
    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return bar(state.getValue(FACING), 16);
    }

    /** Closed: the bar, 1.5 blocks tall so nothing jumps it. Open: nothing. */
    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return state.getValue(OPEN) ? Shapes.empty() : bar(state.getValue(FACING), 24);
    }

    private static VoxelShape bar(Direction facing, double height) {
        return facing.getAxis() == Direction.Axis.Z
                ? Block.box(0, 0, 6, 16, height, 10)
                : Block.box(6, 0, 0, 10, height, 16);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // In this stub this only flips OPEN. The game's gate also turns to swing away from the
        // player when it opens, and plays a sound.
        level.setBlock(pos, state.setValue(OPEN, !state.getValue(OPEN)), Block.UPDATE_CLIENTS);
        return InteractionResult.SUCCESS;
    }
}
