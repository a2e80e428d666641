package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * What the client mixins change for the player: ship blocks can be picked (the shuttle's wheel throttle is
 * entity.ShuttleTest's). Not in com.calrerel.client.mixin: Mixin refuses to load any other class from a mixin package.
 */
class ClientMixinsTest {
    private final Minecraft mc = Bridge.mc();
    private final ServerPlayer player = TestHost.player();
    private final ServerLevel level = TestHost.overworld();

    @AfterEach
    void restore() {
        Bridge.home();
    }

    @Test
    void aShipBlockInViewIsPickedAsItsShipUnlessAWorldBlockIsNearer() {
        BlockPos feet = TestHost.site().above(10);
        BlockPos hull = feet.offset(3, 1, 0);
        level.setBlock(hull, ModBlocks.METAL_HULL.defaultBlockState(), 3);
        StarshipEntity ship = Bridge.keep(ShipAssembler.lift(level, List.of(hull), hull, hull));
        TestHost.send(level, Vec3.atBottomCenterOf(feet));
        TestHost.localPlayer().lookAt(Vec3.atCenterOf(hull));
        mc.pick();
        // The client picks its own copy of the ship.
        assertSame(mc.level.getEntity(ship.getId()), assertInstanceOf(EntityHitResult.class, mc.hitResult).getEntity());

        level.setBlock(feet.offset(2, 1, 0), ModBlocks.METAL_HULL.defaultBlockState(), 3);
        mc.pick();
        assertEquals(feet.offset(2, 1, 0), assertInstanceOf(BlockHitResult.class, mc.hitResult).getBlockPos());
    }
}
