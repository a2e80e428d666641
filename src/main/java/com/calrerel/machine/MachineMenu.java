/*
 * Builds the player-facing view of a machine, laying out slots from its kind and exposing the
 * synced machine values through get. The server side is built with the block entity's live
 * container and level access. The client side uses an empty container of the same size and a
 * client WideData, so slots must be added in the same order on both sides for indexes to line up.
 * Quick move sends machine items to the player inventory and player items only to input slots.
 */
package com.calrerel.machine;

import com.calrerel.menu.WideData;
import com.calrerel.registry.ModMenus;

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
 * The menu shared by every machine: input and output slots for processing
 * machines, a single fuel slot for the generator, plus the player inventory.
 *
 * <p>Machine state is synced through {@link WideData}, indexed by the constants
 * below.
 */
public class MachineMenu extends AbstractContainerMenu {
    /**
     * Indexes into the WideData built in MachineBlockEntity.createMenu, whose suppliers are listed
     * in this same order.
     */
    public static final int ENERGY = 0;
    public static final int CAPACITY = 1;
    public static final int PROGRESS = 2;
    public static final int TOTAL = 3;
    public static final int RATE = 4;
    public static final int ACTIVE = 5;
    /** The generator's remaining burn time, and the total for the current fuel item. */
    public static final int BURN = 6;
    public static final int BURN_TOTAL = 7;
    /** The matched recipe as an index into {@link MachineRecipes#ALL}, or -1. */
    public static final int RECIPE = 8;
    /**
     * The client data is created with this count, so it has to match the number of suppliers the
     * server passes.
     */
    public static final int DATA_COUNT = 9;

    /** Slot positions in the screen, left to right. */
    public static final int[][] INPUT_SLOTS = {{44, 35}, {64, 35}};
    /**
     * Each side has only two positions, so a kind with more than two inputs or outputs would index
     * past these arrays.
     */
    public static final int[][] OUTPUT_SLOTS = {{116, 35}, {136, 35}};
    public static final int[] FUEL_SLOT = {80, 39};

    private final MachineKind kind;
    private final WideData data;
    private final ContainerLevelAccess access;

    /**
     * The client starts with an empty container of the kind's size. ContainerLevelAccess.NULL
     * makes stillValid fall back to its default of true.
     */
    public static MachineMenu client(MachineKind kind, int containerId, Inventory inventory) {
        return new MachineMenu(containerId, inventory, kind,
                new SimpleContainer(kind.slots()), WideData.client(DATA_COUNT), ContainerLevelAccess.NULL);
    }

    public MachineMenu(int containerId, Inventory inventory, MachineKind kind, Container items,
            WideData data, ContainerLevelAccess access) {
        super(ModMenus.machine(kind), containerId);
        this.kind = kind;
        this.data = data;
        this.access = access;
        // Machine slots come first and the player inventory follows, which is the order
        // quickMoveStack relies on.
        if (kind.generator) {
            addSlot(new Slot(items, 0, FUEL_SLOT[0], FUEL_SLOT[1]));
        } else {
            for (int i = 0; i < kind.inputs; i++) {
                addSlot(new Slot(items, i, INPUT_SLOTS[i][0], INPUT_SLOTS[i][1]));
            }
            for (int i = 0; i < kind.outputs; i++) {
                // Output slots refuse placement, so players can only take items out of them.
                addSlot(new Slot(items, kind.inputs + i, OUTPUT_SLOTS[i][0], OUTPUT_SLOTS[i][1]) {
                    @Override
                    public boolean mayPlace(ItemStack stack) {
                        return false;
                    }
                });
            }
        }
        addStandardInventorySlots(inventory, 8, 84);
        addDataSlots(data);
    }

    public MachineKind kind() {
        return kind;
    }

    public int get(int index) {
        return data.getWide(index);
    }

    /** The matched recipe, or none, from the index the server sent over. */
    public @Nullable MachineRecipe recipe() {
        // An index outside the list, including the -1 sent for no match, yields null.
        int index = get(RECIPE);
        return index < 0 || index >= MachineRecipes.ALL.size()
                ? null : MachineRecipes.ALL.get(index);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int slotIndex) {
        Slot slot = slots.get(slotIndex);
        if (!slot.hasItem()) {
            return ItemStack.EMPTY;
        }
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int machineSlots = kind.slots();
        if (slotIndex < machineSlots) {
            // Items in any machine slot go to the player inventory, filling from its last slot
            // backward.
            if (!moveItemStackTo(stack, machineSlots, slots.size(), true)) {
                return ItemStack.EMPTY;
            }
        } else if (!moveItemStackTo(stack, 0, kind.inputs, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        // Returning the pre-move copy tells the caller something moved, while EMPTY ends repeated
        // quick moves.
        return original;
    }

    @Override
    public boolean stillValid(Player player) {
        // Stays valid while the block is still a MachineBlock and the player is within block
        // interaction range with a 4.0 margin.
        return access.evaluate((level, pos) -> level.getBlockState(pos).getBlock() instanceof MachineBlock
                && player.isWithinBlockInteractionRange(pos, 4.0), true);
    }
}
