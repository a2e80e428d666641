package com.calrerel.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.block.ConsoleBlock;
import com.calrerel.client.PlottingScreen;
import com.calrerel.client.ShipConsoleScreen;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Courses plotted on the sample's Plotting Console: where the ship goes, how it ends, what stops it. */
class FlightTest {
    private final ServerLevel level = TestHost.overworld();
    private final Gui gui = Bridge.mc().gui;
    private StarshipEntity ship;

    @AfterEach
    void home() {
        ship.discard();
        Bridge.home();
    }

    /** Opens the Plotting Console, switches to {@code mode} (it opens on Relative), types the numbers and engages. */
    private void plot(String mode, String a, String b, String c) {
        assertInstanceOf(PlottingScreen.class, Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING));
        for (String shown : List.of("Relative", "Polar", "Global")) {
            if (shown.equals(mode)) break;
            assertTrue(gui.click("Mode: " + shown + " coordinates"));
        }
        assertTrue(gui.type(0, a) && gui.type(1, b) && gui.type(2, c));
        assertTrue(gui.click("Engage"), gui.describe());
    }

    /** Ticks until the ship is no longer under way; the lowest yaw it showed on the way. */
    private float fly() {
        float lowest = ship.yaw();
        for (int t = 0; t < 1200 && ship.underWay(); t++) {
            TestHost.tick(1);
            lowest = Math.min(lowest, ship.yaw());
        }
        assertFalse(ship.underWay());
        return lowest;
    }

    @Test
    void aRelativeCourseTurnsTheBowToItFliesAndSetsTheConsoleOnTheTargetSquareToTheGrid() {
        ship = Bridge.sampleShip(level, TestHost.site());
        BlockPos start = ship.shipPosition();
        plot("Relative", "-20", "0", "6");
        assertTrue(Bridge.told().contains("Course set for " + start.offset(-20, 0, 6).toShortString()), Bridge.told());

        // The bow (-x) swings toward the course, about 17 degrees south of west, then back square.
        assertTrue(fly() < -10);
        assertEquals(start.offset(-20, 0, 6), ship.shipPosition());
        assertEquals(0, ship.yaw());
        assertTrue(ship.isAligned());
    }

    @Test
    void polarAndGlobalCoursesEndOnTheirNumbers() {
        ship = Bridge.sampleShip(level, TestHost.site());
        BlockPos start = ship.shipPosition();
        // Bearing 225 is south-west: 12 blocks that way (8 west, 8 south), 3 up.
        plot("Polar", "225", "12", "3");
        fly();
        BlockPos southWest = start.offset(-8, 3, 8);
        assertEquals(southWest, ship.shipPosition());

        // In global numbers: six blocks further west and two down.
        plot("Global", String.valueOf(southWest.getX() - 6), String.valueOf(southWest.getY() - 2),
                String.valueOf(southWest.getZ()));
        fly();
        assertEquals(southWest.offset(-6, -2, 0), ship.shipPosition());
        assertTrue(ship.isAligned());
    }

    @Test
    void landedAfterAQuarterTurnTheShipsBlocksComeBackTurnedWithIt() {
        ship = Bridge.sampleShip(level, TestHost.site());
        int blocks = ship.structure().blockCount();
        BlockPos start = ship.shipPosition();
        // Ten blocks due south: the bow turns from west to south and stays so.
        plot("Relative", "0", "0", "10");
        fly();
        BlockPos console = ship.shipPosition();
        assertEquals(start.offset(0, 0, 10), console);
        assertEquals(-90, ship.yaw(), 1e-3);

        assertInstanceOf(ShipConsoleScreen.class, Bridge.use(ship, SampleShip.CONSOLE, Bridge.AT_CENTRAL));
        assertTrue(gui.click("Land Ship"));
        assertTrue(ship.isRemoved());
        assertTrue(Bridge.told().contains("Ship landed: " + blocks + " blocks placed"), Bridge.told());
        // The bow turned from west to south, so what faced south now faces east.
        BlockState landed = level.getBlockState(console);
        assertTrue(landed.is(ModBlocks.CENTRAL_CONSOLE_UNIT));
        assertEquals(Direction.EAST, landed.getValue(ConsoleBlock.FACING));
        BlockPos door = BlockPos.containing(Bridge.onShip(ship, Vec3.atCenterOf(SampleShip.DOOR)));
        assertEquals(Direction.EAST, level.getBlockState(door).getValue(DoorBlock.FACING));
    }

    @Test
    void aWallAheadAbandonsTheCourseWithTheShipStoppedShortOfIt() {
        BlockPos origin = TestHost.site();
        ship = Bridge.sampleShip(level, origin);
        BlockPos start = ship.shipPosition();
        // A stone wall across the ship's path, six blocks off its bow.
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(-6, 8, -2), origin.offset(-6, 20, 10)))
            level.setBlock(p, Blocks.STONE.defaultBlockState(), 3);
        plot("Relative", "-20", "0", "0");
        fly();

        assertTrue(Bridge.told().contains("course abandoned"), Bridge.told());
        assertNotEquals(start.offset(-20, 0, 0), ship.shipPosition());
        assertTrue(ship.getBoundingBox().minX >= origin.getX() - 5, ship.getBoundingBox().toString());
        assertTrue(ship.isAligned());
        assertTrue(level.getBlockState(origin.offset(-6, 12, 4)).is(Blocks.STONE));
    }

    @Test
    void aCourseOutOfTheWorldIsRefusedAndTheShipStays() {
        ship = Bridge.sampleShip(level, TestHost.site());
        BlockPos start = ship.shipPosition();
        plot("Relative", "0", "300", "0");
        assertTrue(Bridge.told().contains("Can't plot that course: That course would take the ship outside the "
                + "world's height limits"), Bridge.told());
        assertFalse(ship.underWay());
        TestHost.tick(5);
        assertEquals(start, ship.shipPosition());
    }
}
