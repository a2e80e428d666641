/*
 * A dialog that collects an X and a Z coordinate as text and hands them to a callback as integers.
 * Each edit to a box writes its text into values and re-checks whether the confirm button should
 * be enabled. Confirm closes every screen, then passes either both parsed numbers or, when both
 * boxes are blank and a blank hint was given, two nulls. Cancel or back returns to the parent
 * screen.
 */
package com.calrerel.client;

import java.util.function.BiConsumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/** Two numeric fields for travelling to X/Z map coordinates. */
public class CoordinatesScreen extends Screen {
    private static final int WIDTH = 260;
    private static final int HEIGHT = 136;
    /**
     * Largest absolute value parse accepts; it is also printed in the error hint.
     */
    public static final int LIMIT = 29_999_000;

    private final String info;
    private final @Nullable String blankHint;
    private final Component confirmLabel;
    private final BiConsumer<@Nullable Integer, @Nullable Integer> onConfirm;
    private final @Nullable Screen parent;
    /**
     * Current text of the X (index 0) and Z (index 1) boxes; it outlives the widgets, so validity
     * checks and setFields work before init and the text survives a re-init.
     */
    private final String[] values;

    private final EditBox[] fields = new EditBox[2];
    private Button confirm;

    public CoordinatesScreen(Component title, String info, String x, String z, @Nullable String blankHint,
            Component confirmLabel,
            BiConsumer<@Nullable Integer, @Nullable Integer> onConfirm,
            @Nullable Screen parent) {
        super(title);
        this.info = info;
        this.values = new String[] { x, z };
        this.blankHint = blankHint;
        this.confirmLabel = confirmLabel;
        this.onConfirm = onConfirm;
        this.parent = parent;
    }

    /**
     * Centres the panel, e.g. a 400-pixel-wide screen gives (400 - 260) / 2 = 70.
     */
    private int left() { return (this.width - WIDTH) / 2; }

    private int top() { return (this.height - HEIGHT) / 2; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        int left = this.left();
        int top = this.top();
        for (int i = 0; i < 2; i++) {
            // Boxes sit at left + 10 and left + 134, each 116 wide, leaving an 8-pixel gap that
            // matches the two buttons below.
            EditBox box = new EditBox(this.font, left + 10 + i * 124, top + 56, 116, 18,
                    Component.literal(i == 0 ? "X" : "Z"));
            box.setMaxLength(10);
            // The responder is attached only afterwards, so restoring the stored text here does
            // not call it.
            box.setValue(this.values[i]);
            final int index = i;
            box.setResponder(text -> {
                this.values[index] = text;
                this.updateConfirm();
            });
            // init can run again on a resize, so the fields array is refilled each time.
            this.fields[i] = this.addRenderableWidget(box);
        }
        this.confirm = this.addRenderableWidget(Button
                .builder(this.confirmLabel, b -> this.send())
                .bounds(left + 10, top + HEIGHT - 30, 116, 20).build());
        this.addRenderableWidget(Button
                .builder(Component.translatable(this.parent == null ? "gui.cancel" : "gui.back"), b -> this.onClose())
                .bounds(left + 134, top + HEIGHT - 30, 116, 20).build());
        this.setInitialFocus(this.fields[0]);
        // Must follow the creation of confirm, because updateConfirm does nothing while confirm is
        // null.
        this.updateConfirm();
    }

    /** Pre-fills the fields. */
    public void setFields(String x, String z) {
        this.values[0] = x;
        this.values[1] = z;
        // Before init there are no widgets; values alone is enough because init copies it into the
        // new boxes.
        if (this.fields[0] == null) return;
        this.fields[0].setValue(x);
        this.fields[1].setValue(z);
    }

    /**
     * Only both boxes blank counts; a single blank box is invalid because parse rejects empty
     * text.
     */
    private boolean blank() { return this.values[0].isBlank() && this.values[1].isBlank(); }

    /**
     * Trims the text, then rejects non-integers, values beyond int range (both through
     * NumberFormatException) and magnitudes over LIMIT, e.g. " -120 " gives -120 and "30000000"
     * gives null.
     */
    private static @Nullable Integer parse(String text) {
        try {
            int value = Integer.parseInt(text.trim());
            return Math.abs(value) <= LIMIT ? value : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private boolean valid() {
        // Blank input is acceptable only when the caller supplied a blank hint, i.e. blank has a
        // meaning.
        if (this.blank()) return this.blankHint != null;
        return CoordinatesScreen.parse(this.values[0]) != null && CoordinatesScreen.parse(this.values[1]) != null;
    }

    private void updateConfirm() {
        if (this.confirm != null) this.confirm.active = this.valid();
    }

    private void send() {
        if (!this.valid()) return;
        // The screen is cleared before the callback, so any screen the callback opens is not then
        // replaced.
        this.minecraft.gui.setScreen(null);
        if (this.blank())
            this.onConfirm.accept(null, null);
        else
            this.onConfirm.accept(CoordinatesScreen.parse(this.values[0]), CoordinatesScreen.parse(this.values[1]));
    }

    @Override
    public void onClose() {
        this.minecraft.gui.setScreen(this.parent);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = this.left();
        int top = this.top();
        graphics.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, 0xFF545B66);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = this.left();
        int top = this.top();
        graphics.centeredText(this.font, this.title, this.width / 2, top + 8, 0xFFE6E6E6);
        graphics.text(this.font, this.info, left + 10, top + 24, 0xFFA0A8B0, false);
        graphics.text(this.font, "X", left + 10, top + 44, 0xFFE6E6E6, false);
        graphics.text(this.font, "Z", left + 134, top + 44, 0xFFE6E6E6, false);

        String hint;
        int color;
        // Three cases: both blank (neutral hint or red prompt), valid (green preview of the parsed
        // values), anything else (red rule text).
        if (this.blank()) {
            hint = this.blankHint != null ? this.blankHint : "Enter X and Z";
            color = this.blankHint != null ? 0xFFA0A8B0 : 0xFFFF5555;
        } else if (this.valid()) {
            hint = "Destination: " + CoordinatesScreen.parse(this.values[0]) + ", "
                    + CoordinatesScreen.parse(this.values[1]) + " (on the ground)";
            color = 0xFF55FF55;
        } else {
            hint = "Whole numbers, within " + String.format("%,d", LIMIT) + " of 0";
            color = 0xFFFF5555;
        }
        graphics.text(this.font, hint, left + 10, top + 82, color, false);
    }
}
