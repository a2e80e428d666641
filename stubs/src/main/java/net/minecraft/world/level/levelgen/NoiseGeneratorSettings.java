// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.NoiseGeneratorSettings, data-driven terrain settings (only what the flat terrain uses).
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.level.block.state.BlockState;

/** The terrain spans minY..minY+height-1; solid defaultBlock reaches up to seaLevel - 1. */
public record NoiseGeneratorSettings(int minY, int height, BlockState defaultBlock, int seaLevel) {
    private record Noise(int minY, int height) {
        static final Codec<Noise> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("min_y").forGetter(Noise::minY),
                Codec.INT.fieldOf("height").forGetter(Noise::height)
        ).apply(i, Noise::new));
    }

    /** Registered settings by id (needs RegistryOps). */
    public static final Codec<Holder<NoiseGeneratorSettings>> CODEC = RegistryFixedCodec.create(Registries.NOISE_SETTINGS);

    /** A noise_settings data file: "noise" {min_y, height}, "default_block", "sea_level"; the rest is not read. */
    public static final Codec<NoiseGeneratorSettings> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Noise.CODEC.fieldOf("noise").forGetter(s -> new Noise(s.minY(), s.height())),
            BlockState.CODEC.fieldOf("default_block").forGetter(NoiseGeneratorSettings::defaultBlock),
            Codec.INT.fieldOf("sea_level").forGetter(NoiseGeneratorSettings::seaLevel)
    ).apply(i, (noise, block, seaLevel) -> new NoiseGeneratorSettings(noise.minY(), noise.height(), block, seaLevel)));
}
