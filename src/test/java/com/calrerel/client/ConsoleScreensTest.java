/*
 * Drives the Central Console of a sample stamped at a fresh site through the client gui, the way a
 * player standing at FRONT uses it. The first test reads the report, presses Build Ship and finds
 * the console cell emptied into a StarshipEntity. It then uses the same cell again to reach the
 * assembled console and lands the ship, which removes the entity and puts the console block back.
 * The second test cuts a cable and opens a roof hole before opening the console, then checks both
 * overlays and the boxes they draw on the next client tick.
 */
package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.gizmos.GizmoProperties;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The Central Console as a player works it: its report screen, Build Ship, Land Ship and the two overlays. */
class ConsoleScreensTest {
    /** Standing on the cable in front of the console, whose front faces south. */
    private static final BlockPos FRONT = SampleShip.CONSOLE.offset(0, 1, 1);

    private final Minecraft mc = Bridge.mc();
    private final ServerLevel level = TestHost.overworld();

    @AfterEach
    void restore() {
        Bridge.home();
    }

    @Test
    void theConsoleReportBuildsTheShipAndItsAssembledConsoleLandsIt() {
        // SampleShip positions are offsets from this frame origin, so each world position below is
        // origin plus an offset.
        BlockPos origin = Crew.sample(level);
        BlockPos console = origin.offset(SampleShip.CONSOLE);
        // Crew.use takes frame offsets and adds origin itself, so FRONT and CONSOLE are passed
        // unshifted.
        Crew.use(level, origin, FRONT, SampleShip.CONSOLE);
        assertInstanceOf(ShipConsoleScreen.class, mc.gui.screen());
        // describe() gives the open screen as text; here a button is listed as "[label]" followed
        // by a newline, so the check also shows Build Ship is active.
        String report = mc.gui.describe();
        assertTrue(report.contains("Ready to build") && report.contains("\u2714 ") && report.contains("[Build Ship]\n"),
                report);

        assertTrue(mc.gui.click("Build Ship"));
        assertNull(mc.gui.screen());
        assertTrue(level.getBlockState(console).isAir());
        // The ship is the StarshipEntity whose box meets the console's old cell; get(0) throws if
        // the build made none.
        StarshipEntity ship = Bridge.keep(level.getEntitiesOfClass(StarshipEntity.class, new AABB(console), s -> true)
                .get(0));

        // The same frame cell now reaches the ship's console, whose report reads as assembled
        // instead of ready.
        Crew.use(level, origin, FRONT, SampleShip.CONSOLE);
        assertTrue(mc.gui.describe().contains("Starship assembled"), mc.gui.describe());
        assertTrue(mc.gui.click("Land Ship"));
        assertTrue(ship.isRemoved());
        assertTrue(level.getBlockState(console).is(ModBlocks.CENTRAL_CONSOLE_UNIT));
    }

    @Test
    void showWiringAndShowBreachesOutlineTheMissingCableAndTheHole() {
        BlockPos origin = Crew.sample(level);
        BlockPos lifeSupport = origin.offset(SampleShip.LIFE_SUPPORT);
        BlockPos roof = origin.offset(SampleShip.ROOF_BLOCK);
        // Hull in place of the life support cable is what Show Wiring must then mark at the life
        // support block.
        level.setBlock(origin.offset(SampleShip.LIFE_SUPPORT_CABLE), ModBlocks.METAL_HULL.defaultBlockState(), 3);
        // An air roof block is the only breach made, so holes() is expected to be exactly that one
        // position.
        level.setBlock(roof, Blocks.AIR.defaultBlockState(), 3);

        Crew.use(level, origin, FRONT, SampleShip.CONSOLE);
        assertTrue(mc.gui.click("Show Wiring"));
        assertTrue(WiringOverlay.blocks().contains(lifeSupport), WiringOverlay.blocks().toString());
        Crew.use(level, origin, FRONT, SampleShip.CONSOLE);
        assertTrue(mc.gui.click("Show Breaches"));
        assertEquals(List.of(roof), BreachOverlay.holes());

        // One client tick lets both overlays emit gizmos; each box is described as "box at " plus
        // the position's short string.
        mc.tick();
        var shown = mc.perTickGizmos().stream().map(GizmoProperties::description).toList();
        assertTrue(shown.contains("box at " + lifeSupport.toShortString()), shown.toString());
        assertTrue(shown.contains("box at " + roof.toShortString()), shown.toString());
    }
}
