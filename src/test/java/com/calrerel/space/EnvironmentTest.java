/*
 * Sends the shared test player between the overworld, Earth's orbit and the Moon's surface, then
 * ticks the server to check air, health and gravity in each. All tests act on the same player, so
 * a test's position and state carry over until home() runs after it and ticks once. arrive and
 * fall give a repeatable drop: the player is placed at rest after one tick in the target level,
 * and the height lost over ten ticks is measured.
 */
package com.calrerel.space;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.alien.AlienEntity;
import com.calrerel.registry.ModEntities;
import com.calrerel.ship.SampleShip;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the player breathes and how they fall, wherever they are; suits and their oxygen are ItemsTest's. */
class EnvironmentTest {
    private final ServerPlayer player = TestHost.player();

    private static ServerLevel level(ResourceKey<Level> key) {
        return TestHost.server().getLevel(key);
    }

    /** The player is at rest at {@code pos}, with the level's environment applied once. */
    private void arrive(ServerLevel level, Vec3 pos) {
        TestHost.send(level, pos);
        // One tick lets the level apply its environment first. The teleport and zeroed motion then
        // undo any drift from that tick, so the player starts exactly at pos with no speed.
        TestHost.tick(1);
        player.teleportTo(pos.x, pos.y, pos.z);
        player.setDeltaMovement(Vec3.ZERO);
    }

    /** How far the player falls in 10 ticks from rest, 20 blocks above the ground at {@code site}. */
    private double fall(ServerLevel level, BlockPos site) {
        // above(23) puts the feet 20 blocks over the ground, which these tests take to lie at
        // site.above(3), where the Moon tests stand the player.
        Vec3 start = Vec3.atBottomCenterOf(site.above(23));
        arrive(level, start);
        TestHost.tick(10);
        // Positive means the player dropped; zero means the player hung in place.
        return start.y - player.getY();
    }

    @AfterEach
    void home() {
        TestHost.home();
        TestHost.tick(1);
    }

    @Test
    void vacuumTakesFourHealthEveryTenTicksFromAPlayerWithoutASuit() {
        BlockPos site = TestHost.site();
        TestHost.send(level(SpaceBody.EARTH.orbit()), Vec3.atCenterOf(site.above(40)));
        // Thirty ticks hold three ten-tick periods, so 3 × 4 = 12 health is lost, and by then the
        // air bar is already at 0.
        TestHost.tick(30);
        assertEquals(0, player.getAirSupply());
        assertEquals(player.getMaxHealth() - 12, player.getHealth(), 1e-4);
    }

    @Test
    void theMoonsThinAirRunsTheAirDownAndHurtsOnlyOnceItIsGone() {
        ServerLevel moon = level(SpaceBody.MOON.surface());
        TestHost.send(moon, Vec3.atBottomCenterOf(TestHost.site().above(3)));
        TestHost.tick(20);
        // After 20 ticks the bar has fallen about one unit per tick (tolerance 1), and no health
        // is lost while air remains.
        assertEquals(player.getMaxAirSupply() - 20, player.getAirSupply(), 1);
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The clock runs from the full bar (300) to -20 before the first hit of 2, as drowning, then every 20
        // ticks: hits at ticks 320 and 340.
        TestHost.tick(325);
        // 20 + 325 = 345 ticks in all: past both hits at 320 and 340, and before the next at 360,
        // so exactly 4 health is gone.
        assertEquals(0, player.getAirSupply());
        assertEquals(player.getMaxHealth() - 4, player.getHealth(), 1e-4);
    }

    @Test
    void thinAirReachedFromVacuumFindsTheAirAlreadyGone() {
        ServerLevel moon = level(SpaceBody.MOON.surface());
        BlockPos site = TestHost.site();
        TestHost.send(moon, Vec3.atBottomCenterOf(site.above(3)));
        TestHost.tick(20);
        // One tick in orbit's vacuum empties the bar. After 5 more Moon ticks it must still be 0,
        // not the roughly 280 left from the first visit.
        TestHost.send(level(SpaceBody.EARTH.orbit()), Vec3.atCenterOf(site.above(40)));
        TestHost.tick(1);
        TestHost.send(moon, Vec3.atBottomCenterOf(site.above(3)));
        TestHost.tick(5);
        assertEquals(0, player.getAirSupply());
    }

