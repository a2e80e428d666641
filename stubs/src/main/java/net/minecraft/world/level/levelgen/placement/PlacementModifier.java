// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.placement.PlacementModifier, one step turning a feature's start position into the positions it is placed at.
package net.minecraft.world.level.levelgen.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.heightproviders.HeightProvider;

/**
 * The kinds the stand-in reads: "minecraft:count" {count}, "minecraft:in_square",
 * "minecraft:height_range" {height}, "minecraft:rarity_filter" {chance}, "minecraft:biome".
 */
public abstract class PlacementModifier {
    public static final Codec<PlacementModifier> CODEC = Identifier.CODEC.<MapCodec<? extends PlacementModifier>>comapFlatMap(
            id -> switch (id.toString()) {
                case "minecraft:count" -> DataResult.success(Count.CODEC);
                case "minecraft:in_square" -> DataResult.success(InSquare.CODEC);
                case "minecraft:height_range" -> DataResult.success(HeightRange.CODEC);
                case "minecraft:rarity_filter" -> DataResult.success(RarityFilter.CODEC);
                case "minecraft:biome" -> DataResult.success(BiomeFilter.CODEC);
                // Only these five kinds decode in this stub, whereas Minecraft has more, such as
                // heightmap, count_on_every_layer and surface_relative_threshold_filter, which
                // fail here with this error.
                default -> DataResult.error(() -> "Unknown placement modifier type: " + id);
            },
            PlacementModifier::typeOf)
            .dispatch("type", PlacementModifier::codec, codec -> codec);

    private static Identifier typeOf(MapCodec<? extends PlacementModifier> codec) {
        String name = codec == Count.CODEC ? "count" : codec == InSquare.CODEC ? "in_square"
                : codec == HeightRange.CODEC ? "height_range" : codec == RarityFilter.CODEC ? "rarity_filter" : "biome";
        return Identifier.withDefaultNamespace(name);
    }

    /** A kind with no fields. */
    private static <A> MapCodec<A> unit(A value) {
        return new MapCodec<>() {
            @Override
            public <T> DataResult<Map<String, T>> encode(A input, DynamicOps<T> ops, Map<String, T> prefix) {
                return DataResult.success(prefix);
            }

            @Override
            public <T> DataResult<A> decode(DynamicOps<T> ops, Map<String, T> input) {
                return DataResult.success(value);
            }
        };
    }

    protected abstract MapCodec<? extends PlacementModifier> codec();

    public abstract Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos);

    /** The position, count times. */
    public static final class Count extends PlacementModifier {
        /**
         * The count is a plain int here, whereas Minecraft also accepts an int provider limited to
         * 0..256; a negative count here gives an empty range and no positions.
         */
        static final MapCodec<Count> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("count").forGetter((Count c) -> c.count)
        ).apply(i, Count::new));

        private final int count;

        Count(int count) {
            this.count = count;
        }

        @Override
        protected MapCodec<? extends PlacementModifier> codec() {
            return CODEC;
        }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return IntStream.range(0, count).mapToObj(n -> pos);
        }
    }

    /** A random column of the chunk. */
    public static final class InSquare extends PlacementModifier {
        static final MapCodec<InSquare> CODEC = unit(new InSquare());

        @Override
        protected MapCodec<? extends PlacementModifier> codec() {
            return CODEC;
        }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return Stream.of(pos.offset(random.nextInt(16), 0, random.nextInt(16)));
        }
    }

    /** A random height from the provider. */
    public static final class HeightRange extends PlacementModifier {
        static final MapCodec<HeightRange> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                HeightProvider.CODEC.fieldOf("height").forGetter((HeightRange h) -> h.height)
        ).apply(i, HeightRange::new));

        private final HeightProvider height;

        HeightRange(HeightProvider height) {
            this.height = height;
        }

        @Override
        protected MapCodec<? extends PlacementModifier> codec() {
            return CODEC;
        }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return Stream.of(new BlockPos(pos.getX(), height.sample(random, context.getMinY(), context.getHeight()), pos.getZ()));
        }
    }

    /** Keeps the position once in chance times. */
    public static final class RarityFilter extends PlacementModifier {
        static final MapCodec<RarityFilter> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                Codec.INT.fieldOf("chance").forGetter((RarityFilter r) -> r.chance)
        ).apply(i, RarityFilter::new));

        private final int chance;

        RarityFilter(int chance) {
            this.chance = chance;
        }

        @Override
        protected MapCodec<? extends PlacementModifier> codec() {
            return CODEC;
        }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            // A chance of zero or below keeps every position here, whereas Minecraft's codec
            // rejects a chance that is not positive; for a positive chance both keep about one
            // position in chance, e.g. 1 in 4 for 4.
            return random.nextInt(Math.max(1, chance)) == 0 ? Stream.of(pos) : Stream.empty();
        }
    }

    /** Keeps the position when the biome there has this feature. */
    public static final class BiomeFilter extends PlacementModifier {
        static final MapCodec<BiomeFilter> CODEC = unit(new BiomeFilter());

        @Override
        protected MapCodec<? extends PlacementModifier> codec() {
            return CODEC;
        }

        @Override
        public Stream<BlockPos> getPositions(PlacementContext context, RandomSource random, BlockPos pos) {
            return context.generator().getBiomeSource()
                    .getNoiseBiome(pos.getX() >> 2, pos.getY() >> 2, pos.getZ() >> 2).value().hasFeature(context.feature())
                    ? Stream.of(pos) : Stream.empty();
        }
    }
}
