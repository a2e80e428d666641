// Stand-in for the host (Minecraft): net.minecraft.network.chat.MutableComponent, a component whose style and siblings can change.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;

public class MutableComponent implements Component {
    private final ComponentContents contents;
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    public MutableComponent(ComponentContents contents) {
        this.contents = contents;
    }

    @Override
    public ComponentContents getContents() {
        return contents;
    }

    /**
     * This gives a read-only view, so adding to it throws, unlike Minecraft, which returns the
     * live sibling list.
     */
    @Override
    public List<Component> getSiblings() {
        return Collections.unmodifiableList(siblings);
    }

    public MutableComponent setStyle(Style style) {
        this.style = style;
        return this;
    }

    public MutableComponent append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public MutableComponent append(String text) {
        return append(Component.literal(text));
    }

    /** The given style's set parts override this component's. */
    public MutableComponent withStyle(Style override) {
        return setStyle(override.applyTo(style));
    }

    public MutableComponent withStyle(UnaryOperator<Style> change) {
        return setStyle(change.apply(style));
    }

    /** An RGB colour for the text; only drawing would use it, which does nothing here, so it is not kept. */
    public MutableComponent withColor(int rgb) {
        return this;
    }

    public MutableComponent withStyle(ChatFormatting... formats) {
        Style s = style;
        for (ChatFormatting format : formats) s = s.applyFormat(format);
        return setStyle(s);
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof MutableComponent c && contents.equals(c.contents) && style.equals(c.style)
                && siblings.equals(c.siblings);
    }

    @Override
    public int hashCode() {
        return Objects.hash(contents, style, siblings);
    }

    @Override
    public String toString() {
        return "Component{" + contents + ", style=" + style + ", siblings=" + siblings + "}";
    }
}
