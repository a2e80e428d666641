// Stand-in for the host (Minecraft): net.minecraft.util.LightCoordsUtil, packed light (block light in bits 4-7, sky light in bits 20-23).
package net.minecraft.util;

import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.lighting.LevelLightEngine;

public final class LightCoordsUtil {
    public static final int FULL_BRIGHT = pack(15, 15);

    private LightCoordsUtil() {
    }

    public static int pack(final int block, final int sky) {
        return block << 4 | sky << 20;
    }

    public static int block(final int packed) {
        return packed >>> 4 & 0xF;
    }

    public static int sky(final int packed) {
        return packed >>> 20 & 0xF;
    }

    /** The light at a position: the brighter of the stored block light and the block's own glow, plus sky light. */
    public static int getLightCoords(final BlockAndTintGetter level, final BlockPos pos) {
        final LevelLightEngine light = level.getLightEngine();
        final int block = Math.max(light.getBlockLight(pos), level.getBlockState(pos).getLightEmission());
        return pack(block, light.getSkyLight(pos));
    }

    /** Raises the block-light part to at least the emission. */
    public static int lightCoordsWithEmission(final int packed, final int emission) {
        return pack(Math.max(block(packed), emission), sky(packed));
    }
}
