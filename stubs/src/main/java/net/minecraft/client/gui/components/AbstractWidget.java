// Stand-in for the host (Minecraft): net.minecraft.client.gui.components.AbstractWidget, a rectangle of a screen with a label that takes input.
package net.minecraft.client.gui.components;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class AbstractWidget {
    private int x;
    private final int y;
    protected int width;
    protected int height;
    private Component message;
    /** Inactive widgets are drawn greyed out and ignore input. */
    public boolean active = true;
    public boolean visible = true;
    private boolean focused;
    private @Nullable Tooltip tooltip;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    /**
     * Only x can move here, as y is fixed when the widget is built; Minecraft's widget also has
     * setY.
     */
    public void setX(int x) {
        this.x = x;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    public boolean isActive() {
        return active && visible;
    }

    public boolean isFocused() {
        return focused;
    }

    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    /** Whether the point is on the widget (shown, active or not). */
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    /** A left click on the active widget reaches {@link #onClick}. */
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // No click sound plays here, unlike Minecraft's widget, which plays one when a click lands
        // on it.
        if (isActive() && event.button() == 0 && isMouseOver(event.x(), event.y())) {
            onClick(event, doubleClick);
            return true;
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return false;
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        return false;
    }

    public boolean charTyped(CharacterEvent event) {
        return false;
    }

    protected void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    /** Draws the widget when shown, and its tooltip while the pointer is on it. */
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) {
            return;
        }
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        if (tooltip != null && isMouseOver(mouseX, mouseY)) {
            // The tooltip is set as soon as the pointer is on the widget; in Minecraft a tooltip
            // can also be given a delay before it shows.
            graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font, List.of(tooltip.message()),
                    mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                                                     float partialTick);
}
