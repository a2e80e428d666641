package com.calrerel.entity;

import com.calrerel.block.SeatBlock;
import com.calrerel.registry.ModEntities;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A passenger seat. Just a position in the world with a rider attached — {@code noPhysics},
 * kept on its ship's deck, and discarded once there is no {@link SeatBlock} under it.
 * Nothing can hurt or push it.
 */
public class SeatEntity extends Entity {

	private static final EntityDataAccessor<Integer> SHIP = SynchedEntityData.defineId(SeatEntity.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<BlockPos> SEAT = SynchedEntityData.defineId(SeatEntity.class, EntityDataSerializers.BLOCK_POS);

	/** Kept by UUID separately: the synced network id changes when the ship reloads, the saved UUID does not. */
	private @Nullable UUID shipUuid;

	public SeatEntity(EntityType<? extends SeatEntity> type, Level level) {
		super(type, level);
		this.noPhysics = true;
	}

	/**
	 * Put {@code player} in the seat at {@code seat}, on {@code ship} or in the world if it is
	 * {@code null}. Checks that the block there is a seat and that nobody else occupies it.
	 * Returns whether anybody actually sat down.
	 */
	public static boolean sit(Player player, Level level, @Nullable StarshipEntity ship, BlockPos seat) {
		if (player.isShiftKeyDown() || player.isSpectator()) {
			return false;
		}

		BlockState state = ship == null ? level.getBlockState(seat) : ship.structure().stateAt(seat);
		if (!(state.getBlock() instanceof SeatBlock)) {
			return false;
		}

		Vec3 spot = cushion(seat);
		Vec3 world = ship == null ? spot : ship.toWorld(spot);

		// Refuse if the seat is already occupied.
		for (SeatEntity taken : level.getEntitiesOfClass(SeatEntity.class, new AABB(world, world).inflate(0.4))) {
			if (taken.isVehicle()) {
				if (!taken.hasPassenger(player)) {
					player.sendOverlayMessage(Component.translatable("message.starships.seat.taken"));
				}
				return false;
			}
		}

		SeatEntity entity = new SeatEntity(ModEntities.SEAT, level);
		entity.bind(ship, seat);
		entity.setPos(world);
		level.addFreshEntity(entity);

		// If mounting fails, the new seat is discarded again, so no unridden seat stays in the
		// level.
		if (!player.startRiding(entity, true, true)) {
			entity.discard();
			return false;
		}

		// Face along the seat's own facing, turned with the ship.
		float yaw = state.getValue(SeatBlock.FACING).toYRot() + (ship == null ? 0f : ship.yaw());
		player.forceSetRotation(Mth.wrapDegrees(yaw), false, player.getXRot(), false);
		return true;
	}

	/** Where the rider sits within the seat block. */
	public static Vec3 cushion(BlockPos seat) {
		// The rider sits 6/16 + 1/16 = 0.4375 above the block's floor, centred on the block. The
		// seat at (2, 64, -3) gives (2.5, 64.4375, -2.5).
		return new Vec3(seat.getX() + 0.5, seat.getY() + 6.0 / 16.0 + 0.0625, seat.getZ() + 0.5);
	}

	private void bind(@Nullable StarshipEntity ship, BlockPos seat) {
		this.shipUuid = ship == null ? null : ship.getUUID();
		this.entityData.set(SHIP, ship == null ? -1 : ship.getId());
		this.entityData.set(SEAT, seat.immutable());
	}

	public BlockPos seatBlock() {
		return this.entityData.get(SEAT);
	}

	/** The ship beneath it, or {@code null} if it is on the ground or the ship is not loaded. */
	public @Nullable StarshipEntity ship() {
		int id = this.entityData.get(SHIP);
		// The synced network id is tried first. The UUID fallback runs only on the server, where
		// shipUuid is known.
		if (id >= 0 && this.level().getEntity(id) instanceof StarshipEntity ship && !ship.isRemoved()) {
			return ship;
		}
		if (this.shipUuid != null && this.level() instanceof ServerLevel level
				&& level.getEntity(this.shipUuid) instanceof StarshipEntity target && !target.isRemoved()) {
			// The ship is back under a new network id. Point at it again.
			this.entityData.set(SHIP, target.getId());
			return target;
		}
		return null;
	}

	/** Whether the seat belongs to no ship; the client only knows the synced id. */
	private boolean grounded() {
		// On the client shipUuid is never set, so the synced id is all it can go by; -1 means no
		// ship.
		return this.level().isClientSide() ? this.entityData.get(SHIP) < 0 : this.shipUuid == null;
	}

	/**
	 * Keep the seat on its block, on the ship's deck or in the world, and carry the riders
	 * along with it.
	 */
	public void follow() {
		StarshipEntity ship = this.ship();
		BlockPos seat = this.entityData.get(SEAT);
		// A seat bound to a ship that is not loaded is left where it is. It is not moved to the
		// world position.
		if (ship != null) {
			this.setPos(ship.toWorld(cushion(seat)));
		} else if (this.grounded()) {
			this.setPos(cushion(seat));
		}
		for (Entity rider : this.getPassengers()) {
			this.positionRider(rider);
		}
	}

	/** Moves every seat bound to a ship in {@code level} along with that ship. */
	public static void followShips(Level level) {
		for (StarshipEntity ship : List.copyOf(ShipRegistry.ships(level))) {
			// Only seats within one block of the ship's box whose synced id matches this ship are
			// moved.
			for (SeatEntity seat : level.getEntitiesOfClass(SeatEntity.class, ship.getBoundingBox().inflate(1),
					s -> s.entityData.get(SHIP) == ship.getId())) {
				seat.follow();
			}
		}
	}

	/**
	 * Gets everybody seated on {@code ship} up and removes their seats. Returns which seat
	 * block each player held, so they can be put back with {@link #sitAgain}.
	 */
	public static Map<Player, BlockPos> standUp(StarshipEntity ship) {
		// Insertion order is kept, so sitAgain seats players again in the order they were found.
		Map<Player, BlockPos> seated = new LinkedHashMap<>();
		for (SeatEntity seat : ship.level().getEntitiesOfClass(SeatEntity.class, ship.getBoundingBox().inflate(1),
				s -> s.ship() == ship)) {
			for (Entity passenger : seat.getPassengers()) {
				if (passenger instanceof Player player) {
					seated.put(player, seat.entityData.get(SEAT));
				}
			}
			seat.ejectPassengers();
			seat.discard();
		}
		return seated;
	}

	/**
	 * Seats each player again at the block they held on {@code ship}, if they are still alive
	 * and in the same level. {@link #sit} checks the block all over again.
	 */
	public static void sitAgain(StarshipEntity ship, Map<Player, BlockPos> seated) {
		seated.forEach((player, seat) -> {
			if (player.level() == ship.level() && player.isAlive()) {
				sit(player, ship.level(), ship, seat);
			}
		});
	}

	/**
	 * Whether there is still a seat block under it. If the bound block is gone, look for a seat
	 * block at the current position, in the world or on a ship it is aboard, and bind to that.
	 */
	private boolean findSeat() {
		StarshipEntity ship = this.ship();
		BlockPos seat = this.entityData.get(SEAT);
		// Checked in this order: the bound block on the ship, the bound block in the world, a seat
		// block at its current world position, then a seat block on any ship it is aboard.
		if (ship != null && ship.structure() != null && ship.structure().stateAt(seat).getBlock() instanceof SeatBlock) {
			return true;
		}
		// Not bound to a ship: the block in the world is the seat.
		if (ship == null && this.grounded() && this.level().getBlockState(seat).getBlock() instanceof SeatBlock) {
			return true;
		}
		// It came loose. Look for a seat block right where it is.
		BlockPos here = BlockPos.containing(this.position());
		if (this.level().getBlockState(here).getBlock() instanceof SeatBlock) {
			// Binding to no ship clears shipUuid, so the seat counts as grounded from now on.
			this.bind(null, here);
			return true;
		}
		for (StarshipEntity other : ShipRegistry.ships(this.level())) {
			if (other.structure() == null || !other.isAboard(this)) {
				continue;
			}
			BlockPos local = BlockPos.containing(other.toLocal(this.position()));
			if (other.structure().stateAt(local).getBlock() instanceof SeatBlock) {
				this.bind(other, local);
				return true;
			}
		}
		return false;
	}

	@Override
	public void tick() {
		super.tick();
		// An empty seat, or one without a seat block, goes away.
		if (!this.level().isClientSide() && (!this.isVehicle() || !this.findSeat())) {
			this.ejectPassengers();
			this.discard();
			return;
		}
		this.follow();
	}

	@Override
	protected Vec3 getPassengerAttachmentPoint(Entity passenger, EntityDimensions dimensions, float scale) {
		return Vec3.ZERO;
	}

	@Override
	public Vec3 getDismountLocationForPassenger(LivingEntity passenger) {
		// Straight up from the seat.
		return this.position().add(0, 0.05, 0);
	}

	@Override
	protected boolean canAddPassenger(Entity passenger) {
		// One rider per seat.
		return !this.isVehicle();
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder builder) {
		builder.define(SHIP, -1);
		builder.define(SEAT, BlockPos.ZERO);
	}

	// -- Never in anybody's way ----------------------------------------------------------------

	@Override public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
	@Override public boolean isNoGravity() { return true; }
	@Override public boolean isPushable() { return false; }
	@Override public PushReaction getPistonPushReaction() { return PushReaction.IGNORE; }

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		this.shipUuid = input.read("ship", UUIDUtil.CODEC).orElse(null);
		// A seat saved without a block position falls back to the block it stands in.
		this.entityData.set(SEAT, input.read("seat", BlockPos.CODEC).orElse(BlockPos.containing(this.position())));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		// Grounded seats write no ship. Reading that back gives null, so they load as grounded.
		if (this.shipUuid != null) {
			output.store("ship", UUIDUtil.CODEC, this.shipUuid);
		}
		output.store("seat", BlockPos.CODEC, this.entityData.get(SEAT));
	}
}
