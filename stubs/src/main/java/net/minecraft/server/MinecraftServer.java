// Stand-in for the host (Minecraft): net.minecraft.server.MinecraftServer, the server: registries, levels, players, the tick loop.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryDataLoader;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.FuelValues;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.levelgen.WorldGenSettings;
import net.minecraft.world.level.levelgen.WorldOptions;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.DerivedLevelData;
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
    private static final Identifier PLAINS_ID = Identifier.withDefaultNamespace("plains");

    // The mod's MinecraftServerAccessor reads these three fields by name.
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    /**
     * Runs each task at once on the calling thread, whereas the game's server hands a background
     * worker pool to its levels.
     */
    private final Executor executor = Runnable::run;
    private final LevelStorageSource.LevelStorageAccess storageSource;

    private final PrimaryLevelData worldData = new PrimaryLevelData();
    private final WorldGenSettings worldGenSettings;
    private final RegistryAccess registryAccess = createRegistries();
    private final PlayerList playerList = new PlayerList(this);
    private final DimensionDataStorage dataStorage;
    private final FuelValues fuelValues = FuelValues.vanillaBurnTimes();
    /**
     * Fixed at normal here, whereas in the game the difficulty comes from the world's data and can
     * be changed.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;
    private @Nullable Commands commands;
    private int tickCount;

    public MinecraftServer(final LevelStorageSource.LevelStorageAccess storageSource, final long seed) {
        this.storageSource = storageSource;
        this.worldGenSettings = new WorldGenSettings(new WorldOptions(seed));
        this.dataStorage = new DimensionDataStorage(storageSource.levelDirectory().resolve("data"));
    }

    /**
     * The data-driven registries: every data/<namespace>/<registry path>/**.json on the class path,
     * plus the vanilla entries the stand-in needs where no file gives them: the plains biome, the
     * three vanilla dimension types, the overworld's terrain settings (a stone plain up to sea level
     * 63), the damage types it deals and the overworld (plains on those settings).
     */
    private static RegistryAccess createRegistries() {
        final RegistryAccess access = RegistryDataLoader.load(List.of(
                new RegistryDataLoader.RegistryData<>(Registries.CONFIGURED_FEATURE, ConfiguredFeature.DIRECT_CODEC, (lookup, add) -> {}),
                new RegistryDataLoader.RegistryData<>(Registries.PLACED_FEATURE, PlacedFeature.DIRECT_CODEC, (lookup, add) -> {}),
                new RegistryDataLoader.RegistryData<>(Registries.BIOME, Biome.DIRECT_CODEC, (lookup, add) ->
                        add.accept(PLAINS_ID, new Biome())),
                new RegistryDataLoader.RegistryData<>(Registries.DIMENSION_TYPE, DimensionType.DIRECT_CODEC, (lookup, add) -> {
                    add.accept(OVERWORLD_ID, new DimensionType(-64, 384, true));
                    add.accept(Identifier.withDefaultNamespace("the_nether"), new DimensionType(0, 256, false));
                    add.accept(Identifier.withDefaultNamespace("the_end"), new DimensionType(0, 256, false));
                }),
                new RegistryDataLoader.RegistryData<>(Registries.NOISE_SETTINGS, NoiseGeneratorSettings.DIRECT_CODEC, (lookup, add) ->
                        add.accept(OVERWORLD_ID, new NoiseGeneratorSettings(-64, 384, Blocks.STONE.defaultBlockState(), 63))),
                new RegistryDataLoader.RegistryData<>(Registries.DAMAGE_TYPE, DamageType.DIRECT_CODEC, (lookup, add) -> {
                    add.accept(DamageTypes.DROWN.identifier(), new DamageType("drown", 0.0F));
                    add.accept(DamageTypes.ON_FIRE.identifier(), new DamageType("onFire", 0.0F));
                    add.accept(DamageTypes.FALL.identifier(), new DamageType("fall", 0.0F));
                    add.accept(DamageTypes.MOB_ATTACK.identifier(), new DamageType("mob", 0.1F));
                    add.accept(DamageTypes.PLAYER_ATTACK.identifier(), new DamageType("player", 0.1F));
                    add.accept(DamageTypes.EXPLOSION.identifier(), new DamageType("explosion", 0.1F));
                    add.accept(DamageTypes.PLAYER_EXPLOSION.identifier(), new DamageType("explosion.player", 0.1F));
                }),
                new RegistryDataLoader.RegistryData<>(Registries.LEVEL_STEM, LevelStem.CODEC, (lookup, add) ->
                        add.accept(OVERWORLD_ID, overworldStem(lookup)))));
        addModdedFeatures(access);
        return access;
    }

    /** The overworld: plains on the overworld's terrain settings. */
    private static LevelStem overworldStem(final HolderLookup.Provider lookup) {
        final Holder<DimensionType> type = lookup.<DimensionType>lookupOrThrow(Registries.DIMENSION_TYPE)
                .getOrThrow(ResourceKey.create(Registries.DIMENSION_TYPE, OVERWORLD_ID));
        final Holder<Biome> plains = lookup.<Biome>lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, PLAINS_ID));
        final Holder<NoiseGeneratorSettings> settings = lookup.<NoiseGeneratorSettings>lookupOrThrow(Registries.NOISE_SETTINGS)
                .getOrThrow(ResourceKey.create(Registries.NOISE_SETTINGS, OVERWORLD_ID));
        return new LevelStem(type, new NoiseBasedChunkGenerator(new FixedBiomeSource(plains), settings));
    }

    /**
     * Adds the features mods asked for (Fabric's BiomeModifications) to each biome they select; a
     * biome is found in a dimension when that dimension's biome source can give it.
     */
    private static void addModdedFeatures(final RegistryAccess access) {
        final Registry<Biome> biomes = access.lookupOrThrow(Registries.BIOME);
        final Registry<LevelStem> stems = access.lookupOrThrow(Registries.LEVEL_STEM);
        final Registry<PlacedFeature> features = access.lookupOrThrow(Registries.PLACED_FEATURE);
        for (final Biome biome : biomes) {
            final ResourceKey<Biome> key = ResourceKey.create(Registries.BIOME, biomes.getKey(biome));
            final BiomeSelectionContext context = new BiomeSelectionContext() {
                @Override
                public ResourceKey<Biome> getBiomeKey() {
                    return key;
                }

                @Override
                public boolean canGenerateIn(final ResourceKey<Level> dimension) {
                    final LevelStem stem = stems.getValue(dimension.identifier());
                    if (stem == null) return false;
                    for (final Holder<Biome> possible : stem.generator().getBiomeSource().possibleBiomes()) {
                        if (possible.value() == biome) return true;
                    }
                    return false;
                }
            };
            for (final GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
                for (final ResourceKey<PlacedFeature> feature : BiomeModifications.addedFeatures(context, step)) {
                    biome.addFeature(step, features.getOrThrow(feature));
                }
            }
        }
    }

    /**
     * Fires SERVER_STARTING, opens the overworld and then every other dimension of the dimension
     * registry (in id order, each with LOAD), then fires SERVER_STARTED.
     */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        final long biomeZoomSeed = BiomeManager.obfuscateSeed(worldGenSettings.options().seed());
        final Registry<LevelStem> stems = registryAccess.lookupOrThrow(Registries.LEVEL_STEM);
        final ServerLevel overworld = new ServerLevel(this, executor, storageSource, worldData, Level.OVERWORLD,
                stems.getValue(OVERWORLD_ID), false, biomeZoomSeed, List.of(), true);
        levels.put(Level.OVERWORLD, overworld);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(this, overworld);
        for (final LevelStem stem : stems) {
            final Identifier id = stems.getKey(stem);
            if (id.equals(OVERWORLD_ID)) continue;
            final ResourceKey<Level> key = ResourceKey.create(Registries.DIMENSION, id);
            // Other dimensions read the overworld's time and do not advance it.
            final ServerLevel level = new ServerLevel(this, executor, storageSource,
                    new DerivedLevelData(worldData, worldData.overworldData()), key, stem, false, biomeZoomSeed,
                    List.of(), false);
            levels.put(key, level);
            ServerLevelEvents.LOAD.invoker().onLevelLoad(this, level);
        }
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Players leave, saved data is written, then SERVER_STOPPED fires. */
    public void stop() {
        // Unlike the game's shutdown, this does not fire SERVER_STOPPING first and does not save
        // or close any level; only players and this saved-data store are handled.
        for (final var player : playerList.getPlayers()) playerList.remove(player);
        dataStorage.saveAndJoin();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    /** One server tick: START_SERVER_TICK, each level's tick followed by END_LEVEL_TICK, END_SERVER_TICK. */
    public void tickServer() {
        // The game's tickServer takes a time-budget supplier and also autosaves periodically,
        // whereas this stub only counts the tick and ticks the levels.
        tickCount++;
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        for (final ServerLevel level : new ArrayList<>(levels.values())) {
            // The game passes a supplier that turns false when the tick runs out of time, whereas
            // this one always answers true.
            level.tick(() -> true);
            ServerTickEvents.END_LEVEL_TICK.invoker().onEndTick(level);
        }
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }

    /** Plumbing: a folder of the world's save (e.g. "playerdata"). */
    public Path getWorldPath(final String folder) {
        return storageSource.levelDirectory().resolve(folder);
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
