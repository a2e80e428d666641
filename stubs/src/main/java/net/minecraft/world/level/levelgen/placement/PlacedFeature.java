// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.placement.PlacedFeature, a configured feature with where to place it (a placed_feature data file).
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.feature.ConfiguredFeature;

/** {"feature": configured feature id, "placement": [modifiers]}. */
public record PlacedFeature(Holder<ConfiguredFeature> feature, List<PlacementModifier> placement) {
    public static final Codec<PlacedFeature> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            ConfiguredFeature.CODEC.fieldOf("feature").forGetter(PlacedFeature::feature),
            PlacementModifier.CODEC.listOf().fieldOf("placement").forGetter(PlacedFeature::placement)
    ).apply(i, PlacedFeature::new));

    /** Runs the modifiers from origin in order, then places the feature at every position left. */
    public boolean place(WorldGenRegion region, ChunkGenerator generator, RandomSource random, BlockPos origin) {
        PlacementContext context = new PlacementContext(region, generator, this);
        Stream<BlockPos> positions = Stream.of(origin);
        for (PlacementModifier modifier : placement) {
            positions = positions.flatMap(pos -> modifier.getPositions(context, random, pos));
        }
        boolean placed = false;
        for (BlockPos pos : (Iterable<BlockPos>) positions::iterator) placed |= feature.value().place(region, random, pos);
        return placed;
    }
}
