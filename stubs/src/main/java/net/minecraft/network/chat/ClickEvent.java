// Stand-in for the host (Minecraft): net.minecraft.network.chat.ClickEvent, what clicking styled text does.
package net.minecraft.network.chat;

public interface ClickEvent {
    /** In a book: turn to the page (numbered from 1). */
    record ChangePage(int page) implements ClickEvent {
    }
}
