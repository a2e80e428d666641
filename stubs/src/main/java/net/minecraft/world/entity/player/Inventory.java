// Stand-in for the host (Minecraft): net.minecraft.world.entity.player.Inventory, a player's 36 slots plus worn equipment.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.EntityEquipment;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;

/** Slots 0-8 are the hotbar, 9-35 the main inventory, 36-39 feet/legs/chest/head and 40 the offhand. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36;
    private static final EquipmentSlot[] EQUIPMENT_SLOTS = {
            EquipmentSlot.FEET, EquipmentSlot.LEGS, EquipmentSlot.CHEST, EquipmentSlot.HEAD, EquipmentSlot.OFFHAND};

    public final Player player;
    private final EntityEquipment equipment;
    private final List<ItemStack> items;
    private int selected;

    public Inventory(Player player, EntityEquipment equipment) {
        this.player = player;
        this.equipment = equipment;
        ItemStack[] empty = new ItemStack[INVENTORY_SIZE];
        Arrays.fill(empty, ItemStack.EMPTY);
        this.items = Arrays.asList(empty);
    }

    /** The hotbar and main slots (not armour or offhand), live. */
    public List<ItemStack> getNonEquipmentItems() {
        return items;
    }

    public int getSelectedSlot() {
        return selected;
    }

    public void setSelectedSlot(int slot) {
        if (slot < 0 || slot >= 9) throw new IllegalArgumentException("Invalid selected slot " + slot);
        selected = slot;
    }

    public ItemStack getSelectedItem() {
        return items.get(selected);
    }

    public void setSelectedItem(ItemStack stack) {
        items.set(selected, stack);
    }

    /**
     * Adds as much of the stack as fits: onto matching stacks (the selected one first, then the
     * offhand, then in slot order), then into empty slots. Shrinks the stack; true if any went in.
     */
    public boolean add(ItemStack stack) {
        if (stack.isEmpty()) return false;
        int before = stack.getCount();
        if (stack.isStackable()) {
            mergeInto(getSelectedItem(), stack);
            mergeInto(equipment.get(EquipmentSlot.OFFHAND), stack);
            for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
                mergeInto(items.get(i), stack);
            }
        }
        for (int i = 0; i < INVENTORY_SIZE && !stack.isEmpty(); i++) {
            if (items.get(i).isEmpty()) {
                items.set(i, stack.split(Math.min(stack.getMaxStackSize(), getMaxStackSize())));
            }
        }
        // A creative player takes what does not fit without losing it.
        if (stack.getCount() == before && player.getAbilities().instabuild) {
            stack.setCount(0);
            return true;
        }
        return stack.getCount() < before;
    }

    private void mergeInto(ItemStack target, ItemStack stack) {
        if (target.isEmpty() || stack.isEmpty() || !ItemStack.isSameItemSameComponents(target, stack)) return;
        int room = Math.min(target.getMaxStackSize(), getMaxStackSize()) - target.getCount();
        int move = Math.min(room, stack.getCount());
        if (move <= 0) return;
        target.grow(move);
        stack.shrink(move);
    }

    /** Adds the stack and drops whatever does not fit at the player. */
    public void placeItemBackInInventory(ItemStack stack) {
        add(stack);
        if (!stack.isEmpty()) player.drop(stack, false);
    }

    /** The first hotbar or main slot holding the same item and components, or -1. */
    public int findSlotMatchingItem(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack there = items.get(i);
            if (!there.isEmpty() && ItemStack.isSameItemSameComponents(there, stack)) return i;
        }
        return -1;
    }

    /** Runs inventoryTick for the hotbar and main stacks (the selected one as the main hand). */
    public void tick() {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            ItemStack stack = items.get(i);
            if (!stack.isEmpty()) {
                stack.inventoryTick(player.level(), player, i == selected ? EquipmentSlot.MAINHAND : null);
            }
        }
    }

    @Override
    public int getContainerSize() {
        return INVENTORY_SIZE + EQUIPMENT_SLOTS.length;
    }

    @Override
    public boolean isEmpty() {
        for (int i = 0; i < getContainerSize(); i++) {
            if (!getItem(i).isEmpty()) return false;
        }
        return true;
    }

    @Override
    public ItemStack getItem(int slot) {
        if (slot >= 0 && slot < INVENTORY_SIZE) return items.get(slot);
        if (slot >= INVENTORY_SIZE && slot < getContainerSize()) return equipment.get(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE]);
        return ItemStack.EMPTY;
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        if (slot >= 0 && slot < INVENTORY_SIZE) {
            items.set(slot, stack);
        } else if (slot >= INVENTORY_SIZE && slot < getContainerSize()) {
            equipment.set(EQUIPMENT_SLOTS[slot - INVENTORY_SIZE], stack);
        }
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        ItemStack stack = getItem(slot);
        return stack.isEmpty() || amount <= 0 ? ItemStack.EMPTY : stack.split(amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        ItemStack stack = getItem(slot);
        setItem(slot, ItemStack.EMPTY);
        return stack;
    }

    @Override
    public void setChanged() {
    }

    @Override
    public boolean stillValid(Player player) {
        return this.player.isAlive();
    }

    @Override
    public void clearContent() {
        for (int i = 0; i < getContainerSize(); i++) {
            setItem(i, ItemStack.EMPTY);
        }
    }
}
