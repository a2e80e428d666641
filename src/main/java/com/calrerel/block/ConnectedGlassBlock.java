/*
 * Each glass block carries six boolean flags in its block state, one per direction, and each flag
 * says whether the neighbour on that side is this same block. The flags are computed from the
 * surroundings when the block is placed. They are then pushed onto same-kind neighbours once it is
 * in the world, and updated one side at a time as neighbours change. Rotation and mirroring carry
 * the horizontal flags to their new sides. The stained variant adds a dye colour for beacon beams,
 * and the tinted variant stops light.
 */
package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.BeaconBeamBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.TransparentBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A connected glass block: each face records, with the {@link PipeBlock} direction properties,
 * whether the neighbour on that side is glass of the <em>same kind</em>.
 */
public class ConnectedGlassBlock extends TransparentBlock {
    public static final MapCodec<ConnectedGlassBlock> CODEC = simpleCodec(ConnectedGlassBlock::new);

    public ConnectedGlassBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The default state starts with every face open, so a state that never passed through
        // withConnections renders as a lone pane.
        BlockState state = this.stateDefinition.any();
        for (Direction direction : Direction.values()) {
            state = state.setValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction), false);
        }
        this.registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends ConnectedGlassBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // These six properties must be the same ones the constructor and withConnections set, or
        // setValue would fail on an unknown property.
        PipeBlock.PROPERTY_BY_DIRECTION.values().forEach(builder::add);
    }

    /** The connection properties that apply next to {@code pos}: a face joins when the neighbour
     * is glass of the same kind, and is open otherwise. */
    public static BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        // The check is block identity via state.getBlock(), so plain, each stained colour and
        // tinted glass only join their own block, never each other.
        for (Direction direction : Direction.values()) {
            state = state.setValue(
                    PipeBlock.PROPERTY_BY_DIRECTION.get(direction),
                    level.getBlockState(pos.relative(direction)).is(state.getBlock()));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(this.defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        // Our own setBlock below replaces this block with itself, which re-enters onPlace with
        // oldState of this block; returning here stops that second pass and skips mere state
        // changes.
        if (oldState.is(this)) {
            return;
        }
        BlockState connected = withConnections(state, level, pos);
        // Block states are shared instances, so an unchanged result is the same object and the
        // extra setBlock is skipped.
        if (connected != state) {
            level.setBlock(pos, connected, Block.UPDATE_CLIENTS);
        }
        // Let same-kind neighbours join up with us.
        for (Direction direction : Direction.values()) {
            BlockPos neighbour = pos.relative(direction);
            BlockState neighbourState = level.getBlockState(neighbour);
            // The neighbour's flag that faces back at us: for a neighbour to the east this is its
            // WEST flag.
            BooleanProperty ourSide = PipeBlock.PROPERTY_BY_DIRECTION.get(direction.getOpposite());
            // Only flags still false are written, so already-joined neighbours cost no update.
            if (neighbourState.is(this) && !neighbourState.getValue(ourSide)) {
                level.setBlock(neighbour, neighbourState.setValue(ourSide, true), Block.UPDATE_CLIENTS);
            }
        }
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState,
            RandomSource random) {
        // Called when a neighbour changes, so only that one side is recomputed; breaking the glass
        // next door clears just that face.
        return state.setValue(
                PipeBlock.PROPERTY_BY_DIRECTION.get(directionToNeighbour),
                neighbourState.is(this));
    }

    // Rotating and mirroring only permute the horizontal flags.
    @Override
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Values are always read from the original state while writing into the copy, so
        // overwriting one side never corrupts a later read. Example: with a quarter turn clockwise
        // the old NORTH value lands on EAST. UP and DOWN are untouched.
        BlockState rotated = state;
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            rotated = rotated.setValue(
                    PipeBlock.PROPERTY_BY_DIRECTION.get(rotation.rotate(direction)),
                    state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction)));
        }
        return rotated;
    }

    @Override
    protected BlockState mirror(BlockState state, Mirror mirror) {
        BlockState mirrored = state;
        // Same read-from-original pattern as rotate: one horizontal pair of sides swaps values and
        // the other pair keeps them.
        for (Direction direction : Direction.Plane.HORIZONTAL) {
            mirrored = mirrored.setValue(
                    PipeBlock.PROPERTY_BY_DIRECTION.get(mirror.mirror(direction)),
                    state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction)));
        }
        return mirrored;
    }

    /** A coloured variant that also tints the beacon beam, like vanilla stained glass. */
    public static class Stained extends ConnectedGlassBlock implements BeaconBeamBlock {
        /**
         * The colour is part of the codec so the block can be recreated with its dye, not just its
         * properties.
         */
        public static final MapCodec<ConnectedGlassBlock.Stained> CODEC = RecordCodecBuilder.mapCodec(instance ->
                instance.group(
                        DyeColor.CODEC.fieldOf("color").forGetter(ConnectedGlassBlock.Stained::getColor),
                        propertiesCodec()
                ).apply(instance, ConnectedGlassBlock.Stained::new));
        private final DyeColor color;

        public Stained(DyeColor color, BlockBehaviour.Properties properties) {
            super(properties);
            this.color = color;
        }

        @Override
        protected MapCodec<ConnectedGlassBlock.Stained> codec() {
            return CODEC;
        }

        @Override
        public DyeColor getColor() {
            return this.color;
        }
    }

    /** The dark variant, after tinted glass: no light through it at all. */
    public static class Tinted extends ConnectedGlassBlock {
        public static final MapCodec<ConnectedGlassBlock.Tinted> CODEC = simpleCodec(ConnectedGlassBlock.Tinted::new);

        public Tinted(BlockBehaviour.Properties properties) {
            super(properties);
        }

        @Override
        protected MapCodec<ConnectedGlassBlock.Tinted> codec() {
            return CODEC;
        }

        @Override
        protected boolean propagatesSkylightDown(BlockState state) {
            // No skylight passes straight down through it, so the space below stays shaded.
            return false;
        }

        @Override
        protected int getLightDampening(BlockState state) {
            // Dampening of 15 removes all light passing through, matching a solid block for
            // lighting.
            return 15;
        }
    }
}
