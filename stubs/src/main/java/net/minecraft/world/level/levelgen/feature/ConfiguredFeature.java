// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.feature.ConfiguredFeature, a feature kind with its settings (a configured_feature data file).
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;

/** {"type": kind, "config": {...}}; the stand-in knows the kind "minecraft:ore". */
public abstract class ConfiguredFeature {
    private static final Identifier ORE = Identifier.withDefaultNamespace("ore");

    public static final Codec<ConfiguredFeature> DIRECT_CODEC = Identifier.CODEC.<MapCodec<? extends ConfiguredFeature>>comapFlatMap(
            id -> id.equals(ORE) ? DataResult.success(OreFeature.CODEC) : DataResult.error(() -> "Unknown feature type: " + id),
            codec -> ORE)
            .dispatch("type", ConfiguredFeature::codec, codec -> codec);

    /** A registered configured feature by id (needs RegistryOps). */
    public static final Codec<Holder<ConfiguredFeature>> CODEC = RegistryFixedCodec.create(Registries.CONFIGURED_FEATURE);

    protected abstract MapCodec<? extends ConfiguredFeature> codec();

    /** Places the feature at origin; only blocks of the region's chunk are changed. Returns whether anything was placed. */
    public abstract boolean place(WorldGenRegion region, RandomSource random, BlockPos origin);
}
