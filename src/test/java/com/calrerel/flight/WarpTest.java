/*
 * Starts ships in Earth's orbit, or a future worldship summoned by command, and picks jumps on the
 * Plotting Console's warp screen, the galaxy map or a coordinates screen. Each jump charges first;
 * jumpTo then ticks until the old ship is removed and finds the ship in the destination level that
 * carries the player. Every ship this file builds or finds is passed to Bridge.keep. The last test
 * sends warp payloads straight from the client and checks the server's refusals.
 */
package com.calrerel.flight;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.client.CoordinatesScreen;
import com.calrerel.client.GalaxyMapScreen;
import com.calrerel.client.PlottingScreen;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.WarpPayload;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxySystem;
import com.calrerel.space.GlobeHazards;
import com.calrerel.space.ShipWarp;
import com.calrerel.space.SpaceBody;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.Gui;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Warp jumps chosen on the Plotting Console: where the ship and its crew come out, and what is refused. */
class WarpTest {
    private final ServerPlayer player = TestHost.player();
    private final Gui gui = Bridge.mc().gui;

    @AfterEach
    void home() {
        Bridge.home();
    }

    /**
     * Looks up the server level for a dimension key, such as a body's orbit or surface.
     */
    private static ServerLevel level(ResourceKey<Level> dimension) {
        return TestHost.server().getLevel(dimension);
    }

    /** The sample built as a ship in Earth's orbit, far from the globe. */
    private StarshipEntity inEarthOrbit() {
        return Bridge.keep(Bridge.sampleShip(level(SpaceBody.EARTH.orbit()), TestHost.site()));
    }

