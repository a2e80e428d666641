package com.calrerel.client;

import com.calrerel.network.WiringPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

/** Draws the ship's wiring problems in the world: an outline around each listed block,
 *  with its fix as a label when close enough. Lasts a while and clears itself. */
public final class WiringOverlay {
    /** ~30 seconds. */
    public static final int DURATION_TICKS = 600;

    /** These always draw on top. */
    private static final int OUTLINE = 0xFFFF3030;
    /**
     * A low alpha keeps the outlined block visible through the fill.
     */
    private static final int FILL = 0x30FF3030;

    /** Labels only show for blocks this close to the player. */
    private static final double LABEL_DISTANCE = 8;

    private static List<BlockPos> blocks = List.of();
    private static List<String> fixes = List.of();
    private static int ticksLeft;

    private WiringOverlay() {}

    public static void show(WiringPayload payload) {
        blocks = payload.blocks();
        fixes = payload.fixes();
        // Each call replaces the previous lists and restarts the timer. An empty list shows
        // nothing.
        ticksLeft = blocks.isEmpty() ? 0 : DURATION_TICKS;
    }

    public static boolean showing() {
        return ticksLeft > 0;
    }

    public static void hide() {
        ticksLeft = 0;
    }

    /** The outlined blocks while showing, otherwise none. */
    public static List<BlockPos> blocks() {
        // After expiry the old lists are still held but are no longer reported.
        return showing() ? blocks : List.of();
    }

    public static void tick(Minecraft client) {
        // Without a level or player the countdown pauses rather than running out.
        if (ticksLeft <= 0 || client.level == null || client.player == null) return;
        ticksLeft--;
        // The outlines are collected fresh every tick, so they vanish once ticking stops.
        try (Gizmos.TemporaryCollection ignored = client.collectPerTickGizmos()) {
            for (int i = 0; i < blocks.size(); i++) {
                BlockPos pos = blocks.get(i);
                Gizmos.cuboid(pos, 0.02f, GizmoStyle.strokeAndFill(OUTLINE, 3.0f, FILL)).setAlwaysOnTop();
                if (client.player.position().distanceTo(Vec3.atCenterOf(pos)) < LABEL_DISTANCE) {
                    // Fixes are matched to blocks by index, so there must be at least one fix per
                    // block.
                    Gizmos.billboardTextOverBlock(fixes.get(i), pos, 0, OUTLINE, 0.1f).setAlwaysOnTop();
                }
            }
        }
    }
}
