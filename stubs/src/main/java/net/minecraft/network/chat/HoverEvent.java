// Stand-in for the host (Minecraft): net.minecraft.network.chat.HoverEvent, what hovering over styled text shows.
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {
    }
}
