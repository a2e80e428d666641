// Stand-in for the host (Minecraft): net.minecraft.world.item.DyeColor, the sixteen dye colours.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;

import java.util.Locale;

public enum DyeColor {
    WHITE(0xF9FFFE),
    ORANGE(0xF9801D),
    MAGENTA(0xC74EBD),
    LIGHT_BLUE(0x3AB3DA),
    YELLOW(0xFED83D),
    LIME(0x80C71F),
    PINK(0xF38BAA),
    GRAY(0x474F52),
    LIGHT_GRAY(0x9D9D97),
    CYAN(0x169C9C),
    PURPLE(0x8932B8),
    BLUE(0x3C44AA),
    BROWN(0x835432),
    GREEN(0x5E7C16),
    RED(0xB02E26),
    BLACK(0x1D1D21);

    /**
     * In this stub, decoding an unknown name gives WHITE instead of failing, which the host's
     * codec does for a name that no colour has.
     */
    public static final Codec<DyeColor> CODEC = Codec.STRING.xmap(DyeColor::byName, DyeColor::getSerializedName);

    private final String name;
    private final int textureDiffuseColor;

    DyeColor(int textureDiffuseColor) {
        this.name = name().toLowerCase(Locale.ROOT);
        this.textureDiffuseColor = textureDiffuseColor;
    }

    public String getSerializedName() {
        return name;
    }

    /** RGB, no alpha. */
    public int getTextureDiffuseColor() {
        return textureDiffuseColor;
    }

    /** The colour with this serialized name; WHITE for an unknown name. */
    public static DyeColor byName(String name) {
        for (DyeColor color : values()) {
            if (color.name.equals(name)) return color;
        }
        return WHITE;
    }
}
