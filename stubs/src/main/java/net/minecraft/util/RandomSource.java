// Stand-in for the host (Minecraft): net.minecraft.util.RandomSource, a seeded random number source.
package net.minecraft.util;

import java.util.Random;

/**
 * Offers just four draws; the host's interface also has setSeed, fork, nextBoolean and
 * nextGaussian, among others.
 */
public interface RandomSource {
    /** The same seed always gives the same sequence. */
    static RandomSource create(long seed) {
        return new Seeded(seed);
    }

    static RandomSource create() {
        return new Seeded(new Random().nextLong());
    }

    int nextInt(int bound);

    long nextLong();

    float nextFloat();

    double nextDouble();

    final class Seeded implements RandomSource {
        private final Random random;

        Seeded(long seed) {
            this.random = new Random(seed);
        }

        @Override
        public int nextInt(int bound) {
            return random.nextInt(bound);
        }

        @Override
        public long nextLong() {
            return random.nextLong();
        }

        @Override
        public float nextFloat() {
            return random.nextFloat();
        }

        @Override
        public double nextDouble() {
            return random.nextDouble();
        }
    }
}
