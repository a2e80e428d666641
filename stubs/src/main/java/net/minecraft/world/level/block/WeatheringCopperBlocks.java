// Stand-in for the host (Minecraft): a copper block family (what Blocks.COPPER_DOOR holds); only the unaffected stage, plain and waxed.
package net.minecraft.world.level.block;

import org.jspecify.annotations.Nullable;

public final class WeatheringCopperBlocks {
    private final Block unaffected;
    private final @Nullable WeatheringCopperBlocks waxed;

    WeatheringCopperBlocks(Block unaffected, @Nullable WeatheringCopperBlocks waxed) {
        this.unaffected = unaffected;
        this.waxed = waxed;
    }

    public Block unaffected() {
        return unaffected;
    }

    /** The waxed family; the waxed family is its own. */
    public WeatheringCopperBlocks waxed() {
        return waxed == null ? this : waxed;
    }
}
