/*
 * Shows a ShipReport received in a ShipReportPayload as a scrolling checklist. The constructor
 * flattens systems and their details into source once. wrapLines, called from each init, re-splits
 * that list into lines at the current panel width and clamps scroll. The render pass draws lines
 * from scroll inside a scissor, and mouseScrolled moves scroll three lines per notch. init builds
 * Build or Land, the wiring and breach overlay buttons (unassembled ships only) and Done; each
 * action sends a ShipActionPayload and closes.
 */
package com.calrerel.client;

import com.calrerel.network.ShipActionPayload;
import com.calrerel.network.ShipReportPayload;
import com.calrerel.ship.ShipReport;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.Mth;

/**
 * The central console screen: a scrolling pre-flight checklist with the Build
 * or Land button, the overlay buttons and Done. The Build button stays visible
 * but disabled until the ship is ready.
 */
public class ShipConsoleScreen extends Screen {
    private static final int MIN_WIDTH = 320;
    private static final int MAX_WIDTH = 460;
    /**
     * Extra indent for wrapped continuation lines, also subtracted from every wrap width.
     */
    private static final int WRAP_INDENT = 8;
    /**
     * Vertical pixel step between list rows, used for both layout and counting visible rows.
     */
    private static final int LINE_HEIGHT = 11;

    private static final int OK = 0xFF55FF55;
    private static final int BAD = 0xFFFF5555;
    private static final int DETAIL = 0xFFC8C8C8;
    private static final int WARN = 0xFFFFC040;

    /**
     * indent is a pixel offset from the panel's left edge.
     */
    private record Line(String text, int color, int indent) {}

    private final ShipReportPayload payload;
    private final ShipReport report;
    /**
     * source is the unwrapped checklist, built once; lines is derived from it on each wrap.
     */
    private final List<Line> source = new ArrayList<>();
    private final List<Line> lines = new ArrayList<>();
    /**
     * The index of the first visible entry in lines.
     */
    private int scroll = 0;

    public ShipConsoleScreen(ShipReportPayload payload) {
        super(Component.translatable("screen.starships.central_console"));
        this.payload = payload;
        this.report = payload.report();

        for (ShipReport.SystemStatus system : this.report.systems()) {
            if (system.optional()) {
                // An optional system counts as present unless it has no details or its first
                // detail reads "Not installed".
                boolean present = !system.details().isEmpty()
                        && !system.details().get(0).equals("Not installed");
                // Optional systems show a check when ok, a warning sign when present but not ok,
                // and a hollow circle when absent.
                String mark = system.ok() ? "\u2714 " : present ? "\u26A0 " : "\u25CB ";
                int color = system.ok() ? OK : present ? WARN : DETAIL;
                this.source.add(new Line(mark + system.name() + " (optional)", color, 0));
            } else {
                String mark = system.ok() ? "\u2714 " : "\u2718 ";
                this.source.add(new Line(mark + system.name(), system.ok() ? OK : BAD, 0));
            }
            for (String detail : system.details()) {
                // Details sit 12 px right of their system heading.
                this.source.add(new Line(detail, DETAIL, 12));
            }
        }
    }

    private int panelWidth() {
        // Aims for a 12 px margin on each side within 320 to 460 px; for example width 400 gives
        // 376, and width 300 gives max(276, min(320, 288)) = 288.
        return Mth.clamp(this.width - 24, Math.min(MIN_WIDTH, this.width - 12), MAX_WIDTH);
    }

    private int left() {
        return (this.width - this.panelWidth()) / 2;
    }

    /** Re-wrap to the current width. Continuation lines get an extra indent. */
    private void wrapLines() {
        this.lines.clear();
        int width = this.panelWidth();
        for (Line line : this.source) {
            // Subtracting WRAP_INDENT up front keeps continuation lines, shifted right by that
            // amount, inside the panel.
            int wrapAt = width - line.indent() - WRAP_INDENT;
            boolean first = true;
            for (FormattedText part : this.font.splitIgnoringLanguage(Component.literal(line.text()), wrapAt)) {
                this.lines.add(new Line(part.getString(), line.color(), line.indent() + (first ? 0 : WRAP_INDENT)));
                first = false;
            }
        }
        // Rewrapping at a new width changes the line count, so scroll is clamped again.
        int maxScroll = Math.max(0, this.lines.size() - this.visibleLines());
        this.scroll = Mth.clamp(this.scroll, 0, maxScroll);
    }

    private int listTop() {
        return 46;
    }

    private int listBottom() {
        return this.height - 40;
    }

    private int visibleLines() {
        // At least 1, so very short windows still show a row; for example height 240 gives (200 -
        // 46) / 11 = 14.
        return Math.max(1, (this.listBottom() - this.listTop()) / LINE_HEIGHT);
    }

