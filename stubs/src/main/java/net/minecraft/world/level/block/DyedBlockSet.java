// Stand-in for the host (Minecraft): the sixteen dyed variants of one vanilla block (what Blocks.CONCRETE and the like hold).
package net.minecraft.world.level.block;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

import net.minecraft.world.item.DyeColor;

public final class DyedBlockSet {
    private final Map<DyeColor, Block> blocks = new EnumMap<>(DyeColor.class);

    DyedBlockSet(Function<DyeColor, Block> factory) {
        for (DyeColor color : DyeColor.values()) {
            blocks.put(color, factory.apply(color));
        }
    }

    public Block pick(DyeColor color) {
        return blocks.get(color);
    }
}
