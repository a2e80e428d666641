// Stand-in for the host (Minecraft): net.minecraft.world.level.Level, a world: chunks of blocks, block entities and entities.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

public abstract class Level implements LevelReader, ScheduledTickAccess {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> END = key("the_end");

    /** How deep chained shape updates (a neighbour changing a neighbour ...) may go. */
    private static final int MAX_UPDATE_DEPTH = 512;

    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final Holder<DimensionType> dimensionType;
    private final boolean isClientSide;
    private final WorldBorder worldBorder = new WorldBorder();
    private final DamageSources damageSources = new DamageSources();
    private final Map<ChunkPos, LevelChunk> chunks = new HashMap<>();
    /** Entities by id, in the order they were added (that is also the tick order). */
    private final Map<Integer, Entity> entitiesById = new LinkedHashMap<>();
    private final Map<UUID, Entity> entitiesByUuid = new HashMap<>();
    /** Block entities that tick, each with its ticker; kept in sync with the block's state. */
    private final Map<BlockPos, Runnable> blockEntityTickers = new LinkedHashMap<>();

    protected Level(final ResourceKey<Level> dimension, final Holder<DimensionType> dimensionType, final boolean isClientSide) {
        this.dimension = dimension;
        this.dimensionType = dimensionType;
        this.isClientSide = isClientSide;
    }

