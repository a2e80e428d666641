// Stand-in for the host (Minecraft): net.minecraft.network.chat.Component, styled text: own contents plus appended siblings.
package net.minecraft.network.chat;

import java.util.List;

import com.mojang.brigadier.Message;

import net.minecraft.network.chat.contents.PlainTextContents;
import net.minecraft.network.chat.contents.TranslatableContents;

public interface Component extends Message, FormattedText {
    ComponentContents getContents();

    List<Component> getSiblings();

    /** The plain text: own contents (translated) followed by each sibling's text. */
    @Override
    default String getString() {
        StringBuilder out = new StringBuilder(getContents().resolve());
        for (Component sibling : getSiblings()) out.append(sibling.getString());
        return out.toString();
    }

    static MutableComponent empty() {
        return new MutableComponent(PlainTextContents.EMPTY);
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(new PlainTextContents(text));
    }

    static MutableComponent translatable(String key) {
        return new MutableComponent(new TranslatableContents(key, new Object[0]));
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(new TranslatableContents(key, args));
    }
}
