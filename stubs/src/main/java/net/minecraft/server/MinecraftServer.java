// Stand-in for the host (Minecraft): net.minecraft.server.MinecraftServer, the server: registries, levels, players, the tick loop.
package net.minecraft.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelStorageSource;
import net.minecraft.world.level.storage.PrimaryLevelData;
import net.minecraft.world.level.storage.WorldData;

import org.jspecify.annotations.Nullable;

/**
 * A test or the host program makes one with a world folder and a seed, calls start() (a flat
 * overworld), tickServer() as often as it likes, then stop().
 */
public class MinecraftServer {
    private static final int ABSOLUTE_MAX_WORLD_SIZE = 29999984;
    private static final Identifier OVERWORLD_ID = Identifier.withDefaultNamespace("overworld");

    // The mod's MinecraftServerAccessor reads these three fields by name.
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final Executor executor = Runnable::run;
    private final LevelStorageSource.LevelStorageAccess storageSource;

    private final PrimaryLevelData worldData = new PrimaryLevelData();
    private final WorldGenSettings worldGenSettings;
    private final RegistryAccess registryAccess = createRegistries();
    private final PlayerList playerList = new PlayerList(this);
    private final DimensionDataStorage dataStorage;
    private final FuelValues fuelValues = FuelValues.vanillaBurnTimes();
    private final Difficulty difficulty = Difficulty.NORMAL;
    private @Nullable Commands commands;
    private int tickCount;

    public MinecraftServer(final LevelStorageSource.LevelStorageAccess storageSource, final long seed) {
        this.storageSource = storageSource;
        this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed));
        this.dataStorage = new DimensionDataStorage(storageSource.levelDirectory().resolve("data"));
    }

    /**
     * The data-driven registries with the vanilla entries the stand-in needs: the plains biome,
     * the three vanilla dimension types and the overworld's terrain settings (a stone plain
     * up to sea level 63). Entries from data/ files are to be added here once they are read.
     */
    private static RegistryAccess createRegistries() {
        final MappedRegistry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
        Registry.register(biomes, Identifier.withDefaultNamespace("plains"), new Biome());
        final MappedRegistry<DimensionType> dimensionTypes = new MappedRegistry<>(Registries.DIMENSION_TYPE);
        Registry.register(dimensionTypes, OVERWORLD_ID, new DimensionType(-64, 384, true));
        Registry.register(dimensionTypes, Identifier.withDefaultNamespace("the_nether"), new DimensionType(0, 256, false));
        Registry.register(dimensionTypes, Identifier.withDefaultNamespace("the_end"), new DimensionType(0, 256, false));
        final MappedRegistry<NoiseGeneratorSettings> noiseSettings = new MappedRegistry<>(Registries.NOISE_SETTINGS);
        Registry.register(noiseSettings, OVERWORLD_ID,
                new NoiseGeneratorSettings(-64, 384, Blocks.STONE.defaultBlockState(), 63));
        return RegistryAccess.of(List.of(biomes, dimensionTypes, noiseSettings));
    }

    /** Fires SERVER_STARTING, opens the overworld (LOAD), then fires SERVER_STARTED. */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        final Holder<Biome> plains = registryAccess.lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace("plains")));
        final LevelStem stem = new LevelStem(
                registryAccess.lookupOrThrow(Registries.DIMENSION_TYPE)
                        .getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, OVERWORLD_ID)),
                new NoiseBasedChunkGenerator(new FixedBiomeSource(plains), registryAccess
                        .lookupOrThrow(Registries.NOISE_SETTINGS)
                        .getOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS, OVERWORLD_ID))));
        final ServerLevel overworld = new ServerLevel(this, executor, storageSource, worldData, Level.OVERWORLD, stem,
                false, BiomeManager.obfuscateSeed(worldGenSettings.options().seed()), List.of(), true);
        levels.put(Level.OVERWORLD, overworld);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(this, overworld);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Players leave, saved data is written, then SERVER_STOPPED fires. */
    public void stop() {
        for (final var player : playerList.getPlayers()) playerList.remove(player);
        dataStorage.saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** One server tick: START_SERVER_TICK, each level's tick followed by END_LEVEL_TICK, END_SERVER_TICK. */
    public void tickServer() {
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (final ServerLevel level : new ArrayList<>(levels.values())) {
            level.tick(() -> true);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    public @Nullable ServerLevel getLevel(final ResourceKey<Level> key) {
        return levels.get(key);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    public WorldData getWorldData() {
        return worldData;
    }

    public WorldGenSettings getWorldGenSettings() {
        return worldGenSettings;
    }

    /** The overworld's saved data. */
    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public int getAbsoluteMaxWorldSize() {
        return ABSOLUTE_MAX_WORLD_SIZE;
    }

    public Difficulty getDifficulty() {
        return difficulty;
    }

    public FuelValues fuelValues() {
        return fuelValues;
    }

    /** The command tree, built (firing the registration callback) the first time it is needed. */
    public Commands getCommands() {
        if (commands == null) commands = new Commands(Commands.CommandSelection.INTEGRATED, new CommandBuildContext() {});
        return commands;
    }
}
