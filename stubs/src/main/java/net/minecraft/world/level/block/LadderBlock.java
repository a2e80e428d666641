// Stand-in for the host (Minecraft): net.minecraft.world.level.block.LadderBlock, a ladder against a wall; FACING points away from the wall.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class LadderBlock extends HorizontalDirectionalBlock {
    public static final MapCodec<LadderBlock> CODEC = simpleCodec(LadderBlock::new);

    public LadderBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends LadderBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return DoorBlock.panel(state.getValue(FACING).getOpposite());
    }

    /** Against the clicked wall, or facing the player when placed on a floor or ceiling. */
    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // In this stub this never gives null and checks for no wall. The game's ladder tries the
        // horizontal directions the player looks toward and gives null when no wall can hold it.
        Direction face = context.getClickedFace();
        return defaultBlockState().setValue(FACING,
                face.getAxis() == Direction.Axis.Y ? context.getHorizontalDirection().getOpposite() : face);
    }
}
