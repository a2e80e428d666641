/*
 * Shows a ship's cloak state from a payload snapshot and offers one button that sends a toggle
 * request for that ship and closes the screen. The snapshot is held in a final field and never
 * replaced, so the status and button label reflect the moment the payload arrived. Info lines
 * stack downward from a fixed start, and any problem text wraps below them.
 */
package com.calrerel.client;

import com.calrerel.network.CloakActionPayload;
import com.calrerel.network.CloakPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/** The cloaking console: status, info lines, and the engage switch. */
public class CloakScreen extends Screen {
    private static final int WIDTH = 320;
    private static final int HEIGHT = 150;

    private final CloakPayload info;

    public CloakScreen(CloakPayload info) {
        super(Component.translatable("block.starships.cloaking_console"));
        this.info = info;
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    private int top() {
        return Math.max(8, (height - HEIGHT) / 2);
    }

    @Override
    protected void init() {
        // The action carries only the ship id, with no on/off flag; the label is picked from the
        // engaged flag.
        Button toggle = Button.builder(Component.literal(info.engaged() ? "Decloak" : "Engage cloak"), b -> {
                    ClientPlayNetworking.send(new CloakActionPayload(info.shipId()));
                    onClose();
                }).bounds(left() + 10, top() + HEIGHT - 52, WIDTH - 20, 20).build();
        toggle.active = info.engaged() || info.problem().isEmpty(); // can always switch off; on needs no problem reported
        addRenderableWidget(toggle);
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(left() + WIDTH / 2 - 50, top() + HEIGHT - 26, 100, 20).build());
    }

    private String status() {
        // Percent reads as progress toward being cloaked. When engaged, 60 shows "Cloaking...
        // 60%"; when not engaged, 60 shows "Decloaking... 60%". 100 and 0 give the settled words.
        if (info.engaged()) {
            return info.percent() >= 100 ? "CLOAKED" : "Cloaking... " + info.percent() + "%";
        }
        return info.percent() <= 0 ? "Visible" : "Decloaking... " + info.percent() + "%";
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        graphics.fill(left - 2, top - 2, left + WIDTH + 2, top + HEIGHT + 2, 0xFF545B66);
        graphics.fill(left, top, left + WIDTH, top + HEIGHT, 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = left() + 10;
        int top = top();
        graphics.centeredText(font, title, width / 2, top + 8, 0xFFE6E6E6);
        graphics.text(font, "Status: " + status(), left, top + 22,
                info.percent() > 0 ? 0xFF55FF55 : 0xFFE6E6E6, false);
        // Lines sit 11 px apart, so y ends just below the last line and the problem text follows
        // straight after.
        int y = top + 36;
        for (String line : info.lines()) {
            graphics.text(font, line, left, y, 0xFFA0A8B0, false);
            y += 11;
        }
        // The problem is hidden while engaged, which matches the toggle: it is disabled only when
        // the cloak is off and a problem is reported.
        if (!info.problem().isEmpty() && !info.engaged()) {
            graphics.textWithWordWrap(font, Component.literal(info.problem()), left, y + 2,
                    WIDTH - 20, 0xFFFF5555);
        }
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
