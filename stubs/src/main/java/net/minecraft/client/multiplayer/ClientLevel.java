// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.ClientLevel, the client's level: its own entities and block entities, with the blocks of the server level it shows.
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Entities here are the client's copies, made and updated from what the server sends (see
 * ClientPacketListener). Block states are read through from the server level's chunks (shared: the
 * client never sets blocks itself). A block entity is the client's copy of the server's one at that
 * place, made from its update tag when first asked for and refreshed by its update packets.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final ServerLevel level;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);
    /** The client's block entities and the server's ones they were made from. */
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final Map<BlockPos, BlockEntity> copiedFrom = new HashMap<>();

    /** Plumbing: the client's level showing {@code level}. */
    public ClientLevel(ServerLevel level) {
        super(level.dimension(), level.dimensionTypeRegistration(), true);
        this.level = level;
    }

    @Override
    public long getGameTime() {
        return level.getGameTime();
    }

    @Override
    public long getDayTime() {
        return level.getDayTime();
    }

    /** The client has no server (as in the host). */
    @Override
    public @Nullable MinecraftServer getServer() {
        return null;
    }

    @Override
    public RegistryAccess registryAccess() {
        return level.registryAccess();
    }

    @Override
    public Difficulty getDifficulty() {
        return level.getDifficulty();
    }

    @Override
    public FuelValues fuelValues() {
        return level.fuelValues();
    }

    @Override
    public List<? extends Player> players() {
        return liveEntities().stream().filter(Player.class::isInstance).map(Player.class::cast).toList();
    }

    // --- Blocks: the server level's ---------------------------------------------------------

    @Override
    protected void generateChunk(LevelChunk chunk) {
        throw new IllegalStateException("The client's chunks are the server level's");
    }

    @Override
    public LevelChunk getChunk(int x, int z) {
        return level.getChunk(x, z);
    }

    @Override
    public @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load) {
        return level.getChunk(x, z, status, load);
    }

    /** Blocks change on the server only; the client does not predict them. */
    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags, int updateDepth) {
        return false;
    }

    /** The client's copy of the server's block entity at {@code pos}, made when first asked for (or anew for a new one). */
    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity source = level.getBlockEntity(pos);
        if (source == null) {
            blockEntities.remove(pos);
            copiedFrom.remove(pos);
            return null;
        }
        BlockEntity copy = blockEntities.get(pos);
        if (copy == null || copiedFrom.get(pos) != source) {
            copy = source.getType().create(pos, source.getBlockState());
            if (copy == null) {
                return null;
            }
            copy.setLevel(this);
            load(copy, source.getUpdateTag(registryAccess()));
            blockEntities.put(pos.immutable(), copy);
            copiedFrom.put(pos.immutable(), source);
        }
        copy.setBlockState(source.getBlockState());
        return copy;
    }

    /** Plumbing: data the server sent for the block entity at {@code pos}. */
    public void loadBlockEntity(BlockPos pos, CompoundTag tag) {
        BlockEntity copy = getBlockEntity(pos);
        if (copy != null) {
            load(copy, tag);
        }
    }

    private void load(BlockEntity blockEntity, CompoundTag tag) {
        blockEntity.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, registryAccess(), tag));
    }

    // --- Entities: the client's own ---------------------------------------------------------

    /** Plumbing: the client's entities take their tick (the host's client ticks its copies too). */
    @Override
    public void tickEntities() {
        super.tickEntities();
    }

    /** Plumbing: the entity leaves the client's level (the server dropped it, or the level closes). */
    public void removeEntity(Entity entity, Entity.RemovalReason reason) {
        entity.setRemoved(reason);
        removeEntityNow(entity);
    }

    /** Plumbing: the client leaves this level; every entity still in it is unloaded. */
    public void close() {
        for (Entity entity : liveEntities()) {
            removeEntity(entity, Entity.RemovalReason.UNLOADED_TO_CHUNK);
        }
    }

    @Override
    protected void onEntityAdded(Entity entity) {
        ClientEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    @Override
    protected void onEntityRemoved(Entity entity) {
        ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(entity, this);
    }

    /** Explosions happen on the server; the client only shows them. */
    @Override
    public void explode(@Nullable Entity source, @Nullable DamageSource damageSource,
                        @Nullable ExplosionDamageCalculator calculator, Vec3 center, float radius, boolean fire,
                        ExplosionInteraction interaction) {
    }

    public Holder<Biome> getBiome(BlockPos pos) {
        return level.getBiome(pos);
    }

    @Override
    public CardinalLighting cardinalLighting() {
        return CardinalLighting.DEFAULT;
    }

    @Override
    public LevelLightEngine getLightEngine() {
        return lightEngine;
    }

    @Override
    public int getBlockTint(BlockPos pos, ColorResolver color) {
        return color.getColor(getBiome(pos).value(), pos.getX(), pos.getZ());
    }
}
