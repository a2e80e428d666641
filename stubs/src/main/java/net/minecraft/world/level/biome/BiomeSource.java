// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.BiomeSource, where a chunk generator gets its biomes.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public abstract class BiomeSource {
    /** The biome at quart (4-block) coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
