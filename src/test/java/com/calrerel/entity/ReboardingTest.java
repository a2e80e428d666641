/*
 * Checks where a player who leaves while standing on an assembled ship is put when they join
 * again: with the ship if it still exists, or held where they joined for a while if it is gone.
 * leaveAboard builds the sample ship, sets the player on its deck and relogs, checking that a new
 * player object comes back at the same position.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.ship.SampleShip;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ReboardingTest {
    private final ServerLevel level = TestHost.overworld();

    /** The sample ship built in the air; the player stands on its deck at {@code deck} and leaves and joins again. */
    private StarshipEntity leaveAboard(BlockPos origin, Vec3 deck) {
        StarshipEntity ship = ShipAssembler.build(level, origin.offset(TestHost.sample(level, origin).console()), null);
        assertNotNull(ship);
        ServerPlayer player = TestHost.player();
        player.snapTo(deck, 0, 0);
        ServerPlayer back = TestHost.relog();
        // relog must return a new player object.
        assertNotSame(player, back);
        assertEquals(deck, back.position());
        return ship;
    }

    @AfterEach
    void home() {
        TestHost.home();
    }

    @Test
    void aPlayerWhoLeftAboardAShipIsPutBackWhereTheyStoodOnItWhereverItHasGone() {
        BlockPos origin = TestHost.site();
        Vec3 deck = Vec3.atBottomCenterOf(origin.offset(SampleShip.DOOR.north()));
        StarshipEntity ship = leaveAboard(origin, deck);

        // Moving the ship 6 east and ticking once carries the player 6 east and half a block up.
        ship.setPos(ship.position().add(6, 0, 0));
        TestHost.tick(1);
        assertEquals(deck.add(6, 0.5, 0), TestHost.player().position());
        ship.discard();
    }

    @Test
    void aReturningPlayerWhoseShipIsGoneIsHeldWhereTheyJoinedForTenSecondsThenLetGo() {
        BlockPos origin = TestHost.site();
        Vec3 deck = Vec3.atBottomCenterOf(origin.offset(SampleShip.DOOR.north()));
        StarshipEntity ship = leaveAboard(origin, deck);

        ship.discard();
        TestHost.tick(20);
        // After 20 ticks the player is still within 0.1 of the deck spot.
        assertEquals(0, deck.distanceTo(TestHost.player().position()), 0.1);
        TestHost.tick(200);
        // After 220 ticks in all, the player has fallen more than a block.
        assertTrue(TestHost.player().getY() < deck.y - 1, "y " + TestHost.player().getY());
    }
}
