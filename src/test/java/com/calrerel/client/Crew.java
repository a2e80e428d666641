package com.calrerel.client;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.SampleShip;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

/**
 * The shared player as the crew of the client tests' samples: it stands in a frame cell of the sample and uses a
 * block the way a player does; {@link Bridge#home()} puts player, client and ships back.
 */
final class Crew {
    private Crew() {}

    /** The sample stamped at a fresh site of {@code level}; returns its frame origin. */
    static BlockPos sample(ServerLevel level) {
        BlockPos origin = TestHost.site();
        TestHost.sample(level, origin);
        return origin;
    }

    /** The sample at {@code origin} built into a ship (as its Build button does), kept for {@link Bridge#home()}. */
    static StarshipEntity build(ServerLevel level, BlockPos origin) {
        return Bridge.keep(ShipAssembler.build(level, origin.offset(SampleShip.CONSOLE), null));
    }

    /** Standing in frame cell {@code feet} of the sample at {@code origin}, the player uses frame block {@code target}. */
    static void use(ServerLevel level, BlockPos origin, BlockPos feet, BlockPos target) {
        TestHost.send(level, Vec3.atBottomCenterOf(origin.offset(feet)));
        Bridge.mc().useAt(Vec3.atCenterOf(origin.offset(target)));
    }
}
