// Stand-in for the host (Minecraft): net.minecraft.ChatFormatting, named text colours and formats (those the mod uses).
package net.minecraft;

public enum ChatFormatting {
    DARK_BLUE(0x0000AA),
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    WHITE(0xFFFFFF),
    BOLD(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    public boolean isColor() {
        return color != null;
    }

    /** 0xRRGGBB, or null for a format. */
    public Integer getColor() {
        return color;
    }
}
