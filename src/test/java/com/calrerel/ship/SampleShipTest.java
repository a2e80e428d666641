/*
 * Builds the sample ship at a test site and checks that it analyses as ready. It then assembles
 * the ship into a starship entity, which empties the site, lands it back, and compares the site
 * block for block. A second test checks wiring and the power budget, then turns one life-support
 * cable into hull so that a wiring problem appears. Both tests read the site through blocks, which
 * records each non-air block inside the sample's box, offset from the origin.
 */
package com.calrerel.ship;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

import org.junit.jupiter.api.Test;

class SampleShipTest {
    /**
     * Keys are made immutable because betweenClosed steps one mutable position through the box.
     * Without immutable() every entry would share a single key that keeps moving.
     */
    private static Map<BlockPos, BlockState> blocks(ServerLevel level, BlockPos origin) {
        Map<BlockPos, BlockState> found = new HashMap<>();
        for (BlockPos p : BlockPos.betweenClosed(origin.offset(SampleShip.BOX_MIN), origin.offset(SampleShip.BOX_MAX))) {
            BlockState state = level.getBlockState(p);
            if (!state.isAir()) found.put(p.immutable(), state);
        }
        return found;
    }

    @Test
    void theSampleIsReadyAndIsBuiltIntoAShipThatLandsBackBlockForBlock() {
        ServerLevel level = TestHost.overworld();
        BlockPos origin = TestHost.site();
        BlockPos console = origin.offset(TestHost.sample(level, origin).console());
        assertTrue(ShipAnalyzer.analyze(level, console).readyToBuild());
        Map<BlockPos, BlockState> before = blocks(level, origin);

        StarshipEntity ship = ShipAssembler.build(level, console, null);
        assertNotNull(ship);
        assertEquals(before.size(), ship.structure().blockCount());
        assertTrue(blocks(level, origin).isEmpty());
        assertSame(ship, level.getEntity(ship.getId()));

        assertTrue(ShipAssembler.land(ship, null));
        assertTrue(ship.isRemoved());
        // Map equality compares both positions and states, so a block landed in the wrong place or
        // in another state fails here.
        assertEquals(before, blocks(level, origin));
    }

    @Test
    void aMissingCableIsAWiringProblemAndTheBudgetCoversTheDemand() {
        ServerLevel level = TestHost.overworld();
        BlockPos origin = TestHost.site();
        BlockPos console = origin.offset(TestHost.sample(level, origin).console());
        ShipScan scan = ShipScanner.scan(level, console);
        assertTrue(ShipAnalyzer.wiringProblems(level, scan).isEmpty());
        PowerBudget budget = ShipAnalyzer.budget(level, scan);
        assertTrue(budget.maxOutput() > 0);
        assertEquals(PowerBudget.lifeSupportDemand(scan.blocks().size()), budget.demand(PowerSystem.LIFE_SUPPORT));

        BlockPos cable = origin.offset(SampleShip.LIFE_SUPPORT_CABLE);
        assertTrue(level.getBlockState(cable).is(ModBlocks.POWER_CABLE));
        // Flag 3 updates neighbours and clients. The scan is taken again because the earlier one
        // still holds the cable.
        level.setBlock(cable, ModBlocks.METAL_HULL.defaultBlockState(), 3);
        assertFalse(ShipAnalyzer.wiringProblems(level, ShipScanner.scan(level, console)).isEmpty());
    }
}
