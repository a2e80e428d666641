// Stand-in for the host (Minecraft): net.minecraft.world.level.lighting.LevelLightEngine, block and sky light of a level.
package net.minecraft.world.level.lighting;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * Plain light without propagation: a block's light is its own emission, the sky's is 15 where the
 * sky is visible straight up and 0 elsewhere.
 */
public class LevelLightEngine {
    /** No light data at all: everything reads 0. */
    public static final LevelLightEngine EMPTY = new LevelLightEngine(null);

    private final @Nullable Level level;

    public LevelLightEngine(final @Nullable Level level) {
        this.level = level;
    }

    public int getBlockLight(final BlockPos pos) {
        return level == null ? 0 : level.getBlockState(pos).getLightEmission();
    }

    public int getSkyLight(final BlockPos pos) {
        return level != null && level.canSeeSky(pos) ? 15 : 0;
    }
}
