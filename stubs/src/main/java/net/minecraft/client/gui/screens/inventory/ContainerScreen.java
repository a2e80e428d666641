// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.inventory.ContainerScreen, the chest screen: rows of nine slots over the player's inventory.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.ChestMenu;

public class ContainerScreen extends AbstractContainerScreen<ChestMenu> {
    public ContainerScreen(ChestMenu menu, Inventory inventory, Component title) {
        // The chest's rows (the slots beyond the player's 36), 18 pixels each, over the inventory.
        super(menu, inventory, title, 176, 114 + (menu.slots.size() - Inventory.INVENTORY_SIZE) / 9 * 18);
    }
}