    @Test
    void aPlayerFloatsInOrbitFallsSlowlyOnTheMoonAndNormallyBackOnEarth() {
        // Each call moves the player to a new level. Ending on the overworld lets the last check
        // see the gravity attribute back at its default.
        double orbit = fall(level(SpaceBody.EARTH.orbit()), TestHost.site());
        double moon = fall(level(SpaceBody.MOON.surface()), TestHost.site());
        double earth = fall(TestHost.overworld(), TestHost.site());
        assertEquals(0, orbit, 1e-9);
        // The Moon must drop the player, but by less than a fifth of Earth's distance over the
        // same ten ticks.
        assertTrue(moon > 0 && moon < earth * 0.2, "moon " + moon + ", earth " + earth);
        assertEquals(Attributes.GRAVITY.getDefaultValue(), player.getAttributeValue(Attributes.GRAVITY));
    }

    @Test
    void aSealedRoomWithPoweredLifeSupportGivesAirAndGravityUntilItsHullIsBreached() {
        ServerLevel orbit = level(SpaceBody.EARTH.orbit());
        BlockPos origin = TestHost.site();
        TestHost.sample(orbit, origin);
        // This spot, offset 8 and 6 across and one above the sample's level Y, is inside the
        // sample's room.
        TestHost.send(orbit, Vec3.atBottomCenterOf(origin.offset(8, SampleShip.Y + 1, 6)));
        // Eleven ticks cover one full ten-tick environment check.
        TestHost.tick(11);
        // Inside the powered room the environment does not take over the air bar, and gravity
        // stays at the default.
        assertFalse(PlayerEnvironment.controlsAir(player));
        assertEquals(player.getMaxHealth(), player.getHealth());
        assertEquals(Attributes.GRAVITY.getDefaultValue(), player.getAttributeValue(Attributes.GRAVITY));

        // Standing still, the room is checked again within 10 ticks and now lets the vacuum in.
        orbit.setBlock(origin.offset(SampleShip.ROOF_BLOCK), Blocks.AIR.defaultBlockState(), 3);
        TestHost.tick(11);
        // Once breached, the room behaves like open orbit: the air bar is emptied and the gravity
        // attribute is 0.
        assertTrue(PlayerEnvironment.controlsAir(player));
        assertEquals(0, player.getAirSupply());
        assertEquals(0, player.getAttributeValue(Attributes.GRAVITY));
    }

    @Test
    void aCreativePlayerIsLeftAloneInVacuum() {
        player.setGameMode(GameType.CREATIVE);
        TestHost.send(level(SpaceBody.EARTH.orbit()), Vec3.atCenterOf(TestHost.site().above(40)));
        // Twenty ticks of vacuum would cost a survival player 8 health; here both bars must stay
        // full.
        TestHost.tick(20);
        assertFalse(PlayerEnvironment.controlsAir(player));
        assertEquals(player.getMaxAirSupply(), player.getAirSupply());
        assertEquals(player.getMaxHealth(), player.getHealth());
    }

    @Test
    void otherCreaturesTakeTheirLevelsGravityWithinFortyTicks() {
        ServerLevel moon = level(SpaceBody.MOON.surface());
        AlienEntity alien = ModEntities.ALIEN.create(moon, EntitySpawnReason.COMMAND);
        alien.snapTo(Vec3.atBottomCenterOf(TestHost.site().above(3)), 0, 0);
        moon.addFreshEntity(alien);
        // Forty ticks is the longest that non-player creatures may take to pick up their level's
        // gravity.
        TestHost.tick(40);
        // The expected value is the default gravity attribute scaled by the body's surface gravity
        // factor.
        assertEquals(SpaceBody.MOON.surfaceGravity() * Attributes.GRAVITY.getDefaultValue(),
                alien.getAttributeValue(Attributes.GRAVITY), 1e-9);
        // Discarded so that the alien does not stay in the shared Moon level for later tests.
        alien.discard();
    }
}
