/*
 * Builds power hardware block by block at a test site, opens its screens by having the client
 * right-click, and checks both the text the screen describes and the effects in the world.
 * fusionCore stacks field base, containment field and field base, runs cable up the east side and
 * adds a console, returning the console so use can click it from three blocks north. slotOf and
 * press find menu slots and buttons by their content, so tests do not hard-code positions.
 * TestHost.home runs after each test.
 */
package com.calrerel.energy;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.client.ComputerConsoleScreen;
import com.calrerel.client.PowerConsoleScreen;
import com.calrerel.machine.MachineBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;
import com.calrerel.ship.PowerBudget;
import com.calrerel.ship.PowerSystem;
import com.calrerel.ship.SampleShip;
import com.calrerel.ship.ShipAnalyzer;
import com.calrerel.space.ShipWarp;
import com.calrerel.space.SpaceBody;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Power cores and their console, the computer console's allocations, and solar panels. */
class PowerTest {
    private final ServerLevel level = TestHost.overworld();
    private final Minecraft mc = Minecraft.getInstance();

    @AfterEach
    void home() {
        TestHost.home();
    }

    /**
     * A one-field fusion core standing at {@code base}, a cable run up its east side (to its top base only
     * when {@code cabledAtTop}) and a power console east of the run's foot, which it returns.
     */
    private BlockPos fusionCore(BlockPos base, boolean cabledAtTop) {
        // Flag 3 notifies neighbours and sends the change to clients.
        level.setBlock(base, ModBlocks.CONTAINMENT_FIELD_BASE.defaultBlockState(), 3);
        level.setBlock(base.above(), ModBlocks.FUSION_CONTAINMENT_FIELD.defaultBlockState(), 3);
        level.setBlock(base.above(2), ModBlocks.CONTAINMENT_FIELD_BASE.defaultBlockState(), 3);
        // y runs from 0 to 2 when cabled at the top, reaching beside the upper field base, or from
        // 0 to 1 otherwise, stopping beside the containment field.
        for (int y = 0; y <= (cabledAtTop ? 2 : 1); y++)
            level.setBlock(base.east().above(y), ModBlocks.POWER_CABLE.defaultBlockState(), 3);
        // The console is two blocks east of the base, next to the cable's foot one block east.
        level.setBlock(base.offset(2, 0, 0), ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE.defaultBlockState(), 3);
        return base.offset(2, 0, 0);
    }

    /** The player stands at {@code feet} and right-clicks the middle of {@code block}. */
    private void use(BlockPos feet, BlockPos block) {
        // Moves the player's feet to the bottom centre of feet before the client clicks the
        // target's centre.
        TestHost.send(level, Vec3.atBottomCenterOf(feet));
        mc.useAt(Vec3.atCenterOf(block));
    }

    /** The index of the open menu's first slot holding {@code item}, as the screen lists it. */
    private int slotOf(Item item) {
        // Walks the open menu's slots in order and returns the first match, or throws an
        // AssertionError, which fails the test.
        AbstractContainerMenu menu = TestHost.player().containerMenu;
        for (int i = 0; i < menu.slots.size(); i++)
            if (menu.slots.get(i).getItem().is(item)) return i;
        throw new AssertionError("no " + item + " in the menu");
    }

