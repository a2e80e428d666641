// Stand-in for the host (Minecraft): net.minecraft.world.inventory.ContainerSynchronizer, where a server menu sends its changes.
package net.minecraft.world.inventory;

import net.minecraft.world.item.ItemStack;

public interface ContainerSynchronizer {
    void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack);

    void sendDataChange(AbstractContainerMenu menu, int id, int value);
}
