// Stand-in for the host (Minecraft): net.minecraft.server.network.ServerGamePacketListenerImpl, a player's connection: the server's end of the packets between it and its client.
package net.minecraft.server.network;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Input;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The client's packets are the handle* calls here, acted on at once for {@link #player}; what the
 * server tells the client goes to the connected {@link ClientGamePacketListener} (none: a player
 * made by a test, whom nobody plays).
 */
public class ServerGamePacketListenerImpl {
    public final ServerPlayer player;
    private @Nullable ClientGamePacketListener client;
    /** The level the client is shown, and where it last knew its player to be. */
    private @Nullable ServerLevel clientLevel;
    private Vec3 knownPosition = Vec3.ZERO;
    private Vec3 knownDeltaMovement = Vec3.ZERO;
    private float knownYRot;
    private float knownXRot;

    public ServerGamePacketListenerImpl(final ServerPlayer player) {
        this.player = player;
    }

    /** Plumbing: the client that plays as this player from now on (before it joins). */
    public void connect(final ClientGamePacketListener client) {
        this.client = client;
    }

    public @Nullable ClientGamePacketListener client() {
        return client;
    }

    /** Plumbing: the client has gone; nothing more is sent to it. */
    public void disconnect() {
        client = null;
        clientLevel = null;
    }

    // --- To the client ---------------------------------------------------------------------

    /** The player has entered {@code level}: the client joins it, or moves to it, and is told where it stands. */
    public void enterLevel(final ServerLevel level) {
        if (client == null) return;
        if (clientLevel == null) {
            client.handleLogin(level, player.getId(), player.getUUID(), player.getName().getString(), player.getInventory());
        } else if (clientLevel != level) {
            client.handleRespawn(level);
        }
        clientLevel = level;
        sendPosition();
    }

    /** The server moved the player within its level: the client is told at once and sees what is there. */
    public void teleported() {
        if (client != null && clientLevel == player.level()) {
            sendPosition();
            player.level().getChunkSource().chunkMap.updatePlayer(player);
        }
    }

    /** Each tick: where the server has moved the player since the client last knew, and the player's state. */
    public void tick() {
        if (client == null || clientLevel != player.level()) return;
        if (movedByServer() || !player.getDeltaMovement().equals(knownDeltaMovement)) {
            sendPosition();
        }
        client.handlePlayerState(player.getHealth(), player.getAirSupply(), player.gameMode(), player.getAbilities(),
                player.getActiveEffects(), player.getAttributes());
    }

    /** Whether the server has put the player somewhere (or turned it) since the client last knew. */
    private boolean movedByServer() {
        return !player.position().equals(knownPosition) || player.getYRot() != knownYRot || player.getXRot() != knownXRot;
    }

    private void sendPosition() {
        knownPosition = player.position();
        knownDeltaMovement = player.getDeltaMovement();
        knownYRot = player.getYRot();
        knownXRot = player.getXRot();
        client.handlePlayerPosition(knownPosition, knownYRot, knownXRot, knownDeltaMovement);
    }

    // --- From the client -------------------------------------------------------------------

    /**
     * The client moved its player (each client tick): the server takes the place (unless the player
     * rides: its vehicle places it), the look and the ground contact (for fall damage). A move made
     * before the client knew of the server's own move of the player is refused: the client is told
     * where the player is instead.
     */
    public void handleMovePlayer(final Vec3 position, final float yRot, final float xRot, final boolean onGround) {
        if (movedByServer()) {
            teleported();
            return;
        }
        if (!player.isPassenger()) {
            final double dy = position.y - player.getY();
            player.setPos(position);
            player.doCheckFallDamage(dy, onGround);
        }
        player.setYRot(yRot);
        player.setXRot(xRot);
        player.setYHeadRot(yRot);
        knownPosition = player.position();
        knownYRot = player.getYRot();
        knownXRot = player.getXRot();
    }

    /** The keys the client holds, sent when they change. */
    public void handlePlayerInput(final Input input) {
        player.setLastClientInput(input);
    }

    public void handleCustomPayload(final CustomPacketPayload payload) {
        ServerPlayNetworking.receive(player, payload);
    }

    /** A right-click on a block face; a block out of the player's reach is refused. */
    public InteractionResult handleUseItemOn(final InteractionHand hand, final BlockHitResult hit) {
        if (!player.isWithinBlockInteractionRange(hit.getBlockPos(), 1.0)) {
            return InteractionResult.FAIL;
        }
        return player.gameMode.useItemOn(player, player.level(), player.getItemInHand(hand), hand, hit);
    }

    /** A left-click on a block, which breaks it at once; a block out of the player's reach is refused. */
    public boolean handleDestroyBlock(final BlockPos pos) {
        return player.isWithinBlockInteractionRange(pos, 1.0) && player.gameMode.destroyBlock(pos);
    }

    /** A right-click in the air with the item in {@code hand}. */
    public InteractionResult handleUseItem(final InteractionHand hand) {
        return player.gameMode.useItem(player, player.level(), player.getItemInHand(hand), hand);
    }

    /** A right-click on entity {@code id} at {@code location} (relative to it). */
    public InteractionResult handleInteract(final int id, final InteractionHand hand, final Vec3 location) {
        final Entity target = player.level().getEntity(id);
        return target == null ? InteractionResult.PASS : player.interactOn(target, hand, location);
    }

    /** A left-click on entity {@code id}. */
    public void handleAttack(final int id) {
        final Entity target = player.level().getEntity(id);
        if (target != null) player.attack(target);
    }

    /** The drop key: one item of the selected stack is thrown. */
    public void handleDropItem() {
        final ItemStack one = player.getInventory().removeItem(player.getInventory().getSelectedSlot(), 1);
        player.drop(one, true);
    }

    public void handleContainerClose() {
        player.closeContainer();
    }

    /** A click on a button of the open menu, which must still be that menu and valid for the player. */
    public void handleContainerButtonClick(final int containerId, final int buttonId) {
        final AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null && menu.clickMenuButton(player, buttonId)) menu.broadcastChanges();
    }

    /** A click on slot {@code slotId} of the open menu. */
    public void handleContainerClick(final int containerId, final int slotId, final int button, final ClickType type) {
        final AbstractContainerMenu menu = openMenu(containerId);
        if (menu != null) {
            menu.clicked(slotId, button, type, player);
            menu.broadcastChanges();
        }
    }

    /** An offer picked in the open trading menu: its payment is moved in from the player's slots. */
    public void handleSelectTrade(final int containerId, final int index) {
        if (openMenu(containerId) instanceof MerchantMenu merchant) {
            merchant.setSelectionHint(index);
            merchant.tryMoveItems(index);
            merchant.broadcastChanges();
        }
    }

    /** The open menu, or the player's inventory menu when no other is open. */
    private @Nullable AbstractContainerMenu openMenu(final int containerId) {
        final AbstractContainerMenu menu = player.containerMenu != null ? player.containerMenu : player.inventoryMenu;
        return menu.containerId == containerId && menu.stillValid(player) ? menu : null;
    }
}
