// Stand-in for the host (Minecraft): net.minecraft.world.level.material.MapColor, a block's colour on maps (maps are never drawn here).
package net.minecraft.world.level.material;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.world.item.DyeColor;

public final class MapColor {
    public static final MapColor NONE = new MapColor(0, 0);
    public static final MapColor STONE = new MapColor(11, 0x707070);
    public static final MapColor METAL = new MapColor(6, 0xA7A7A7);
    public static final MapColor ICE = new MapColor(5, 0xA0A0FF);
    public static final MapColor COLOR_GRAY = new MapColor(21, 0x4C4C4C);
    public static final MapColor COLOR_LIGHT_GRAY = new MapColor(22, 0x999999);
    public static final MapColor COLOR_LIGHT_BLUE = new MapColor(17, 0x6699D8);

    private static final Map<DyeColor, MapColor> BY_DYE = new EnumMap<>(DyeColor.class);

    public final int id;
    public final int col;

    private MapColor(int id, int col) {
        this.id = id;
        this.col = col;
    }

    /** The colour a dyed block shows on maps: the dye's own colour. */
    public static synchronized MapColor byDye(DyeColor dye) {
        return BY_DYE.computeIfAbsent(dye, d -> new MapColor(64 + d.ordinal(), d.getTextureDiffuseColor()));
    }
}
