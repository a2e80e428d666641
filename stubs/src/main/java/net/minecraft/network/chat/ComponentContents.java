// Stand-in for the host (Minecraft): net.minecraft.network.chat.ComponentContents, the own text of a component (without its siblings).
package net.minecraft.network.chat;

public interface ComponentContents {
    /** The plain text, translated where it is a translation. */
    String resolve();
}
