package com.calrerel.client;

import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.SampleShip;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The shared player as the crew of the client tests' ships: it stands in a frame cell of the sample and uses a
 * block the way a player does, and {@link #restore()} puts player, client and ships back.
 */
final class Crew {
    private static final List<StarshipEntity> SHIPS = new ArrayList<>();

    private Crew() {}

    static Minecraft mc() {
        TestHost.server();
        return Minecraft.getInstance();
    }

    /** The sample stamped at a fresh site of {@code level}; returns its frame origin. */
    static BlockPos sample(ServerLevel level) {
        BlockPos origin = TestHost.site();
        TestHost.sample(level, origin);
        return origin;
    }

    /** The sample at {@code origin} built into a ship (as its Build button does), removed again by restore. */
    static StarshipEntity build(ServerLevel level, BlockPos origin) {
        return keep(ShipAssembler.build(level, origin.offset(SampleShip.CONSOLE), null));
    }

    static StarshipEntity keep(StarshipEntity ship) {
        SHIPS.add(ship);
        return ship;
    }

    /** Standing in frame cell {@code feet} of the sample at {@code origin}, the player uses frame block {@code target}. */
    static void use(ServerLevel level, BlockPos origin, BlockPos feet, BlockPos target) {
        TestHost.send(level, Vec3.atBottomCenterOf(origin.offset(feet)));
        mc().useAt(Vec3.atCenterOf(origin.offset(target)));
    }

    /** The player back home as {@link TestHost#home()} leaves it, without effects; overlays hidden; the ships gone. */
    static void restore() {
        TestHost.player().getActiveEffects().clear();
        TestHost.home();
        WiringOverlay.hide();
        BreachOverlay.hide();
        SHIPS.forEach(StarshipEntity::discard);
        SHIPS.clear();
    }
}
