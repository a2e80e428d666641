/*
 * Implements the course-plotting form, built around a PlottingPayload snapshot of the ship's
 * position, speed and heading. Three EditBoxes copy their text into values. Each edit parses those
 * strings, resolves a destination through ShipNavigation.target for the current mode, and enables
 * Engage only for a usable course. The render pass recomputes the same preview for the
 * destination, distance and ETA readout. The mode button cycles ShipNavigation.Mode and reseeds
 * the fields. Engage and Stop send a PlotCoursePayload and close, and Warp opens a WarpScreen
 * given the payload and this screen.
 */
package com.calrerel.client;

import com.calrerel.network.PlotCoursePayload;
import com.calrerel.network.PlottingPayload;
import com.calrerel.ship.ShipNavigation;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The piloting station's plot-a-course form: pick coordinate mode, enter
 * numbers (a compass bearing for Polar), see the resolved destination and
 * distance live.
 */
public class PlottingScreen extends Screen {
    /**
     * The panel size, centred by left() and top().
     */
    private static final int WIDTH = 260;
    private static final int HEIGHT = 190;

    private final PlottingPayload info;
    private ShipNavigation.Mode mode = ShipNavigation.Mode.RELATIVE;
    private final EditBox[] fields = new EditBox[3];
    /**
     * Holds each box's text outside the widgets, because init recreates the EditBoxes and restores
     * them from here; setFields can also fill it before init has run.
     */
    private final String[] values = {"0", "0", "0"};
    private Button modeButton;
    /**
     * Stays null until init runs; updateEngage checks for this.
     */
    private Button engage;

    public PlottingScreen(PlottingPayload info) {
        super(Component.translatable("screen.starships.plotting"));
        this.info = info;
    }

    private int left() {
        return (this.width - WIDTH) / 2;
    }

    private int top() {
        return (this.height - HEIGHT) / 2;
    }

    @Override
    protected void init() {
        int left = this.left();
        int top = this.top();

        // The label reflects the current mode; cycleMode refreshes it through setMessage.
        this.modeButton = addRenderableWidget(Button.builder(this.modeLabel(), b -> this.cycleMode())
                .bounds(left + 10, top + 52, 174, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("screen.starships.plotting.warp"),
                b -> this.minecraft.gui.setScreen(new WarpScreen(this.info, this)))
                .bounds(left + WIDTH - 72, top + 52, 62, 20).build());

        for (int i = 0; i < 3; i++) {
            EditBox box = new EditBox(this.font, left + 10 + i * 82, top + 92, 76, 18,
                    Component.literal(this.mode.fields[i]));
            // Caps each entry at 12 characters.
            box.setMaxLength(12);
            box.setValue(this.values[i]);
            // A per-iteration copy so the lambda captures a fixed index rather than the loop
            // variable.
            int index = i;
            // Each keystroke stores the text and re-evaluates whether Engage may be pressed.
            box.setResponder(value -> {
                this.values[index] = value;
                this.updateEngage();
            });
            this.fields[i] = addRenderableWidget(box);
        }

        this.engage = addRenderableWidget(Button.builder(
                Component.translatable("screen.starships.plotting.engage"), b -> this.send(false))
                .bounds(left + 10, top + HEIGHT - 30, 76, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("screen.starships.plotting.stop"), b -> this.send(true))
                .bounds(left + 92, top + HEIGHT - 30, 76, 20).build());
        addRenderableWidget(Button.builder(
                Component.translatable("gui.done"), b -> this.onClose())
                .bounds(left + 174, top + HEIGHT - 30, 76, 20).build());

        // Sets Engage's initial state once the button exists, since responders firing earlier see
        // engage as null.
        this.updateEngage();
    }

    private Component modeLabel() {
        return Component.literal("Mode: " + this.mode.displayName + " coordinates");
    }

    private void cycleMode() {
        ShipNavigation.Mode[] modes = ShipNavigation.Mode.values();
        // The modulo wraps from the last mode back to the first.
        this.mode = modes[(this.mode.ordinal() + 1) % modes.length];
        this.modeButton.setMessage(this.modeLabel());
        // Seed fields with the ship's own position in Global mode, zero
        // offsets otherwise.
        BlockPos here = this.info.position();
        // GLOBAL seeds absolute ship coordinates so the target starts at the ship; other modes
        // start from zero offsets.
        String[] seed = this.mode == ShipNavigation.Mode.GLOBAL
                ? new String[]{String.valueOf(here.getX()), String.valueOf(here.getY()), String.valueOf(here.getZ())}
                : new String[]{"0", "0", "0"};
        for (int i = 0; i < 3; i++) {
            this.fields[i].setValue(seed[i]);
        }
    }

