/*
 * A pan-and-zoom chart of a galaxy rebuilt on the client from the payload's seed and index,
 * centred on the ship's current system. centerX, centerZ and scale map light-year coordinates to
 * pixels through screenX and screenZ, and every mouse handler and drawing step goes through them.
 * A click that is not a drag selects the nearest star; select refreshes the warp and scan buttons,
 * which are enabled only when warpProblem or scanProblem returns null. Both actions send a
 * WarpPayload whose text is the system id prefixed with "system:" or "scan:". Drawing clips stars,
 * labels, range circles and markers to the map, then fills the side panel with the selected
 * system's bodies and any life found on them.
 */
package com.calrerel.client;

import com.calrerel.alien.AlienGenome;
import com.calrerel.alien.AlienLife;
import com.calrerel.alien.Civilization;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.WarpPayload;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxySystem;
import com.calrerel.space.SpaceBody;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

import org.jspecify.annotations.Nullable;

/** The galaxy-scale chart: every star plotted around the ship's current one, and warp targets. */
public class GalaxyMapScreen extends Screen {
    private static final int PANEL_WIDTH = 170;
    private static final int MARGIN = 8;
    private static final int RANGE_COLOR = 0xC055FF55;
    private static final int SCAN_RANGE_COLOR = 0xA040D8FF;
    private static final int SCANNED_COLOR = 0xFF40D8FF;
    private static final int HERE_COLOR = 0xFFFFE040;
    private static final int SELECTED_COLOR = 0xFFFFFFFF;

    /** Pixels within which a click picks a star. */
    private static final double PICK = 7.0;

    private final PlottingPayload info;
    private final Screen parent;
    private final Galaxy galaxy;
    private final GalaxySystem here;
    private @Nullable GalaxySystem selected;

    /**
     * View centre in galaxy coordinates, light-years, shown at the middle of the map area.
     */
    private double centerX;
    private double centerZ;
    private double scale; // pixels per light-year
    /**
     * Set once the mouse has moved while pressed, so the release pans instead of selecting.
     */
    private boolean dragged;

    private Button warpButton;
    private Button scanButton;
    /** Systems scanned so far (the client mirrors the server's ship state). */
    private final Set<String> scanned;
    /**
     * False when the payload's system is not in this galaxy; then here falls back to the origin
     * and scanning is refused.
     */
    private final boolean atSystem;

    public GalaxyMapScreen(PlottingPayload info, Screen parent) {
        super(Component.translatable("screen.starships.galaxy_map"));
        this.info = info;
        this.parent = parent;
        this.galaxy = Galaxy.of(info.warp().galaxySeed(), info.warp().galaxyIndex());
        this.scanned = new HashSet<>(info.warp().scanned());
        GalaxySystem system = this.galaxy.system(info.warp().system());
        this.atSystem = system != null;
        this.here = system != null ? system : this.galaxy.origin();
        this.centerX = this.here.x();
        this.centerZ = this.here.z();
    }

    private int mapLeft() { return MARGIN; }

    private int mapTop() { return MARGIN + 16; }

    private int mapRight() { return this.width - PANEL_WIDTH - MARGIN * 2; }

    private int mapBottom() { return this.height - MARGIN; }

    private int panelLeft() { return this.width - PANEL_WIDTH - MARGIN; }

    @Override
    public boolean isPauseScreen() { return false; }

