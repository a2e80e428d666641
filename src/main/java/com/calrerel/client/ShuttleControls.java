package com.calrerel.client;

import com.calrerel.entity.Shuttle;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.ShuttleControlPayload;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;

import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/** Client side of piloting: throttle state and key capture. */
public final class ShuttleControls {

    /** Re-send inputs at least this often, in ticks, even when unchanged. */
    private static final int KEEPALIVE = 10;

    /** Throttle: -1 reverse, 0 hold, +1 thrust — toggled by the mouse wheel. */
    private static int mode;

    /**
     * -1 means no shuttle is piloted, so the next one counts as a change and gets sent.
     */
    private static int lastShip = -1;
    /**
     * Packed values lie in 0..511, so this never matches and the first tick always sends.
     */
    private static int lastSent = Integer.MIN_VALUE;
    private static int sinceSent;

    private ShuttleControls() {
    }

    /** The shuttle the local player is riding, or null. */
    public static @Nullable StarshipEntity piloted(Minecraft client) {
        return client.player != null
                && client.player.getVehicle() instanceof StarshipEntity ship && ship.isShuttle() ? ship : null;
    }

    public static boolean piloting() {
        return piloted(Minecraft.getInstance()) != null;
    }

    public static int mode() {
        return mode;
    }

    public static void scroll(double amount) {
        // Only the sign of the scroll matters: each notch moves one step, stopping at -1 and +1.
        int next = Mth.clamp(mode + (amount > 0 ? 1 : amount < 0 ? -1 : 0), -1, 1);
        if (next != mode) {
            mode = next;
            LocalPlayer player = Minecraft.getInstance().player;
            if (player != null) {
                player.sendOverlayMessage(Component.translatable("message.starships.shuttle.throttle",
                        Component.translatable("message.starships.shuttle.mode."
                                + (mode > 0 ? "forward" : mode < 0 ? "back" : "still"))));
            }
        }
    }

    /** Runs before the game reads key states: swallow the pilot's clashing bindings. */
    public static void beforeKeys(Minecraft client) {
        if (piloted(client) != null) {
            Options options = client.options;
            // Drains queued clicks so they never reach the drop action; tick still reads isDown
            // for rolling.
            while (options.keyDrop.consumeClick()) {
                // the drop key rolls here instead of throwing an item
            }
            while (options.keyInventory.consumeClick()) {
                // the inventory key rolls here instead of opening the inventory
            }
        }
    }

    /** Runs after input is processed: send inputs and align the view with the shuttle's nose. */
    public static void tick(Minecraft client) {
        StarshipEntity shuttle = piloted(client);
        if (shuttle == null) {
            lastShip = -1;
            mode = 0;
            return;
        }
        if (shuttle.getId() != lastShip) {
            // Reset before packing, and the changed id below forces an immediate send.
            mode = 0; // a fresh throttle each flight
        }

        // While a screen is open every input reads as released.
        Options options = client.options;
        // The throttle mode is kept while a screen is open; only held keys read as released.
        boolean keys = client.gui.screen() == null;
        int pitch = axis(keys && options.keyUp.isDown(), keys && options.keyDown.isDown());
        int yaw = axis(keys && options.keyRight.isDown(), keys && options.keyLeft.isDown());
        int roll = axis(keys && options.keyInventory.isDown(), keys && options.keyDrop.isDown());
        boolean fire = keys && options.keyJump.isDown();

        // Each value is shifted to 0..2 in two bits and fire sits at bit 8. For example, mode +1,
        // pitch -1, yaw 0, roll 0 and no fire gives 2 | 0<<2 | 1<<4 | 1<<6 = 82. The packed value
        // is only for change detection; the payload carries the raw values.
        int packed = (mode + 1) | ((pitch + 1) << 2) | ((yaw + 1) << 4) | ((roll + 1) << 6)
                | (fire ? 1 << 8 : 0);
        // Counted before the check, so unchanged inputs are resent every 10th tick.
        sinceSent++;
        if (shuttle.getId() != lastShip || packed != lastSent || sinceSent >= KEEPALIVE) {
            ClientPlayNetworking.send(new ShuttleControlPayload(shuttle.getId(),
                    (byte) mode, (byte) pitch, (byte) yaw, (byte) roll, fire));
            lastShip = shuttle.getId();
            lastSent = packed;
            sinceSent = 0;
        }

        // Point the player's view along the shuttle's nose.
        Vector3f nose = Shuttle.forwardLocal(shuttle).rotate(shuttle.orientation());
        // A nose of (0,0,1) gives 0° and a nose of (-1,0,0) gives 90°.
        float yRot = (float) Math.toDegrees(Math.atan2(-nose.x, nose.z));
        // The clamp keeps asin from returning NaN when float drift pushes y just past ±1. Pitch is
        // negated because a positive xRot looks down.
        float xRot = (float) -Math.toDegrees(Math.asin(Mth.clamp(nose.y, -1f, 1f)));
        // The player is non-null here because piloted() returned a ship.
        client.player.setYRot(yRot);
        client.player.setXRot(xRot);
        client.player.setYHeadRot(yRot);
    }

    private static int axis(boolean positive, boolean negative) {
        // Both keys or neither gives 0.
        return positive == negative ? 0 : positive ? 1 : -1;
    }
}
