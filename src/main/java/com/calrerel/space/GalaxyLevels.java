package com.calrerel.space;

import com.mojang.serialization.Codec;
import com.calrerel.Starships;
import com.calrerel.mixin.MinecraftServerAccessor;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.dimension.LevelStem;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.level.storage.DerivedLevelData;

import org.jspecify.annotations.Nullable;

/**
 * Opens the galaxy's dimensions: the interstellar void and the worlds of its bodies.
 *
 * <p>Each galaxy body → one or two dimensions (orbit and, if it has one, surface),
 * built lazily and remembered per world.</p>
 */
public final class GalaxyLevels {

    /** Bodies waiting to join the server — their dimensions are added at the start of a tick. */
    private static final Queue<Body> QUEUE = new ArrayDeque<>();

    private GalaxyLevels() {}

    public static void init() {
        // Dimensions are added at server start and at the start of a server tick.

        // The galaxy follows the opened world's seed.
        ServerLifecycleEvents.SERVER_STARTING.register(server -> {
            // The galaxy must be set before SERVER_STARTED, which looks bodies up in it. Clearing
            // the queue drops bodies queued for an earlier server in the same process.
            Galaxy.setCurrent(Galaxy.of(Galaxy.seedOf(server.getWorldGenSettings().options().seed())));
            QUEUE.clear();
        });

        ServerLifecycleEvents.SERVER_STARTED.register(server -> {
            Holder<Biome> space = server.registryAccess().lookupOrThrow(Registries.BIOME)
                    .getOrThrow(ResourceKey.create(Registries.BIOME, Starships.id("space")));

            // The interstellar void.
            for (int index = 1; index <= Galaxy.OTHER_GALAXIES; index++) {
                add(server, Galaxy.interstellar(index),
                        ResourceKey.create(Registries.DIMENSION_TYPE, Starships.id("space")),
                        new GlobeChunkGenerator(space, (Body) null));
            }

            // Bodies opened before are reopened at start; the rest follow on request.
            for (String id : List.copyOf(visited(server).bodies)) {
                // Saved ids with no body in the current galaxy are skipped but stay saved.
                Body body = Galaxy.findBody(id);
                if (body != null) create(server, body);
            }
        });

        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            Galaxy.setCurrent(null);
            QUEUE.clear();
        });

        ServerTickEvents.START_SERVER_TICK.register(server -> {
            // Open every queued body at the start of the tick.
            while (!QUEUE.isEmpty()) create(server, QUEUE.poll());
        });
    }

    public static boolean ready(MinecraftServer server, Body body) {
        return server.getLevel(body.orbit()) != null
                && (body.surface() == null || server.getLevel(body.surface()) != null);
    }

    /**
     * Opens a body without blocking: its worlds are queued and created at the start of
     * the next server tick.
     */
    public static void request(MinecraftServer server, Body body) {
        // Ignores bodies that are not generated, are already open, or are already queued, so one
        // body is never queued twice.
        if (body.generated() && !ready(server, body) && !QUEUE.contains(body)) QUEUE.add(body);
    }

    /** Creates the worlds for a discovered body and remembers it for this world. */
    public static void create(MinecraftServer server, Body body) {
        // Ungenerated bodies get no worlds and are not remembered.
        if (!body.generated()) return;

        Holder<Biome> space = server.registryAccess().lookupOrThrow(Registries.BIOME)
                .getOrThrow(ResourceKey.create(Registries.BIOME, Starships.id("space")));

        // The body's orbit.
        add(server, body.orbit(),
                ResourceKey.create(Registries.DIMENSION_TYPE, Starships.id("space")),
                new GlobeChunkGenerator(space, body));

        // The surface, if anyone can land.
        if (body.surface() != null && body.terrain() != null) {
            Terrain terrain = body.terrain();
            Registry<Biome> biomes = server.registryAccess().lookupOrThrow(Registries.BIOME);
            Registry<NoiseGeneratorSettings> noise = server.registryAccess().lookupOrThrow(Registries.NOISE_SETTINGS);
            ChunkGenerator generator = new NoiseBasedChunkGenerator(
                    new FixedBiomeSource(biomes.getOrThrow(terrain.biome())),
                    noise.getOrThrow(terrain.noiseSettings()));
            add(server, body.surface(), terrain.dimensionType(), generator);
        }

        Visited visited = visited(server);
        // Marks the data dirty only on a new id, so reopening a known body writes nothing.
        if (visited.bodies.add(body.id())) visited.setDirty();
    }

    private static void add(MinecraftServer server, ResourceKey<Level> key, ResourceKey<DimensionType> type,
                            ChunkGenerator generator) {
        // Returns early for an open dimension, so create can run again for the same body without
        // duplicating a level.
        if (server.getLevel(key) != null) return;

        MinecraftServerAccessor access = (MinecraftServerAccessor) server;
        Holder<DimensionType> dimensionType = server.registryAccess()
                .lookupOrThrow(Registries.DIMENSION_TYPE).getOrThrow(type);
        LevelStem stem = new LevelStem(dimensionType, generator);
        // Time and weather are read from the overworld's level data.
        DerivedLevelData data = new DerivedLevelData(server.getWorldData(), server.getWorldData().overworldData());
        // Biome zoom uses the world seed for every dimension, not the planet seed.
        long biomeZoomSeed = BiomeManager.obfuscateSeed(server.getWorldGenSettings().options().seed());

        // No custom spawners, and false means this level does not advance time itself.
        ServerLevel level = new ServerLevel(server, access.starships$executor(), access.starships$storageSource(),
                data, key, stem, server.getWorldData().isDebugWorld(), biomeZoomSeed, List.of(), false);
        level.getWorldBorder().setAbsoluteMaxSize(server.getAbsoluteMaxWorldSize());
        // Border changes in this level are sent to its players.
        server.getPlayerList().addWorldborderListener(level);

        // The level goes into the server's map before LOAD fires, so listeners can find it with
        // getLevel.
        access.starships$levels().put(key, level);
        ServerLevelEvents.LOAD.invoker().onLevelLoad(server, level);

        Starships.LOGGER.info("Opened the world of {}", key.identifier());
    }

    /** Whether a dimension gets its own seed: true for every generated dimension. */
    public static boolean ownSeed(ResourceKey<Level> dimension) {
        return Galaxy.isGeneratedDimension(dimension);
    }

    /** A planet's own seed: the galaxy's seed, salted with the dimension's name. */
    public static long planetSeed(long worldSeed, ResourceKey<Level> dimension) {
        // The same dimension name always gives the same seed. A name hashing to 1 gives worldSeed
        // ^ -7046029254386353131.
        return worldSeed ^ mixed(dimension.identifier().toString());
    }

    private static long mixed(String s) {
        // Spread the name's hash over the full 64 bits.
        return (long) s.hashCode() * -7046029254386353131L;
    }

    private static Visited visited(MinecraftServer server) {
        // Creates an empty set when nothing is saved yet.
        return server.getDataStorage().computeIfAbsent(Visited.TYPE);
    }

    /** Which galaxy bodies this world has opened. */
    static final class Visited extends SavedData {
        /**
         * Saved as a plain list. Loading into a LinkedHashSet drops repeated ids and keeps
         * first-seen order.
         */
        static final Codec<Visited> CODEC = Codec.STRING.listOf()
                .xmap(list -> { Visited v = new Visited(); v.bodies.addAll(list); return v; },
                        v -> new ArrayList<>(v.bodies));
        static final SavedDataType<Visited> TYPE = new SavedDataType<>(
                Starships.id("galaxy_worlds"), Visited::new,
                CODEC.fieldOf("bodies").codec(), DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

        final Set<String> bodies = new LinkedHashSet<>();
    }

    /** True when no body is waiting to be opened. */
    public static boolean idle() {
        return QUEUE.isEmpty();
    }

    /** The next body waiting to be opened, if any. */
    public static @Nullable Body queued() {
        return QUEUE.peek();
    }
}