    @Test
    void aFuelledCoreRunsAMachineThroughCablesAtTheOutputSetOnItsConsole() {
        BlockPos base = TestHost.site().above(3);
        BlockPos console = fusionCore(base, true);
        // The machine is one block east and two south; the cable placed next joins it to the cable
        // foot at one east.
        BlockPos machine = base.offset(1, 0, 2);
        level.setBlock(base.offset(1, 0, 1), ModBlocks.POWER_CABLE.defaultBlockState(), 3);
        level.setBlock(machine, ModBlocks.ELECTROLYZER.defaultBlockState(), 3);
        MachineBlockEntity electrolyzer = (MachineBlockEntity) level.getBlockEntity(machine);
        // Two alumina in input slot 0; the test later expects an aluminium ingot in slot 2.
        electrolyzer.items().setItem(0, new ItemStack(ModItems.ALUMINA, 2));
        TestHost.player().getInventory().add(new ItemStack(ModItems.DEUTERIUM_CELL, 2));

        use(console.offset(0, 0, -3), console);
        assertInstanceOf(PowerConsoleScreen.class, mc.gui.screen());
        // Before any fuel goes in, the screen reports OUT OF FUEL.
        assertTrue(mc.gui.describe().contains("OUT OF FUEL"), mc.gui.describe());
        assertTrue(mc.gui.quickMove(slotOf(ModItems.DEUTERIUM_CELL)));
        // With output starting at 100%, -10 and then +1 give 100 - 10 + 1 = 91, which the screen
        // shows as 91% and 91 / 100 FE/t.
        assertTrue(mc.gui.click("-10"));
        assertTrue(mc.gui.click("+1"));
        String shown = mc.gui.describe();
        assertTrue(shown.contains("1 core(s): Fusion"), shown);
        assertTrue(shown.contains("91%"), shown);
        assertTrue(shown.contains("Output: 91 / 100 FE/t"), shown);

        // After 205 ticks of running, the electrolyzer must have made an ingot.
        TestHost.tick(205);
        assertTrue(electrolyzer.items().getItem(2).is(ModItems.ALUMINIUM_INGOT));
        // Slot 0 of the console menu, still open, is the fuel slot; of the two cells, one is left
        // by then.
        assertEquals(1, TestHost.player().containerMenu.slots.get(0).getItem().getCount());
    }

    @Test
    void aCoreCabledOnlyAtItsFootIsNotConnected() {
        BlockPos console = fusionCore(TestHost.site().above(3), false);
        use(console.offset(0, 0, -3), console);
        // With cable only beside the foot and the middle, the console finds no core.
        assertTrue(mc.gui.describe().contains("No power core connected"), mc.gui.describe());
    }

    @Test
    void theFuelSlotTakesOnlyCoreFuelAndTheOtherCoresFuelLeavesThisOneStarved() {
        BlockPos console = fusionCore(TestHost.site().above(3), true);
        TestHost.player().getInventory().add(new ItemStack(Items.COAL, 1));
        TestHost.player().getInventory().add(new ItemStack(ModItems.ANTIMATTER_POD, 1));
        use(console.offset(0, 0, -3), console);

        int coal = slotOf(Items.COAL);
        // The fuel slot refuses coal, so after the shift-click it is still in its own slot.
        mc.gui.quickMove(coal);
        assertTrue(TestHost.player().containerMenu.slots.get(coal).getItem().is(Items.COAL));
        mc.gui.quickMove(slotOf(ModItems.ANTIMATTER_POD));
        // The antimatter pod does enter fuel slot 0, yet the fusion core gives 0 output and still
        // reports OUT OF FUEL.
        assertTrue(TestHost.player().containerMenu.slots.get(0).getItem().is(ModItems.ANTIMATTER_POD));
        String shown = mc.gui.describe();
        assertTrue(shown.contains("Output: 0 / 100 FE/t"), shown);
        assertTrue(shown.contains("OUT OF FUEL"), shown);
    }

    /** Presses the button labelled {@code label} in row {@code row} (from 0) of the computer console's screen. */
    private void press(int row, String label) {
        // Keeps children whose label matches exactly and skips the first row matches, so row 3
        // with +10 picks the fourth +10 button in screen order; throws if there are fewer.
        AbstractWidget button = mc.gui.screen().children().stream()
                .filter(w -> w.getMessage().getString().equals(label)).skip(row).findFirst().orElseThrow();
        // Clicks one pixel inside the button's top-left corner.
        mc.gui.clickAt(button.getX() + 1, button.getY() + 1);
    }

