/*
 * Shows a centred panel listing the asteroids from a tactical payload as buttons. Pressing one
 * sends a target-asteroid action carrying the ship id and that asteroid's id, then closes the
 * screen. The panel's height follows the number of rows shown, and that number is capped by the
 * screen height. Back returns to the screen passed in.
 */
package com.calrerel.client;

import com.calrerel.network.PlottingPayload;
import com.calrerel.network.TacticalActionPayload;
import com.calrerel.network.TacticalPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The asteroid targeting screen: one button per asteroid; picking one targets it. */
public class AsteroidTargetScreen extends Screen {
    private static final int WIDTH = 380;
    private static final int ROW = 22;

    private final TacticalPayload info;
    private final Screen parent;

    public AsteroidTargetScreen(TacticalPayload info, Screen parent) {
        super(Component.translatable("screen.starships.asteroid_target"));
        this.info = info;
        this.parent = parent;
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    private int panelHeight() {
        // Leaves 50 px of header above the rows and 30 px below them for the Back button. Space
        // for at least one row is kept even for an empty list, so the panel never collapses.
        return 50 + Math.max(1, shown()) * ROW + 30;
    }

    /** As many rows as the list has, up to what fits on screen. */
    private int shown() {
        // Counts the rows that fit once 16 px of margin, the header and the footer are taken away;
        // a height of 300 gives (300-96)/22 = 9 rows. Asteroids past that count get no button.
        int fit = Math.max(1, (height - 16 - 50 - 30) / ROW);
        return Math.min(info.asteroids().size(), fit);
    }

    private int top() {
        // Centres the panel vertically but never places it closer than 8 px to the top edge.
        return Math.max(8, (height - panelHeight()) / 2);
    }

    @Override
    protected void init() {
        int y = top() + 44;
        for (int i = 0; i < shown(); i++) {
            final PlottingPayload.Option asteroid = info.asteroids().get(i);
            addRenderableWidget(Button.builder(Component.literal(asteroid.label()), b -> {
                        ClientPlayNetworking.send(new TacticalActionPayload(info.shipId(),
                                TacticalActionPayload.Action.TARGET_ASTEROID, 0, asteroid.id()));
                        minecraft.gui.setScreen(null);
                    }).bounds(left() + 10, y + i * ROW, WIDTH - 20, 20).build());
        }
        // Placed 26 px above the panel's bottom, inside the 30 px footer that panelHeight
        // reserves.
        addRenderableWidget(Button.builder(Component.translatable("gui.back"), b -> minecraft.gui.setScreen(parent))
                .bounds(left() + WIDTH / 2 - 50, top() + panelHeight() - 26, 100, 20).build());
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        graphics.fill(left - 2, top - 2, left + WIDTH + 2, top + panelHeight() + 2, 0xFF545B66);
        graphics.fill(left, top, left + WIDTH, top + panelHeight(), 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = left() + 10;
        graphics.centeredText(font, title, width / 2, top() + 8, 0xFFE6E6E6);
        graphics.textWithWordWrap(font, Component.translatable("screen.starships.asteroid_target.hint"),
                left, top() + 20, WIDTH - 20, 0xFFA0A8B0);
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
