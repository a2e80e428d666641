// Stand-in for the host (Minecraft): net.minecraft.world.level.block.state.BlockState, one immutable state of a block; its methods call the block's hooks.
package net.minecraft.world.level.block.state;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ScheduledTickAccess;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

public class BlockState extends StateHolder<Block, BlockState> {
    /** {Name: "namespace:path", Properties: {name: value}}; unknown property names or values keep the default. */
    public static final Codec<BlockState> CODEC = RecordCodecBuilder.<Saved>create(instance -> instance.group(
                    Identifier.CODEC.fieldOf("Name").forGetter(Saved::name),
                    Codec.unboundedMap(Codec.STRING, Codec.STRING).optionalFieldOf("Properties", Map.of())
                            .forGetter(Saved::properties))
            .apply(instance, Saved::new))
            .comapFlatMap(BlockState::fromSaved, BlockState::toSaved);

    private record Saved(Identifier name, Map<String, String> properties) {
    }

    public BlockState(Block owner, Map<Property<?>, Comparable<?>> values) {
        super(owner, values);
    }

    private static DataResult<BlockState> fromSaved(Saved saved) {
        Identifier id = saved.name();
        Blocks.AIR.getClass(); // the vanilla blocks register when Blocks is first used
        if (!BuiltInRegistries.BLOCK.containsKey(id)) {
            return DataResult.error(() -> "Unknown block: " + saved.name());
        }
        Block block = BuiltInRegistries.BLOCK.getValue(id);
        BlockState state = block.defaultBlockState();
        for (Map.Entry<String, String> entry : saved.properties().entrySet()) {
            Property<?> property = block.getStateDefinition().getProperty(entry.getKey());
            if (property != null) {
                state = withNamed(state, property, entry.getValue());
            }
        }
        return DataResult.success(state);
    }

    private static <T extends Comparable<T>> BlockState withNamed(BlockState state, Property<T> property, String name) {
        return property.getValue(name).map(value -> state.setValue(property, value)).orElse(state);
    }

    private Saved toSaved() {
        Map<String, String> properties = new LinkedHashMap<>();
        for (Property<?> property : getProperties()) {
            properties.put(property.getName(), nameOf(property));
        }
        return new Saved(BuiltInRegistries.BLOCK.getKey(owner), properties);
    }

    private <T extends Comparable<T>> String nameOf(Property<T> property) {
        return property.getName(getValue(property));
    }

    public Block getBlock() {
        return owner;
    }

    public boolean is(Block block) {
        return owner == block;
    }

    public boolean is(TagKey<Block> tag) {
        return BuiltInRegistries.BLOCK.wrapAsHolder(owner).is(tag);
    }

    public boolean isAir() {
        return owner.properties().isAir;
    }

    public boolean canBeReplaced() {
        return owner.properties().replaceable;
    }

    public boolean canBeReplaced(BlockPlaceContext context) {
        return owner.canBeReplaced(this, context);
    }

    /** Whether entities collide with it at all. */
    public boolean blocksMotion() {
        return owner.properties().hasCollision;
    }

    public boolean canOcclude() {
        return owner.properties().canOcclude;
    }

    /** Opaque and a full cube, so it hides its neighbours' faces. */
    public boolean isSolidRender() {
        if (!canOcclude()) return false;
        // Unlike Minecraft, which tests the state's occlusion shape as a whole, this stub reads
        // getShape with an empty level at the origin and needs exactly one unit box, so a full
        // cube made of two boxes gives false here.
        final java.util.List<AABB> boxes =
                getShape(net.minecraft.world.level.EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs();
        return boxes.size() == 1 && boxes.get(0).equals(new AABB(0, 0, 0, 1, 1, 1));
    }

    /** Random seed of this block at a position, for model variants. */
    public long getSeed(BlockPos pos) {
        return net.minecraft.util.Mth.getSeed(pos.getX(), pos.getY(), pos.getZ());
    }

    public float getDestroySpeed(BlockGetter level, BlockPos pos) {
        return owner.properties().destroyTime;
    }

    public boolean requiresCorrectToolForDrops() {
        return owner.properties().requiresCorrectToolForDrops;
    }

    public int getLightEmission() {
        return owner.properties().lightEmission.applyAsInt(this);
    }

    public SoundType getSoundType() {
        return owner.properties().soundType;
    }

    public FluidState getFluidState() {
        return owner.getFluidState(this);
    }

    public RenderShape getRenderShape() {
        return owner.getRenderShape(this);
    }

    public boolean propagatesSkylightDown() {
        return owner.propagatesSkylightDown(this);
    }

    public int getLightDampening() {
        return owner.getLightDampening(this);
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos) {
        return getShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getShape(this, level, pos, context);
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
        return getCollisionShape(level, pos, CollisionContext.empty());
    }

    public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos, CollisionContext context) {
        return owner.getCollisionShape(this, level, pos, context);
    }

