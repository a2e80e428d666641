package com.calrerel.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.junit.jupiter.api.Test;

class MachineTest {
    @Test
    void anElectrolyzerRunsItsRecipeOnEnergyFromTheGeneratorBesideIt() {
        ServerLevel level = TestHost.overworld();
        BlockPos generatorPos = TestHost.site();
        BlockPos electrolyzerPos = generatorPos.east();
        level.setBlock(generatorPos, ModBlocks.COMBUSTION_GENERATOR.defaultBlockState(), 3);
        level.setBlock(electrolyzerPos, ModBlocks.ELECTROLYZER.defaultBlockState(), 3);
        MachineBlockEntity generator = (MachineBlockEntity) level.getBlockEntity(generatorPos);
        MachineBlockEntity electrolyzer = (MachineBlockEntity) level.getBlockEntity(electrolyzerPos);
        generator.items().setItem(0, new ItemStack(Items.COAL, 1));
        electrolyzer.items().setItem(0, new ItemStack(ModItems.ALUMINA, 2));

        TestHost.tick(205);

        assertTrue(generator.items().getItem(0).isEmpty());
        assertTrue(electrolyzer.items().getItem(0).isEmpty());
        assertTrue(electrolyzer.items().getItem(2).is(ModItems.ALUMINIUM_INGOT));
    }
}