    @Test
    void theComputerConsoleMovesPowerBetweenSystemsWithItsButtons() {
        BlockPos origin = TestHost.site();
        TestHost.sample(level, origin);
        BlockPos console = origin.offset(SampleShip.COMPUTER_CONSOLE);
        // Clicks the console from one block west and two blocks south.
        use(console.offset(-1, 0, 2), console);
        assertInstanceOf(ComputerConsoleScreen.class, mc.gui.screen());
        String before = mc.gui.describe();
        assertTrue(before.contains("Routing 1000 FE/t (max 1000)"), before);
        assertTrue(before.contains("Life Support  300 / "), before);

        // Each press moves 10% of the 1000 FE/t routed: one -10 on row 0 takes Life Support from
        // 300 to 200, and two +10 on row 3 bring Tactical to 200, leaving 0% unassigned.
        press(0, "-10");
        press(3, "+10");
        press(3, "+10");
        // Demands come from the analyzer, so the expected text follows what the ship's systems ask
        // for.
        PowerBudget budget = ShipAnalyzer.budget(level, console);
        String after = mc.gui.describe();
        assertTrue(after.contains("Life Support  200 / " + budget.demand(PowerSystem.LIFE_SUPPORT) + " FE/t"), after);
        assertTrue(after.contains("Tactical  200 / " + budget.demand(PowerSystem.TACTICAL) + " FE/t"), after);
        assertTrue(after.contains("Unassigned: 0%"), after);
    }

    @Test
    void aComputerConsoleOutsideAShipIsOffline() {
        BlockPos console = TestHost.site().above(3);
        level.setBlock(console, ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE.defaultBlockState(), 3);
        use(console.offset(0, 0, -3), console);
        String shown = mc.gui.describe();
        assertTrue(shown.contains("Computer Core offline"), shown);
        // A console with no ship routes nothing, shown as 0 FE/t with a maximum of 0.
        assertTrue(shown.contains("Routing 0 FE/t (max 0)"), shown);
    }

    /** Energy a solar panel set at {@code pos} in {@code level} has made after 10 ticks. */
    private static int solar(ServerLevel level, BlockPos pos) {
        // Places a new panel, ticks 10 times, then draws up to 1000; the amount returned is what
        // the panel had stored.
        level.setBlock(pos, ModBlocks.SOLAR_PANEL.defaultBlockState(), 3);
        TestHost.tick(10);
        return ((SolarPanelBlockEntity) level.getBlockEntity(pos)).extractEnergy(1000);
    }

    @Test
    void aSolarPanelMakesPowerByDayMoreNearAStarAndNoneBetweenTheStars() {
        BlockPos site = TestHost.site();
        // y 0 in each space level, at the site's x and z.
        BlockPos inSpace = new BlockPos(site.getX(), 0, site.getZ());
        level.setDayTime(1000);
        // 80 in 10 ticks by day on the ground, or 8 per tick; in the sun's orbit 4 times that, in
        // Earth orbit twice, and nothing in interstellar space.
        assertEquals(80, solar(level, site.above(3)));
        assertEquals(320, solar(TestHost.server().getLevel(SpaceBody.SUN.orbit()), inSpace));
        assertEquals(160, solar(TestHost.server().getLevel(SpaceBody.EARTH.orbit()), inSpace));
        assertEquals(0, solar(TestHost.server().getLevel(ShipWarp.INTERSTELLAR), inSpace));
    }

    @Test
    void aSolarPanelMakesNothingAtNightOrUnderARoof() {
        BlockPos site = TestHost.site().above(3);
        level.setDayTime(1000);
        // Stone three blocks above the next panel's spot, shading the panel placed at site.east.
        level.setBlock(site.east().above(3), Blocks.STONE.defaultBlockState(), 3);
        assertEquals(0, solar(level, site.east()));
        // At day time 14000 the open panel at the site makes nothing.
        level.setDayTime(14000);
        assertEquals(0, solar(level, site));
        // Sets the overworld back to day for later tests.
        level.setDayTime(1000);
    }
}
