// Stand-in for the host (Minecraft): net.minecraft.client.multiplayer.ClientPacketListener, the client's end of its connection: it acts on what the server sends.
package net.minecraft.client.multiplayer;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.BookViewScreen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Entities the server sends become the client's own copies, made through their type in the client's
 * level and moved, changed and mounted by the later calls; other players are not copied (this
 * stand-in has no client-side remote player).
 */
public class ClientPacketListener implements ClientGamePacketListener {
    private final Minecraft minecraft;
    private final ServerGamePacketListenerImpl server;

    /** Plumbing: the client's end of {@code server}, the server player's connection. */
    public ClientPacketListener(Minecraft minecraft, ServerGamePacketListenerImpl server) {
        this.minecraft = minecraft;
        this.server = server;
    }

    /** Plumbing: the server's end: the client's packets are its handle* calls. */
    public ServerGamePacketListenerImpl server() {
        return server;
    }

    // --- The player and its level -----------------------------------------------------------

    @Override
    public void handleLogin(ServerLevel level, int playerId, UUID uuid, String name, Inventory inventory) {
        ClientLevel clientLevel = new ClientLevel(level);
        LocalPlayer player = new LocalPlayer(minecraft, clientLevel, this, name, uuid, inventory);
        player.setId(playerId);
        minecraft.setLevel(clientLevel, player);
        clientLevel.addFreshEntity(player);
    }

    @Override
    public void handleRespawn(ServerLevel level) {
        LocalPlayer player = minecraft.player;
        ClientLevel old = minecraft.level;
        ClientLevel clientLevel = new ClientLevel(level);
        player.stopRiding();
        old.removeEntity(player, Entity.RemovalReason.CHANGED_DIMENSION);
        old.close();
        player.moveTo(clientLevel);
        minecraft.setLevel(clientLevel, player);
        clientLevel.addFreshEntity(player);
    }

    @Override
    public void handlePlayerPosition(Vec3 position, float yRot, float xRot, Vec3 deltaMovement) {
        LocalPlayer player = minecraft.player;
        // Position and rotation are set as absolute values and nothing is sent back. The host
        // instead applies the packet's relative-movement flags and confirms the teleport to the
        // server.
        player.snapTo(position, yRot, xRot);
        player.setDeltaMovement(deltaMovement);
    }

    @Override
    public void handlePlayerState(float health, int airSupply, GameType gameType, Abilities abilities,
                                  Collection<MobEffectInstance> effects, AttributeMap attributes) {
        LocalPlayer player = minecraft.player;
        player.getAttributes().assignAllValues(attributes);
        player.setHealth(health);
        player.setAirSupply(airSupply);
        player.setGameType(gameType);
        Abilities mine = player.getAbilities();
        mine.invulnerable = abilities.invulnerable;
        mine.flying = abilities.flying;
        mine.mayfly = abilities.mayfly;
        mine.instabuild = abilities.instabuild;
        mine.mayBuild = abilities.mayBuild;
        player.removeAllEffects();
        for (MobEffectInstance effect : effects) {
            player.addEffect(new MobEffectInstance(effect.getEffect(), effect.getDuration(), effect.getAmplifier(),
                    effect.isAmbient(), effect.isVisible()));
        }
    }

    // --- Entities ---------------------------------------------------------------------------

    @Override
    public void handleAddEntity(EntityType<?> type, int id, UUID uuid, Vec3 position, float yRot, float xRot,
                                Vec3 deltaMovement, List<SynchedEntityData.DataValue<?>> data) {
        ClientLevel level = minecraft.level;
        Entity copy = type.create(level, EntitySpawnReason.LOAD);
        if (copy == null) {
            return;
        }
        Entity old = level.getEntity(id);
        if (old != null) {
            level.removeEntity(old, Entity.RemovalReason.DISCARDED);
        }
        copy.setId(id);
        copy.setUUID(uuid);
        copy.snapTo(position, yRot, xRot);
        copy.setDeltaMovement(deltaMovement);
        copy.getEntityData().assignValues(data);
        level.addFreshEntity(copy);
    }

