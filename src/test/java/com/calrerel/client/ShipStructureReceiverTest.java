/*
 * Checks that a ship structure split into network parts is rebuilt on the client's copy of the
 * ship only when every part has arrived, whatever their order. A one-block hull ship is lifted,
 * then a structure whose single entry carries a large block entity tag is serialized and cut up
 * with ShipStructurePayload.split. The parts go to the shared player in reverse order, and the
 * copy's entry must lack that tag until the second part lands.
 */
package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.ShipStructurePayload;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipStructure;

import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** A ship's structure as the server sends it to a client, split into parts. */
class ShipStructureReceiverTest {
    @AfterEach
    void restore() {
        Bridge.home();
    }

    @Test
    void aStructureSentInTwoPartsOutOfOrderComesTogetherOnItsShip() {
        ServerLevel level = TestHost.overworld();
        BlockPos at = TestHost.site().above(10);
        level.setBlock(at, ModBlocks.METAL_HULL.defaultBlockState(), 3);
        StarshipEntity ship = Bridge.keep(ShipAssembler.lift(level, List.of(at), at, at));
        // Random numbers don't compress, so these block entity data need more than one part.
        CompoundTag data = new CompoundTag();
        // Seed 4 makes the 200,000 ints the same on each run, so the split keeps giving exactly
        // two parts.
        data.putIntArray("noise", new Random(4).ints(200_000).toArray());
        ShipStructure big = new ShipStructure(List.of(new ShipStructure.Entry(BlockPos.ZERO,
                ModBlocks.METAL_HULL.defaultBlockState(), data)), new BlockPos(1, 1, 1));
        // Parts are keyed by the server entity id, which is how the client matches them to its
        // copy.
        List<ShipStructurePayload> parts = ShipStructurePayload.split(ship.getId(), big.toBytes());
        assertEquals(2, parts.size());

        // The cast assumes the client already tracks the ship after the player is moved two blocks
        // away.
        TestHost.send(level, Vec3.atBottomCenterOf(at.offset(2, 0, 0))); // near enough for the client to have a copy
        StarshipEntity copy = (StarshipEntity) Bridge.mc().level.getEntity(ship.getId());

        // Part 1 arrives alone first, so the copy must still have no block entity data on its
        // entry.
        ServerPlayNetworking.send(TestHost.player(), parts.get(1));
        assertNull(copy.structure().entries().get(0).blockEntity());
        ServerPlayNetworking.send(TestHost.player(), parts.get(0));
        // Entries are compared with equals, so the whole tag must come through intact once part 0
        // completes the set.
        assertEquals(big.entries(), copy.structure().entries());
    }
}
