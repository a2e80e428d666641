// Stand-in for the host (Minecraft): net.minecraft.world.level.border.WorldBorder, the square edge of a level (centred on 0, 0; never moved here).
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    /** Half the border's side: blocks from the centre to the edge. */
    private int absoluteMaxSize = 29999984;

    public void setAbsoluteMaxSize(final int absoluteMaxSize) {
        this.absoluteMaxSize = absoluteMaxSize;
    }

    public boolean isWithinBounds(final double x, final double z) {
        return x >= -absoluteMaxSize && x < absoluteMaxSize && z >= -absoluteMaxSize && z < absoluteMaxSize;
    }

    public boolean isWithinBounds(final BlockPos pos) {
        return isWithinBounds(pos.getX() + 0.5, pos.getZ() + 0.5);
    }
}
