/*
 * Builds the sample ship in a chosen level and uses its transporter pad from the deck beside it.
 * In Earth's orbit the pad opens a screen that beams the player to typed x and z coordinates and
 * links the held recall device; using that device later returns the player onto the pad, but only
 * from Earth's orbit or surface. In the overworld the pad opens no screen and only reports a
 * system message.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.item.RecallDeviceItem;
import com.calrerel.registry.ModItems;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.SpaceBody;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class TransporterTest {
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();

    /**
     * Kept so home() can discard the built ship after each test.
     */
    private StarshipEntity ship;

    /** The sample ship built into a ship in {@code level}; its frame origin is returned. */
    private BlockPos sampleShip(ServerLevel level) {
        BlockPos origin = TestHost.site();
        ship = ShipAssembler.build(level, origin.offset(TestHost.sample(level, origin).console()), null);
        assertNotNull(ship);
        return origin;
    }

    /** The player stands on the deck beside the pad (east of it) in {@code level} and right-clicks the pad. */
    private void usePad(ServerLevel level, BlockPos origin) {
        BlockPos pad = origin.offset(SampleShip.TRANSPORTER_PAD);
        // The player is moved into the ship's level before the use, since the pad may stand in
        // orbit while the player is elsewhere.
        TestHost.send(level, Vec3.atBottomCenterOf(pad.east()));
        // The aim is 0.1 above the pad's bottom, below the 3/16 height the player is returned to,
        // so it lands inside the pad.
        mc.useAt(Vec3.atBottomCenterOf(pad).add(0, 0.1, 0));
    }

    private static String last(List<Component> messages) {
        // Returns an empty string when there are no messages, so an assertion reports a mismatch
        // rather than throwing.
        return messages.isEmpty() ? "" : messages.get(messages.size() - 1).getString();
    }

    @AfterEach
    void home() {
        TestHost.home();
        if (ship != null) ship.discard();
    }

    @Test
    void aPlayerBeamsDownFromOrbitToTheChosenPlaceAndTheRecallDeviceBringsThemBackToThePad() {
        ServerLevel orbit = TestHost.server().getLevel(SpaceBody.EARTH.orbit());
        BlockPos origin = sampleShip(orbit);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(ModItems.RECALL_DEVICE));
        usePad(orbit, origin);
        assertTrue(mc.gui.describe().contains("Beam down to Earth"), mc.gui.describe());

        BlockPos down = TestHost.site();
        // Field 0 takes x and field 1 takes z; no height is typed.
        assertTrue(mc.gui.type(0, String.valueOf(down.getX())));
        assertTrue(mc.gui.type(1, String.valueOf(down.getZ())));
        assertTrue(mc.gui.click("Energize"), mc.gui.describe());
        assertSame(TestHost.overworld(), player.level());
        // The player arrives at the centre of the chosen column, at y 63.
        assertEquals(new Vec3(down.getX() + 0.5, 63, down.getZ() + 0.5), player.position());
        // Beaming down leaves the held recall device linked.
        assertNotNull(RecallDeviceItem.link(player.getItemInHand(InteractionHand.MAIN_HAND)));

        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        assertSame(orbit, player.level());
        Vec3 pad = Vec3.atBottomCenterOf(origin.offset(SampleShip.TRANSPORTER_PAD));
        // Back aboard, the player stands 3/16 above the pad's bottom centre.
        assertEquals(0, pad.add(0, 3.0 / 16, 0).distanceTo(player.position()), 1e-6);
        assertEquals("Beamed back aboard", last(player.systemMessages()));
    }

    @Test
    void thePadRefusesOutsideTheOrbitOfARockyWorld() {
        BlockPos origin = sampleShip(TestHost.overworld());
        usePad(TestHost.overworld(), origin);
        // No screen opens on a ship in the overworld.
        assertNull(mc.gui.screen());
        assertEquals("Transporter: The transporter only works in orbit of a rocky world", last(player.systemMessages()));
    }

    @Test
    void aRecallFromAnotherWorldIsOutOfRangeAndLeavesThePlayerThere() {
        ServerLevel orbit = TestHost.server().getLevel(SpaceBody.EARTH.orbit());
        BlockPos origin = sampleShip(orbit);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(ModItems.RECALL_DEVICE));
        usePad(orbit, origin);
        assertTrue(mc.gui.click("Energize"));
        TestHost.tick(41); // past the device's cooldown, if an earlier test used one
        ServerLevel mars = TestHost.server().getLevel(SpaceBody.MARS.surface());
        Vec3 there = new Vec3(0.5, 200, 0.5);
        // Energize moved the player to Earth; send then takes them on to Mars, outside the
        // device's range.
        TestHost.send(mars, there);

        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        assertSame(mars, player.level());
        // A refused recall leaves the player exactly where they were.
        assertEquals(there, player.position());
        assertEquals("Out of range: recall works only in orbit of Earth or on its surface", last(player.systemMessages()));
    }
}
