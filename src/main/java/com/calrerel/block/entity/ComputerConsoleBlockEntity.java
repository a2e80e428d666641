package com.calrerel.block.entity;

import com.calrerel.menu.ComputerConsoleMenu;
import com.calrerel.registry.ModBlockEntities;
import com.calrerel.ship.PowerSystem;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * The <em>Computer Core Oversight Console</em> — the computerised ship-systems terminal.
 * It holds how much of the ship's power each {@linkplain PowerSystem system} receives,
 * persisted through the value I/O storage API, and opens a {@link ComputerConsoleMenu}.
 */
public class ComputerConsoleBlockEntity extends ConsoleBlockEntity implements MenuProvider {

    /** Percentage allocated to each {@link PowerSystem}, by ordinal. */
    private final int[] allocation = new int[PowerSystem.values().length];

    public ComputerConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.COMPUTER_CONSOLE, pos, state);
        // Start each system at its default share.
        for (PowerSystem system : PowerSystem.values()) {
            // Defaults are not checked here to add up to 100 or less.
            allocation[system.ordinal()] = system.defaultAllocation;
        }
    }

    public int allocation(PowerSystem system) {
        return allocation[system.ordinal()];
    }

    /** Total allocated across all systems. */
    public int totalAllocation() {
        int total = 0;
        for (int value : allocation) {
            total += value;
        }
        return total;
    }

    /**
     * Adjusts one system's allocation by {@code delta}, clamped to at least 0 and at most
     * what the other systems leave free of 100.
     */
    public void adjust(PowerSystem system, int delta) {
        // With others at 70, current at 20 and delta +25: clamp(45, 0, 30) gives 30.
        int others = totalAllocation() - allocation(system);
        allocation[system.ordinal()] = Mth.clamp(allocation(system) + delta, 0, 100 - others);
        setChanged();
    }

    /** Directly sets one system's allocation, clamped as in {@link #adjust}. */
    public void setAllocation(PowerSystem system, int percent) {
        // For example, current 20 and target 50 gives delta 30. The result is then limited by
        // adjust.
        adjust(system, percent - allocation(system));
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        for (PowerSystem system : PowerSystem.values()) {
            // Saved under each system's key, not its ordinal, so reordering PowerSystem keeps
            // saved data matched.
            output.putInt("allocation_" + system.key, allocation(system));
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        for (PowerSystem system : PowerSystem.values()) {
            // Values that are missing fall back to the system's default. Loaded values are not
            // clamped.
            allocation[system.ordinal()] = input.getIntOr("allocation_" + system.key, system.defaultAllocation);
        }
    }

    // ---- MenuProvider -----------------------------------------------------

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.starships.computer_core_oversight_console");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The level access ties the menu to this console's position in its level.
        return ComputerConsoleMenu.server(containerId, inventory, this,
                ContainerLevelAccess.create(level, worldPosition));
    }
}
