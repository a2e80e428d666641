/*
 * Shows a centered panel that lists the warp options from a plotting payload as a two-column grid
 * of buttons, with a back button and, when charting is possible, a galaxy map button. Clicking an
 * ordinary option sends a warp payload and closes the screen, while a landing option first opens a
 * coordinates screen. If the warp info reports a problem, every option button is disabled and the
 * problem text replaces the prompt. The layout helpers are shared by init and the draw methods, so
 * the buttons and the drawn panel line up.
 */
package com.calrerel.client;

import com.calrerel.network.PlottingPayload;
import com.calrerel.network.WarpPayload;
import com.calrerel.space.ShipWarp;

import java.util.List;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** Where to next: the reachable destinations as buttons - or, if there's no way off, why. */
public class WarpScreen extends Screen {
    private static final int WIDTH = 300;
    private static final int ROW = 22;

    private final PlottingPayload info;
    private final Screen parent;

    public WarpScreen(PlottingPayload info, Screen parent) {
        super(Component.translatable("screen.starships.warp"));
        this.info = info;
        this.parent = parent;
    }

    private int left() { return (width - WIDTH) / 2; }

    /**
     * Never lets the panel start above 10 pixels, so a tall list grows downward instead of off the
     * top.
     */
    private int top() { return Math.max(10, (height - panelHeight()) / 2); }

    /**
     * Rounds up for two columns: 5 options give (5 + 1) / 2 = 3 rows.
     */
    private int rows() { return (info.warp().options().size() + 1) / 2; }

    /**
     * 62 pixels of header, one ROW per option row, and 28 for the bottom buttons; 3 rows give 62 +
     * 66 + 28 = 156.
     */
    private int panelHeight() { return 62 + rows() * ROW + 28; }

    @Override
    protected void init() {
        int y = top() + 56;
        boolean ready = info.warp().problem().isEmpty();
        int columnWidth = 138;
        List<PlottingPayload.Option> options = info.warp().options();
        for (int i = 0; i < options.size(); i++) {
            PlottingPayload.Option option = options.get(i);
            // Even indices go at left + 10 and odd ones at left + 152, so the second column ends
            // at 290, inside the 300-wide panel.
            int x = left() + 10 + i % 2 * (columnWidth + 4);
            int rowY = y + i / 2 * ROW;
            Button button = addRenderableWidget(Button.builder(
                    Component.literal(option.label()), b -> {
                        if (option.id().startsWith("land:")) {
                            // A landing option first asks where the ship should come down.
                            minecraft.gui.setScreen(landingScreen(option));
                        } else {
                            // Only the ship id and the option id go to the server.
                            ClientPlayNetworking.send(new WarpPayload(info.shipId(), option.id()));
                            minecraft.gui.setScreen(null);
                        }
                    }).bounds(x, rowY, columnWidth, 20).build());
            // The buttons are still added while a problem exists, so the list stays visible but
            // cannot be clicked.
            button.active = ready;
        }
        int bottom = y + rows() * ROW + 6;
        if (info.warp().canChart()) {
            // When the ship can chart, there's a galaxy map to browse before jumping.
            addRenderableWidget(Button.builder(Component.literal("Galaxy map..."),
                    b -> minecraft.gui.setScreen(new GalaxyMapScreen(info, this)))
                    .bounds(left() + WIDTH / 2 - 52 - 52, bottom, 100, 20).build());
            // The map button spans left + 46 to left + 146 and Back starts at left + 154, leaving
            // an 8-pixel gap around the center.
            addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                    b -> minecraft.gui.setScreen(parent)).bounds(left() + WIDTH / 2 + 4, bottom, 100, 20).build());
        } else {
            // Alone, Back is centered, spanning left + 100 to left + 200.
            addRenderableWidget(Button.builder(Component.translatable("gui.back"),
                    b -> minecraft.gui.setScreen(parent)).bounds(left() + WIDTH / 2 - 50, bottom, 100, 20).build());
        }
    }

    /** Choose where to land - X and Z, or blank for back where the ship last took off. */
    private CoordinatesScreen landingScreen(PlottingPayload.Option option) {
        // A null x means the fields were left blank, so the plain option id is sent; otherwise the
        // coordinates are folded into the id. This screen is passed as the parent.
        return new CoordinatesScreen(Component.literal(option.label()),
                "Where should the Central Console come down?", "", "",
                "Blank: back where the ship last took off",
                Component.translatable("screen.starships.coordinates.land"),
                (x, z) -> ClientPlayNetworking.send(new WarpPayload(info.shipId(),
                        x == null ? option.id() : ShipWarp.landingId(option.id(), x, z))),
                this);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(g, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // The first fill is 2 pixels larger on every side, so it shows as a border around the
        // panel fill drawn after it.
        g.fill(left - 2, top - 2, left + WIDTH + 2, top + panelHeight() + 2, 0xFF545B66);
        g.fill(left, top, left + WIDTH, top + panelHeight(), 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(g, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        g.centeredText(font, title, width / 2, top + 8, 0xFFE6E6E6);
        g.text(font, "Now: " + info.warp().location(), left + 10, top + 24, 0xFFA0A8B0, false);
        String problem = info.warp().problem();
        if (problem.isEmpty()) {
            g.text(font, "Choose a destination:", left + 10, top + 40, 0xFF55FF55, false);
        } else {
            g.textWithWordWrap(font, Component.literal(problem), left + 10, top + 36, WIDTH - 20, 0xFFFF5555);
        }
        // Drawn at top + 56, where the first row of buttons would otherwise be.
        if (info.warp().options().isEmpty()) {
            g.text(font, "No warp destinations from here", left + 10, top + 56, 0xFFFF5555, false);
        }
    }

    @Override
    public boolean isPauseScreen() { return false; }
}
