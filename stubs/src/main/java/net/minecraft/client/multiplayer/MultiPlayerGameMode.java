// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.MultiPlayerGameMode, the client's requests for the player's actions.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.inventory.AbstractContainerMenu;

public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /**
     * A click on a button of the open menu. The server's part runs at once on the shared player: the
     * menu must still be the open one and valid for the player.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        LocalPlayer player = minecraft.player;
        AbstractContainerMenu menu = player == null ? null : player.containerMenu;
        if (menu != null && menu.containerId == containerId && menu.stillValid(player)
                && menu.clickMenuButton(player, buttonId)) {
            menu.broadcastChanges();
        }
    }
}
