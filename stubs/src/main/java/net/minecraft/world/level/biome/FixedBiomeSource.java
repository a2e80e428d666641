// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.FixedBiomeSource, one biome everywhere.
package net.minecraft.world.level.biome;

import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    private final Holder<Biome> biome;

    public FixedBiomeSource(final Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    public Holder<Biome> getNoiseBiome(final int x, final int y, final int z) {
        return biome;
    }
}
