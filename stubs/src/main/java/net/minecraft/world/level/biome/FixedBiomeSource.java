// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.FixedBiomeSource, one biome everywhere.
package net.minecraft.world.level.biome;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Set;

import net.minecraft.core.Holder;

public class FixedBiomeSource extends BiomeSource {
    public static final MapCodec<FixedBiomeSource> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Biome.CODEC.fieldOf("biome").forGetter((FixedBiomeSource s) -> s.biome)
    ).apply(i, FixedBiomeSource::new));

    private final Holder<Biome> biome;

    public FixedBiomeSource(final Holder<Biome> biome) {
        this.biome = biome;
    }

    @Override
    protected MapCodec<? extends BiomeSource> codec() {
        return CODEC;
    }

    @Override
    public Set<Holder<Biome>> possibleBiomes() {
        return Set.of(biome);
    }

    /**
     * Unlike Minecraft's getNoiseBiome, this one takes no Climate.Sampler; like it, it returns the
     * one biome for any coordinates.
     */
    @Override
    public Holder<Biome> getNoiseBiome(final int x, final int y, final int z) {
        return biome;
    }
}
