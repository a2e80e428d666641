// Stand-in for the host (Minecraft): net.minecraft.world.inventory.ChestMenu, a chest-like grid of slots above the player's inventory.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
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
        for (int row = 0; row < rows; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(container, column + row * 9, 8 + column * 18, 18 + row * 18));
            }
        }
        addStandardInventorySlots(inventory, 8, 18 + rows * 18 + 13);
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
        int chestSlots = containerRows * 9;
        return index < chestSlots
                ? moveSlotStackTo(index, chestSlots, slots.size(), true)
                : moveSlotStackTo(index, 0, chestSlots, false);
    }
}
