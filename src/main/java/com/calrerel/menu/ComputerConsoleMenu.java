/*
 * Backs the ship oversight console screen and streams a flat array of ints to the client through
 * WideData. The first SYSTEMS indices hold per-system allocations and the next SYSTEMS hold
 * demands, followed by core output, maximum output and a computer-online flag. The server factory
 * wires each index to a supplier: allocations read the block entity live, while the other values
 * read a PowerBudget cached on the menu and recomputed every REFRESH_TICKS calls to
 * broadcastChanges. Each button id encodes both a system and a step, and on the server it is
 * applied through the block entity's adjust.
 */
package com.calrerel.menu;

import com.calrerel.block.entity.ComputerConsoleBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModMenus;
import com.calrerel.ship.PowerBudget;
import com.calrerel.ship.PowerSystem;
import com.calrerel.ship.ShipAnalyzer;

import java.util.function.IntSupplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The ship oversight console: each system's power allocation and demand, the core output and
 * computer status over a container-data sync. Buttons tune allocations on the server's block entity.
 */
public class ComputerConsoleMenu extends AbstractContainerMenu {
    /**
     * Indexed by buttonId % STEPS.length, so each system owns four consecutive button ids.
     */
    public static final int[] STEPS = {-10, -1, 1, 10};
    /**
     * Counted in broadcastChanges calls, not game time, between recomputations of the budget.
     */
    public static final int REFRESH_TICKS = 20;

    private static final int SYSTEMS = PowerSystem.values().length;
    /**
     * Data layout example: with four systems, allocations sit at 0–3, demands at 4–7, OUTPUT at 8,
     * MAX_OUTPUT at 9, ONLINE at 10, and DATA_COUNT is 11. Both sides derive the layout from the
     * same enum.
     */
    public static final int OUTPUT = SYSTEMS * 2;
    public static final int MAX_OUTPUT = OUTPUT + 1;
    public static final int ONLINE = OUTPUT + 2;
    public static final int DATA_COUNT = OUTPUT + 3;

    private final WideData data;
    private final ContainerLevelAccess access;
    private final @Nullable ComputerConsoleBlockEntity console;
    /**
     * Starts as NONE and only changes through refresh. On the client, console is null, so it never
     * changes.
     */
    private PowerBudget budget = PowerBudget.NONE;
    private int ticks;

    /**
     * Client constructor: the inventory is unused because the menu has no item slots. The values
     * arrive through WideData.
     */
    public ComputerConsoleMenu(int containerId, Inventory inventory) {
        this(containerId, WideData.client(DATA_COUNT), ContainerLevelAccess.NULL, null);
    }

    private ComputerConsoleMenu(int containerId, WideData data, ContainerLevelAccess access,
                                @Nullable ComputerConsoleBlockEntity console) {
        super(ModMenus.COMPUTER_CONSOLE, containerId);
        this.data = data;
        this.access = access;
        this.console = console;
        addDataSlots(data);
    }

    public static ComputerConsoleMenu server(int containerId, Inventory inventory,
                                             ComputerConsoleBlockEntity console, ContainerLevelAccess access) {
        IntSupplier[] sources = new IntSupplier[DATA_COUNT];
        // The one-element array lets the suppliers refer to a menu that does not exist yet. They
        // dereference menu[0] only when the sync reads them, which happens after the assignment
        // below.
        final ComputerConsoleMenu[] menu = new ComputerConsoleMenu[1];
        for (PowerSystem system : PowerSystem.values()) {
            sources[system.ordinal()] = () -> console.allocation(system);
            sources[SYSTEMS + system.ordinal()] = () -> menu[0].budget.demand(system);
        }
        sources[OUTPUT] = () -> menu[0].budget.output();
        sources[MAX_OUTPUT] = () -> menu[0].budget.maxOutput();
        sources[ONLINE] = () -> menu[0].budget.computerOnline() ? 1 : 0;
        menu[0] = new ComputerConsoleMenu(containerId, WideData.server(sources), access, console);
        // Computes the budget before the first sync, so the client does not receive the NONE
        // placeholder values.
        menu[0].refresh();
        return menu[0];
    }

    private void refresh() {
        // If the block entity has no level, the previous budget is kept.
        if (console != null && console.getLevel() != null) {
            this.budget = ShipAnalyzer.budget(console.getLevel(), console.getBlockPos());
        }
    }

    @Override
    public void broadcastChanges() {
        // The pre-increment means the first recompute happens on the 20th call, not the first. The
        // refresh at creation covers the start.
        if (console != null && (++ticks % REFRESH_TICKS) == 0) refresh();
        super.broadcastChanges();
    }

    public int allocation(PowerSystem system) {
        return data.getWide(system.ordinal());
    }

    public int demand(PowerSystem system) {
        return data.getWide(SYSTEMS + system.ordinal());
    }

    public int output() {
        return data.getWide(OUTPUT);
    }

    public int maxOutput() {
        return data.getWide(MAX_OUTPUT);
    }

    public boolean online() {
        return data.getWide(ONLINE) != 0;
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Decodes the button id, for example id 7 gives system 7 / 4 = 1 and step STEPS[7 % 4] =
        // +10. The separate negative check is needed because Java division truncates toward zero,
        // so -1 / 4 is 0 and would pass the system bound.
        int system = buttonId / STEPS.length;
        if (buttonId < 0 || system >= SYSTEMS) return false;
        // On the client, console is null, so the click is acknowledged without changing anything.
        if (console != null) {
            console.adjust(PowerSystem.values()[system], STEPS[buttonId % STEPS.length]);
        }
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        // There are no slots, so shift-clicking never moves anything.
        return ItemStack.EMPTY;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE);
    }
}
