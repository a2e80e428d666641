package com.calrerel.block;

import com.mojang.serialization.MapCodec;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.registry.ModTags;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A connecting cable: one face flag per connectible neighbour, like a
 * {@link PipeBlock} but for wires.
 *
 * <p>Cables can be <em>camouflaged</em>: right-clicking a cable with a solid block
 * camouflages it as that block, so wiring can be hidden inside walls and floors.
 * Shift-right-click a camouflaged cable with an empty hand to recover its covering.
 */
public class PowerCableBlock extends PipeBlock implements EntityBlock {

    /**
     * Rebuilds the block from its properties alone. codec() hands this out for PowerCableBlock and
     * its subclasses.
     */
    public static final MapCodec<PowerCableBlock> CODEC = simpleCodec(PowerCableBlock::new);

    /** When set, the cable renders as a full block of the camouflage held by its {@link CableBlockEntity}. */
    public static final BooleanProperty CAMOUFLAGED = BooleanProperty.create("camouflaged");

    public PowerCableBlock(BlockBehaviour.Properties properties) {
        // The 4.0F sizes the core and arm shapes that PipeBlock builds for each combination of
        // face flags.
        super(4.0F, properties);
        // Starts with no faces linked and no camouflage. Placement then recomputes every face from
        // the actual neighbours.
        registerDefaultState(stateDefinition.any()
                .setValue(NORTH, false).setValue(EAST, false).setValue(SOUTH, false)
                .setValue(WEST, false).setValue(UP, false).setValue(DOWN, false)
                .setValue(CAMOUFLAGED, false));
    }

    @Override
    protected MapCodec<? extends PowerCableBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // Every property set through setValue must be listed here; setting an unlisted one throws.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN, CAMOUFLAGED);
    }

    /** A cable links to other cables and to any block tagged {@link ModTags#CABLE_CONNECTABLE}. */
    public boolean connectsTo(BlockState neighbour) {
        // is(this) matches only this exact block. Any other cable block has to carry the tag to
        // link.
        return neighbour.is(this) || neighbour.is(ModTags.CABLE_CONNECTABLE);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(defaultBlockState(), context.getLevel(), context.getClickedPos());
    }

    /** Returns {@code state} with each face flag set by whether that neighbour {@linkplain #connectsTo connects}. */
    public BlockState withConnections(BlockState state, BlockGetter level, BlockPos pos) {
        // Checks all six neighbours. Later changes arrive one face at a time through updateShape.
        for (Direction direction : Direction.values()) {
            BlockState neighbour = level.getBlockState(pos.relative(direction));
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(neighbour));
        }
        return state;
    }

    @Override
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks,
            BlockPos pos, Direction directionToNeighbour, BlockPos neighbourPos,
            BlockState neighbourState, RandomSource random) {
        // Re-evaluates only the face toward the neighbour that changed. CAMOUFLAGED and the other
        // faces keep their values, so links stay current while the cable is camouflaged.
        return state.setValue(PROPERTY_BY_DIRECTION.get(directionToNeighbour), connectsTo(neighbourState));
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // A camouflaged cable is a full block, so it's selectable/collidable like one.
        return state.getValue(CAMOUFLAGED) ? Shapes.block() : super.getShape(state, level, pos, context);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    /**
     * Whether {@code camo} can be used to camouflage a cable. Allowed: any ordinary
     * solid cube. Blocked: other cables, block-entity blocks (chests, machines, …), and
     * non-cube blocks such as slabs, stairs, fences and panes — a camouflaged cable
     * occupies a full block, so a partial camouflage shape would leave gaps.
     */
    public static boolean canCamouflageAs(BlockState camo, BlockGetter level, BlockPos pos) {
        // Only the default state of the covering is checked, and its shape is looked up at this
        // cable's position.
        return !(camo.getBlock() instanceof PowerCableBlock)
                && !(camo.getBlock() instanceof EntityBlock)
                && camo.getRenderShape() == RenderShape.MODEL
                && camo.isCollisionShapeFullBlock(level, pos);
    }

    @Override
    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        // TRY_WITH_EMPTY_HAND passes on to useWithoutItem, so a camouflaged cable can still be
        // stripped while holding an item.
        if (state.getValue(CAMOUFLAGED) || !(stack.getItem() instanceof BlockItem blockItem)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The covering is always the block's default state. Rotation or facing from normal
        // placement is not applied.
        BlockState camo = blockItem.getBlock().defaultBlockState();
        if (!canCamouflageAs(camo, level, pos)) {
            return InteractionResult.TRY_WITH_EMPTY_HAND;
        }
        // The world only changes on the server. The client still returns SUCCESS so the arm swings
        // and nothing else handles the click.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            // Coverings placed in creative are stored as non-refundable, so breaking or stripping
            // them never creates items.
            boolean refundable = !player.getAbilities().instabuild;
            // The camouflage is stored before the state flips. That way the block entity already
            // holds it when the update is sent.
            cable.setCamouflage(camo, refundable);
            level.setBlock(pos, state.setValue(CAMOUFLAGED, true), Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            // Sync the block entity's camouflage to clients; setBlock only sends the block state.
            level.sendBlockUpdated(pos, state, state.setValue(CAMOUFLAGED, true),
                    Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
            // consume does not shrink the stack for a player in creative.
            stack.consume(1, player);
            // A null player sends the sound to everyone, including the player who placed it.
            level.playSound(null, pos, camo.getSoundType().getPlaceSound(), SoundSource.BLOCKS, 1.0F, 1.0F);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        // A plain cable lets other handlers take the click.
        if (!state.getValue(CAMOUFLAGED)) {
            return InteractionResult.PASS;
        }
        // Only shift+right-click with an empty hand strips the camouflage.
        if (!player.isShiftKeyDown()) {
            return InteractionResult.PASS;
        }
        // The camouflage is removed only on the server. The client returns SUCCESS as well.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            removeCamouflage(level, pos, state, cable, player);
        }
        return InteractionResult.SUCCESS;
    }

    /**
     * Strips a cable's camouflage, returning its covering to the player when it is
     * refundable (coverings placed in creative are not).
     */
    public static void removeCamouflage(Level level, BlockPos pos, BlockState state,
            CableBlockEntity cable, Player player) {
        // Read before clearing, since setCamouflage(null, …) discards it.
        BlockState camo = cable.getCamouflage();
        if (camo != null && cable.isRefundable()) {
            // If the inventory has no room, the item is dropped at the player.
            player.getInventory().placeItemBackInInventory(new ItemStack(camo.getBlock()));
        }
        // Clearing also resets refundable, so destroying the cable afterwards does not drop the
        // covering a second time.
        cable.setCamouflage(null, false);
        BlockState plain = state.setValue(CAMOUFLAGED, false);
        level.setBlock(pos, plain, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
        level.sendBlockUpdated(pos, state, plain, Block.UPDATE_CLIENTS | Block.UPDATE_NEIGHBORS);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        // Every cable gets a block entity, even one that is never camouflaged.
        return new CableBlockEntity(pos, state);
    }
}
