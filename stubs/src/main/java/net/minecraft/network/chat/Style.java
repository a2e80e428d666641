// Stand-in for the host (Minecraft): net.minecraft.network.chat.Style, immutable text style; unset (null) parts inherit from the parent.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.ChatFormatting;

public final class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null);

    private final ChatFormatting color;
    private final Boolean bold;
    private final Boolean underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;

    private Style(ChatFormatting color, Boolean bold, Boolean underlined, ClickEvent clickEvent, HoverEvent hoverEvent) {
        this.color = color;
        this.bold = bold;
        this.underlined = underlined;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public boolean isBold() {
        return bold == Boolean.TRUE;
    }

    public Style withColor(ChatFormatting color) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent);
    }

    public Style withBold(Boolean bold) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent);
    }

    public Style withUnderlined(Boolean underlined) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent);
    }

    public Style withClickEvent(ClickEvent clickEvent) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent);
    }

    public Style withHoverEvent(HoverEvent hoverEvent) {
        return new Style(color, bold, underlined, clickEvent, hoverEvent);
    }

    /** A colour replaces the colour; a format switches that format on. */
    public Style applyFormat(ChatFormatting format) {
        if (format.isColor()) return withColor(format);
        return switch (format) {
            case BOLD -> withBold(true);
            default -> this;
        };
    }

    /** This style with its unset parts taken from {@code parent}. */
    public Style applyTo(Style parent) {
        return new Style(color != null ? color : parent.color, bold != null ? bold : parent.bold,
                underlined != null ? underlined : parent.underlined,
                clickEvent != null ? clickEvent : parent.clickEvent, hoverEvent != null ? hoverEvent : parent.hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Style s && color == s.color && Objects.equals(bold, s.bold)
                && Objects.equals(underlined, s.underlined) && Objects.equals(clickEvent, s.clickEvent)
                && Objects.equals(hoverEvent, s.hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(color, bold, underlined, clickEvent, hoverEvent);
    }

    @Override
    public String toString() {
        return "Style{color=" + color + ", bold=" + bold + ", underlined=" + underlined + ", clickEvent=" + clickEvent
                + ", hoverEvent=" + hoverEvent + "}";
    }
}
