/*
 * Builds the sample in a body's orbit level just over its globe, then plots a six-block drop that
 * takes the hull below GlobeHazards.DANGER_DISTANCE. Over the Moon the orbiting ship is removed
 * and a ship with the player aboard turns up in the surface level at the same x and z. Over
 * Jupiter the ship is removed, nothing is left at the crew's spot and the crew dies with a
 * message.
 */
package com.calrerel.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.client.PlottingScreen;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.GlobeHazards;
import com.calrerel.space.SpaceBody;

import net.minecraft.client.gui.Gui;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Ships that sink below the danger line over a globe in orbit: set down on a rocky world, lost in a gas giant. */
class GlobeHazardTest {
    private final ServerPlayer player = TestHost.player();
    private final Gui gui = Bridge.mc().gui;
    private StarshipEntity ship;

    @AfterEach
    void home() {
        ship.discard();
        Bridge.home();
    }

    /** The sample built right over the globe of {@code body}, its hull bottom {@code altitude} above the surface. */
    private StarshipEntity over(SpaceBody body, int altitude) {
        ServerLevel orbit = TestHost.server().getLevel(body.orbit());
        // Subtracting SampleShip.Y from the height puts the hull bottom, not the sample's origin,
        // at the wanted altitude.
        return Bridge.sampleShip(orbit, new BlockPos(-7, body.radius + altitude - SampleShip.Y, -4));
    }

    /** Plots a course six blocks straight down: from 35 above the surface to 29, under the danger line. */
    private void sink() {
        assertInstanceOf(PlottingScreen.class, Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING));
        // The screen opens on relative coordinates, so field 1 is the vertical offset.
        assertTrue(gui.type(1, "-6"));
        assertTrue(gui.click("Engage"));
    }

    @Test
    void aShipSinkingTowardTheMoonIsSetDownOnItsSurfaceBelowWhereItWas() {
        ship = over(SpaceBody.MOON, GlobeHazards.DANGER_DISTANCE + 5);
        BlockPos console = ship.shipPosition();
        sink();
        for (int t = 0; t < 200 && !ship.isRemoved(); t++) TestHost.tick(1);
        assertTrue(ship.isRemoved());
        assertTrue(Bridge.told().contains("Descending to the surface of the Moon"), Bridge.told());

        ServerLevel moon = TestHost.server().getLevel(SpaceBody.MOON.surface());
        // The new ship is matched on the console's old x and z only, ignoring its height.
        ship = ShipRegistry.ships(moon).stream()
                .filter(s -> s.shipPosition().getX() == console.getX() && s.shipPosition().getZ() == console.getZ())
                .findFirst().orElseThrow();
        assertSame(moon, player.level());
        assertTrue(ship.isAboard(player));
    }

    @Test
    void aShipSinkingIntoJupiterIsCrushedWithItsCrew() {
        ship = over(SpaceBody.JUPITER, GlobeHazards.DANGER_DISTANCE + 5);
        ServerLevel orbit = (ServerLevel) ship.level();
        ServerPlayer crew = new ServerPlayer(TestHost.server(), orbit, "Crewman");
        // The crew's spot is given in the ship's frame and turned into world space with onShip.
        Vec3 seat = Bridge.onShip(ship, new Vec3(8.5, SampleShip.Y + 1, 5.5));
        crew.setPos(seat.x, seat.y, seat.z);
        TestHost.server().getPlayerList().placeNewPlayer(crew);
        try {
            sink();
            Bridge.home();
            for (int t = 0; t < 200 && !ship.isRemoved(); t++) TestHost.tick(1);
            assertTrue(ship.isRemoved());
            // Nothing built is left around the crew's old spot in orbit.
            assertTrue(ShipRegistry.ships(orbit).stream().noneMatch(s -> s.getBoundingBox().contains(seat)));
            assertFalse(crew.isAlive());
            assertTrue(crew.systemMessages().stream()
                    .anyMatch(m -> m.getString().equals("The ship was crushed in the depths of Jupiter")));
        } finally {
            // Removed in finally so the extra player never outlives the test, whichever assertion
            // fails.
            TestHost.server().getPlayerList().remove(crew);
        }
    }
}
