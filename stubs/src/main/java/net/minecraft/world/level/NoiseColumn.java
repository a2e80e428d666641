// Stand-in for the host (Minecraft): net.minecraft.world.level.NoiseColumn, a generator's column of block states.
package net.minecraft.world.level;

import net.minecraft.world.level.block.state.BlockState;

public class NoiseColumn {
    private final int minY;
    private final BlockState[] column;

    public NoiseColumn(final int minY, final BlockState[] column) {
        this.minY = minY;
        this.column = column;
    }
}
