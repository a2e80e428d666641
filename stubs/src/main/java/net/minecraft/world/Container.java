// Stand-in for the host (Minecraft): net.minecraft.world.Container, a fixed number of item slots.
package net.minecraft.world;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public interface Container {
    int getContainerSize();

    boolean isEmpty();

    /** The live stack in the slot (EMPTY when none). */
    ItemStack getItem(int slot);

    /** Takes up to {@code amount} out of the slot. */
    ItemStack removeItem(int slot, int amount);

    /** Takes the whole slot out without marking the container changed. */
    ItemStack removeItemNoUpdate(int slot);

    void setItem(int slot, ItemStack stack);

    void setChanged();

    boolean stillValid(Player player);

    default int getMaxStackSize() {
        return 99;
    }

    void clearContent();
}
