// Stand-in for the host (Minecraft): net.minecraft.client.gui.Gui, the client's 2D layer, which holds the open screen.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.input.MouseButtonInfo;
import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;

import org.jspecify.annotations.Nullable;

public class Gui {
    private final Minecraft minecraft;
    /** The GUI's size in scaled pixels (an 854 x 480 window at GUI scale 2). */
    private final int width = 427;
    private final int height = 240;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Replaces the open screen (null: back to the game); the new one is built at the GUI's size. */
    public void setScreen(@Nullable Screen screen) {
        Screen old = this.screen;
        this.screen = screen;
        if (old != null && old != screen) {
            old.removed();
        }
        if (screen != null) {
            screen.init(minecraft, width, height);
        }
    }

    // -- Plumbing for the host program and tests: drive and read the open screen --------------------

    /** One frame of the open screen, with the pointer where the mouse handler has it. */
    public GuiGraphicsExtractor extract(float partialTick) {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor();
        if (screen != null) {
            screen.extractFrame(graphics, (int) minecraft.mouseHandler.xpos(), (int) minecraft.mouseHandler.ypos(),
                    partialTick);
        }
        return graphics;
    }

    /** A left click (press and release) at (x, y); true if a widget or the screen took the press. */
    public boolean clickAt(double x, double y) {
        return clickAt(x, y, 0);
    }

    /** A left click at (x, y) with the modifier keys {@code modifiers} (1: shift) held. */
    public boolean clickAt(double x, double y, int modifiers) {
        if (screen == null) {
            return false;
        }
        minecraft.mouseHandler.onMove(0L, x, y);
        MouseButtonEvent event = new MouseButtonEvent(x, y, new MouseButtonInfo(0, modifiers));
        boolean taken = screen.mouseClicked(event, false);
        // The release goes to whatever screen is open by then, as the host's mouse handler does it.
        if (screen != null) {
            screen.mouseReleased(event);
        }
        return taken;
    }

    /**
     * A left-button drag: pressed at (x1, y1), moved to (x2, y2) in one step (the open screen gets
     * {@code mouseDragged} with the move, as the host's mouse handler sends it), released there;
     * true if a widget or the screen took the press.
     */
    public boolean drag(double x1, double y1, double x2, double y2) {
        if (screen == null) {
            return false;
        }
        minecraft.mouseHandler.onMove(0L, x1, y1);
        boolean taken = screen.mouseClicked(new MouseButtonEvent(x1, y1, new MouseButtonInfo(0, 0)), false);
        minecraft.mouseHandler.onMove(0L, x2, y2);
        MouseButtonEvent event = new MouseButtonEvent(x2, y2, new MouseButtonInfo(0, 0));
        if (screen != null) {
            screen.mouseDragged(event, x2 - x1, y2 - y1);
        }
        if (screen != null) {
            screen.mouseReleased(event);
        }
        return taken;
    }

    /** Clicks the middle of the first shown button labelled {@code label}; false if there is none or it is inactive. */
    public boolean click(String label) {
        return click(label, 1);
    }

    /** Clicks the middle of the {@code n}-th (from 1) shown button labelled {@code label}; false if there is none or it is inactive. */
    public boolean click(String label, int n) {
        List<Button> buttons = buttons(label);
        if (n < 1 || n > buttons.size()) {
            return false;
        }
        Button button = buttons.get(n - 1);
        return clickAt(button.getX() + button.getWidth() / 2.0, button.getY() + button.getHeight() / 2.0);
    }