    /** Opens the sample's Plotting Console on its Warp screen. */
    private void warpScreen(StarshipEntity ship) {
        assertInstanceOf(PlottingScreen.class, Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING));
        assertTrue(gui.click("Warp..."));
    }

    /** Waits out the charge; the ship the player came out on, in {@code dimension}. */
    private StarshipEntity jumpTo(StarshipEntity ship, ResourceKey<Level> dimension) {
        // A jump only counts if a warp charge began; the message log is shown if it did not.
        assertTrue(ship.chargingWarp(), Bridge.told());
        // Up to 400 ticks for the charge to end and the old ship to be removed.
        for (int t = 0; t < 400 && !ship.isRemoved(); t++) TestHost.tick(1);
        assertTrue(ship.isRemoved());
        assertSame(level(dimension), player.level());
        // The arrived ship is found by the player being aboard it, as it is a different entity
        // from the one that left.
        StarshipEntity arrived = ShipRegistry.ships(player.level()).stream().filter(s -> s.isAboard(player))
                .findFirst().orElseThrow();
        return Bridge.keep(arrived);
    }

    @Test
    void toTheMoonsOrbitThenDownToItsSurfaceWithTheConsoleOverTheChosenSpot() {
        StarshipEntity ship = inEarthOrbit();
        warpScreen(ship);
        assertTrue(gui.click("The Moon"), gui.describe());
        StarshipEntity orbiting = jumpTo(ship, SpaceBody.MOON.orbit());
        assertTrue(Bridge.told().contains("Arrived: The Moon"), Bridge.told());
        // The arrival is checked with a one-block margin under SpaceBody.ARRIVAL_DISTANCE.
        assertTrue(GlobeHazards.altitude(Body.of(SpaceBody.MOON), orbiting.getBoundingBox())
                >= SpaceBody.ARRIVAL_DISTANCE - 1);

        warpScreen(orbiting);
        assertTrue(gui.click("Land on the Moon"), gui.describe());
        assertInstanceOf(CoordinatesScreen.class, gui.screen());
        // Fields 0 and 1 take x 100 and z -200, where the console is expected to end up.
        assertTrue(gui.type(0, "100") && gui.type(1, "-200"));
        assertTrue(gui.click("Land"));
        StarshipEntity landed = jumpTo(orbiting, SpaceBody.MOON.surface());
        assertEquals(100, landed.shipPosition().getX());
        assertEquals(-200, landed.shipPosition().getZ());
        // It hovers the clearance above the highest ground under its hull.
        ServerLevel moon = level(SpaceBody.MOON.surface());
        var hull = landed.getBoundingBox();
        int ground = Integer.MIN_VALUE;
        // Takes the highest motion-blocking height under any column of the hull's footprint.
        for (int x = (int) hull.minX; x < hull.maxX; x++)
            for (int z = (int) hull.minZ; z < hull.maxZ; z++)
                ground = Math.max(ground, moon.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
        // The hull bottom must sit exactly SURFACE_CLEARANCE above that highest ground.
        assertEquals(ground + ShipWarp.SURFACE_CLEARANCE, hull.minY, 1e-6);
        assertTrue(landed.isAligned());
    }

    @Test
    void interstellarSpaceOpensWhereSolLiesAndLeadsOnToAGeneratedNeighbouringStar() {
        StarshipEntity ship = inEarthOrbit();
        warpScreen(ship);
        assertTrue(gui.click("Interstellar space"), gui.describe());
        StarshipEntity between = jumpTo(ship, ShipWarp.INTERSTELLAR);
        Galaxy galaxy = Galaxy.current();
        // The interstellar position maps back to Sol, the system the ship left.
        assertSame(galaxy.sol(), ShipWarp.systemOf(between.level(), between.position()));

        warpScreen(between);
        // A generated system among the five nearest: its worlds open while the drive waits.
        GalaxySystem next = galaxy.inRange(galaxy.sol(), between.warpRange()).stream().limit(5)
                .filter(s -> s.primaryStar().generated()).findFirst().orElseThrow();
        // Button labels carry the distance to one decimal with Locale.ROOT, so 4.37 would show as
        // 4.4, with a period whatever the default locale.
        assertTrue(gui.click(next.name() + String.format(java.util.Locale.ROOT, " - %.1f ly",
                galaxy.sol().distanceTo(next))), gui.describe());
        StarshipEntity there = jumpTo(between, next.primaryStar().orbit());
        assertTrue(GlobeHazards.altitude(next.primaryStar(), there.getBoundingBox()) >= SpaceBody.ARRIVAL_DISTANCE - 1);
    }

    @Test
    void theGalaxyMapWarpsTheShipToTheStarPickedOnIt() {
        StarshipEntity ship = inEarthOrbit();
        warpScreen(ship);
        assertTrue(gui.click("Galaxy map..."), gui.describe());
        GalaxyMapScreen map = assertInstanceOf(GalaxyMapScreen.class, gui.screen());
        GalaxySystem alpha = Galaxy.current().system(GalaxySystem.ALPHA_CENTAURI_ID);
        map.centreOn(alpha, 40);
        // Clicks halfway between x 8 and width - 186 and between y 24 and height - 8, where
        // centreOn was asked to place Alpha Centauri.
        gui.clickAt((8 + map.width - 186) / 2.0, (24 + map.height - 8) / 2.0);
        assertSame(alpha, map.selected());
        assertTrue(gui.click("Warp here"), gui.describe());
        jumpTo(ship, alpha.primaryStar().orbit());
    }

    @Test
    void theFutureWorldshipJumpsToAnotherGalaxyWithItsCrew() {
        ServerLevel orbit = level(SpaceBody.EARTH.orbit());
        BlockPos feet = TestHost.site();
        TestHost.site();
        player.teleport(new TeleportTransition(orbit, Vec3.atBottomCenterOf(feet), Vec3.ZERO, 0, 0,
                TeleportTransition.DO_NOTHING));
        // The command must return 1, run from the player with permission level 4.
        assertEquals(1, TestHost.server().getCommands().performPrefixedCommand(new CommandSourceStack(player, 4),
                "/starships civilization future_orbit"));
        StarshipEntity worldship = ShipRegistry.ships(orbit).stream()
                .filter(s -> s.permanent() && s.getBoundingBox().inflate(100).contains(player.position()))
                .findFirst().orElseThrow();
        Bridge.keep(worldship);
        // The console position comes from the ship's own structure entries, so it is in the ship's
        // frame.
        BlockPos console = worldship.structure().entries().stream()
                .filter(e -> e.state().is(ModBlocks.PLOTTING_CONSOLE)).findFirst().orElseThrow().pos();

        assertInstanceOf(PlottingScreen.class, Bridge.useFacing(worldship, console));
        assertTrue(gui.click("Warp..."));
        Galaxy andromeda = Galaxy.byIndex(1);
        assertTrue(gui.click("Intergalactic: " + andromeda.displayName()), gui.describe());
        StarshipEntity arrived = jumpTo(worldship, andromeda.interstellar());
        assertTrue(arrived.permanent() && arrived.intergalactic());
        // The arrived worldship carries the same number of blocks it left with.
        assertEquals(worldship.structure().blockCount(), arrived.structure().blockCount());
    }

    @Test
    void theServerRefusesJumpsBeyondTheShipsDrive() {
        StarshipEntity ship = inEarthOrbit();
        warpScreen(ship);
        // The sample's drive offers no intergalactic option.
        assertFalse(gui.describe().contains("Intergalactic"), gui.describe());
        // What a tampered client might ask for: another galaxy, and a star beyond the 75 light-years.
        GalaxySystem sol = Galaxy.current().sol();
        // Any system over 200 light-years from Sol is past the 75 light-year range named in the
        // expected refusal.
        GalaxySystem far = Galaxy.current().systems().stream().filter(s -> s.distanceTo(sol) > 200)
                .findFirst().orElseThrow();
        // Both requests skip the screen, each built from a ShipWarp prefix followed by a galaxy
        // index or a system id.
        ClientPlayNetworking.send(new WarpPayload(ship.getId(), ShipWarp.GALAXY + 1));
        ClientPlayNetworking.send(new WarpPayload(ship.getId(), ShipWarp.SYSTEM + far.id()));
        String told = Bridge.told();
        assertTrue(told.contains("Can't warp: That destination can't be reached from here"), told);
        assertTrue(told.contains("Can't warp: That star system is beyond the warp drive's range (75 light-years)"),
                told);
        // Neither refused request may start a charge.
        assertFalse(ship.chargingWarp());
    }
}
