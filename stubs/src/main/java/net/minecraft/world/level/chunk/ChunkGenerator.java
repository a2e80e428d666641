// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.ChunkGenerator, fills new chunks; ServerLevel runs its stages in order.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public abstract class ChunkGenerator {
    /**
     * Any generator, as {"type": its codec's id in BuiltInRegistries.CHUNK_GENERATOR, ...its fields}.
     * The registry is read when a generator is coded, not when this class loads.
     */
    public static final Codec<ChunkGenerator> CODEC = Identifier.CODEC.<MapCodec<? extends ChunkGenerator>>comapFlatMap(
            id -> {
                MapCodec<? extends ChunkGenerator> codec = BuiltInRegistries.CHUNK_GENERATOR.getValue(id);
                return codec != null ? DataResult.success(codec) : DataResult.error(() -> "Unknown chunk generator type: " + id);
            },
            codec -> {
                Identifier id = BuiltInRegistries.CHUNK_GENERATOR.getKey(codec);
                if (id == null) throw new IllegalStateException("Unregistered chunk generator codec " + codec);
                return id;
            })
            .dispatch("type", ChunkGenerator::codec, codec -> codec);

    protected final BiomeSource biomeSource;

    public ChunkGenerator(final BiomeSource biomeSource) {
        this.biomeSource = biomeSource;
    }

    public BiomeSource getBiomeSource() {
        return biomeSource;
    }

    protected abstract MapCodec<? extends ChunkGenerator> codec();

    /** Stage 1: the terrain's blocks. */
    public abstract CompletableFuture<ChunkAccess> fillFromNoise(Blender blender, RandomState randomState,
                                                                 StructureManager structureManager, ChunkAccess chunk);

    /** Stage 2: the surface layer over the terrain. */
    public abstract void buildSurface(WorldGenRegion level, StructureManager structureManager,
                                      RandomState randomState, ChunkAccess chunk);

    /** Stage 3: caves and canyons. */
    public abstract void applyCarvers(WorldGenRegion region, long seed, RandomState randomState,
                                      BiomeManager biomeManager, StructureManager structureManager, ChunkAccess chunk);

    /**
     * Stage 4: each biome's features in the chunk, step by step, each from the chunk's corner with
     * its own random seeded by the level seed, the chunk and the feature's place in the step.
     */
    public void applyBiomeDecoration(final WorldGenRegion region, final ChunkAccess chunk,
                                     final StructureManager structureManager) {
        final ChunkPos pos = chunk.getPos();
        final Set<Holder<Biome>> biomes = new LinkedHashSet<>();
        for (int y = chunk.getMinY(); y < chunk.getMinY() + chunk.getHeight(); y += 4) {
            for (int x = 0; x < 16; x += 4) for (int z = 0; z < 16; z += 4) {
                biomes.add(biomeSource.getNoiseBiome((pos.getMinBlockX() + x) >> 2, y >> 2, (pos.getMinBlockZ() + z) >> 2));
            }
        }
        final long seed = region.getLevel().getSeed();
        final BlockPos origin = new BlockPos(pos.getMinBlockX(), chunk.getMinY(), pos.getMinBlockZ());
        for (final GenerationStep.Decoration step : GenerationStep.Decoration.values()) {
            final Set<PlacedFeature> features = new LinkedHashSet<>();
            for (final Holder<Biome> biome : biomes) {
                for (final Holder<PlacedFeature> feature : biome.value().getFeatures(step)) features.add(feature.value());
            }
            int index = 0;
            for (final PlacedFeature feature : features) {
                final long featureSeed = seed ^ (pos.x() * 341873128712L + pos.z() * 132897987541L)
                        ^ ((long) step.ordinal() << 48) ^ ((long) index++ << 32);
                feature.place(region, this, RandomSource.create(featureSeed), origin);
            }
        }
    }

    /** Last stage: the mobs a chunk starts with. */
    public abstract void spawnOriginalMobs(WorldGenRegion region);

    public abstract int getMinY();

    public abstract int getGenDepth();

    public abstract int getSeaLevel();

    /** The first free row above the terrain a column would get, without making the chunk. */
    public abstract int getBaseHeight(int x, int z, Heightmap.Types type, LevelHeightAccessor heightAccessor,
                                      RandomState randomState);

    public abstract NoiseColumn getBaseColumn(int x, int z, LevelHeightAccessor heightAccessor, RandomState randomState);

    /** Lines for the debug screen. */
    public abstract void addDebugScreenInfo(List<String> result, RandomState randomState, BlockPos feetPos);
}
