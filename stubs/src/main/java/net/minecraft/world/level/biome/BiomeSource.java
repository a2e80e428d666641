// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.BiomeSource, where a chunk generator gets its biomes.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import java.util.Set;

import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;

public abstract class BiomeSource {
    private static final Identifier FIXED = Identifier.withDefaultNamespace("fixed");

    /** {"type": "minecraft:fixed", "biome": id}: the one kind of source the stand-in has. */
    public static final Codec<BiomeSource> CODEC = Identifier.CODEC.<MapCodec<? extends BiomeSource>>comapFlatMap(
            id -> id.equals(FIXED) ? DataResult.success(FixedBiomeSource.CODEC)
                    : DataResult.error(() -> "Unknown biome source type: " + id),
            codec -> {
                if (codec != FixedBiomeSource.CODEC) throw new IllegalStateException("Unknown biome source codec " + codec);
                return FIXED;
            })
            .dispatch("type", BiomeSource::codec, codec -> codec);

    protected abstract MapCodec<? extends BiomeSource> codec();

    /** Every biome this source can give. */
    public abstract Set<Holder<Biome>> possibleBiomes();

    /** The biome at quart (4-block) coordinates. */
    public abstract Holder<Biome> getNoiseBiome(int x, int y, int z);
}
