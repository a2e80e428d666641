package com.calrerel.client;

import com.calrerel.network.BreachPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoStyle;
import net.minecraft.gizmos.Gizmos;
import net.minecraft.world.phys.Vec3;

/** Client side of the hull-breach display: outlines each breach hole, labels it when the player is
 *  close, and draws its path out to space. */
public final class BreachOverlay {
    /**
     * 30 seconds at 20 ticks a second.
     */
    public static final int DURATION_TICKS = 30 * 20;

    private static final int OUTLINE = 0xFFFF9020;
    private static final int FILL = 0x40FF9020;
    private static final int PATH = 0xC0FFD040;
    /** Labels are only drawn within this distance of the player. */
    private static final double LABEL_DISTANCE = 10.0;

    /**
     * These lists run in parallel: reaches and paths at index i belong to the hole at index i.
     */
    private static List<BlockPos> holes = List.of();
    private static List<String> reaches = List.of();
    private static List<List<BlockPos>> paths = List.of();
    private static int ticksLeft;

    private BreachOverlay() {
    }

    /** Replaces whatever breach display is showing with the payload's. */
    public static void show(BreachPayload payload) {
        holes = payload.holes();
        reaches = payload.reaches();
        paths = payload.paths();
        // An empty payload ends the display at once.
        ticksLeft = holes.isEmpty() ? 0 : DURATION_TICKS;
    }

    /** Ends the display early. */
    public static void hide() {
        ticksLeft = 0;
    }

    public static boolean showing() {
        return ticksLeft > 0;
    }

    /** The holes currently shown, or none. */
    public static List<BlockPos> holes() {
        return showing() ? holes : List.of();
    }

    /** Client tick: counts the display down and redraws it while it lasts. */
    public static void tick(Minecraft client) {
        // No countdown while there is no level or player, so the time left is kept until they
        // return.
        if (ticksLeft <= 0 || client.level == null || client.player == null) {
            return;
        }
        ticksLeft--;
        // Gizmos are collected for one tick only, so the whole display has to be submitted again
        // every tick.
        try (var ignored = client.collectPerTickGizmos()) {
            for (int i = 0; i < holes.size(); i++) {
                BlockPos at = holes.get(i);
                Gizmos.cuboid(at, 0.04f, GizmoStyle.strokeAndFill(OUTLINE, 4.0f, FILL)).setAlwaysOnTop();
                // the label only when the player is close
                if (client.player.position().distanceTo(Vec3.atCenterOf(at)) < LABEL_DISTANCE) {
                    Gizmos.billboardTextOverBlock("Hull breach: space reaches " + reaches.get(i),
                            at, 0, OUTLINE, 0.1f).setAlwaysOnTop();
                }
                // the path out to space, segment by segment
                List<BlockPos> path = paths.get(i);
                // Starting at 1 means a path of zero or one positions draws no lines.
                for (int step = 1; step < path.size(); step++) {
                    Gizmos.line(Vec3.atCenterOf(path.get(step - 1)), Vec3.atCenterOf(path.get(step)),
                            PATH, 2.0f).setAlwaysOnTop();
                }
            }
        }
    }
}
