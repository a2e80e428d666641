// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.MultiPlayerGameMode, the client's requests for the player's actions.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Each request's server part runs at once on the shared player (the client's player is the server's),
 * so nothing is predicted on the client and nothing runs twice.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** A right-click on a block face; the server refuses a block out of the player's reach. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        if (!player.isWithinBlockInteractionRange(hit.getBlockPos(), 1.0)) {
            return InteractionResult.FAIL;
        }
        return player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** A right-click in the air with the item in {@code hand}. */
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    /** A right-click on an entity; the server is told the point hit, relative to the entity. */
    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        return player.interactOn(entity, hand, hit.getLocation().subtract(entity.position()));
    }

    /** A left-click on an entity. */
    public void attack(Player player, Entity target) {
        player.attack(target);
    }

    /**
     * A click on a button of the open menu. The menu must still be the open one and valid for the
     * player.
     */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null && menu.clickMenuButton(minecraft.player, buttonId)) {
            menu.broadcastChanges();
        }
    }

    /** A click on slot {@code slotId} of the open menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) {
            menu.clicked(slotId, button, type, player);
            menu.broadcastChanges();
        }
    }

    /** An offer picked in the open trading menu: its payment is moved in from the player's slots. */
    public void handleSelectTrade(int containerId, int index) {
        if (openMenu(containerId) instanceof MerchantMenu merchant) {
            merchant.setSelectionHint(index);
            merchant.tryMoveItems(index);
            merchant.broadcastChanges();
        }
    }

    private @Nullable AbstractContainerMenu openMenu(int containerId) {
        LocalPlayer player = minecraft.player;
        AbstractContainerMenu menu = player == null ? null : player.containerMenu;
        return menu != null && menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }
}