    /** The open screen's shown buttons labelled {@code label}, in the order the screen added them. */
    public List<Button> buttons(String label) {
        List<Button> buttons = new ArrayList<>();
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof Button button && widget.visible && widget.getMessage().getString().equals(label)) {
                    buttons.add(button);
                }
            }
        }
        return buttons;
    }

    /** Shift-clicks slot {@code index} (as {@link #describe()} numbers them) of the open menu screen; false if there is none. */
    public boolean quickMove(int index) {
        if (!(screen instanceof AbstractContainerScreen<?> menuScreen) || index < 0
                || index >= menuScreen.getMenu().slots.size()) {
            return false;
        }
        Slot slot = menuScreen.getMenu().slots.get(index);
        return clickAt(menuScreen.getGuiLeft() + slot.x + 8, menuScreen.getGuiTop() + slot.y + 8, 1);
    }

    /** The open screen's text fields, in the order the screen added them. */
    public List<EditBox> fields() {
        List<EditBox> fields = new ArrayList<>();
        if (screen != null) {
            for (AbstractWidget widget : screen.children()) {
                if (widget instanceof EditBox box) {
                    fields.add(box);
                }
            }
        }
        return fields;
    }

    /**
     * Clicks into text field {@code index} (from 0), deletes its text with Backspace and types
     * {@code text} key by key; false if there is no such field or it takes no typing.
     */
    public boolean type(int index, String text) {
        List<EditBox> fields = fields();
        if (index < 0 || index >= fields.size()) {
            return false;
        }
        EditBox box = fields.get(index);
        Screen typingInto = screen;
        clickAt(box.getX() + box.getWidth() / 2.0, box.getY() + box.getHeight() / 2.0);
        if (screen != typingInto || !box.isFocused()) {
            return false;
        }
        while (!box.getValue().isEmpty() && screen.keyPressed(new KeyEvent(KeyEvent.BACKSPACE))) {
            // one character less each time
        }
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
        return true;
    }

    /**
     * The open screen as text: its title, what it draws (row by row, then its dots by colour), a menu's filled
     * slots (each with its tooltip's further lines and its bar when shown), then its shown widgets (a button
     * whose label other shown buttons share is numbered as {@link #click(String, int)} counts).
     */
    public String describe() {
        if (screen == null) {
            return "(no screen)";
        }
        GuiGraphicsExtractor frame = extract(1.0F);
        StringBuilder out = new StringBuilder("== ").append(screen.getTitle().getString()).append(" ==\n");
        for (String line : frame.lines()) {
            out.append(line).append('\n');
        }
        for (String line : frame.dots()) {
            out.append("dots ").append(line).append('\n');
        }
        if (screen instanceof AbstractContainerScreen<?> menuScreen) {
            List<Slot> slots = menuScreen.getMenu().slots;
            for (int i = 0; i < slots.size(); i++) {
                ItemStack stack = slots.get(i).getItem();
                if (!stack.isEmpty()) {
                    List<Component> tooltip = stack.getTooltipLines(Item.TooltipContext.EMPTY, minecraft.player, TooltipFlag.NORMAL);
                    out.append("slot ").append(i).append(": ").append(stack.getCount()).append(" x ")
                            .append(tooltip.get(0).getString()).append('\n');
                    for (Component line : tooltip.subList(1, tooltip.size())) {
                        out.append("    ").append(line.getString()).append('\n');
                    }
                    if (stack.getItem().isBarVisible(stack)) {
                        out.append("    bar ").append(stack.getItem().getBarWidth(stack)).append("/13\n");
                    }
                }
            }
        }
        for (String line : frame.tooltip()) {
            out.append("tooltip: ").append(line).append('\n');
        }
        int field = 0;
        for (AbstractWidget widget : screen.children()) {
            if (!widget.visible) {
                continue;
            }
            if (widget instanceof EditBox box) {
                out.append("field ").append(field++).append(": \"").append(box.getValue()).append('"');
            } else {
                String label = widget.getMessage().getString();
                out.append('[').append(label).append(']');
                List<Button> same = buttons(label);
                if (same.size() > 1 && same.contains(widget)) {
                    out.append(" #").append(same.indexOf(widget) + 1);
                }
            }
            out.append(widget.active ? "" : " (inactive)").append('\n');
        }
        return out.toString();
    }
}
