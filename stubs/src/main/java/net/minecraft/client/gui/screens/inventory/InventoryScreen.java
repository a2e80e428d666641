// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.inventory.InventoryScreen, the player's inventory screen (the inventory key).
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.InventoryMenu;

public class InventoryScreen extends AbstractContainerScreen<InventoryMenu> {
    /**
     * Shows the menu of the inventory's owner: the client's player shares the server player's
     * inventory, and so its menu.
     */
    public InventoryScreen(Player player) {
        super(player.getInventory().player.inventoryMenu, player.getInventory(), Component.translatable("container.inventory"),
                176, 166);
    }

    /** Only the title: there is no second inventory to label. */
    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
    }
}
