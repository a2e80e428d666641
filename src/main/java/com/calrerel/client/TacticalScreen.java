/*
 * Draws the tactical console panel from a TacticalPayload snapshot and turns button presses into
 * TacticalActionPayload messages to the server. The panel has a fixed width and is centered. Its
 * rows are one per WeaponType, then the asteroid row, the shields row and the Cutting Beam row.
 * init places buttons and extractRenderState draws labels on the same rowY positions, so the two
 * must agree. Button labels and enabled states come only from the snapshot, which this screen
 * never updates.
 */
package com.calrerel.client;

import com.calrerel.combat.WeaponType;
import com.calrerel.network.TacticalActionPayload;
import com.calrerel.network.TacticalPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Tactical interface of the hull's Tactical Consoles. Every control is a
 * button: weapon auto-fire, shields, the Cutting Beam, and asteroid targeting.
 */
public class TacticalScreen extends Screen {

    /**
     * Panel width and row spacing, both in GUI pixels.
     */
    private static final int WIDTH = 300;
    private static final int ROW = 24;

    private final TacticalPayload info;

    public TacticalScreen(TacticalPayload info) {
        super(Component.translatable("block.starships.tactical_console"));
        this.info = info;
    }

    private int left() {
        return (width - WIDTH) / 2;
    }

    /**
     * Centers vertically but never above y = 8, so on a short window the panel runs off the bottom
     * instead of the top.
     */
    private int top() {
        return Math.max(8, (height - panelHeight()) / 2);
    }

    /**
     * With N weapon types there are N + 3 rows (weapons, asteroid, shields, beam) between a
     * 40-pixel header and a 54-pixel footer that holds the cargo and problem lines and the Done
     * button. For example, N = 3 gives 40 + 6 * 24 + 54 = 238.
     */
    private int panelHeight() {
        return 40 + (WeaponType.values().length + 3) * ROW + 54;
    }

    /**
     * The first row starts 36 below the top; buttons sit at rowY - 4 so a 20-pixel button
     * straddles its text line.
     */
    private int rowY(int row) {
        return top() + 36 + row * ROW;
    }

    @Override
    protected void init() {
        // Every button uses a right-hand column 100 wide, ending 10 pixels inside the panel edge.
        int buttonX = left() + WIDTH - 110;
        for (WeaponType type : WeaponType.values()) {
            int index = type.ordinal();
            // weaponsEnabled and weaponCounts are indexed by enum ordinal, so the payload lists
            // must follow WeaponType order with one entry per type.
            boolean on = info.weaponsEnabled().get(index);
            Button button = addRenderableWidget(Button.builder(
                            Component.translatable(on ? "screen.starships.tactical.disable"
                                    : "screen.starships.tactical.enable"),
                            b -> send(TacticalActionPayload.Action.TOGGLE_WEAPON, index))
                    .bounds(buttonX, rowY(index) - 4, 100, 20).build());
            // A weapon the ship does not carry cannot be toggled.
            button.active = info.weaponCounts().get(index) > 0;
        }
        // Shields come right after the asteroid row, which takes index N.
        int shieldRow = WeaponType.values().length + 1;
        Button shields = addRenderableWidget(Button.builder(
                        Component.translatable(info.shieldsUp()
                                ? "screen.starships.tactical.lower_shields"
                                : "screen.starships.tactical.raise_shields"),
                        b -> send(TacticalActionPayload.Action.TOGGLE_SHIELDS, 0))
                .bounds(buttonX, rowY(shieldRow) - 4, 100, 20).build());
        // A zero maximum shield means no generator, so the toggle is disabled.
        shields.active = info.maxShield() > 0;
        // A negative cutting depth means the beam is not cutting.
        boolean cutting = info.cuttingDepth() >= 0;
        Button beam = addRenderableWidget(Button.builder(
                        Component.translatable(cutting
                                ? "screen.starships.tactical.stop_cutting"
                                : "screen.starships.tactical.fire_beam"),
                        b -> send(TacticalActionPayload.Action.CUTTING_BEAM, 0))
                .bounds(buttonX, rowY(shieldRow + 1) - 4, 100, 20).build());
        // While cutting, the button stays usable so the beam can be stopped; starting is allowed
        // only when no problem is reported.
        beam.active = cutting || info.cuttingProblem().isEmpty();
        int asteroidRow = WeaponType.values().length;
        boolean targeting = !info.asteroidTarget().isEmpty();
        Button asteroid = addRenderableWidget(Button.builder(
                        Component.translatable(targeting
                                ? "screen.starships.tactical.cease_fire"
                                : "screen.starships.tactical.choose_asteroid"),
                        b -> {
                            // targeting is captured when init runs. While targeting, the button
                            // sends TARGET_ASTEROID with an empty id under the cease-fire label;
                            // otherwise it opens the asteroid picker with this screen as its
                            // parent.
                            if (targeting) {
                                ClientPlayNetworking.send(new TacticalActionPayload(
                                        info.shipId(),
                                        TacticalActionPayload.Action.TARGET_ASTEROID,
                                        0, ""));
                            } else {
                                minecraft.gui.setScreen(
                                        new AsteroidTargetScreen(info, this));
                            }
                        })
                .bounds(buttonX, rowY(asteroidRow) - 4, 100, 20).build());
        // The asteroid button is usable while targeting, or when at least one asteroid is listed.
        asteroid.active = targeting || !info.asteroids().isEmpty();
        addRenderableWidget(Button.builder(Component.translatable("gui.done"),
                        b -> onClose())
                .bounds(left() + WIDTH / 2 - 50, top() + panelHeight() - 26,
                        100, 20).build());
    }

