/*
 * Opens the tactical and transporter screens of a built sample by having the shared player use
 * their blocks, then works them through the client gui. The shield test reads the starting state
 * and flips it twice, so it passes whichever way the shields begin. The transporter test builds in
 * Earth's orbit, clears the coordinate field and checks that Energize turns inactive, refuses the
 * click, and leaves the player in that orbit level.
 */
package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.SpaceBody;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The tactical screen's shields and the transporter's coordinates, on a built sample (weapons, tractor, cloak and
 * beaming down through these screens are combat.TacticalTest's, entity.BeamsTest's and entity.TransporterTest's).
 */
class ShipSystemsScreensTest {
    private final Minecraft mc = Bridge.mc();
    private final ServerPlayer player = TestHost.player();
    private final ServerLevel overworld = TestHost.overworld();

    @AfterEach
    void restore() {
        Bridge.home();
    }

    @Test
    void theTacticalScreenTogglesTheShields() {
        BlockPos origin = Crew.sample(overworld);
        StarshipEntity ship = Crew.build(overworld, origin);
        // The button labels are chosen from this starting state, so the test does not depend on
        // the ship's default.
        boolean up = ship.shieldsUp();
        // The player stands one block below and one south of the tactical console's cell.
        Crew.use(overworld, origin, SampleShip.TACTICAL_CONSOLE.offset(0, -1, 1), SampleShip.TACTICAL_CONSOLE);
        assertInstanceOf(TacticalScreen.class, mc.gui.screen());
        assertTrue(mc.gui.click(up ? "Lower Shields" : "Raise Shields"));
        assertNotEquals(up, ship.shieldsUp());
        // The console is sent again, showing the new state.
        assertTrue(mc.gui.click(up ? "Raise Shields" : "Lower Shields"), mc.gui.describe());
        assertEquals(up, ship.shieldsUp());
    }

    @Test
    void theTransporterDoesNotEnergizeWithAnEmptyCoordinate() {
        ServerLevel orbit = TestHost.server().getLevel(SpaceBody.EARTH.orbit());
        BlockPos origin = Crew.sample(orbit);
        Crew.build(orbit, origin);
        // The player stands one block east of the transporter pad.
        Crew.use(orbit, origin, SampleShip.TRANSPORTER_PAD.offset(1, 0, 0), SampleShip.TRANSPORTER_PAD);
        assertInstanceOf(CoordinatesScreen.class, mc.gui.screen());
        assertTrue(mc.gui.describe().contains("[Energize]\n"), mc.gui.describe());

        // type(0, "") empties the screen's first text field.
        assertTrue(mc.gui.type(0, ""));
        assertTrue(mc.gui.describe().contains("[Energize] (inactive)"), mc.gui.describe());
        // An inactive button's click returns false, and the player's level is still the orbit, so
        // nobody was beamed.
        assertFalse(mc.gui.click("Energize"));
        assertSame(orbit, player.level());
    }
}
