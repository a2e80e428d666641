// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.BiomeManager, biome lookup by block position.
package net.minecraft.world.level.biome;

import com.google.common.hash.Hashing;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;

public class BiomeManager {
    private final BiomeSource source;
    private final long biomeZoomSeed;

    public BiomeManager(final BiomeSource source, final long biomeZoomSeed) {
        this.source = source;
        this.biomeZoomSeed = biomeZoomSeed;
    }

    /** The seed levels use for biome lookups: the world seed passed through SHA-256. */
    public static long obfuscateSeed(final long seed) {
        return Hashing.sha256().hashLong(seed).asLong();
    }

    /** Biomes are stored per 4x4x4 cell; this one reads the cell holding the block. */
    public Holder<Biome> getBiome(final BlockPos pos) {
        return source.getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2);
    }
}
