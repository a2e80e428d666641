package com.calrerel.entity;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.calrerel.Starships;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.UUIDUtil;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;
import net.minecraft.world.phys.Vec3;

/**
 * Where players take their place again. A player who logs off while standing aboard a ship
 * is remembered by which ship they were on and where they stood on it, so when they come
 * back they land on the same ship.
 *
 * <p>The spot is held in world save data, so it outlives the disconnected player entity.
 *
 * <p>A returning player waits in place until their ship is loaded, briefly, then lands where
 * they were remembered standing.
 */
public final class Reboarding {

	/** Ten seconds for the ship to turn up. Then we give up. */
	private static final int PATIENCE_TICKS = 200;

	/** Players who last stood aboard a ship and have not found their way back yet. */
	private static final Map<UUID, Waiting> WAITING = new HashMap<>();

	/** A relative position: which ship, and the local coordinates of the deck. */
	private record Spot(UUID ship, Vec3 local) {
		static final Codec<Spot> CODEC = RecordCodecBuilder.create(i -> i.group(
				UUIDUtil.CODEC.fieldOf("ship").forGetter(Spot::ship),
				Vec3.CODEC.fieldOf("local").forGetter(Spot::local)).apply(i, Spot::new));
	}

	private record Waiting(Spot spot, Vec3 heldAt, long until) {}

	private Reboarding() {}

	public static void init() {
		// Just before they leave: remember whether they were on a ship, and where.
		ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> remember(handler.player, server));

		// When they return: put the remembered spot in the queue.
		ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> {
			// The spot is taken out of the saved data on join, so it is used at most once. If the
			// ship never turns up within the wait, the spot is gone for good.
			Spot spot = spots(server).players.remove(handler.player.getUUID());
			if (spot == null) {
				return;
			}
			spots(server).setDirty();
			// Held at the position they joined at until PATIENCE_TICKS after the current server
			// tick.
			WAITING.put(handler.player.getUUID(),
					new Waiting(spot, handler.player.position(), server.getTickCount() + PATIENCE_TICKS));
			// Slow falling for the moment before they land.
			handler.player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
		});

		ServerTickEvents.END_SERVER_TICK.register(Reboarding::tick);
	}

	/**
	 * Notice that a player left while standing aboard a ship, and jot down where.
	 * "Aboard" is the ship's own word for this — see {@link StarshipEntity#isAboard}.
	 * Players who were not on a ship are not remembered at all.
	 */
	private static void remember(ServerPlayer player, MinecraftServer server) {
		// Players riding something are not recorded.
		if (player.isPassenger()) {
			return;
		}
		for (StarshipEntity ship : ShipRegistry.ships(player.level())) {
			if (ship.isAsteroid() || ship.structure() == null || !ship.isAboard(player)) {
				continue;
			}
			// Stored in the ship's local coordinates, so the spot stays on the same deck wherever
			// the ship has moved since. Only the first ship that counts the player aboard is
			// recorded.
			spots(server).players.put(player.getUUID(), new Spot(ship.getUUID(), ship.toLocal(player.position())));
			spots(server).setDirty();
			return;
		}
	}

	private static void tick(MinecraftServer server) {
		var it = WAITING.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<UUID, Waiting> entry = it.next();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			Waiting waiting = entry.getValue();
			// A player who logged off again, or whose wait ran past the deadline, is dropped and
			// stays where they were held.
			if (player == null || server.getTickCount() > waiting.until()) {
				it.remove();
				continue;
			}
			ServerLevel level = player.level();
			// The ship is looked up by its saved UUID, and only in the level the player is in now.
			if (level.getEntity(waiting.spot().ship()) instanceof StarshipEntity ship && ship.structure() != null) {
				// The ship is here and the deck with it. Stand where they stood.
				Vec3 back = ship.toWorld(waiting.spot().local()).add(0, 0.5, 0);
				player.teleportTo(back.x, back.y, back.z);
				player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 40, 0, false, false));
				it.remove();
				continue;
			}
			// Not back yet — hold them still where they joined.
			if (player.position().distanceToSqr(waiting.heldAt()) > 0.01) {
				player.teleportTo(waiting.heldAt().x, waiting.heldAt().y, waiting.heldAt().z);
				player.setDeltaMovement(Vec3.ZERO);
			}
		}
	}

	private static Spots spots(MinecraftServer server) {
		return server.getDataStorage().computeIfAbsent(Spots.TYPE);
	}

	/** The remembered positions, kept in the world: a disconnect outlives the player entity. */
	static final class Spots extends SavedData {
		/**
		 * Keys are written as UUID strings, since the keys of an unbounded map must encode as
		 * strings.
		 */
		static final Codec<Spots> CODEC = Codec.unboundedMap(UUIDUtil.STRING_CODEC, Spot.CODEC).xmap(map -> {
			Spots spots = new Spots();
			spots.players.putAll(map);
			return spots;
		}, spots -> new HashMap<>(spots.players));

		static final SavedDataType<Spots> TYPE = new SavedDataType<>(
				Starships.id("aboard_at_logout"), Spots::new,
				CODEC.fieldOf("players").codec(), DataFixTypes.SAVED_DATA_COMMAND_STORAGE);

		final Map<UUID, Spot> players = new HashMap<>();
	}
}
