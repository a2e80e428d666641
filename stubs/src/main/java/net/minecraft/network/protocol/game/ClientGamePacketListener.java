// Stand-in for the host (Minecraft): net.minecraft.network.protocol.game.ClientGamePacketListener, the client side of play packets.
package net.minecraft.network.protocol.game;

import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.player.Abilities;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.level.GameType;
import net.minecraft.world.phys.Vec3;

/**
 * Each packet is one call, made at once on the same thread. The client keeps its own entities
 * (copies made from what these calls carry); blocks are read through from the server level it is
 * shown, and the player's inventory and open menu are the server player's own objects.
 */
public interface ClientGamePacketListener {
    /** The player has joined in {@code level}: the client makes its level and its own player. */
    void handleLogin(ServerLevel level, int playerId, UUID uuid, String name, Inventory inventory);

    /** The player is now in another level: the client moves to a new level showing it. */
    void handleRespawn(ServerLevel level);

    /** The server has put the client's player here (a teleport, a correction, a move of its own). */
    void handlePlayerPosition(Vec3 position, float yRot, float xRot, Vec3 deltaMovement);

    /** The player's own state, as the server holds it. */
    void handlePlayerState(float health, int airSupply, GameType gameType, Abilities abilities,
                           Collection<MobEffectInstance> effects, AttributeMap attributes);

    void handleAddEntity(EntityType<?> type, int id, UUID uuid, Vec3 position, float yRot, float xRot,
                         Vec3 deltaMovement, List<SynchedEntityData.DataValue<?>> data);

    void handleRemoveEntity(int id);

    void handleMoveEntity(int id, Vec3 position, float yRot, float xRot, Vec3 deltaMovement);

    void handleSetEntityData(int id, List<SynchedEntityData.DataValue<?>> data);

    /** A living entity's synced attributes, as the server holds them. */
    void handleUpdateAttributes(int id, Collection<AttributeInstance> attributes);

    void handleSetPassengers(int vehicleId, List<Integer> passengerIds);

    void handleBlockEntityData(ClientboundBlockEntityDataPacket packet);

    void handleSystemChat(Component message, boolean overlay);

    void handleCustomPayload(CustomPacketPayload payload);

    void handleOpenScreen(AbstractContainerMenu menu, Component title);

    void handleContainerClose();

    /** The book the player holds in {@code hand} is opened. */
    void handleOpenBook(InteractionHand hand);
}