    private static ResourceKey<Level> key(final String path) {
        return ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace(path));
    }

    public ResourceKey<Level> dimension() {
        return dimension;
    }

    public Holder<DimensionType> dimensionTypeRegistration() {
        return dimensionType;
    }

    public boolean isClientSide() {
        return isClientSide;
    }

    public RandomSource getRandom() {
        return random;
    }

    public abstract long getGameTime();

    public abstract long getDayTime();

    public abstract @Nullable MinecraftServer getServer();

    public abstract RegistryAccess registryAccess();

    public abstract Difficulty getDifficulty();

    public abstract FuelValues fuelValues();

    public abstract List<? extends Player> players();

    public <T> HolderLookup<T> holderLookup(final ResourceKey<? extends Registry<? extends T>> registry) {
        return registryAccess().lookupOrThrow(registry);
    }

    public DamageSources damageSources() {
        return damageSources;
    }

    public WorldBorder getWorldBorder() {
        return worldBorder;
    }

    @Override
    public int getMinY() {
        return dimensionType.value().minY();
    }

    @Override
    public int getHeight() {
        return dimensionType.value().height();
    }

    // --- Chunks ----------------------------------------------------------------------------

    /** Fills a new chunk's blocks; it joins the level once this returns. */
    protected abstract void generateChunk(LevelChunk chunk);

    public LevelChunk getChunk(final int x, final int z) {
        final ChunkPos pos = new ChunkPos(x, z);
        LevelChunk chunk = chunks.get(pos);
        if (chunk == null) {
            // In this stub a missing chunk is generated on the spot and then kept for as long as
            // the level lives. Minecraft instead loads, generates and unloads chunks through the
            // level's chunk source.
            chunk = new LevelChunk(this, pos);
            generateChunk(chunk);
            chunks.put(pos, chunk);
            onChunkGenerated(chunk);
        }
        return chunk;
    }

    /** Called once a new chunk has joined the level. */
    protected void onChunkGenerated(final LevelChunk chunk) {}

    @Override
    public @Nullable ChunkAccess getChunk(final int x, final int z, final ChunkStatus status, final boolean load) {
        return load ? getChunk(x, z) : chunks.get(new ChunkPos(x, z));
    }

    public LevelChunk getChunkAt(final BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public int getHeight(final Heightmap.Types type, final int x, final int z) {
        return getChunk(x >> 4, z >> 4).getOrCreateHeightmap(type).getFirstAvailable(x & 15, z & 15);
    }

    // --- Blocks ----------------------------------------------------------------------------

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.AIR.defaultBlockState();
        return getChunkAt(pos).getBlockState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(final BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return getChunkAt(pos).getBlockEntity(pos);
    }

    public boolean setBlock(final BlockPos pos, final BlockState state, final int flags) {
        return setBlock(pos, state, flags, MAX_UPDATE_DEPTH);
    }

    /**
     * Flag bits (Block.UPDATE_*): 1 neighbours, 2 clients, 16 neighbours' shapes are known (no
     * updateShape), 32 no drops when a neighbour breaks, 256 skip the old block entity's
     * preRemoveSideEffects, 512 skip onPlace. Nothing here is moved by a piston.
     */
    public boolean setBlock(final BlockPos where, final BlockState state, final int flags, final int updateDepth) {
        if (isOutsideBuildHeight(where)) return false;
        final BlockPos pos = where.immutable();
        final LevelChunk chunk = getChunkAt(pos);
        final BlockState old = chunk.getBlockState(pos);
        if (old == state) return false;
        final boolean blockChanged = !old.is(state.getBlock());
        final BlockEntity oldBlockEntity = chunk.getBlockEntity(pos);

        // The old block entity acts (drops its contents, ...) before its block goes.
        if (blockChanged && oldBlockEntity != null && !isClientSide && (flags & Block.UPDATE_SKIP_BLOCK_ENTITY_SIDEEFFECTS) == 0) {
            oldBlockEntity.preRemoveSideEffects(pos, old);
        }
        chunk.setBlockState(pos, state, flags);
        if (blockChanged && oldBlockEntity != null) {
            chunk.removeBlockEntity(pos);
            oldBlockEntity.setRemoved();
            blockEntityTickers.remove(pos);
        }
        if (blockChanged && (flags & Block.UPDATE_NEIGHBORS) != 0) afterRemoval(old, pos);
        if (!isClientSide && (flags & Block.UPDATE_SKIP_ON_PLACE) == 0) state.onPlace(this, pos, old, false);

        // onPlace may have set the block again; what stands now decides the block entity.
        final BlockState now = chunk.getBlockState(pos);
        if (now.getBlock() instanceof EntityBlock entityBlock) {
            final BlockEntity existing = chunk.getBlockEntity(pos);
            if (existing == null) {
                final BlockEntity created = entityBlock.newBlockEntity(pos, now);
                if (created != null) setBlockEntity(created);
            } else {
                existing.setBlockState(now);
                updateTicker(existing);
            }
        }

        if ((flags & Block.UPDATE_CLIENTS) != 0) sendBlockUpdated(pos, old, now, flags);
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && updateDepth > 0) {
            updateNeighbourShapes(pos, now, flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS), updateDepth - 1);
        }
        return true;
    }

    /** The old block's removal hook; only a server level has one to run. */
    protected void afterRemoval(final BlockState old, final BlockPos pos) {}

    /** Each neighbour reshapes itself against the changed block (connections, doors, ...). */
    private void updateNeighbourShapes(final BlockPos pos, final BlockState state, final int flags, final int updateDepth) {
        for (final Direction direction : Direction.values()) {
            final BlockPos neighbourPos = pos.relative(direction);
            final BlockState neighbour = getBlockState(neighbourPos);
            final BlockState updated = neighbour.updateShape(this, this, neighbourPos, direction.getOpposite(), pos, state, random);
            if (updated == neighbour) continue;
            if (updated.isAir()) {
                destroyBlock(neighbourPos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0);
            } else {
                setBlock(neighbourPos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, updateDepth);
            }
        }
    }

    /** Removes the block (dropping its items when asked); false when there was only air. */
    public boolean destroyBlock(final BlockPos pos, final boolean dropBlock) {
        final BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock && !isClientSide) Block.dropResources(state, this, pos);
        // This stub always leaves air. Minecraft instead leaves the block's fluid in place, so a
        // waterlogged block becomes water, and it also plays the block's break effect.
        return setBlock(pos, Blocks.AIR.defaultBlockState(), Block.UPDATE_ALL);
    }

    /** Tells clients a block changed (a server level sends block entity data; see ServerLevel). */
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {}

    public void setBlockEntity(final BlockEntity blockEntity) {
        final BlockPos pos = blockEntity.getBlockPos();
        final BlockEntity old = getChunkAt(pos).getBlockEntity(pos);
        if (old != null && old != blockEntity) old.setRemoved();
        blockEntity.setLevel(this);
        blockEntity.clearRemoved();
        getChunkAt(pos).setBlockEntity(blockEntity);
        updateTicker(blockEntity);
    }

    /** Looks the block entity's ticker up again from its block (null ticker: it stops ticking). */
    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void updateTicker(final T blockEntity) {
        final BlockPos pos = blockEntity.getBlockPos().immutable();
        final BlockState state = blockEntity.getBlockState();
        final BlockEntityTicker<T> ticker = state.getBlock() instanceof EntityBlock entityBlock
                ? entityBlock.getTicker(this, state, (BlockEntityType<T>) blockEntity.getType()) : null;
        if (ticker == null) {
            blockEntityTickers.remove(pos);
        } else {
            blockEntityTickers.put(pos, () -> ticker.tick(this, pos, blockEntity.getBlockState(), blockEntity));
        }
    }

    protected void tickBlockEntities() {
        for (final Map.Entry<BlockPos, Runnable> entry : new ArrayList<>(blockEntityTickers.entrySet())) {
            final BlockEntity blockEntity = getChunkAt(entry.getKey()).getBlockEntity(entry.getKey());
            if (blockEntity == null || blockEntity.isRemoved()) {
                blockEntityTickers.remove(entry.getKey(), entry.getValue());
            } else if (blockEntityTickers.get(entry.getKey()) == entry.getValue()) {
                entry.getValue().run();
            }
        }
    }

    /** Whether no light-blocking block stands above pos. */
    public boolean canSeeSky(final BlockPos pos) {
        if (!dimensionType.value().hasSkyLight()) return false;
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // This stub scans the column for blocks that occlude. Minecraft asks whether the sky light
        // at pos is at full level, so blocks that only dim light, such as water, also count there.
        for (int y = Math.max(pos.getY(), getMinY()); y <= getMaxY(); y++) {
            if (getBlockState(at.set(pos.getX(), y, pos.getZ())).canOcclude()) return false;
        }
        return true;
    }

    /** Day in a world with a sky: from dawn (day time 23500) to dusk (12500) of each 24000-tick day. */
    public boolean isBrightOutside() {
        // This stub judges brightness only by the day time and whether the dimension has sky
        // light. In Minecraft, the level's sky darkening decides instead, and rain and thunder
        // raise that darkening.
        final long time = Math.floorMod(getDayTime(), 24000L);
        return dimensionType.value().hasSkyLight() && (time < 12500L || time >= 23500L);
    }

    public boolean mayInteract(final Player player, final BlockPos pos) {
        return worldBorder.isWithinBounds(pos);
    }

    /** Whether the entity's box overlaps no block's collision shape. */
    public boolean noCollision(final Entity entity) {
        final AABB box = entity.getBoundingBox();
        final CollisionContext context = CollisionContext.of(entity);
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        // This stub tests only block collision shapes. Minecraft's noCollision also counts
        // entities with hard collision boxes and the world border.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    at.set(x, y, z);
                    final VoxelShape shape = getBlockState(at).getCollisionShape(this, at, context);
                    for (final AABB part : shape.toAabbs()) {
                        if (part.move(x, y, z).intersects(box)) return false;
                    }
                }
        return true;
    }

    // --- Sounds, particles and explosions --------------------------------------------------

    public void playSound(final @Nullable Entity except, final double x, final double y, final double z,
                          final SoundEvent sound, final SoundSource source, final float volume, final float pitch) {}

    /**
     * Neither playSound overload plays anything in this stub. In Minecraft, a server level sends
     * the sound to the players nearby.
     */
    public void playSound(final @Nullable Entity except, final BlockPos pos, final SoundEvent sound,
                          final SoundSource source, final float volume, final float pitch) {}

    public void addParticle(final ParticleOptions particle, final double x, final double y, final double z,
                            final double xSpeed, final double ySpeed, final double zSpeed) {}

    public void explode(final @Nullable Entity source, final double x, final double y, final double z, final float radius,
                        final ExplosionInteraction interaction) {
        explode(source, null, null, new Vec3(x, y, z), radius, false, interaction);
    }

    /** Breaks blocks (unless NONE) and hurts entities; a null damage source or calculator takes the default. */
    public abstract void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                                 @Nullable ExplosionDamageCalculator calculator, Vec3 center, float radius, boolean fire,
                                 ExplosionInteraction interaction);

    /**
     * This stub has only two modes. Minecraft's enum also has BLOCK, MOB and TRIGGER.
     */
    public enum ExplosionInteraction {
        NONE, TNT
    }

    // --- Entities --------------------------------------------------------------------------

    /** Adds an entity made in this level; false when it is removed or its UUID is taken. */
    public boolean addFreshEntity(final Entity entity) {
        if (entity.isRemoved()) return false;
        final Entity same = entitiesByUuid.get(entity.getUUID());
        if (same != null && !same.isRemoved()) return false;
        entitiesById.put(entity.getId(), entity);
        entitiesByUuid.put(entity.getUUID(), entity);
        onEntityAdded(entity);
        return true;
    }

    /** Takes an entity out now, whether or not it is marked removed. */
    protected void removeEntityNow(final Entity entity) {
        if (entitiesById.get(entity.getId()) != entity) return;
        entitiesById.remove(entity.getId());
        entitiesByUuid.remove(entity.getUUID(), entity);
        onEntityRemoved(entity);
    }

    /** Plumbing: {@code entity} was marked removed and leaves this level now. */
    public void entityRemoved(final Entity entity) {
        removeEntityNow(entity);
    }

    protected void onEntityAdded(final Entity entity) {}

    protected void onEntityRemoved(final Entity entity) {}

    public @Nullable Entity getEntity(final int id) {
        final Entity entity = entitiesById.get(id);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    public @Nullable Entity getEntity(final @Nullable UUID uuid) {
        final Entity entity = uuid == null ? null : entitiesByUuid.get(uuid);
        return entity == null || entity.isRemoved() ? null : entity;
    }

    /** Every entity in the level that is not removed. */
    protected List<Entity> liveEntities() {
        final List<Entity> live = new ArrayList<>(entitiesById.size());
        for (final Entity entity : entitiesById.values()) if (!entity.isRemoved()) live.add(entity);
        return live;
    }

    /** Entities (other than except) whose box touches the area and that pass the test. */
    public List<Entity> getEntities(final @Nullable Entity except, final AABB area, final Predicate<? super Entity> predicate) {
        return getEntitiesOfClass(Entity.class, area, entity -> entity != except && predicate.test(entity));
    }

    /** Entities of the class whose box touches the area; spectators are left out. */
    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB area) {
        return getEntitiesOfClass(type, area, entity -> !entity.isSpectator());
    }

    public <T extends Entity> List<T> getEntitiesOfClass(final Class<T> type, final AABB area, final Predicate<? super T> predicate) {
        final List<T> found = new ArrayList<>();
        for (final Entity entity : entitiesById.values()) {
            if (type.isInstance(entity) && !entity.isRemoved() && entity.getBoundingBox().intersects(area)) {
                final T typed = type.cast(entity);
                if (predicate.test(typed)) found.add(typed);
            }
        }
        return found;
    }

    /**
     * Ticks every entity that rides nothing, then (depth first) its passengers with rideTick, in
     * the order the entities were added; removed entities are dropped from the level afterwards.
     */
    protected void tickEntities() {
        for (final Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.isRemoved() || entity.isPassenger()) continue;
            entity.setOldPosAndRot();
            entity.tickCount++;
            entity.tick();
            tickPassengers(entity);
        }
        for (final Entity entity : new ArrayList<>(entitiesById.values())) {
            if (entity.isRemoved()) removeEntityNow(entity);
        }
    }

    private void tickPassengers(final Entity vehicle) {
        for (final Entity passenger : new ArrayList<>(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) continue;
            passenger.setOldPosAndRot();
            passenger.tickCount++;
            passenger.rideTick();
            tickPassengers(passenger);
        }
    }
}
