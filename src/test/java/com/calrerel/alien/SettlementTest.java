package com.calrerel.alien;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.registry.ModBlocks;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.AABB;

import org.junit.jupiter.api.Test;

class SettlementTest {
    private static Civilization civilization(Civilization.Era era, BlockPos centre) {
        Random random = new Random(7);
        var species = new AlienLife.Species(AlienLife.speciesName(random), AlienGenome.random(random, null), 3);
        return new Civilization("test_" + era.name(), species.name(), species, era, random.nextLong(), centre);
    }

    private static int citizensAround(ServerLevel level, BlockPos centre, int radius) {
        return level.getEntitiesOfClass(AlienEntity.class, new AABB(centre).inflate(radius + 8, 64, radius + 8)).size();
    }

    @Test
    void aStoneAgeSettlementHasBuildingsAndCitizensAndNoShips() {
        ServerLevel level = TestHost.overworld();
        BlockPos centre = TestHost.site().offset(0, 0, 2048);
        var result = SettlementBuilder.build(level, civilization(Civilization.Era.STONE, centre));
        assertTrue(result.buildings() > 0);
        assertTrue(result.citizens() > 0);
        assertTrue(result.shipConsoles().isEmpty());
        assertEquals(result.citizens(), citizensAround(level, result.centre(), SettlementBuilder.radius(Civilization.Era.STONE)));
    }

    @Test
    void anInterstellarSettlementHasAStarshipWithItsConsoleOnItsSpaceport() {
        ServerLevel level = TestHost.overworld();
        BlockPos centre = TestHost.site().offset(0, 0, 2048);
        var result = SettlementBuilder.build(level, civilization(Civilization.Era.INTERSTELLAR, centre));
        assertTrue(result.buildings() > 0);
        assertTrue(result.citizens() > 0);
        assertFalse(result.shipConsoles().isEmpty());
        for (BlockPos console : result.shipConsoles())
            assertTrue(level.getBlockState(console).is(ModBlocks.CENTRAL_CONSOLE_UNIT));
    }
}
