// Stand-in for the host (Minecraft): net.minecraft.network.chat.FormattedText, text that can be laid out (a Component, or a piece of one after wrapping).
package net.minecraft.network.chat;

public interface FormattedText {
    String getString();

    static FormattedText of(String text) {
        return () -> text;
    }
}
