// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.ClientLevel, the client's level; here a view of the integrated server's level, sharing its chunks and entities.
package net.minecraft.client.multiplayer;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.CardinalLighting;
import net.minecraft.world.level.ColorResolver;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.lighting.LevelLightEngine;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Blocks, block entities and entities are the server level's own objects (an entity's level() is
 * that ServerLevel, not this view); the view only answers as the client: isClientSide() is true.
 */
public class ClientLevel extends Level implements BlockAndTintGetter {
    private final ServerLevel level;
    private final LevelLightEngine lightEngine = new LevelLightEngine(this);

    /** Plumbing: the client's view of {@code level}. */
    public ClientLevel(ServerLevel level) {
        super(level.dimension(), level.dimensionTypeRegistration(), true);
        this.level = level;
    }

    /** Plumbing: the server level this view shows. */
    public ServerLevel serverLevel() {
        return level;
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
        return level.players();
    }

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

    @Override
    public @Nullable Entity getEntity(int id) {
        return level.getEntity(id);
    }

    @Override
    public @Nullable Entity getEntity(@Nullable UUID uuid) {
        return level.getEntity(uuid);
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB area, Predicate<? super Entity> predicate) {
        return level.getEntities(except, area, predicate);
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB area, Predicate<? super T> predicate) {
        return level.getEntitiesOfClass(type, area, predicate);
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
