// Stand-in for the host (Minecraft): net.minecraft.world.inventory.InventoryMenu, the player's own menu (always open, id 0): worn armour, the inventory and the offhand.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/** Slots 0-3 head, chest, legs and feet; 4-30 the main inventory; 31-39 the hotbar; 40 the offhand (no crafting grid). */
public class InventoryMenu extends AbstractContainerMenu {
    public InventoryMenu(Inventory inventory) {
        super(null, 0);
        for (int i = 0; i < 4; i++) {
            addSlot(new Slot(inventory, 39 - i, 8, 8 + i * 18));
        }
        addStandardInventorySlots(inventory, 8, 84);
        addSlot(new Slot(inventory, 40, 77, 62));
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Worn and offhand stacks go into the inventory; main slots to the hotbar and back. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        if (index < 4 || index == 40) return moveSlotStackTo(index, 4, 40, false);
        return index < 31 ? moveSlotStackTo(index, 31, 40, false) : moveSlotStackTo(index, 4, 31, false);
    }
}
