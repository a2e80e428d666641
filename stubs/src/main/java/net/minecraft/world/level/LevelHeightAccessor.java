// Stand-in for the host (Minecraft): net.minecraft.world.level.LevelHeightAccessor, the vertical extent of a world.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;

public interface LevelHeightAccessor {
    int getMinY();

    /** Number of block rows, from getMinY() up. */
    int getHeight();

    default int getMaxY() {
        return getMinY() + getHeight() - 1;
    }

    default int getMinSectionY() {
        return SectionPos.blockToSectionCoord(getMinY());
    }

    default int getMaxSectionY() {
        return SectionPos.blockToSectionCoord(getMaxY());
    }

    default int getSectionsCount() {
        return getMaxSectionY() - getMinSectionY() + 1;
    }

    default int getSectionIndexFromSectionY(final int sectionY) {
        return sectionY - getMinSectionY();
    }

    default int getSectionIndex(final int y) {
        return getSectionIndexFromSectionY(SectionPos.blockToSectionCoord(y));
    }

    default boolean isOutsideBuildHeight(final int y) {
        return y < getMinY() || y > getMaxY();
    }

    default boolean isOutsideBuildHeight(final BlockPos pos) {
        return isOutsideBuildHeight(pos.getY());
    }
}
