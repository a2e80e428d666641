// Stand-in for the host (Minecraft): net.minecraft.network.chat.contents.PlainTextContents, literal text.
package net.minecraft.network.chat.contents;

import net.minecraft.network.chat.ComponentContents;

public record PlainTextContents(String text) implements ComponentContents {
    public static final PlainTextContents EMPTY = new PlainTextContents("");

    @Override
    public String resolve() {
        return text;
    }
}