    @Override
    protected void init() {
        // scale is zero only on the first init; later inits after a resize keep the zoom. The warp
        // circle's radius becomes a third of the map height, e.g. map 400 high and range 50 gives
        // 400 * 0.33 / 50 = 2.64 px/ly, a 132-pixel radius; range is floored at 20 so short ranges
        // don't zoom in too far.
        if (this.scale == 0) {
            double range = Math.max(this.info.warp().range(), 20.0);
            this.scale = this.clampScale((this.mapBottom() - this.mapTop()) * 0.33 / range);
        }
        int x = this.panelLeft() + 5;
        int bottom = this.height - MARGIN - 5;
        // Two 78-wide buttons plus a 4-pixel gap equal the 160 width of the full buttons above
        // them.
        int half = 78;
        // Recentres on the ship without changing zoom.
        this.addRenderableWidget(Button.builder(Component.literal("Ship"), b -> {
            this.centerX = this.here.x();
            this.centerZ = this.here.z();
        }).bounds(x, bottom - 20, half, 20).build());
        this.addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> this.minecraft.gui.setScreen(this.parent))
                .bounds(x + half + 4, bottom - 20, half, 20).build());
        this.warpButton = this.addRenderableWidget(Button
                .builder(Component.literal("Warp here"), b -> this.warp())
                .bounds(x, bottom - 44, 160, 20).build());
        this.scanButton = this.addRenderableWidget(Button
                .builder(Component.literal("Scan System"), b -> this.scan())
                .bounds(x, bottom - 68, 160, 20).build());
        this.updateWarpButton();
    }

    private void scan() {
        if (this.selected != null && this.scanProblem() == null) {
            ClientPlayNetworking.send(new WarpPayload(this.info.shipId(), "scan:" + this.selected.id()));
            // Mirror the server optimistically.
            this.scanned.add(this.selected.id());
            this.updateWarpButton();
        }
    }

    /** Whether this system has been scanned. */
    public boolean isScanned(GalaxySystem system) { return this.scanned.contains(system.id()); }

    /**
     * Returns the first failing condition as a message, or null when a scan may be sent. The 1e-6
     * slack keeps a star at exactly the edge of sensor range from being rejected by rounding.
     */
    private @Nullable String scanProblem() {
        if (this.selected == null) return "Click a star to select it";
        if (this.info.warp().scanRange() <= 0) return "No Sensor Arrays: build some to scan for life";
        if (!this.atSystem) return "Sensors need a star system to scan from";
        if (this.selected.distanceTo(this.here) > this.info.warp().scanRange() + 1e-6)
            return String.format(Locale.ROOT, "Beyond sensor range (%.0f ly): add Sensor Arrays or fly closer",
                    this.info.warp().scanRange());
        return null;
    }

    private void warp() {
        if (this.selected != null) {
            ClientPlayNetworking.send(new WarpPayload(this.info.shipId(), "system:" + this.selected.id()));
            // Warping closes the whole screen stack, not just back to the parent.
            this.minecraft.gui.setScreen(null);
        }
    }

    /**
     * The current system itself is exempt from the range check; the button then reads "Warp to its
     * star". An empty problem string from the payload means no problem.
     */
    private @Nullable String warpProblem() {
        if (this.selected == null) return "Click a star to select it";
        if (!this.info.warp().canChart()) return "Go up to orbit first";
        if (!this.info.warp().problem().isEmpty()) return this.info.warp().problem();
        if (this.selected != this.here && this.selected.distanceTo(this.here) > this.info.warp().range())
            return "Beyond warp range: jump to a star in between first";
        return null;
    }

    /**
     * Both null checks are needed because select can be called before init creates the buttons.
     */
    private void updateWarpButton() {
        if (this.warpButton != null) {
            this.warpButton.active = this.warpProblem() == null;
            this.warpButton.setMessage(Component.literal(
                    this.selected == this.here && this.selected != null ? "Warp to its star" : "Warp here"));
        }
        if (this.scanButton != null) {
            boolean done = this.selected != null && this.isScanned(this.selected);
            // An already scanned system disables the button regardless of scanProblem.
            this.scanButton.active = !done && this.scanProblem() == null;
            this.scanButton.setMessage(Component.literal(done ? "Scanned" : "Scan System"));
        }
    }

    /** Zoom floor: the whole galaxy always fits the chart. */
    private double clampScale(double scale) {
        // Lower bound: the galaxy's diameter plus 10% fits the map height; upper bound is 40
        // px/ly. Passing 0 therefore yields the fully zoomed-out scale, which showWholeGalaxy
        // relies on.
        double whole = (this.mapBottom() - this.mapTop()) / (Galaxy.RADIUS_LY * 2 * 1.1);
        return Math.max(whole, Math.min(40.0, scale));
    }

    /**
     * Galaxy Z maps to screen Y; the view centre lands on the middle of the map area.
     */
    private double screenX(double x) { return (this.mapLeft() + this.mapRight()) / 2.0 + (x - this.centerX) * this.scale; }

    private double screenZ(double z) { return (this.mapTop() + this.mapBottom()) / 2.0 + (z - this.centerZ) * this.scale; }

    private boolean onMap(double x, double y) {
        return x >= this.mapLeft() && x < this.mapRight() && y >= this.mapTop() && y < this.mapBottom();
    }

    /**
     * Linear scan over every system for the nearest one strictly closer than PICK pixels; null if
     * none.
     */
    private @Nullable GalaxySystem starAt(double mouseX, double mouseY) {
        GalaxySystem best = null;
        double bestDistance = PICK;
        for (GalaxySystem system : this.galaxy.systems()) {
            double d = Math.hypot(this.screenX(system.x()) - mouseX, this.screenZ(system.z()) - mouseY);
            if (d < bestDistance) {
                bestDistance = d;
                best = system;
            }
        }
        return best;
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // Widgets get the press first; a press on the map is consumed and starts a possible drag.
        if (super.mouseClicked(event, doubleClick)) return true;
        this.dragged = false;
        return this.onMap(event.x(), event.y());
    }

    @Override
    public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
        if (this.onMap(event.x(), event.y())) {
            // Pixel motion divided by scale gives light-years; subtracting makes the chart follow
            // the cursor.
            this.centerX -= dx / this.scale;
            this.centerZ -= dy / this.scale;
            // Movement over half a pixel counts as a drag, and the flag stays set until release.
            this.dragged |= Math.abs(dx) + Math.abs(dy) > 0.5;
            return true;
        }
        return super.mouseDragged(event, dx, dy);
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        // A release after no drag is a click, and selects the nearest star, if any.
        if (!this.dragged && this.onMap(event.x(), event.y())) {
            GalaxySystem star = this.starAt(event.x(), event.y());
            if (star != null) this.select(star);
        }
        this.dragged = false;
        return super.mouseReleased(event);
    }

    @Override
    public boolean mouseScrolled(double x, double y, double scrollX, double scrollY) {
        if (!this.onMap(x, y)) return super.mouseScrolled(x, y, scrollX, scrollY);
        // Zooms about the cursor: the galaxy point under it is found first, then the centre is
        // solved at the new scale so that point stays under the cursor. Each notch multiplies
        // scale by 1.25, so two notches give 1.5625 and negative notches zoom out, all clamped by
        // clampScale.
        double galaxyX = this.centerX + (x - (this.mapLeft() + this.mapRight()) / 2.0) / this.scale;
        double galaxyZ = this.centerZ + (y - (this.mapTop() + this.mapBottom()) / 2.0) / this.scale;
        this.scale = this.clampScale(this.scale * Math.pow(1.25, scrollY));
        this.centerX = galaxyX - (x - (this.mapLeft() + this.mapRight()) / 2.0) / this.scale;
        this.centerZ = galaxyZ - (y - (this.mapTop() + this.mapBottom()) / 2.0) / this.scale;
        return true;
    }

    /** Selects a system and refreshes the buttons. */
    public void select(GalaxySystem system) {
        this.selected = system;
        this.updateWarpButton();
    }

    public @Nullable GalaxySystem selected() { return this.selected; }

    public Galaxy galaxy() { return this.galaxy; }

    /** Fits the whole galaxy in view. */
    public void showWholeGalaxy() {
        this.scale = this.clampScale(0);
        this.centerX = 0;
        this.centerZ = 0;
    }

    /** Centres on a system at an explicit zoom. */
    public void centreOn(GalaxySystem system, double pixelsPerLy) {
        this.centerX = system.x();
        this.centerZ = system.z();
        this.scale = this.clampScale(pixelsPerLy);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        graphics.fill(this.mapLeft() - 1, this.mapTop() - 1, this.mapRight() + 1, this.mapBottom() + 1, 0xFF545B66);
        graphics.fill(this.mapLeft(), this.mapTop(), this.mapRight(), this.mapBottom(), 0xFF02030A);

        int left = this.panelLeft();
        graphics.fill(left - 1, this.mapTop() - 1, left + PANEL_WIDTH + 1, this.mapBottom() + 1, 0xFF545B66);
        graphics.fill(left, this.mapTop(), left + PANEL_WIDTH, this.mapBottom(), 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        // Clips all chart drawing to the map area; it is lifted before the widgets are drawn.
        graphics.enableScissor(this.mapLeft(), this.mapTop(), this.mapRight(), this.mapBottom());

        // The ship's warp range and its scanner's reach, around the current star.
        this.drawRange(graphics, this.info.warp().range(), RANGE_COLOR);
        if (this.atSystem && this.info.warp().scanRange() > 0)
            this.drawRange(graphics, this.info.warp().scanRange(), SCAN_RANGE_COLOR);

        // Names of ordinary stars appear from 6 px/ly; dots grow to 2 pixels from 4 px/ly.
        boolean labels = this.scale >= 6.0;
        int dot = this.scale >= 4.0 ? 2 : 1;
        double range = this.info.warp().range();
        List<int[]> labelBoxes = new ArrayList<>();
        // Current and selected systems always carry their names, and greedily
        // win their corner against everything else.
        this.label(graphics, labelBoxes, this.here, HERE_COLOR);
        if (this.selected != null) this.label(graphics, labelBoxes, this.selected, SELECTED_COLOR);
        for (GalaxySystem system : this.galaxy.systems()) {
            int x = (int) Math.round(this.screenX(system.x()));
            int y = (int) Math.round(this.screenZ(system.z()));
            // Stars off the map are skipped outright, which also keeps their labels out of the
            // overlap list.
            if (!this.onMap(x, y)) continue;
            boolean reachable = system.distanceTo(this.here) <= range;
            int color = system.starClass().color;
            // Keeps the star's RGB but replaces its alpha byte, dimming stars beyond warp range.
            if (!reachable) color = (color & 0x00FFFFFF) | 0x90000000;
            // Centres the dot: size 2 covers x-1 to x+1, size 1 covers x to x+1.
            graphics.fill(x - dot / 2, y - dot / 2, x - dot / 2 + dot, y - dot / 2 + dot, color);
            // Systems whose real() is not null are always named; others only when zoomed in and
            // reachable.
            if (system.real() != null || (labels && reachable))
                this.label(graphics, labelBoxes, system, system.real() != null ? 0xFFFFE8A0 : 0xFFB0B8C8);
        }
        // Systems you have scanned for life get a circle.
        for (String id : this.scanned) {
            GalaxySystem system = this.galaxy.system(id);
            // The selected system is skipped here because it is drawn afterwards with its own
            // colour.
            if (system != null && system != this.selected) this.circle(graphics, system, SCANNED_COLOR);
        }
        // Current location and the pick ring drawn over the stars.
        this.ring(graphics, this.here, HERE_COLOR);
        if (this.selected != null) {
            if (this.isScanned(this.selected)) this.circle(graphics, this.selected, SELECTED_COLOR);
            else this.ring(graphics, this.selected, SELECTED_COLOR);
        }
        GalaxySystem hover = this.onMap(mouseX, mouseY) ? this.starAt(mouseX, mouseY) : null;
        graphics.disableScissor();
        // super runs after the scissor is lifted, so the buttons in the panel are not clipped.
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);

        graphics.centeredText(this.font, this.title, (this.mapLeft() + this.mapRight()) / 2, MARGIN, 0xFFE6E6E6);
        graphics.text(this.font, String.format(Locale.ROOT,
                "%s: %,d star systems  -  drag to pan, scroll to zoom",
                this.galaxy.displayName(), this.galaxy.systems().size()),
                this.mapLeft() + 4, this.mapBottom() - 12, 0xFFA0A8B0, false);

        if (hover != null) {
            String text = hover.name() + String.format(Locale.ROOT, "  %.1f ly",
                    hover.distanceTo(this.here));
            graphics.text(this.font, text, mouseX + 8, mouseY + 6, 0xFFFFFFFF, true);
        }
        this.drawPanel(graphics);
    }

    /** Draws a system's name unless a previous label already took its place. */
    private void label(GuiGraphicsExtractor graphics, List<int[]> taken, GalaxySystem system, int color) {
        int x = (int) Math.round(this.screenX(system.x())) + 6;
        int y = (int) Math.round(this.screenZ(system.z())) - 4;
        // Box is {left, top, right, bottom}, one text line (9 pixels) tall.
        int[] box = { x, y, x + this.font.width(system.name()), y + 9 };
        for (int[] other : taken) {
            // Strict overlap test, so boxes that merely touch do not block each other.
            if (box[0] < other[2] && other[0] < box[2] && box[1] < other[3] && other[1] < box[3]) return;
        }
        taken.add(box);
        graphics.text(this.font, system.name(), x, y, color, false);
    }

    /** A dotted circle of the given radius around the current system. */
    private void drawRange(GuiGraphicsExtractor graphics, double lightYears, int color) {
        double radius = lightYears * this.scale;
        double cx = this.screenX(this.here.x());
        double cy = this.screenZ(this.here.z());
        // Steps number about half the circumference in pixels, clamped to 64 to 4000; drawing
        // every other step gives the dotted look, e.g. radius 132 gives 414 steps and 207 dots.
        int steps = (int) Math.max(64, Math.min(4000, radius * Math.PI));
        for (int i = 0; i < steps; i += 2) {
            double angle = i * Math.PI * 2 / steps;
            int x = (int) Math.round(cx + Math.cos(angle) * radius);
            int y = (int) Math.round(cy + Math.sin(angle) * radius);
            graphics.fill(x, y, x + 1, y + 1, color);
        }
    }

    /** Square selection reticle around a system. */
    private void ring(GuiGraphicsExtractor graphics, GalaxySystem system, int color) {
        int x = (int) Math.round(this.screenX(system.x()));
        int y = (int) Math.round(this.screenZ(system.z()));
        graphics.outline(x - 4, y - 4, 9, 9, color);
    }

    /** Circle outline around a system: its scanned-for-life marker. */
    private void circle(GuiGraphicsExtractor graphics, GalaxySystem system, int color) {
        int cx = (int) Math.round(this.screenX(system.x()));
        int cy = (int) Math.round(this.screenZ(system.z()));
        if (!this.onMap(cx, cy)) return;
        // Midpoint circle of radius 5: one octant is walked and each point mirrored into all
        // eight, with d as the decision variable that says when y steps inward.
        int y = 5;
        int d = 1 - y;
        for (int x = 0; x <= y; x++) {
            for (int[] p : new int[][] {
                    { x, y }, { y, x }, { -x, y }, { -y, x }, { x, -y }, { y, -x }, { -x, -y }, { -y, -x } })
                graphics.fill(cx + p[0], cy + p[1], cx + p[0] + 1, cy + p[1] + 1, color);
            if (d < 0) d += 2 * x + 3;
            else { d += 2 * (x - y) + 5; y--; }
        }
    }

    private void drawPanel(GuiGraphicsExtractor graphics) {
        int x = this.panelLeft() + 6;
        int y = this.mapTop() + 6;
        int width = PANEL_WIDTH - 12;
        graphics.text(this.font, "Ship: " + this.here.name(), x, y, HERE_COLOR, false);
        y += 11;
        graphics.text(this.font, String.format(Locale.ROOT, "Warp range: %.0f ly",
                this.info.warp().range()), x, y, 0xFFA0A8B0, false);
        y += 16;

        if (this.selected == null) {
            graphics.textWithWordWrap(this.font,
                    Component.literal("Click a star to see its planets."), x, y, width, 0xFFA0A8B0);
            return;
        }

        graphics.text(this.font, this.selected.name(), x, y, 0xFFFFFFFF, false);
        y += 11;
        graphics.text(this.font, this.selected.starClass().displayName, x, y,
                this.selected.starClass().color, false);
        y += 11;
        double distance = this.selected.distanceTo(this.here);
        graphics.text(this.font, this.selected == this.here ? "You are here"
                : String.format(Locale.ROOT, "%.1f light-years away", distance), x, y,
                distance <= this.info.warp().range() ? 0xFF55FF55 : 0xFFFF5555, false);
        y += 11;
        boolean scanned = this.isScanned(this.selected);
        String scanProblem = this.scanProblem();
        // Life is judged from the same client-side generation as the readout lines, not from a
        // server reply.
        boolean life = scanned && this.selected.bodies().stream().anyMatch(body -> !lifeLines(body).isEmpty());
        String status = scanned
                ? (life ? "Scanned: life found" : "Scanned: no life found")
                : (scanProblem == null ? "Not scanned: Scan System looks for life" : scanProblem);
        int statusColor = scanned ? SCANNED_COLOR : (scanProblem == null ? 0xFFA0A8B0 : 0xFFFF5555);
        for (FormattedCharSequence line
                : this.font.split(Component.literal(status), width)) {
            graphics.text(this.font, line, x, y, statusColor, false);
            y += 10;
        }
        y += 4;

        // Room above the two buttons and the problem text (taken or not).
        int last = this.height - MARGIN - 86;
        List<Body> bodies = this.selected.bodies();
        for (int i = 0; i < bodies.size(); i++) {
            // Rows stop within 20 pixels of last, except on the final body, which is drawn instead
            // of an "...and 1 more" line.
            if (y > last - 20 && i < bodies.size() - 1) {
                graphics.text(this.font, "...and " + (bodies.size() - i) + " more",
                        x, y, 0xFFA0A8B0, false);
                break;
            }
            Body body = bodies.get(i);
            String name = shortName(this.selected, body);
            graphics.text(this.font, name, x, y, 0xFFE6E6E6, false);
            // Drops " world" from descriptions, then cuts the text to the width left beside the
            // name.
            String description = body.description().replace(" world", "");
            graphics.text(this.font, this.font.plainSubstrByWidth(
                    description, width - this.font.width(name) - 6),
                    x + this.font.width(name) + 6, y, 0xFFA0A8B0, false);
            y += 10;
            // Sensors found something here: its inhabitants, indented beneath.
            if (scanned) {
                for (String found : lifeLines(body)) {
                    graphics.text(this.font, this.font.plainSubstrByWidth(found, width - 8),
                            x + 8, y, SCANNED_COLOR, false);
                    y += 10;
                }
            }
        }

        // Wrapped reason the warp button is disabled.
        String problem = this.warpProblem();
        if (problem != null && this.selected != null)
            graphics.textWithWordWrap(this.font, Component.literal(problem), x, last - 8, width,
                    0xFFFF5555);
    }

    /** Sensor-scan readout lines for one body. */
    private List<String> lifeLines(Body body) {
        List<String> lines = new ArrayList<>();
        // Civilization.of may return null, in which case only species lines appear.
        Civilization civ = Civilization.of(this.galaxy.seed(), body);
        if (civ != null)
            lines.add(civ.name() + ": " + civ.era().displayName + " civilization");
        for (AlienLife.Species species : AlienLife.species(this.galaxy.seed(), body))
            lines.add(species.name() + " (" + temperament(species.genome().temperament()) + ")");
        return lines;
    }

    /**
     * The switch covers all three temperaments, so no default branch is needed.
     */
    private static String temperament(AlienGenome.Temperament temperament) {
        return switch (temperament) {
            case PASSIVE -> "harmless";
            case NEUTRAL -> "wary: fights back";
            case AGGRESSIVE -> "hostile";
        };
    }

    /** "Epsilon Aquilae c" -> "c"; the star itself -> "Star". */
    private static String shortName(GalaxySystem system, Body body) {
        String name = body.displayName();
        if (name.startsWith(system.name() + " "))
            return name.substring(system.name().length() + 1);
        return name.equals(system.name()) ? "Star" : SpaceBody.capitalized(name);
    }
}
