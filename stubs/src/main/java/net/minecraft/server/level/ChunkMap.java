// Stand-in for the host (Minecraft): net.minecraft.server.level.ChunkMap, here only its entity tracking: which players' clients have a copy of which entity, and what they are sent of it.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.EntityTrackingEvents;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.phys.Vec3;

/**
 * A player's client gets a copy of each entity of the player's level within the entity type's
 * tracking range (in chunks, measured flat), with a living entity's synced attributes; START_TRACKING
 * fires once the copy is there. Each tick the copies are sent what changed: synced data, synced
 * attributes, position and look, passengers. Players no client plays (made by tests) track nothing.
 */
public class ChunkMap {
    private final ServerLevel level;
    private final Map<Entity, TrackedEntity> entities = new LinkedHashMap<>();

    public ChunkMap(final ServerLevel level) {
        this.level = level;
    }

    /** A new entity of the level: the clients in range get it at once; a player gets what is in its range. */
    void addEntity(final Entity entity) {
        final TrackedEntity tracked = new TrackedEntity(entity);
        entities.put(entity, tracked);
        for (final ServerPlayer player : level.players()) tracked.updatePlayer(player);
        if (entity instanceof ServerPlayer player) updatePlayer(player);
    }

    /** The entity has left the level: the clients drop their copies; a player leaving sees nothing here. */
    void removeEntity(final Entity entity) {
        final TrackedEntity tracked = entities.remove(entity);
        if (tracked != null) {
            for (final ServerPlayer player : tracked.seenBy) {
                final ClientGamePacketListener client = player.connection.client();
                if (client != null) client.handleRemoveEntity(entity.getId());
            }
        }
        if (entity instanceof ServerPlayer player) {
            for (final TrackedEntity other : entities.values()) other.seenBy.remove(player);
        }
    }

    /** Starts or stops {@code player}'s copies as the entities are now in its range or not. */
    public void updatePlayer(final ServerPlayer player) {
        for (final TrackedEntity tracked : new ArrayList<>(entities.values())) tracked.updatePlayer(player);
    }

    /** End of the level's tick: each client hears of its own player, gets and drops copies, then the changes. */
    void tick() {
        final List<ServerPlayer> players = level.players();
        for (final ServerPlayer player : players) player.connection.tick();
        for (final TrackedEntity tracked : new ArrayList<>(entities.values())) {
            for (final ServerPlayer player : players) tracked.updatePlayer(player);
            tracked.sendChanges();
        }
    }

    /** The players whose clients have a copy of {@code entity}. */
    public Collection<ServerPlayer> seenBy(final Entity entity) {
        final TrackedEntity tracked = entities.get(entity);
        return tracked == null ? List.of() : List.copyOf(tracked.seenBy);
    }

    private final class TrackedEntity {
        final Entity entity;
        final Set<ServerPlayer> seenBy = new LinkedHashSet<>();
        private Vec3 position;
        private Vec3 deltaMovement;
        private float yRot;
        private float xRot;
        private List<Integer> passengers;

        TrackedEntity(final Entity entity) {
            this.entity = entity;
            entity.getEntityData().packDirty();
            if (entity instanceof LivingEntity living) living.getAttributes().getAttributesToSync().clear();
            rememberPlace();
            passengers = passengerIds();
        }

        private void rememberPlace() {
            position = entity.position();
            deltaMovement = entity.getDeltaMovement();
            yRot = entity.getYRot();
            xRot = entity.getXRot();
        }

        private List<Integer> passengerIds() {
            return entity.getPassengers().stream().map(Entity::getId).toList();
        }

        void updatePlayer(final ServerPlayer player) {
            final ClientGamePacketListener client = player.connection.client();
            if (player == entity || client == null) return;
            final double range = entity.getType().clientTrackingRange() * 16.0;
            final double dx = entity.getX() - player.getX();
            final double dz = entity.getZ() - player.getZ();
            final boolean inRange = !entity.isRemoved() && player.level() == level && dx * dx + dz * dz <= range * range;
            if (inRange && seenBy.add(player)) {
                client.handleAddEntity(entity.getType(), entity.getId(), entity.getUUID(), entity.position(),
                        entity.getYRot(), entity.getXRot(), entity.getDeltaMovement(), entity.getEntityData().packAll());
                if (entity instanceof LivingEntity living) {
                    client.handleUpdateAttributes(entity.getId(), living.getAttributes().getSyncableAttributes());
                }
                if (!passengerIds().isEmpty()) client.handleSetPassengers(entity.getId(), passengerIds());
                final TrackedEntity vehicle = entity.getVehicle() == null ? null : entities.get(entity.getVehicle());
                if (vehicle != null && vehicle.seenBy.contains(player)) {
                    client.handleSetPassengers(vehicle.entity.getId(), vehicle.passengerIds());
                }
                EntityTrackingEvents.START_TRACKING.invoker().onStartTracking(entity, player);
            } else if (!inRange && seenBy.remove(player)) {
                client.handleRemoveEntity(entity.getId());
            }
        }

        void sendChanges() {
            if (entity.isRemoved()) return;
            final List<SynchedEntityData.DataValue<?>> data = entity.getEntityData().packDirty();
            final List<AttributeInstance> attributes = new ArrayList<>();
            if (entity instanceof LivingEntity living) {
                attributes.addAll(living.getAttributes().getAttributesToSync());
                living.getAttributes().getAttributesToSync().clear();
            }
            final boolean moved = !entity.position().equals(position) || !entity.getDeltaMovement().equals(deltaMovement)
                    || entity.getYRot() != yRot || entity.getXRot() != xRot;
            final List<Integer> riders = passengerIds();
            final boolean remount = !riders.equals(passengers);
            rememberPlace();
            passengers = riders;
            for (final ServerPlayer player : seenBy) {
                final ClientGamePacketListener client = player.connection.client();
                if (client == null) continue;
                if (!data.isEmpty()) client.handleSetEntityData(entity.getId(), data);
                if (!attributes.isEmpty()) client.handleUpdateAttributes(entity.getId(), attributes);
                if (moved) client.handleMoveEntity(entity.getId(), position, yRot, xRot, deltaMovement);
                if (remount) client.handleSetPassengers(entity.getId(), riders);
            }
        }
    }
}
