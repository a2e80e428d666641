// Stand-in for the host (Minecraft): net.minecraft.client.gui.components.EditBox, a one-line text field.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Typing goes in at the cursor, which sits at the end after setValue or a click. */
public class EditBox extends AbstractWidget {
    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int cursor;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** Longer text is cut to the new limit. */
    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) {
            changed(value.substring(0, maxLength));
        }
    }

    public String getValue() {
        return value;
    }

    /** Replaces the text (cut to the limit); the responder hears of it. */
    public void setValue(String text) {
        changed(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    /** Called with the new text after every change. */
    public void setResponder(@Nullable Consumer<String> responder) {
        this.responder = responder;
    }

    /** Puts {@code text} in at the cursor, as much as the limit allows. */
    public void insertText(String text) {
        String fits = text.substring(0, Math.min(text.length(), Math.max(0, maxLength - value.length())));
        if (!fits.isEmpty()) {
            int at = cursor;
            changed(value.substring(0, at) + fits + value.substring(at));
            cursor = at + fits.length();
        }
    }

    private void changed(String text) {
        value = text;
        cursor = text.length();
        if (responder != null) {
            responder.accept(text);
        }
    }

    @Override
    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
        cursor = value.length();
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        if (!isActive() || !isFocused()) {
            return false;
        }
        if (!Character.isISOControl(event.codepoint())) {
            insertText(Character.toString(event.codepoint()));
        }
        return true;
    }

    /** Backspace deletes the character before the cursor. */
    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!isActive() || !isFocused() || event.key() != KeyEvent.BACKSPACE) {
            return false;
        }
        if (cursor > 0) {
            int at = cursor - 1;
            changed(value.substring(0, at) + value.substring(cursor));
            cursor = at;
        }
        return true;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.text(font, value, getX() + 4, getY() + (getHeight() - 8) / 2, active ? 0xFFE0E0E0 : 0xFF707070, true);
    }
}