    @Override
    protected void init() {
        // Wraps first, since init runs with the current width and height, including after a
        // resize.
        this.wrapLines();

        Button action;
        if (this.payload.assembled()) {
            action = Button.builder(Component.translatable("screen.starships.land_ship"),
                            b -> this.send(ShipActionPayload.Action.LAND))
                    .bounds(this.width / 2 - 100, this.height - 30, 98, 20)
                    .tooltip(Tooltip.create(Component.translatable("screen.starships.land_ship.tooltip")))
                    .build();
        } else {
            // Always shown, disabled until the ship is ready to build.
            action = Button.builder(Component.translatable("screen.starships.build_ship"),
                            b -> this.send(ShipActionPayload.Action.BUILD))
                    .bounds(this.width / 2 - 100, this.height - 30, 98, 20)
                    .tooltip(Tooltip.create(Component.translatable(this.report.readyToBuild()
                            ? "screen.starships.build_ship.tooltip"
                            : "screen.starships.build_ship.not_ready")))
                    .build();
            // The button is still added when not ready, only inactive.
            action.active = this.report.readyToBuild();
        }
        addRenderableWidget(action);

        Button done = Button.builder(Component.translatable("gui.done"), b -> this.onClose())
                .bounds(this.width / 2 + 2, this.height - 30, 98, 20)
                .build();

        if (!this.payload.assembled()) {
            // Fits four buttons in one row, each at most 98 px; for example width 480 gives
            // min(98, 110) = 98, and the row starts at 240 - 204 = 36.
            int width = Math.min(98, (this.width - 24) / 4 - 4);
            int x = this.width / 2 - 2 * (width + 4);
            Button wiring = addRenderableWidget(overlayButton(WiringOverlay.showing(),
                    "screen.starships.hide_wiring", "screen.starships.show_wiring",
                    "screen.starships.show_wiring.tooltip", WiringOverlay::hide,
                    ShipActionPayload.Action.SHOW_WIRING));
            Button breach = addRenderableWidget(overlayButton(BreachOverlay.showing(),
                    "screen.starships.hide_breaches", "screen.starships.show_breaches",
                    "screen.starships.show_breaches.tooltip", BreachOverlay::hide,
                    ShipActionPayload.Action.SHOW_BREACHES));
            // Overrides the builder bounds of action and done so all four share the centred row.
            for (Button button : new Button[]{action, wiring, breach, done}) {
                button.setX(x);
                button.setWidth(width);
                x += width + 4;
            }
        }

        // Done is added last in both branches, after its bounds may have changed.
        addRenderableWidget(done);
    }

    private Button overlayButton(boolean showing, String hideKey, String showKey, String tipKey,
                                 Runnable hide, ShipActionPayload.Action show) {
        // showing is captured when init runs, so the label and the click action both reflect the
        // overlay state at that moment.
        return Button.builder(Component.translatable(showing ? hideKey : showKey), b -> {
                    if (showing) {
                        hide.run();
                    } else {
                        // Ask the server for the overlay.
                        ClientPlayNetworking.send(new ShipActionPayload(show, this.payload.console(), -1));
                    }
                    this.onClose();
                })
                .bounds(0, this.height - 30, 98, 20)
                .tooltip(Tooltip.create(Component.translatable(tipKey)))
                .build();
    }

    private void send(ShipActionPayload.Action action) {
        ClientPlayNetworking.send(new ShipActionPayload(action, this.payload.console(), this.payload.shipId()));
        this.onClose();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int maxScroll = Math.max(0, this.lines.size() - this.visibleLines());
        // signum makes each wheel event move exactly 3 lines whatever its magnitude; positive
        // scrollY moves toward the top.
        this.scroll = Mth.clamp(this.scroll - (int) Math.signum(scrollY) * 3, 0, maxScroll);
        return true;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = this.left();
        // A translucent backdrop spanning from the title down to just below the list.
        graphics.fill(left - 6, 8, left + this.panelWidth() + 6, this.listBottom() + 4, 0xC0101820);
        graphics.centeredText(this.font, this.title, this.width / 2, 14, 0xFFFFFFFF);

        Component status = Component.translatable(this.report.readyToBuild()
                ? "screen.starships.status.ready" : "screen.starships.status.not_ready");
        graphics.centeredText(this.font, status, this.width / 2, 28, this.report.readyToBuild() ? OK : BAD);

        // The scissor clips row text to the list area.
        graphics.enableScissor(left, this.listTop(), left + this.panelWidth(), this.listBottom());
        int y = this.listTop();
        // The bound is equivalent to y <= listBottom, which allows one partly visible row that the
        // scissor trims.
        for (int i = this.scroll; i < this.lines.size() && y + LINE_HEIGHT <= this.listBottom() + LINE_HEIGHT; i++) {
            Line line = this.lines.get(i);
            graphics.text(this.font, line.text(), left + line.indent(), y, line.color());
            y += LINE_HEIGHT;
        }
        graphics.disableScissor();

        // Scroll hints.
        int hiddenBelow = this.lines.size() - this.scroll - this.visibleLines();
        if (hiddenBelow > 0) {
            graphics.text(this.font, "\u25BC " + hiddenBelow + " more (scroll)",
                    left + this.panelWidth() - 90, this.listBottom() - 2, 0xFFFFFF55);
        }
        if (this.scroll > 0) {
            // An up marker appears above the list once it has scrolled.
            graphics.text(this.font, "\u25B2", left + this.panelWidth() - 10, this.listTop() - 10, 0xFFFFFF55);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