    /** Whether the collision shape fills the whole block space. */
    public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
        // One box alone must cover the block space; Minecraft tests the merged collision shape, so
        // a cube split into several boxes is full there but not in this stub.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            if (box.minX <= 0 && box.minY <= 0 && box.minZ <= 0 && box.maxX >= 1 && box.maxY >= 1 && box.maxZ >= 1) {
                return true;
            }
        }
        return false;
    }

    /** Whether one box of the collision shape covers the whole given face of the block space. */
    public boolean isFaceSturdy(BlockGetter level, BlockPos pos, Direction face) {
        // Each box is tested alone against the plain collision shape; Minecraft checks the face of
        // the block's support shape as a whole, so a face covered only by two boxes together is
        // sturdy there and not here.
        for (AABB box : getCollisionShape(level, pos).toAabbs()) {
            boolean spansX = box.minX <= 0 && box.maxX >= 1;
            boolean spansY = box.minY <= 0 && box.maxY >= 1;
            boolean spansZ = box.minZ <= 0 && box.maxZ >= 1;
            boolean sturdy = switch (face) {
                case DOWN -> box.minY <= 0 && spansX && spansZ;
                case UP -> box.maxY >= 1 && spansX && spansZ;
                case NORTH -> box.minZ <= 0 && spansX && spansY;
                case SOUTH -> box.maxZ >= 1 && spansX && spansY;
                case WEST -> box.minX <= 0 && spansY && spansZ;
                case EAST -> box.maxX >= 1 && spansY && spansZ;
            };
            if (sturdy) {
                return true;
            }
        }
        return false;
    }

    public boolean isRedstoneConductor(BlockGetter level, BlockPos pos) {
        return owner.properties().isRedstoneConductor.test(this, level, pos);
    }

    public boolean isSuffocating(BlockGetter level, BlockPos pos) {
        return owner.properties().isSuffocating.test(this, level, pos);
    }

    public boolean isViewBlocking(BlockGetter level, BlockPos pos) {
        return owner.properties().isViewBlocking.test(this, level, pos);
    }

    public boolean isValidSpawn(BlockGetter level, BlockPos pos, EntityType<?> type) {
        return owner.properties().isValidSpawn.test(this, level, pos, type);
    }

    public BlockState rotate(Rotation rotation) {
        return owner.rotate(this, rotation);
    }

    public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
        owner.onPlace(this, level, pos, oldState, movedByPiston);
    }

    public void affectNeighborsAfterRemoval(ServerLevel level, BlockPos pos, boolean movedByPiston) {
        owner.affectNeighborsAfterRemoval(this, level, pos, movedByPiston);
    }

    public BlockState updateShape(LevelReader level, ScheduledTickAccess ticks, BlockPos pos,
            Direction directionToNeighbour, BlockPos neighbourPos, BlockState neighbourState, RandomSource random) {
        return owner.updateShape(this, level, ticks, pos, directionToNeighbour, neighbourPos, neighbourState, random);
    }

    public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hitResult) {
        return owner.useWithoutItem(this, level, hitResult.getBlockPos(), player, hitResult);
    }

    public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand,
            BlockHitResult hitResult) {
        return owner.useItemOn(stack, this, level, hitResult.getBlockPos(), player, hand, hitResult);
    }
}
