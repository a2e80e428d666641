// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.LevelChunkSection, a 16x16x16 cube of block states.
package net.minecraft.world.level.chunk;

import java.util.Arrays;

import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class LevelChunkSection {
    private final BlockState[] states = new BlockState[16 * 16 * 16];
    private int nonAir;

    public LevelChunkSection() {
        Arrays.fill(states, Blocks.AIR.defaultBlockState());
    }

    private static int index(final int x, final int y, final int z) {
        return (y << 8) | (z << 4) | x;
    }

    /** Local coordinates 0..15. */
    public BlockState getBlockState(final int x, final int y, final int z) {
        return states[index(x, y, z)];
    }

    /** Stores a state at local coordinates 0..15 and returns the one it replaces. */
    public BlockState setBlockState(final int x, final int y, final int z, final BlockState state) {
        final int i = index(x, y, z);
        final BlockState old = states[i];
        states[i] = state;
        if (!old.isAir()) nonAir--;
        if (!state.isAir()) nonAir++;
        return old;
    }

    public boolean hasOnlyAir() {
        return nonAir == 0;
    }
}
