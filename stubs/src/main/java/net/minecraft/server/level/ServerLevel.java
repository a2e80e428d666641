// Stand-in for the host (Minecraft): net.minecraft.server.level.ServerLevel, a level run by the server: generates, ticks, keeps players.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.CustomSpawner;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerExplosion;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.storage.LevelData;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.ServerLevelData;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class ServerLevel extends Level {
    /** Chunks within this many chunks of a player are kept generated, as the host's view distance does. */
    private static final int PLAYER_CHUNK_RADIUS = 4;

    private final MinecraftServer server;
    private final ServerLevelData levelData;
    private final ChunkGenerator generator;
    private final List<CustomSpawner> customSpawners;
    private final boolean tickTime;
    private final StructureManager structureManager = new StructureManager();
    private final BiomeManager biomeManager;
    private final ServerChunkCache chunkSource = new ServerChunkCache(this);
    private final Set<ChunkPos> forcedChunks = new HashSet<>();
    private @Nullable RandomState randomState;
    private LevelData.@Nullable RespawnData respawnData;

    /**
     * The host's constructor. levelData holds the time (a derived level reads the overworld's);
     * tickTime false means this level does not advance it. The executor and storage are not used.
     */
    public ServerLevel(final MinecraftServer server, final Executor executor,
                       final LevelStorageSource.LevelStorageAccess storage, final ServerLevelData levelData,
                       final ResourceKey<Level> dimension, final LevelStem stem, final boolean isDebug,
                       final long biomeZoomSeed, final List<CustomSpawner> customSpawners, final boolean tickTime) {
        super(dimension, stem.type(), false);
        this.server = server;
        this.levelData = levelData;
        this.generator = stem.generator();
        this.customSpawners = List.copyOf(customSpawners);
        this.tickTime = tickTime;
        this.biomeManager = new BiomeManager(generator.getBiomeSource(), biomeZoomSeed);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    @Override
    public RegistryAccess registryAccess() {
        return server.registryAccess();
    }

    @Override
    public Difficulty getDifficulty() {
        return server.getDifficulty();
    }

    @Override
    public FuelValues fuelValues() {
        return server.fuelValues();
    }

    /** The biome at {@code pos}. */
    public Holder<Biome> getBiome(final BlockPos pos) {
        return biomeManager.getBiome(pos);
    }

    public long getSeed() {
        return server.getWorldGenSettings().options().seed();
    }

    @Override
    public long getGameTime() {
        return levelData.getGameTime();
    }

    @Override
    public long getDayTime() {
        return levelData.getDayTime();
    }

    /** The host's /time set: the time of day from now on. */
    public void setDayTime(final long time) {
        levelData.setDayTime(time);
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    /** Where players of this level (re)spawn: on the terrain above 0, 0. */
    public LevelData.RespawnData getRespawnData() {
        if (respawnData == null) {
            respawnData = LevelData.RespawnData.of(dimension(),
                    new BlockPos(0, getHeight(Heightmap.Types.MOTION_BLOCKING, 0, 0), 0), 0.0F, 0.0F);
        }
        return respawnData;
    }

    // --- Chunks ----------------------------------------------------------------------------

    /** Runs the generator's stages (terrain, surface, carvers, features) on the new chunk, with a seed that mixins may change per level. */
    @Override
    protected void generateChunk(final LevelChunk chunk) {
        if (randomState == null) randomState = RandomState.create(getSeed());
        generator.fillFromNoise(Blender.empty(), randomState, structureManager, chunk).join();
        final WorldGenRegion region = new WorldGenRegion(this, chunk);
        generator.buildSurface(region, structureManager, randomState, chunk);
        generator.applyCarvers(region, getSeed(), randomState, biomeManager, structureManager, chunk);
        generator.applyBiomeDecoration(region, chunk, structureManager);
    }

    @Override
    protected void onChunkGenerated(final LevelChunk chunk) {
        generator.spawnOriginalMobs(new WorldGenRegion(this, chunk));
    }

    /** Keeps a chunk generated; returns whether its forced state changed. */
    public boolean setChunkForced(final int x, final int z, final boolean forced) {
        final ChunkPos pos = new ChunkPos(x, z);
        if (forced) getChunk(x, z);
        return forced ? forcedChunks.add(pos) : forcedChunks.remove(pos);
    }

    // --- Blocks ----------------------------------------------------------------------------

    @Override
    protected void afterRemoval(final BlockState old, final BlockPos pos) {
        old.affectNeighborsAfterRemoval(this, pos, false);
    }

    /** Sends particles to the players nearby; nothing is drawn in the stand-in. Returns how many players were sent them. */
    public <T extends ParticleOptions> int sendParticles(final T particle, final double x, final double y, final double z,
                                                         final int count, final double xDist, final double yDist,
                                                         final double zDist, final double speed) {
        return 0;
    }

    /** Sends particles to one player; nothing is drawn in the stand-in. */
    public <T extends ParticleOptions> boolean sendParticles(final ServerPlayer player, final T particle,
                                                             final boolean overrideLimiter, final boolean alwaysShow,
                                                             final double x, final double y, final double z, final int count,
                                                             final double xDist, final double yDist, final double zDist,
                                                             final double speed) {
        return false;
    }

    @Override
    public void explode(final @Nullable Entity source, final @Nullable DamageSource damageSource,
                        final @Nullable ExplosionDamageCalculator calculator, final Vec3 center, final float radius,
                        final boolean fire, final ExplosionInteraction interaction) {
        new ServerExplosion(this, source,
                damageSource != null ? damageSource : Explosion.getDefaultDamageSource(this, source),
                calculator != null ? calculator : new ExplosionDamageCalculator(),
                center, radius, interaction).explode();
    }

    // --- Entities and players --------------------------------------------------------------

    @Override
    public List<ServerPlayer> players() {
        final List<ServerPlayer> players = new ArrayList<>();
        for (final Entity entity : liveEntities()) if (entity instanceof ServerPlayer player) players.add(player);
        return players;
    }

    public Iterable<Entity> getAllEntities() {
        return liveEntities();
    }

    public void addNewPlayer(final ServerPlayer player) {
        addFreshEntity(player);
    }

    /** An entity arriving from another level. */
    public void addDuringTeleport(final Entity entity) {
        addFreshEntity(entity);
    }

    /** Marks a player removed, which takes it out at once (changing level, leaving). */
    public void removePlayerImmediately(final ServerPlayer player, final Entity.RemovalReason reason) {
        player.remove(reason);
    }

    /** Clients in the level get the block entity's update packet, if it has one, for their copy of it. */
    @Override
    public void sendBlockUpdated(final BlockPos pos, final BlockState oldState, final BlockState newState, final int flags) {
        final BlockEntity blockEntity = getBlockEntity(pos);
        if (blockEntity != null && blockEntity.getUpdatePacket() instanceof ClientboundBlockEntityDataPacket packet) {
            for (final ServerPlayer player : players()) {
                if (player.connection.client() != null) player.connection.client().handleBlockEntityData(packet);
            }
        }
    }

    /** Tells the entity's watchers of an event (animations, sounds); not sent in the stand-in. */
    public void broadcastEntityEvent(final Entity entity, final byte event) {}

    /** A player arriving brings its client here first; then the entity is tracked (see ChunkMap). */
    @Override
    protected void onEntityAdded(final Entity entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
        if (entity instanceof ServerPlayer player) player.connection.enterLevel(this);
        chunkSource.chunkMap.addEntity(entity);
    }

    @Override
    protected void onEntityRemoved(final Entity entity) {
        ServerEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
        chunkSource.chunkMap.removeEntity(entity);
    }

    // --- Tick ------------------------------------------------------------------------------

    /** One tick: time, chunks around players, spawners, entities, block entities (the host's order), then what clients are sent. */
    public void tick(final BooleanSupplier haveTime) {
        if (tickTime) {
            levelData.setGameTime(levelData.getGameTime() + 1);
            levelData.setDayTime(levelData.getDayTime() + 1);
        }
        for (final ServerPlayer player : players()) {
            chunkSource.loadAround(ChunkPos.containing(player.blockPosition()), PLAYER_CHUNK_RADIUS);
        }
        final boolean enemies = getDifficulty() != Difficulty.PEACEFUL;
        for (final CustomSpawner spawner : customSpawners) spawner.tick(this, enemies, true);
        tickEntities();
        tickBlockEntities();
        chunkSource.chunkMap.tick();
    }
}
