// Stand-in for the host (Minecraft): net.minecraft.world.inventory.ChestMenu, a chest-like grid of slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ChestMenu extends AbstractContainerMenu {
    private final Container container;
    private final int containerRows;

    public ChestMenu(MenuType<?> type, int containerId, Inventory inventory, Container container, int rows) {
        super(type, containerId);
        this.container = container;
        this.containerRows = rows;
        container.startOpen(inventory.player);
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 18 + rows * 18 + 13);
    }

    /** Client side: an empty six-row container. */
    public static ChestMenu sixRows(int containerId, Inventory inventory) {
        return new ChestMenu(MenuType.GENERIC_9x6, containerId, inventory, new SimpleContainer(54), 6);
    }

    public static ChestMenu sixRows(int containerId, Inventory inventory, Container container) {
        return new ChestMenu(MenuType.GENERIC_9x6, containerId, inventory, container, 6);
    }

    @Override
    public boolean stillValid(Player player) {
        return container.stillValid(player);
    }

    /** Chest slots go to the player's inventory (from its end), the player's slots into the chest. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        int chestSlots = containerRows * 9;
        boolean moved = index < chestSlots
                ? moveItemStackTo(stack, chestSlots, slots.size(), true)
                : moveItemStackTo(stack, 0, chestSlots, false);
        if (!moved) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        container.stopOpen(player);
    }
}