    /** Sets all three coordinate fields. */
    public void setFields(String a, String b, String c) {
        this.values[0] = a;
        this.values[1] = b;
        this.values[2] = c;
        // Before init the boxes do not exist; values alone is set, and init copies it into the new
        // boxes.
        if (this.fields[0] == null) return;
        this.fields[0].setValue(a);
        this.fields[1].setValue(b);
        this.fields[2].setValue(c);
    }

    /** The typed numbers, or null if any is not a number. */
    private double @Nullable [] parsed() {
        double[] out = new double[3];
        for (int i = 0; i < 3; i++) {
            try {
                out[i] = Double.parseDouble(this.values[i].trim());
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return out;
    }

    private @Nullable BlockPos preview() {
        double[] numbers = this.parsed();
        if (numbers == null) {
            return null;
        }
        // Resolves the entered numbers against the ship's current position under the selected
        // mode.
        return ShipNavigation.target(this.mode, this.info.position(),
                numbers[0], numbers[1], numbers[2]);
    }

    private void updateEngage() {
        if (this.engage != null) {
            BlockPos target = this.preview();
            // Engage needs parseable input, a destination other than the current block, and a
            // positive speed.
            this.engage.active = target != null
                    && !target.equals(this.info.position())
                    && this.info.speed() > 0.0;
        }
    }

    private void send(boolean stop) {
        double[] numbers = this.parsed();
        // Stop goes through even with unparseable input, sending zeros; Engage returns without
        // sending.
        if (!stop && numbers == null) {
            return;
        }
        double[] n = numbers != null ? numbers : new double[]{0.0, 0.0, 0.0};
        ClientPlayNetworking.send(new PlotCoursePayload(this.info.shipId(), this.mode,
                n[0], n[1], n[2], stop));
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = this.left();
        int top = this.top();
        graphics.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, 0xFF545B66);
        // A 2 px edge, then a mostly opaque fill (alpha F0) over the inside.
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = this.left();
        int top = this.top();
        graphics.centeredText(this.font, this.title, this.width / 2, top + 8, 0xFFE6E6E6);

        BlockPos here = this.info.position();
        graphics.text(this.font, "Ship position: " + here.toShortString(),
                left + 10, top + 24, 0xFFA0A8B0, false);
        // A ship under way shows its target; otherwise the line shows cruise speed, or a no-thrust
        // warning when speed is not positive, which is also drawn in red.
        String speed = this.info.underWay()
                ? "Under way to " + this.info.target().toShortString()
                : this.info.speed() > 0.0
                        ? String.format("Cruise speed: %.1f blocks/s", this.info.speed())
                        : "No engine thrust: the ship can't move";
        graphics.text(this.font, speed, left + 10, top + 36,
                this.info.speed() > 0.0 ? 0xFFA0A8B0 : 0xFFFF5555, false);

        // The three fields' labels.
        for (int i = 0; i < 3; i++) {
            // In POLAR mode the first field gets a degree sign, matching the bearing hint below.
            String label = this.mode.fields[i]
                    + (this.mode == ShipNavigation.Mode.POLAR && i == 0 ? " (\u00b0)" : "");
            graphics.text(this.font, label, left + 10 + i * 82, top + 80, 0xFFE6E6E6, false);
        }

        BlockPos target = this.preview();
        if (target == null) {
            graphics.text(this.font, "Enter three numbers", left + 10, top + 120,
                    0xFFFF5555, false);
        } else {
            // Straight-line distance; for example from (0,64,0) to (30,64,40) it is sqrt(900 +
            // 1600) = 50 blocks, which is about 10 s at 5 blocks/s.
            double distance = Math.sqrt(here.distSqr(target));
            graphics.text(this.font, "Destination: " + target.toShortString(),
                    left + 10, top + 120, 0xFF55FF55, false);
            String eta = this.info.speed() > 0.0
                    ? String.format(", about %.0f s", distance / this.info.speed())
                    : "";
            graphics.text(this.font, String.format("Distance: %.0f blocks", distance) + eta,
                    left + 10, top + 132, 0xFFA0A8B0, false);
        }

        if (this.mode == ShipNavigation.Mode.POLAR) {
            graphics.text(this.font, "Bearing: 0 = north, 90 = east, 180 = south, 270 = west",
                    left + 10, top + 146, 0xFFA0A8B0, false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // The game keeps running while the form is open.
        return false;
    }
}
