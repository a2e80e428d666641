/*
 * Checks that the client keeps its own copies of the server's ships and block entities, moves the
 * player with a ship, and draws from those copies. Each test builds the sample ship through Crew,
 * moves the player, drives the client through mc, and compares server objects with their client
 * twins; Bridge.home restores the shared state after each test.
 */
package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.SubmitNodeRecorder;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The client's own copies of the server's ships and block entities: carried along, and drawn. */
class ClientCopiesTest {
    private final ServerLevel level = TestHost.overworld();
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Bridge.mc();

    @AfterEach
    void restore() {
        Bridge.home();
    }

    /** The ship turns onto the course and flies it; the player keeps its place on the deck, client and server. */
    @Test
    void aPlayerOnTheDeckIsCarriedAlongARelativeCourse() {
        BlockPos origin = Crew.sample(level);
        StarshipEntity ship = Crew.build(level, origin);
        // The player's feet stand one block west of the plotting console.
        Vec3 feet = Vec3.atBottomCenterOf(origin.offset(SampleShip.PLOTTING_CONSOLE).offset(-1, 0, 0));
        player.teleportTo(feet.x, feet.y, feet.z);
        mc.useAt(Vec3.atCenterOf(origin.offset(SampleShip.PLOTTING_CONSOLE)));
        // Field 2 of the plotting screen gets -20; after the flight the console has moved 20
        // blocks along negative z.
        assertTrue(mc.gui.type(2, "-20"));
        assertTrue(mc.gui.click("Engage"));
        // Deck and console positions in ship-local coordinates are read before the flight so they
        // can be checked after it.
        Vec3 onDeck = ship.toLocal(feet);
        Vec3 console = Vec3.atCenterOf(origin.offset(SampleShip.CONSOLE));
        Vec3 consoleLocal = ship.toLocal(console);

        TestHost.tick(300);
        // The console ends exactly 20 blocks north of where it started, to within 1e-6.
        assertTrue(ship.toWorld(consoleLocal).distanceTo(console.add(0, 0, -20)) < 1e-6);
        assertTrue(ship.toLocal(TestHost.localPlayer().position()).distanceTo(onDeck) < 1e-6);
        // Client and server players both keep their place on the deck.
        assertTrue(ship.toLocal(player.position()).distanceTo(onDeck) < 1e-6);
    }

    @Test
    void theShipRendererBakesTheClientsCopyOfTheShip() {
        BlockPos origin = Crew.sample(level);
        StarshipEntity ship = Crew.build(level, origin);
        // The player stands outside the ship, 8.5 blocks west and 14 up from its origin.
        player.teleportTo(origin.getX() - 8.5, origin.getY() + 14, origin.getZ() + 4.5);
        StarshipEntity copy = (StarshipEntity) mc.level.getEntity(ship.getId());
        // The client entity with the same id must be a separate object.
        assertNotSame(ship, copy);

        TestHost.localPlayer().lookAt(ship.getBoundingBox().getCenter());
        mc.renderFrame(1.0F);
        assertEquals(ship.structure().size(), copy.structure().size());
        assertEquals(ship.structure().entries(), copy.structure().entries());
        assertTrue(StarshipRenderer.bakedQuads(copy) > 0);
        // Only the client's copy is baked; the server's ship keeps no render cache.
        assertNull(ship.renderCache);
    }

    /** The camouflage drawn for the cable at {@code pos} in the next frame, or null. */
    private BlockState camouflageDrawn(BlockPos pos) {
        // Renders one frame and returns the state of the first moving-block node at pos; null when
        // no such node was drawn.
        mc.renderFrame(1.0F);
        return mc.lastLevelFrame().nodes(SubmitNodeRecorder.Kind.MOVING_BLOCK).stream()
                .map(node -> (MovingBlockRenderState) node.subject())
                .filter(state -> state.blockPos.equals(pos)).map(state -> state.blockState)
                .findFirst().orElse(null);
    }

    @Test
    void aCamouflagedCableIsDrawnFromTheClientsCopyOfItsBlockEntity() {
        BlockPos origin = Crew.sample(level);
        BlockPos cable = origin.offset(SampleShip.ENGINE_CABLE);
        BlockPos roof = origin.offset(SampleShip.ROOF_BLOCK).above();
        player.teleportTo(roof.getX() + 0.5, roof.getY(), roof.getZ() + 0.5);
        TestHost.localPlayer().lookAt(Vec3.atCenterOf(cable));
        assertNotSame(level.getBlockEntity(cable), mc.level.getBlockEntity(cable));
        assertTrue(camouflageDrawn(cable).is(ModBlocks.METAL_HULL));

        // Runs the camouflage replace command with permission level 4; it must report exactly 1.
        assertEquals(1, TestHost.server().getCommands().performPrefixedCommand(new CommandSourceStack(player, 4),
                "/starships camouflage replace starships:metal_hull minecraft:stone"));
        assertTrue(camouflageDrawn(cable).is(Blocks.STONE));
    }
}
