package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.SpaceBody;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The plotting form's All Stop and the galaxy map's scan, on a built sample (courses and warp jumps chosen on
 * these screens are flight.FlightTest's and flight.WarpTest's).
 */
class FlightScreensTest {
    /** Beside the plotting console (its screen faces north), next to the door. */
    private static final BlockPos BESIDE = SampleShip.PLOTTING_CONSOLE.offset(-1, 0, 0);

    private final Minecraft mc = Bridge.mc();
    private final ServerLevel overworld = TestHost.overworld();

    @AfterEach
    void restore() {
        Bridge.home();
    }

    @Test
    void allStopHaltsACourseEngagedOnThePlottingScreen() {
        StarshipEntity ship = Crew.build(overworld, Crew.sample(overworld));
        assertInstanceOf(PlottingScreen.class, Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING));
        assertTrue(mc.gui.type(0, "-20"));
        assertTrue(mc.gui.click("Engage"));
        Vec3 start = ship.position();
        TestHost.tick(20);
        assertTrue(ship.position().distanceTo(start) > 1, ship.position() + " from " + start);

        Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING);
        assertTrue(mc.gui.describe().contains("Under way to"), mc.gui.describe());
        assertTrue(mc.gui.click("All Stop"));
        TestHost.tick(1);
        Vec3 stopped = ship.position();
        TestHost.tick(10);
        assertFalse(ship.underWay());
        assertEquals(stopped, ship.position());
    }

    @Test
    void theGalaxyMapScansTheShipsOwnSystemFromOrbit() {
        ServerLevel orbit = TestHost.server().getLevel(SpaceBody.EARTH.orbit());
        BlockPos origin = Crew.sample(orbit);
        // A Sensor Array on the power bus gives the ship its scan range.
        orbit.setBlock(origin.offset(10, SampleShip.Y + 1, 4), ModBlocks.SENSOR_ARRAY.defaultBlockState(), 3);
        StarshipEntity ship = Crew.build(orbit, origin);
        Crew.use(orbit, origin, BESIDE, SampleShip.PLOTTING_CONSOLE);
        assertTrue(mc.gui.click("Warp..."));
        assertTrue(mc.gui.click("Galaxy map..."), mc.gui.describe());
        GalaxyMapScreen map = assertInstanceOf(GalaxyMapScreen.class, mc.gui.screen());

        // The ship's own star is drawn in the middle of the chart.
        mc.gui.clickAt((8 + map.width - 186) / 2.0, (24 + map.height - 8) / 2.0);
        assertNotNull(map.selected());
        assertTrue(mc.gui.click("Scan System"), mc.gui.describe());
        assertTrue(ship.scannedSystems().contains(map.selected().id()));
        assertTrue(mc.gui.describe().contains("Scanned: "), mc.gui.describe());
    }
}
