// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.ChunkGenerator, fills new chunks; ServerLevel runs its stages in order.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;

public abstract class ChunkGenerator {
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
