// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.BlockBehaviour, the overridable behaviour of a block and its Properties.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;

import java.util.Objects;
import java.util.function.ToIntFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The state-taking hooks a block overrides. BlockState's public methods call them, so a level
 * (or anything else) goes through the state, never through these directly.
 */
public abstract class BlockBehaviour {
    protected final BlockBehaviour.Properties properties;
    /** The block's registry key, from Properties.setId. */
    protected final ResourceKey<Block> id;

    protected BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.id = Objects.requireNonNull(properties.id, "Block id not set");
    }

    protected abstract MapCodec<? extends Block> codec();

    public BlockBehaviour.Properties properties() {
        return properties;
    }

    public float getExplosionResistance() {
        return properties.explosionResistance;
    }

    /** A full cube; air has no shape at all (nothing to aim at). */
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.isAir ? Shapes.empty() : Shapes.block();
    }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return properties.hasCollision ? state.getShape(level, pos, context) : Shapes.empty();
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
            BlockHitResult hitResult) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
            Player player, InteractionHand hand, BlockHitResult hitResult) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    /** Whether a block placed at {@code state}'s place replaces it (a slab may take a second slab). */
    protected boolean canBeReplaced(BlockState state, BlockPlaceContext context) {
        // In this stub the item in hand is ignored. The game's default also refuses when the held
        // item is this block's own item.
        return state.canBeReplaced();
    }

    /** After the block at {@code pos} was replaced by another block. */
    protected void affectNeighborsAfterRemoval(BlockState state, ServerLevel level, BlockPos pos, boolean movedByPiston) {
    }

    /** The state this block takes after its neighbour toward {@code directionToNeighbour} became {@code neighbourState}. */
    protected BlockState updateShape(BlockState state, LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return state;
    }

    protected BlockState rotate(BlockState state, Rotation rotation) {
        return state;
    }

    protected BlockState mirror(BlockState state, Mirror mirror) {
        return state;
    }

    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    protected FluidState getFluidState(BlockState state) {
        return FluidState.EMPTY;
    }

    protected boolean propagatesSkylightDown(BlockState state) {
        // In this stub only canOcclude decides. The game's default lets skylight through when the
        // shape is not a full block and there is no fluid.
        return !properties.canOcclude;
    }

    protected int getLightDampening(BlockState state) {
        // In this stub this is only ever 0 or 15. The game's default gives 15 only for
        // solid-rendering states and 1 for the others that stop skylight.
        return propagatesSkylightDown(state) ? 0 : 15;
    }

    /** A predicate on a placed block state. */
    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }

    /** A predicate on a placed block state and one more argument. */
    @FunctionalInterface
    public interface StateArgumentPredicate<A> {
        boolean test(BlockState state, BlockGetter level, BlockPos pos, A argument);
    }

    /**
     * Holds only some settings, unlike the game's Properties, which also has speed and jump
     * factors, random ticking, a loot table and more.
     */
    public static class Properties {
        @Nullable ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        boolean hasCollision = true;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        float friction = 0.6F;
        boolean canOcclude = true;
        boolean isAir;
        boolean replaceable;
        StateArgumentPredicate<EntityType<?>> isValidSpawn =
                (state, level, pos, type) -> state.isFaceSturdy(level, pos, Direction.UP) && state.getLightEmission() < 14;
        StatePredicate isRedstoneConductor = BlockState::isCollisionShapeFullBlock;
        StatePredicate isSuffocating = (state, level, pos) -> state.blocksMotion() && state.isCollisionShapeFullBlock(level, pos);
        StatePredicate isViewBlocking = isSuffocating;

        public static final Codec<BlockBehaviour.Properties> CODEC = Codec.unit(BlockBehaviour.Properties::of);

        private Properties() {
        }

        public static Properties of() {
            return new Properties();
        }

        /** A copy of everything but the id, which each block sets for itself. */
        public static Properties ofFullCopy(BlockBehaviour block) {
            Properties from = block.properties;
            Properties copy = new Properties();
            copy.mapColor = from.mapColor;
            copy.hasCollision = from.hasCollision;
            copy.soundType = from.soundType;
            copy.lightEmission = from.lightEmission;
            copy.explosionResistance = from.explosionResistance;
            copy.destroyTime = from.destroyTime;
            copy.requiresCorrectToolForDrops = from.requiresCorrectToolForDrops;
            copy.friction = from.friction;
            copy.canOcclude = from.canOcclude;
            copy.isAir = from.isAir;
            copy.replaceable = from.replaceable;
            copy.isValidSpawn = from.isValidSpawn;
            copy.isRedstoneConductor = from.isRedstoneConductor;
            copy.isSuffocating = from.isSuffocating;
            copy.isViewBlocking = from.isViewBlocking;
            return copy;
        }

        public Properties setId(ResourceKey<Block> id) {
            this.id = id;
            return this;
        }

        public Properties mapColor(MapColor color) {
            this.mapColor = color;
            return this;
        }

        public Properties mapColor(DyeColor color) {
            this.mapColor = MapColor.byDye(color);
            return this;
        }

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties noOcclusion() {
            this.canOcclude = false;
            return this;
        }

        public Properties friction(float friction) {
            this.friction = friction;
            return this;
        }

        public Properties sound(SoundType soundType) {
            this.soundType = soundType;
            return this;
        }

        public Properties lightLevel(ToIntFunction<BlockState> lightEmission) {
            this.lightEmission = lightEmission;
            return this;
        }

        public Properties strength(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        public Properties strength(float strength) {
            return strength(strength, strength);
        }

        public Properties requiresCorrectToolForDrops() {
            this.requiresCorrectToolForDrops = true;
            return this;
        }

        public Properties isValidSpawn(StateArgumentPredicate<EntityType<?>> predicate) {
            this.isValidSpawn = predicate;
            return this;
        }

        public Properties isRedstoneConductor(StatePredicate predicate) {
            this.isRedstoneConductor = predicate;
            return this;
        }

        public Properties isSuffocating(StatePredicate predicate) {
            this.isSuffocating = predicate;
            return this;
        }

        public Properties isViewBlocking(StatePredicate predicate) {
            this.isViewBlocking = predicate;
            return this;
        }

        /** Air: no collision, replaceable, and {@code isAir()} on its states. */
        public Properties air() {
            // This also sets replaceable and no collision. The game's air() only marks isAir, and
            // its air blocks chain replaceable() and noCollision() themselves.
            this.isAir = true;
            this.replaceable = true;
            return noCollision();
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }
    }
}
