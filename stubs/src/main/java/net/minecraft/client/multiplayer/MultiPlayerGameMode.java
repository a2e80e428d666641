// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.MultiPlayerGameMode, the client's requests for the player's actions.
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * Each request goes to the server, which acts for its own player (on its own entity, found by the
 * id of the client's copy) and answers at once; nothing is predicted on the client.
 */
public class MultiPlayerGameMode {
    private final Minecraft minecraft;

    public MultiPlayerGameMode(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    private ServerGamePacketListenerImpl server() {
        return minecraft.getConnection().server();
    }

    /** A right-click on a block face. */
    public InteractionResult useItemOn(LocalPlayer player, InteractionHand hand, BlockHitResult hit) {
        return server().handleUseItemOn(hand, hit);
    }

    /** A right-click in the air with the item in {@code hand}. */
    public InteractionResult useItem(LocalPlayer player, InteractionHand hand) {
        return server().handleUseItem(hand);
    }

    /** A right-click on an entity; the server is told the point hit, relative to the entity. */
    public InteractionResult interact(Player player, Entity entity, EntityHitResult hit, InteractionHand hand) {
        return server().handleInteract(entity.getId(), hand, hit.getLocation().subtract(entity.position()));
    }

    /** A left-click on a block face: the block breaks at once (no mining time here). */
    public boolean startDestroyBlock(BlockPos pos, Direction face) {
        return server().handleDestroyBlock(pos);
    }

    /** A left-click on an entity. */
    public void attack(Player player, Entity target) {
        server().handleAttack(target.getId());
    }

    /** A click on a button of the open menu. */
    public void handleInventoryButtonClick(int containerId, int buttonId) {
        server().handleContainerButtonClick(containerId, buttonId);
    }

    /** A click on slot {@code slotId} of the open menu. */
    public void handleInventoryMouseClick(int containerId, int slotId, int button, ClickType type, Player player) {
        server().handleContainerClick(containerId, slotId, button, type);
    }

    /** An offer picked in the open trading menu. */
    public void handleSelectTrade(int containerId, int index) {
        server().handleSelectTrade(containerId, index);
    }
}