    @Override
    public void handleRemoveEntity(int id) {
        Entity entity = minecraft.level.getEntity(id);
        if (entity != null && entity != minecraft.player) {
            minecraft.level.removeEntity(entity, Entity.RemovalReason.DISCARDED);
        }
    }

    /** The copy is put where the server's entity is now (no smoothing in between). */
    @Override
    public void handleMoveEntity(int id, Vec3 position, float yRot, float xRot, Vec3 deltaMovement) {
        Entity entity = minecraft.level.getEntity(id);
        if (entity != null) {
            entity.setPos(position);
            entity.setYRot(yRot);
            entity.setXRot(xRot);
            entity.setDeltaMovement(deltaMovement);
        }
    }

    @Override
    public void handleSetEntityData(int id, List<SynchedEntityData.DataValue<?>> data) {
        Entity entity = minecraft.level.getEntity(id);
        if (entity != null) {
            entity.getEntityData().assignValues(data);
        }
    }

    /** The copy takes each attribute's base value and modifiers (attributes its type lacks are skipped). */
    @Override
    public void handleUpdateAttributes(int id, Collection<AttributeInstance> attributes) {
        if (minecraft.level.getEntity(id) instanceof LivingEntity living) {
            for (AttributeInstance attribute : attributes) {
                AttributeInstance mine = living.getAttribute(attribute.getAttribute());
                if (mine != null) {
                    mine.replaceFrom(attribute);
                }
            }
        }
    }

    /** The vehicle's riders are now these (ids the client has no entity for are skipped). */
    @Override
    public void handleSetPassengers(int vehicleId, List<Integer> passengerIds) {
        Entity vehicle = minecraft.level.getEntity(vehicleId);
        if (vehicle == null) {
            return;
        }
        for (Entity passenger : vehicle.getPassengers()) {
            if (!passengerIds.contains(passenger.getId())) {
                passenger.stopRiding();
            }
        }
        for (int id : passengerIds) {
            Entity passenger = minecraft.level.getEntity(id);
            if (passenger != null && passenger.getVehicle() != vehicle) {
                passenger.startRiding(vehicle, true, false);
            }
        }
    }

    @Override
    public void handleBlockEntityData(ClientboundBlockEntityDataPacket packet) {
        minecraft.level.loadBlockEntity(packet.getPos(), packet.getTag());
    }

    // --- Messages, payloads and menus -------------------------------------------------------

    @Override
    public void handleSystemChat(Component message, boolean overlay) {
        minecraft.player.displayClientMessage(message, overlay);
    }

    @Override
    public void handleCustomPayload(CustomPacketPayload payload) {
        ClientPlayNetworking.handle(minecraft, payload);
    }

    /** The server's menu is shown in the screen registered for its type. */
    @Override
    public void handleOpenScreen(AbstractContainerMenu menu, Component title) {
        // The client keeps the very menu object it is handed. In the host, the client builds its
        // own menu from the menu type and container id, and its slots are kept in step by later
        // packets.
        minecraft.player.containerMenu = menu;
        MenuScreens.open(minecraft, menu, minecraft.player.getInventory(), title);
    }

    @Override
    public void handleContainerClose() {
        minecraft.player.containerMenu = null;
        if (minecraft.gui.screen() instanceof AbstractContainerScreen<?>) {
            minecraft.gui.setScreen(null);
        }
    }

    @Override
    public void handleOpenBook(InteractionHand hand) {
        ItemStack stack = minecraft.player.getItemInHand(hand);
        if (stack.get(DataComponents.WRITTEN_BOOK_CONTENT) != null) {
            minecraft.gui.setScreen(new BookViewScreen(BookViewScreen.BookAccess.fromItem(stack)));
        }
    }
}
