// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator; here a plain flat terrain from its settings.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.blending.Blender;

/** A bedrock floor, then the settings' default block up to one below sea level. */
public class NoiseBasedChunkGenerator extends ChunkGenerator {
    /** {"biome_source": {...}, "settings": noise settings id}, registered as "minecraft:noise". */
    public static final MapCodec<NoiseBasedChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            BiomeSource.CODEC.fieldOf("biome_source").forGetter(ChunkGenerator::getBiomeSource),
            NoiseGeneratorSettings.CODEC.fieldOf("settings").forGetter((NoiseBasedChunkGenerator g) -> g.settings)
    ).apply(i, NoiseBasedChunkGenerator::new));

    private final Holder<NoiseGeneratorSettings> settings;

    public NoiseBasedChunkGenerator(final BiomeSource biomeSource, final Holder<NoiseGeneratorSettings> settings) {
        super(biomeSource);
        this.settings = settings;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    /** The state of row y in every column. */
    private BlockState layer(final int y, final int floor) {
        if (y == floor) return Blocks.BEDROCK.defaultBlockState();
        return y < settings.value().seaLevel() ? settings.value().defaultBlock() : Blocks.AIR.defaultBlockState();
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(final Blender blender, final RandomState randomState,
                                                        final StructureManager structureManager, final ChunkAccess chunk) {
        final int floor = Math.max(getMinY(), chunk.getMinY());
        final int top = Math.min(getSeaLevel() - 1, chunk.getMaxY());
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();
        for (int y = floor; y <= top; y++) {
            final BlockState state = layer(y, floor);
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                chunk.setBlockState(at.set(chunk.getPos().getMinBlockX() + x, y, chunk.getPos().getMinBlockZ() + z), state, 0);
            }
        }
        return CompletableFuture.completedFuture(chunk);
    }

    /**
     * Empty in this stub, so no surface layer is built; Minecraft applies the noise settings'
     * surface rule here.
     */
    @Override
    public void buildSurface(final WorldGenRegion level, final StructureManager structureManager,
                             final RandomState randomState, final ChunkAccess chunk) {}

    /**
     * Empty here, so nothing is carved, unlike Minecraft, which runs the biomes' carvers.
     */
    @Override
    public void applyCarvers(final WorldGenRegion region, final long seed, final RandomState randomState,
                             final BiomeManager biomeManager, final StructureManager structureManager,
                             final ChunkAccess chunk) {}

    /**
     * Empty here, so no mobs spawn with the chunk, unlike Minecraft, which spawns them from the
     * biome's settings.
     */
    @Override
    public void spawnOriginalMobs(final WorldGenRegion region) {}

    @Override
    public int getMinY() {
        return settings.value().minY();
    }

    @Override
    public int getGenDepth() {
        return settings.value().height();
    }

    @Override
    public int getSeaLevel() {
        return settings.value().seaLevel();
    }

    /**
     * x and z are ignored because every column is the same here; Minecraft samples the terrain
     * noise for each column.
     */
    @Override
    public int getBaseHeight(final int x, final int z, final Heightmap.Types type,
                             final LevelHeightAccessor heightAccessor, final RandomState randomState) {
        final int floor = Math.max(getMinY(), heightAccessor.getMinY());
        for (int y = Math.min(getSeaLevel() - 1, heightAccessor.getMaxY()); y >= floor; y--) {
            if (type.isOpaque().test(layer(y, floor))) return y + 1;
        }
        return heightAccessor.getMinY();
    }

    @Override
    public NoiseColumn getBaseColumn(final int x, final int z, final LevelHeightAccessor heightAccessor,
                                     final RandomState randomState) {
        final int floor = Math.max(getMinY(), heightAccessor.getMinY());
        final BlockState[] column = new BlockState[heightAccessor.getHeight()];
        for (int i = 0; i < column.length; i++) {
            final int y = heightAccessor.getMinY() + i;
            column[i] = y < floor ? Blocks.AIR.defaultBlockState() : layer(y, floor);
        }
        return new NoiseColumn(heightAccessor.getMinY(), column);
    }

    @Override
    public void addDebugScreenInfo(final List<String> result, final RandomState randomState, final BlockPos feetPos) {
        result.add("Flat terrain, sea level " + getSeaLevel());
    }
}
