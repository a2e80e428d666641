/*
 * Puts the sample ship in the asteroid belt's level and works its tractor and cloaking consoles
 * through their screens, checking what the ship holds, the blocks left in the belt and what the
 * player is told. listed rebuilds the tractor screen's list from TractorBeam so grab can pick a
 * rock by its row. solid counts non-air blocks in a box, so a rock's blocks can be compared before
 * it is grabbed, while it is held and after release. Ships pass through Bridge.keep, and
 * Bridge.home runs after each test.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.client.CloakScreen;
import com.calrerel.client.TractorScreen;
import com.calrerel.combat.AsteroidMining;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.AsteroidField;
import com.calrerel.space.SpaceBody;

import java.util.List;

import net.minecraft.client.gui.Gui;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The tractor beam on the belt's rocks and the cloak, seen on the ship and in the world. */
class BeamsTest {
    /** In the belt's rock-free column, level with a few small rocks just outside it. */
    private static final BlockPos BELT_SITE = new BlockPos(-32, 5, 21);

    private final ServerLevel belt = TestHost.server().getLevel(SpaceBody.ASTEROID_BELT.orbit());
    private final Gui gui = Bridge.mc().gui;

    @AfterEach
    void home() {
        Bridge.home();
    }

    private static int solid(ServerLevel level, AABB box) {
        // Counts non-air blocks in every cell of the box, with its corners taken as the blocks
        // that contain them.
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(box.minX, box.minY, box.minZ),
                BlockPos.containing(box.maxX, box.maxY, box.maxZ)))
            if (!level.getBlockState(p).isAir()) n++;
        return n;
    }

    private static AABB around(AsteroidField.Asteroid rock) {
        // A cube reaching out by reach from the rock's centre on each axis.
        return new AABB(rock.center()).inflate(rock.reach());
    }

    /** The rocks the tractor screen shows (six rows fit), nearest first: in range, with rock left. */
    private List<AsteroidField.Asteroid> listed(StarshipEntity ship) {
        // Keeps the rocks whose seed is still found in the belt, then the first six, the rows the
        // screen fits.
        return TractorBeam.inRange(ship).stream().filter(r -> TractorBeam.seedOf(belt, r) != null).limit(6).toList();
    }

    /** Opens the tractor console and picks {@code rock} from its list. */
    private void grab(StarshipEntity ship, AsteroidField.Asteroid rock) {
        assertInstanceOf(TractorScreen.class, Bridge.use(ship, SampleShip.TRACTOR_CONSOLE, Bridge.AT_TRACTOR));
        // The rock's index in this list is the row to press; -1 fails the assertion.
        int row = listed(ship).indexOf(rock);
        assertTrue(row >= 0 && Bridge.press(row, label -> !label.equals("Done")), gui.describe());
    }

    @Test
    void theTractorLiftsARockOutOfTheBeltPullsItAlongsideAndLetsItSettleWhereItIsReleased() {
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(belt, BELT_SITE));
        // Picks a rock estimated at under half the tractor capacity.
        AsteroidField.Asteroid rock = listed(ship).stream()
                .filter(r -> AsteroidMining.estimatedBlocks(r) * 2 < ship.systems().tractorCapacity())
                .findFirst().orElseThrow();
        int blocks = solid(belt, around(rock));

        grab(ship, rock);
        assertTrue(Bridge.told().contains("Tractor beam locked on"), Bridge.told());
        StarshipEntity held = Bridge.keep(TractorBeam.held(ship));
        // The held ship carries exactly the blocks counted around the rock, and none are left in
        // the belt there.
        assertEquals(blocks, held.structure().blockCount());
        assertEquals(0, solid(belt, around(rock)));

        Vec3 hull = ship.getBoundingBox().getCenter();
        double before = held.getBoundingBox().getCenter().distanceTo(hull);
        TestHost.tick(100);
        double after = held.getBoundingBox().getCenter().distanceTo(hull);
        // 100 ticks must bring the rock more than one block closer to the hull's centre.
        assertTrue(after < before - 1, before + " -> " + after);
        // Even so, it must stay more than GAP - 1 away from the ship's box.
        assertFalse(held.getBoundingBox().inflate(TractorBeam.GAP - 1).intersects(ship.getBoundingBox()));

        assertInstanceOf(TractorScreen.class, Bridge.use(ship, SampleShip.TRACTOR_CONSOLE, Bridge.AT_TRACTOR));
        // The box is recorded before release, so the settled blocks are counted where the rock was
        // let go.
        AABB there = held.getBoundingBox();
        assertTrue(gui.click("Release asteroid"), gui.describe());
        // After two ticks the held entity must be gone and its blocks back in the belt.
        TestHost.tick(2);
        assertTrue(held.isRemoved());
        assertEquals(blocks, solid(belt, there));
    }

    @Test
    void aRockTooHeavyForTheTractorStaysInTheBelt() {
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(belt, BELT_SITE.above(40)));
        AsteroidField.Asteroid rock = listed(ship).stream()
                .filter(r -> AsteroidMining.estimatedBlocks(r) > 2 * ship.systems().tractorCapacity())
                .findFirst().orElseThrow();
        int blocks = solid(belt, around(rock));
        grab(ship, rock);
        assertTrue(Bridge.told().contains("Tractor beam: That asteroid is too heavy for this tractor beam (it holds "
                + ship.systems().tractorCapacity() + " blocks)"), Bridge.told());
        // Nothing is held, and the rock's block count in the belt is unchanged.
        assertNull(TractorBeam.held(ship));
        assertEquals(blocks, solid(belt, around(rock)));
    }

    @Test
    void theCloakFadesTheShipOutWithItsShieldsDownAndBackInToRechargeThem() {
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(TestHost.overworld(), TestHost.site()));
        assertInstanceOf(CloakScreen.class, Bridge.use(ship, SampleShip.CLOAKING_CONSOLE, Bridge.AT_CLOAK));
        assertTrue(gui.click("Engage cloak"));
        // Engaging drops the shield to 0 at once; after 30 ticks the ship is not yet cloaked,
        // after 60 it is.
        assertEquals(0, ship.shield());
        TestHost.tick(30);
        assertFalse(ship.isCloaked());
        TestHost.tick(30);
        assertTrue(ship.isCloaked());
        assertTrue(Bridge.told().contains("The ship is cloaked"), Bridge.told());
        TestHost.tick(40);
        // After 40 more ticks under cloak the shield is still 0.
        assertEquals(0, ship.shield());

        assertInstanceOf(CloakScreen.class, Bridge.use(ship, SampleShip.CLOAKING_CONSOLE, Bridge.AT_CLOAK));
        assertTrue(gui.click("Decloak"));
        TestHost.tick(60);
        // 60 ticks after Decloak the cloak level is back to 0; after 20 more the shield is above
        // 0.
        assertEquals(0, ship.cloakLevel());
        assertTrue(Bridge.told().contains("The ship is visible again"), Bridge.told());
        TestHost.tick(20);
        assertTrue(ship.shield() > 0);
    }
}
