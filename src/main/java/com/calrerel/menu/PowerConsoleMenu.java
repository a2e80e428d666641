/*
 * Backs the power-core console screen: a single fuel slot, the player's inventory and eight wide
 * readout values that the screen reads by the index constants. The client constructor mirrors an
 * empty one-slot container and a zeroed WideData. The server caller passes the block entity's fuel
 * container, live suppliers and the console. Buttons 0–3 map to STEPS and go to adjustOutput on
 * the server. Shift-clicking moves stacks between the fuel slot at index 0 and the inventory slots
 * that follow it.
 */
package com.calrerel.menu;

import com.calrerel.block.entity.PowerConsoleBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModMenus;
import com.calrerel.ship.PowerCoreType;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

/**
 * The power-core oversight console: a single fuel slot, the core readout synced through
 * {@link WideData}, and the -10/-1/+1/+10 output buttons.
 */
public class PowerConsoleMenu extends AbstractContainerMenu {
    /** Output adjustment buttons, in the (-10, -1, 1, 10) layout the screen draws. */
    public static final int[] STEPS = {-10, -1, 1, 10};
    /**
     * GUI pixel position of the fuel slot.
     */
    public static final int FUEL_SLOT_X = 18;
    public static final int FUEL_SLOT_Y = 53;

    /**
     * Indices into WideData, not raw sync slots. The server must supply exactly DATA_COUNT sources
     * in this order.
     */
    public static final int PERCENT = 0;
    public static final int MAX_OUTPUT = 1;
    public static final int OUTPUT = 2;
    public static final int CORES = 3;
    public static final int FUSION_FUEL_TENTHS = 4;
    public static final int ANTIMATTER_FUEL_TENTHS = 5;
    public static final int CORE_TYPES = 6;
    public static final int OUT_OF_FUEL = 7;
    public static final int DATA_COUNT = 8;

    private final WideData data;
    private final ContainerLevelAccess access;
    private final @Nullable PowerConsoleBlockEntity console;

    /** Client constructor: the container arrives empty, the data synced from the server. */
    public PowerConsoleMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, new SimpleContainer(1), WideData.client(DATA_COUNT),
                ContainerLevelAccess.NULL, null);
    }

    /**
     * Server constructor.
     *
     * @param fuel the container holding the loaded fuel item
     * @param data the live readout, or the client-side mirror
     */
    public PowerConsoleMenu(int containerId, Inventory inventory, Container fuel, WideData data,
                            ContainerLevelAccess access, @Nullable PowerConsoleBlockEntity console) {
        super(ModMenus.POWER_CONSOLE, containerId);
        this.data = data;
        this.access = access;
        this.console = console;
        // Added first, so the fuel slot is index 0, and quickMoveStack relies on that.
        addSlot(new Slot(fuel, 0, FUEL_SLOT_X, FUEL_SLOT_Y) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                // Only items PowerCoreType recognises as fuel may be placed here. moveItemStackTo
                // also respects this check when shift-clicking.
                return PowerCoreType.ofFuel(stack) != null;
            }
        });
        // Adds the 27 main-inventory slots and 9 hotbar slots after the fuel slot, as indices 1 to
        // 36.
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    /**
     * Takes one of the index constants above and returns the reassembled full int.
     */
    public int get(int index) {
        return data.getWide(index);
    }

    @Override
    public boolean clickMenuButton(Player player, int buttonId) {
        // Only ids 0–3 are valid. Any other id is rejected, so STEPS is never indexed out of
        // range.
        if (buttonId < 0 || buttonId >= STEPS.length) return false;
        if (console != null) console.adjustOutput(STEPS[buttonId]);
        return true;
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (slotIndex == 0) {
            // Moving out of the fuel slot fills the inventory from its end first, because of the
            // reverse flag.
            if (!moveItemStackTo(stack, 1, slots.size(), true)) return ItemStack.EMPTY;
        } else if (PowerCoreType.ofFuel(stack) == null || !moveItemStackTo(stack, 0, 1, false)) {
            return ItemStack.EMPTY;
        }
        // A fully moved stack leaves the source slot emptied. A partial move only marks the slot
        // changed.
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY);
        else slot.setChanged();
        // Returns the pre-move copy to signal that something was transferred.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        return stillValid(access, player, ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE);
    }
}
