// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.heightproviders.HeightProvider, a random height between two anchors.
package net.minecraft.world.level.levelgen.heightproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.resources.Identifier;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.levelgen.VerticalAnchor;

/** "minecraft:uniform" (every height alike) or "minecraft:trapezoid" (middle heights likelier, with an optional flat "plateau"). */
public abstract class HeightProvider {
    public static final Codec<HeightProvider> CODEC = Identifier.CODEC.<MapCodec<? extends HeightProvider>>comapFlatMap(
            id -> switch (id.toString()) {
                case "minecraft:uniform" -> DataResult.success(Uniform.CODEC);
                case "minecraft:trapezoid" -> DataResult.success(Trapezoid.CODEC);
                // Only uniform and trapezoid decode in this stub, whereas Minecraft also reads
                // constant, biased_to_bottom, very_biased_to_bottom and weighted_list, which fail
                // here with this error.
                default -> DataResult.error(() -> "Unknown height provider type: " + id);
            },
            codec -> Identifier.withDefaultNamespace(codec == Uniform.CODEC ? "uniform" : "trapezoid"))
            .dispatch("type", HeightProvider::codec, codec -> codec);

    protected abstract MapCodec<? extends HeightProvider> codec();

    /** A height in the world spanning minY..minY+height-1. */
    public abstract int sample(RandomSource random, int minY, int height);

    public static final class Uniform extends HeightProvider {
        static final MapCodec<Uniform> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter((Uniform u) -> u.min),
                VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter((Uniform u) -> u.max)
        ).apply(i, Uniform::new));

        private final VerticalAnchor min;
        private final VerticalAnchor max;

        Uniform(VerticalAnchor min, VerticalAnchor max) {
            this.min = min;
            this.max = max;
        }

        @Override
        protected MapCodec<? extends HeightProvider> codec() {
            return CODEC;
        }

        @Override
        public int sample(RandomSource random, int minY, int height) {
            int low = min.resolveY(minY, height);
            int high = max.resolveY(minY, height);
            return high < low ? low : low + random.nextInt(high - low + 1);
        }
    }

    public static final class Trapezoid extends HeightProvider {
        static final MapCodec<Trapezoid> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
                VerticalAnchor.CODEC.fieldOf("min_inclusive").forGetter((Trapezoid t) -> t.min),
                VerticalAnchor.CODEC.fieldOf("max_inclusive").forGetter((Trapezoid t) -> t.max),
                Codec.INT.optionalFieldOf("plateau", 0).forGetter((Trapezoid t) -> t.plateau)
        ).apply(i, Trapezoid::new));

        private final VerticalAnchor min;
        private final VerticalAnchor max;
        private final int plateau;

        Trapezoid(VerticalAnchor min, VerticalAnchor max, int plateau) {
            this.min = min;
            this.max = max;
            this.plateau = plateau;
        }

        @Override
        protected MapCodec<? extends HeightProvider> codec() {
            return CODEC;
        }

        /** The sum of two uniform draws whose ranges add up to the span: a trapezoid with the plateau on top. */
        @Override
        public int sample(RandomSource random, int minY, int height) {
            int low = min.resolveY(minY, height);
            int high = max.resolveY(minY, height);
            if (high < low) return low;
            int span = high - low;
            if (plateau >= span) return low + random.nextInt(span + 1);
            int slopes = (span - plateau) / 2;
            int rest = span - slopes;
            return low + random.nextInt(rest + 1) + random.nextInt(slopes + 1);
        }
    }
}
