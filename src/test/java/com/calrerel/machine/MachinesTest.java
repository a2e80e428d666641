/*
 * Tests that run machines the way a player would. machine() places a machine three blocks above a
 * fresh site and can place up to four coal-fed combustion generators on its east, west, south and
 * lower sides. open() stands the player two blocks north, opens the menu with a client click and
 * shift-clicks the given stacks in. runAndTake then ticks and shift-clicks the first output out.
 * The helpers rely on the menu layout: the machine's inputs come first, its first output sits at
 * index kind().inputs, and the player's slots start at kind().slots().
 */
package com.calrerel.machine;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.client.MachineScreen;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The machines run through their menus: inputs shift-clicked in, outputs shift-clicked out. */
class MachinesTest {
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();

    @AfterEach
    void home() {
        TestHost.home();
    }

    /** A machine on the ground of a fresh site with {@code generators} burning combustion generators beside or under it. */
    private MachineBlockEntity machine(Block block, int generators) {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, block.defaultBlockState(), 3);
        // The array holds four sides, so at most four generators can be placed.
        Direction[] sides = {Direction.EAST, Direction.WEST, Direction.SOUTH, Direction.DOWN};
        for (int i = 0; i < generators; i++) {
            level.setBlock(at.relative(sides[i]), ModBlocks.COMBUSTION_GENERATOR.defaultBlockState(), 3);
            ((MachineBlockEntity) level.getBlockEntity(at.relative(sides[i]))).items()
                    .setItem(0, new ItemStack(Items.COAL, 4));
        }
        return (MachineBlockEntity) level.getBlockEntity(at);
    }

    /** The player, given {@code items}, stands 2 blocks north of the machine, opens it and shift-clicks each in. */
    private void open(MachineBlockEntity machine, ItemStack... items) {
        // Copies go into the inventory, so the caller's stacks are left unchanged.
        for (ItemStack stack : items) player.getInventory().add(stack.copy());
        TestHost.send(level, Vec3.atBottomCenterOf(machine.getBlockPos().offset(0, 0, -2)));
        mc.useAt(Vec3.atCenterOf(machine.getBlockPos()));
        // The screen check makes sure the clicks below act on this machine's menu and not on an
        // earlier screen.
        assertInstanceOf(MachineScreen.class, mc.gui.screen());
        for (ItemStack stack : items) {
            AbstractContainerMenu menu = player.containerMenu;
            // The search starts after the machine's own slots, so only the player's slots are
            // matched; the break moves only the first matching stack for each item.
            for (int i = machine.kind().slots(); i < menu.slots.size(); i++) {
                if (menu.slots.get(i).getItem().is(stack.getItem())) {
                    assertTrue(mc.gui.quickMove(i));
                    break;
                }
            }
        }
    }

    /** Runs until the recipe is done, then shift-clicks the first output out; the player then carries it. */
    private void runAndTake(MachineBlockEntity machine, int ticks, Item output) {
        TestHost.tick(ticks);
        // Every input slot being empty shows the recipe used up its inputs.
        for (int i = 0; i < machine.kind().inputs; i++) assertTrue(machine.items().getItem(i).isEmpty());
        // Index kind().inputs is the slot right after the inputs, that is, the first output.
        assertTrue(mc.gui.quickMove(machine.kind().inputs));
        assertEquals(1, TestHost.carried(output));
    }

    @Test
    void theCombustionGeneratorBurnsCoalPutInThroughItsMenu() {
        MachineBlockEntity generator = machine(ModBlocks.COMBUSTION_GENERATOR, 0);
        open(generator, new ItemStack(Items.COAL, 2));
        // Two coal go in and one is left after 20 ticks, so one is burning; at 60 FE/t for 20
        // ticks the buffer reaches 20 × 60 = 1200 FE.
        TestHost.tick(20);
        String shown = mc.gui.describe();
        assertTrue(shown.contains("Burning: making 60 FE/t"), shown);
        assertTrue(shown.contains("1200 / 4000 FE"), shown);
        assertEquals(1, generator.items().getItem(0).getCount());
    }

    @Test
    void theElectrolyzerBottlesOxygenFromIce() {
        MachineBlockEntity electrolyzer = machine(ModBlocks.ELECTROLYZER, 1);
        open(electrolyzer, new ItemStack(Items.ICE, 2), new ItemStack(ModItems.GAS_CANISTER, 1));
        // The machine is run for 205 ticks before its output is taken.
        runAndTake(electrolyzer, 205, ModItems.OXYGEN_CANISTER);
    }

    @Test
    void theArcFurnaceMakesSteelFromIronAndCoal() {
        MachineBlockEntity furnace = machine(ModBlocks.ARC_FURNACE, 2);
        open(furnace, new ItemStack(Items.IRON_INGOT, 1), new ItemStack(Items.COAL, 1));
        runAndTake(furnace, 205, ModItems.STEEL_INGOT);
    }

    @Test
    void theCasimirCavityMakesExoticMatterFromPlates() {
        // The Casimir cavity is given all four generators and 605 ticks.
        MachineBlockEntity cavity = machine(ModBlocks.CASIMIR_CAVITY, 4);
        open(cavity, new ItemStack(ModItems.CASIMIR_PLATE, 2));
        runAndTake(cavity, 605, ModItems.EXOTIC_MATTER);
    }

    @Test
    void anUnpoweredMachineAsksForACable() {
        open(machine(ModBlocks.ELECTROLYZER, 0), new ItemStack(ModItems.ALUMINA, 2));
        // With no generator beside it, one tick is enough for the screen to ask for a cable.
        TestHost.tick(1);
        assertTrue(mc.gui.describe().contains("Needs 40 FE/t: cable it to a generator"), mc.gui.describe());
    }

    @Test
    void aStrayItemInTheOtherInputStopsTheRecipe() {
        MachineBlockEntity electrolyzer = machine(ModBlocks.ELECTROLYZER, 1);
        // Alumina goes into the first input and sand into the other input. The machine stays idle,
        // and its progress and energy buffer both stay at 0.
        open(electrolyzer, new ItemStack(ModItems.ALUMINA, 2), new ItemStack(Items.SAND, 1));
        TestHost.tick(20);
        assertTrue(mc.gui.describe().contains("Idle: put in materials"), mc.gui.describe());
        assertEquals(0, electrolyzer.progress());
        assertEquals(0, electrolyzer.buffer().energy());
    }

    /** An electrolyzer cabled to one generator, 20 ticks into bottling oxygen from ice. */
    private MachineBlockEntity runningElectrolyzer() {
        MachineBlockEntity electrolyzer = machine(ModBlocks.ELECTROLYZER, 1);
        // The slots are filled directly, without the menu: ice in input 0 and an empty gas
        // canister in input 1.
        electrolyzer.items().setItem(0, new ItemStack(Items.ICE, 2));
        electrolyzer.items().setItem(1, new ItemStack(ModItems.GAS_CANISTER, 1));
        TestHost.tick(20);
        assertTrue(electrolyzer.progress() > 0);
        return electrolyzer;
    }

    @Test
    void aRunningMachineThePlayerBreaksDropsWhatItsSlotsHoldAndItself() {
        MachineBlockEntity electrolyzer = runningElectrolyzer();
        BlockPos at = electrolyzer.getBlockPos();
        // Output slot 2 is filled as well, so the drop check covers outputs as well as inputs.
        electrolyzer.items().setItem(2, new ItemStack(ModItems.OXYGEN_CANISTER, 1));
        TestHost.send(level, Vec3.atBottomCenterOf(at.offset(0, 0, -2)));
        // The block is broken with a client attack from two blocks north.
        mc.attackAt(Vec3.atCenterOf(at));
        assertTrue(level.getBlockState(at).isAir());
        for (Item item : new Item[] {Items.ICE, ModItems.GAS_CANISTER, ModItems.OXYGEN_CANISTER, ModBlocks.ELECTROLYZER.asItem()}) {
            // The ice drop must still be 2, so breaking the block mid-recipe drops the inputs it
            // holds. Counts are summed over every item entity within a block, in case one item
            // drops as several entities.
            assertEquals(item == Items.ICE ? 2 : 1, level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1),
                    e -> e.getItem().is(item)).stream().mapToInt(e -> e.getItem().getCount()).sum(), item.toString());
        }
    }

    @Test
    void aMachineSavedPartWayThroughARecipeGoesOnFromWhereItWas() {
        MachineBlockEntity electrolyzer = runningElectrolyzer();
        BlockPos at = electrolyzer.getBlockPos();
        int progress = electrolyzer.progress();
        // A new block entity is built at the same position and loaded from the running one's saved
        // data.
        MachineBlockEntity loaded = new MachineBlockEntity(at, level.getBlockState(at));
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(),
                electrolyzer.saveWithoutMetadata(level.registryAccess())));
        // A single server tick on the loaded copy must move its progress one past the saved value,
        // which shows the progress came back from the save.
        MachineBlockEntity.serverTick(level, at, level.getBlockState(at), loaded);
        assertEquals(progress + 1, loaded.progress());
    }

    @Test
    void aFullOutputHoldsTheMachineWithoutDrawingPower() {
        MachineBlockEntity electrolyzer = machine(ModBlocks.ELECTROLYZER, 1);
        // Both output slots hold full stacks of 64 aluminium ingots.
        electrolyzer.items().setItem(2, new ItemStack(ModItems.ALUMINIUM_INGOT, 64));
        electrolyzer.items().setItem(3, new ItemStack(ModItems.ALUMINIUM_INGOT, 64));
        open(electrolyzer, new ItemStack(ModItems.ALUMINA, 2));
        TestHost.tick(20);
        assertEquals(0, electrolyzer.progress());
        assertEquals(0, electrolyzer.buffer().energy());
        // Both inputs are still there and the buffer holds no energy, so nothing was used while
        // the outputs were full.
        assertEquals(2, electrolyzer.items().getItem(0).getCount());
    }
}
