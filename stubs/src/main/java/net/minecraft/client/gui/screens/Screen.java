// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.Screen, a full-window GUI with widgets, built again each time it is shown or resized.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

public abstract class Screen {
    protected final Component title;
    protected Minecraft minecraft;
    protected Font font;
    public int width;
    public int height;
    private final List<AbstractWidget> children = new ArrayList<>();
    private @Nullable AbstractWidget focused;
    /** A left press on a widget, not yet released: drags go to that widget. */
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** Shows the screen at this size: the widgets are made afresh by {@link #init()}. */
    public final void init(Minecraft minecraft, int width, int height) {
        this.minecraft = minecraft;
        this.font = minecraft.font;
        this.width = width;
        this.height = height;
        children.clear();
        focused = null;
        dragging = false;
        init();
    }

    protected void init() {
    }

    protected <T extends AbstractWidget> T addRenderableWidget(T widget) {
        children.add(widget);
        return widget;
    }

    public List<AbstractWidget> children() {
        return List.copyOf(children);
    }

    public void setFocused(@Nullable AbstractWidget widget) {
        if (focused != null) {
            focused.setFocused(false);
        }
        focused = widget;
        if (widget != null) {
            widget.setFocused(true);
        }
    }

    protected void setInitialFocus(AbstractWidget widget) {
        setFocused(widget);
    }

    /** Escape and the screens' own close buttons end here: back to the game. */
    public void onClose() {
        minecraft.gui.setScreen(null);
    }

    /** The screen is no longer shown. */
    public void removed() {
    }

    public boolean isPauseScreen() {
        return true;
    }

    /** Plumbing: one frame: the background, then {@link #extractRenderState}. */
    public void extractFrame(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        extractBackground(graphics, mouseX, mouseY, partialTick);
        extractRenderState(graphics, mouseX, mouseY, partialTick);
    }

    /** Dims the world behind the screen. */
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(0, 0, width, height, 0x80101010);
    }

    /** Draws the widgets. */
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget widget : children) {
            widget.extractRenderState(graphics, mouseX, mouseY, partialTick);
        }
    }

    // -- Input: the widget under the pointer (or the focused one, for keys) gets it first ----------

    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        for (AbstractWidget widget : children()) {
            if (widget.mouseClicked(event, doubleClick)) {
                setFocused(widget);
                dragging = event.button() == 0;
                return true;
            }
        }
        return false;
    }

    public boolean mouseReleased(MouseButtonEvent event) {
        dragging = false;
        for (AbstractWidget widget : children()) {
            if (widget.isMouseOver(event.x(), event.y()) && widget.mouseReleased(event)) {
                return true;
            }
        }
        return false;
    }

    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        return dragging && focused != null && event.button() == 0 && focused.mouseDragged(event, dx, dy);
    }

    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        for (AbstractWidget widget : children()) {
            if (widget.isMouseOver(mouseX, mouseY) && widget.mouseScrolled(mouseX, mouseY, scrollX, scrollY)) {
                return true;
            }
        }
        return false;
    }

    public boolean keyPressed(KeyEvent event) {
        if (event.key() == KeyEvent.ESCAPE) {
            onClose();
            return true;
        }
        return focused != null && focused.keyPressed(event);
    }

    public boolean charTyped(CharacterEvent event) {
        return focused != null && focused.charTyped(event);
    }
}