    /**
     * Non-weapon actions pass 0 as the weapon index.
     */
    private void send(TacticalActionPayload.Action action, int weapon) {
        ClientPlayNetworking.send(new TacticalActionPayload(
                info.shipId(), action, weapon));
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY,
                               float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int left = left();
        int top = top();
        // A 2-pixel border fill is drawn first, then the panel body on top of it.
        graphics.fill(left - 2, top - 2, left + WIDTH + 2,
                top + panelHeight() + 2, 0xFF545B66);
        graphics.fill(left, top, left + WIDTH, top + panelHeight(), 0xF02B2F36);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = left() + 10;
        graphics.centeredText(font, title, width / 2, top() + 8, 0xFFE6E6E6);
        graphics.text(font, info.powered()
                        ? "Tactical power: OK"
                        : "Tactical power: NOT ENOUGH (Computer Core share)",
                left, top() + 20, info.powered() ? 0xFF55FF55 : 0xFFFF5555, false);
        for (WeaponType type : WeaponType.values()) {
            int count = info.weaponCounts().get(type.ordinal());
            boolean on = info.weaponsEnabled().get(type.ordinal());
            int y = rowY(type.ordinal());
            // Weapons the ship lacks are greyed, and their AUTO-FIRE or safe state is shown only
            // when the count is above zero.
            graphics.text(font, type.displayName + " x" + count, left, y,
                    count > 0 ? 0xFFE6E6E6 : 0xFFA0A8B0, false);
            if (count > 0) {
                graphics.text(font, on ? "AUTO-FIRE" : "safe",
                        left + 120, y, on ? 0xFFFF5555 : 0xFFA0A8B0, false);
            }
        }
        int shieldRow = WeaponType.values().length + 1;
        int asteroidRow = WeaponType.values().length;
        if (!info.asteroidTarget().isEmpty()) {
            graphics.text(font, "Firing at an asteroid",
                    left, rowY(asteroidRow), 0xFFFF5555, false);
        } else {
            graphics.text(font, info.asteroids().isEmpty()
                            ? "Asteroid target: none in range"
                            : "Asteroid target: none",
                    left, rowY(asteroidRow), 0xFFA0A8B0, false);
        }
        int y = rowY(shieldRow);
        // The bar width is 60 * shield / maxShield in integer math, multiplying first, so 30 of
        // 120 fills 15 pixels. It is computed only when maxShield is above zero, so there is no
        // division by zero. The local width hides the screen's width field inside this branch.
        if (info.maxShield() > 0) {
            graphics.text(font, "Shields " + info.shield() + " / "
                    + info.maxShield(), left, y, 0xFFE6E6E6, false);
            int barX = left + 120;
            int width = 60;
            graphics.fill(barX, y + 1, barX + width, y + 7, 0xFF15181C);
            graphics.fill(barX, y + 1, barX
                            + width * info.shield() / info.maxShield(),
                    y + 7, 0xFF60C8FF);
        } else {
            graphics.text(font, "Shields: no Shield Generator",
                    left, y, 0xFFA0A8B0, false);
        }
        y = rowY(shieldRow + 1);
        // A positive radius means a Cutting Beam is present; the depth replaces the radius while
        // it is cutting.
        if (info.cuttingRadius() > 0) {
            String text = info.cuttingDepth() >= 0
                    ? "Cutting Beam: cutting, " + info.cuttingDepth() + " deep"
                    : "Cutting Beam: radius " + info.cuttingRadius();
            graphics.text(font, text, left, y, 0xFFE6E6E6, false);
            graphics.text(font, info.freeCargoSlots() + " free cargo slots",
                    left, y + 10, 0xFFA0A8B0, false);
        } else {
            graphics.text(font, "Cutting Beam: none", left, y,
                    0xFFA0A8B0, false);
        }
        // The problem text is wrapped to the panel width below the cargo line, and only when a
        // beam exists.
        if (!info.cuttingProblem().isEmpty() && info.cuttingRadius() > 0) {
            graphics.textWithWordWrap(font,
                    Component.literal(info.cuttingProblem()),
                    left, y + 22, WIDTH - 20, 0xFFFF5555);
        }
    }

    /**
     * Opening this screen does not pause the game.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
