// Stand-in for the host (Minecraft): net.minecraft.world.level.block.PipeBlock, a block with one connection flag per face and a core-and-arms shape.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;

import java.util.Collections;
import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class PipeBlock extends Block {
    public static final BooleanProperty NORTH = BlockStateProperties.NORTH;
    public static final BooleanProperty EAST = BlockStateProperties.EAST;
    public static final BooleanProperty SOUTH = BlockStateProperties.SOUTH;
    public static final BooleanProperty WEST = BlockStateProperties.WEST;
    public static final BooleanProperty UP = BlockStateProperties.UP;
    public static final BooleanProperty DOWN = BlockStateProperties.DOWN;
    public static final Map<Direction, BooleanProperty> PROPERTY_BY_DIRECTION;

    static {
        Map<Direction, BooleanProperty> map = new EnumMap<>(Direction.class);
        map.put(Direction.NORTH, NORTH);
        map.put(Direction.EAST, EAST);
        map.put(Direction.SOUTH, SOUTH);
        map.put(Direction.WEST, WEST);
        map.put(Direction.UP, UP);
        map.put(Direction.DOWN, DOWN);
        PROPERTY_BY_DIRECTION = Collections.unmodifiableMap(map);
    }

    /** Indexed by a bit mask of the connected faces (bit = Direction ordinal). */
    private final VoxelShape[] shapes = new VoxelShape[64];

    /** {@code size}: half the width of the core and arms, in sixteenths. */
    protected PipeBlock(float size, BlockBehaviour.Properties properties) {
        super(properties);
        double lo = 8 - size;
        double hi = 8 + size;
        VoxelShape core = Block.box(lo, lo, lo, hi, hi, hi);
        VoxelShape[] arms = new VoxelShape[6];
        for (Direction direction : Direction.values()) {
            arms[direction.ordinal()] = Block.box(
                    direction.getStepX() < 0 ? 0 : direction.getStepX() > 0 ? hi : lo,
                    direction.getStepY() < 0 ? 0 : direction.getStepY() > 0 ? hi : lo,
                    direction.getStepZ() < 0 ? 0 : direction.getStepZ() > 0 ? hi : lo,
                    direction.getStepX() < 0 ? lo : direction.getStepX() > 0 ? 16 : hi,
                    direction.getStepY() < 0 ? lo : direction.getStepY() > 0 ? 16 : hi,
                    direction.getStepZ() < 0 ? lo : direction.getStepZ() > 0 ? 16 : hi);
        }
        for (int mask = 0; mask < 64; mask++) {
            VoxelShape shape = core;
            for (int i = 0; i < 6; i++) {
                if ((mask & (1 << i)) != 0) {
                    shape = Shapes.or(shape, arms[i]);
                }
            }
            shapes[mask] = shape;
        }
    }

    @Override
    protected abstract MapCodec<? extends PipeBlock> codec();

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        int mask = 0;
        for (Map.Entry<Direction, BooleanProperty> entry : PROPERTY_BY_DIRECTION.entrySet()) {
            // A face whose flag the state lacks counts as unconnected here, whereas Minecraft's
            // PipeBlock reads every face flag with getValue, which throws for a property the state
            // does not have.
            if (state.hasProperty(entry.getValue()) && state.getValue(entry.getValue())) {
                mask |= 1 << entry.getKey().ordinal();
            }
        }
        return shapes[mask];
    }
}
