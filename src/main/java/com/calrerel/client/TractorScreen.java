/*
 * Shows the tractor beam console from a TractorPayload. While an asteroid is held it offers a
 * single release button; otherwise it lists one button per asteroid in range, as many as fit the
 * window. Any choice sends a TractorActionPayload with the ship id and the chosen asteroid id, or
 * an empty id to release, then closes the screen.
 */
package com.calrerel.client;

import com.calrerel.network.PlottingPayload;
import com.calrerel.network.TractorActionPayload;
import com.calrerel.network.TractorPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Tractor interface: pick an asteroid to lock the beam on, or release the
 * one held.
 */
public class TractorScreen extends Screen {

    private static final int WIDTH = 320;
    private static final int ROW = 22;

    private final TractorPayload info;

    public TractorScreen(TractorPayload info) {
        super(Component.translatable("block.starships.tractor_beam_console"));
        this.info = info;
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    /**
     * At least one row is reserved, so the panel keeps its space even with no asteroids listed.
     */
    private int rows() {
        return info.holding() ? 1 : Math.max(1, shown());
    }

    private int shown() {
        // Rows that fit are the height minus a 16 margin, a 56 header and a 30 footer, divided by
        // the row height. A 240-pixel window fits (240 - 102) / 22 = 6 rows, and asteroids past
        // that get no button.
        int fit = Math.max(1, (height - 16 - 56 - 30) / ROW);
        return Math.min(info.asteroids().size(), fit);
    }

    private int panelHeight() {
        return 56 + rows() * ROW + 30;
    }

    private int top() {
        return Math.max(8, (height - panelHeight()) / 2);
    }

    @Override
    protected void init() {
        // Buttons start 50 below the top, under the status and problem lines.
        int y = top() + 50;
        if (info.holding()) {
            addRenderableWidget(Button.builder(
                            Component.literal("Release asteroid"),
                            b -> send(""))
                    .bounds(left() + 10, y, WIDTH - 20, 20).build());
        } else {
            for (int i = 0; i < shown(); i++) {
                // Each button captures its own asteroid, so its lambda sends that asteroid's id.
                PlottingPayload.Option asteroid = info.asteroids().get(i);
                addRenderableWidget(Button.builder(
                                Component.literal(asteroid.label()),
                                b -> send(asteroid.id()))
                        .bounds(left() + 10, y + i * ROW, WIDTH - 20, 20)
                        .build());
            }
        }
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> onClose())
                .bounds(left() + WIDTH / 2 - 50, top() + panelHeight() - 26,
                        100, 20).build());
    }

    private void send(String asteroid) {
        ClientPlayNetworking.send(new TractorActionPayload(info.shipId(), asteroid));
        // The screen closes right after sending, so it never shows a stale choice.
        onClose();
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                               float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        graphics.fill(left - 2, top - 2, left + WIDTH + 2,
                top + panelHeight() + 2, 0xFF545B66);
        graphics.fill(left, top, left + WIDTH, top + panelHeight(), 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = left() + 10;
        int top = top();
        graphics.centeredText(font, title, width / 2, top + 8, 0xFFE6E6E6);
        graphics.text(font, info.status(), left, top + 22, 0xFFA0A8B0, false);
        // A reported problem takes the place of the asteroid prompt; while holding with no
        // problem, only the status line shows.
        if (!info.problem().isEmpty()) {
            graphics.textWithWordWrap(font,
                    Component.literal(info.problem()),
                    left, top + 36, WIDTH - 20, 0xFFFF5555);
        } else if (!info.holding()) {
            graphics.text(font, info.asteroids().isEmpty()
                            ? "No asteroids in range: fly closer"
                            : "Choose an asteroid to pull in:",
                    left, top + 36, info.asteroids().isEmpty()
                            ? 0xFFFF5555 : 0xFF55FF55,
                    false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
