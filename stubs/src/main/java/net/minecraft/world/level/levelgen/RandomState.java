// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.RandomState, the seeded state a level hands its chunk generator.
package net.minecraft.world.level.levelgen;

public final class RandomState {
    private final long seed;

    private RandomState(final long seed) {
        this.seed = seed;
    }

    public static RandomState create(final long seed) {
        return new RandomState(seed);
    }

    public long seed() {
        return seed;
    }
}
