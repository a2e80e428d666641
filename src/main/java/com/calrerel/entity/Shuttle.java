package com.calrerel.entity;

import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.combat.ShipCombat;
import com.calrerel.combat.WeaponType;
import com.calrerel.item.HandLaserItem;
import com.calrerel.network.ShipStructurePayload;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModItems;
import com.calrerel.registry.ModTags;
import com.calrerel.ship.Habitat;
import com.calrerel.ship.ShipStructure;
import com.calrerel.space.ShipWarp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import net.fabricmc.fabric.api.networking.v1.PlayerLookup;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ExplosionDamageCalculator;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.CollisionContext;

import org.joml.Quaternionf;
import org.joml.Quaternionfc;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * The Shuttle: a small, piloted craft built around a Shuttle Console — at most
 * {@link #MAX_BLOCKS} blocks and {@link #MAX_SPAN} on any axis.
 *
 * Top speed, burn rate and agility are derived from the block footprint and its
 * Shuttle / Fighter Thrusters. Fuel (deuterium cells / antimatter pods) is kept per
 * shuttle and stored on its console while parked; the weapons ({@link Gun}) draw on
 * the same tank per shot.
 *
 * When the pilot lets go, the shuttle levels out and sinks until it rests, then
 * either docks into a ship whose Shuttle Bay Floor is under it or lands on the
 * ground ({@link #LEVEL_RATE}, {@link #SINK_SPEED}).
 *
 * Control arrives over a packet, so the {@link State} remembers each input until
 * it times out.
 */
public final class Shuttle {
	/** The longest a shuttle may be on any axis. */
	public static final int MAX_SPAN = 12;

	/** The most blocks a shuttle may be built from. */
	public static final int MAX_BLOCKS = 800;

	/** Fuel the tank holds. */
	public static final int TANK = 100_000;

	/**
	 * These are 10,000 and 25,000. An empty tank takes ten cells or four pods.
	 */
	public static final int DEUTERIUM_FUEL = TANK / 10;
	public static final int ANTIMATTER_FUEL = TANK / 4;

	/** Top speed (blocks/s) of a shuttle without Fighter Thrusters. */
	public static final double MAX_SPEED = 15.0;

	/** The lowest top speed any hull gets. */
	public static final double MIN_SPEED = 3.0;

	/** Thrust one Shuttle Thruster adds, divided over the hull's block count. */
	public static final double THRUST_PER_BLOCK = 250.0;

	/** The most the velocity may change in one tick, before agility. */
	public static final double ACCELERATION = 0.75;

	/** Thrust one Fighter Thruster adds. */
	public static final double FIGHTER_THRUST_PER_BLOCK = THRUST_PER_BLOCK * 3;

	/** Top speed (blocks/s) of a shuttle with a Fighter Thruster. */
	public static final double FIGHTER_MAX_SPEED = 32.0;

	/** The agility multiplier of a shuttle with a Fighter Thruster. */
	public static final double FIGHTER_AGILITY = 2.0;

	/** Extra fuel each Fighter Thruster burns per tick of thrust. */
	public static final int FIGHTER_BURN = 2;

	/** Degrees per second of full deflection on each axis. */
	public static final double PITCH_RATE = 50.0;

	/**
	 * At 20 ticks a second and agility 1, full deflection turns pitch 2.5°, yaw 2° and roll 4.5°
	 * each tick. A Fighter doubles each.
	 */
	public static final double YAW_RATE = 40.0;
	public static final double ROLL_RATE = 90.0;

	/** Degrees per second the shuttle turns while leveling itself. */
	public static final double LEVEL_RATE = 90.0;

	/** Blocks per second it sinks while setting down. */
	public static final double SINK_SPEED = 3.0;

	/** The furthest it sinks while setting down. */
	public static final double LANDING_GEAR = 6.0;

	/** Ticks since the last control packet before the inputs count as released. */
	private static final int CONTROL_TIMEOUT = 40;

	/** Ticks between HUD updates. */
	private static final int HUD_INTERVAL = 10;

	/** Blocks below the world ceiling at which a climbing shuttle goes to orbit. */
	private static final int SKY_MARGIN = 4;

	private static final double EPSILON = 1.0e-4;

	/** Why the shuttle assembly rules refuse a cluster. */
	public static final String TOO_BIG = "Not a shuttle: more than " + MAX_SPAN + " blocks across"
		+ " (or touching the ship or the ground on a side). Park it on Shuttle Bay Floor with"
		+ " nothing else touching it";

	public static final String NO_THRUSTER = "The shuttle needs at least one Shuttle Thruster"
		+ " or Fighter Thruster";

	public static final String NO_ROOM = "The pilot needs two blocks of room (floor to ceiling)"
		+ " right behind the Shuttle Console's screen";

	public static final String NOT_SEALED = "The cockpit isn't sealed: close in the space behind"
		+ " the Shuttle Console with hull (glass, doors, hull slabs and stairs, thrusters and"
		+ " Micro weapons all seal)";

	/**
	 * The shuttle's weapons. Every mounted block of a gun fires along the shuttle's
	 * nose, each shot paid for from the fuel tank.
	 */
	public enum Gun {
		/** The Micro Laser Emitter: quick shots, longer reach, sets targets alight. */
		LASER(ModBlocks.MICRO_LASER_EMITTER, WeaponType.LASER, 80, 6, 30, 4.0f, 2.0f, 1.0),
		/** The Micro Ion Cannon: slower shots, shorter reach, a heavier blast. */
		ION(ModBlocks.MICRO_ION_CANNON, WeaponType.ION_CANNON, 64, 20, 80, 3.0f, 3.0f, 1.6);

		/** The block that mounts it. */
		public final Block block;
		/** The ship {@link WeaponType} a hit on another ship counts as. */
		public final WeaponType asShipWeapon;
		/** Reach in blocks. */
		public final int range;
		/** Ticks between shots. */
		public final int cooldown;
		/** Shuttle fuel each shot costs. */
		public final int fuelPerShot;
		/** Damage dealt to a living target. */
		public final float damage;
		/** Power of the explosion at the impact. */
		public final float explosion;
		/** Hull damage multiplier passed on when another ship is hit. */
		public final double hullBlast;

		Gun(Block block, WeaponType asShipWeapon, int range, int cooldown, int fuelPerShot,
			float damage, float explosion, double hullBlast) {
			this.block = block;
			this.asShipWeapon = asShipWeapon;
			this.range = range;
			this.cooldown = cooldown;
			this.fuelPerShot = fuelPerShot;
			this.damage = damage;
			this.explosion = explosion;
			this.hullBlast = hullBlast;
		}
	}

	/**
	 * The shuttle's flight state, kept on the entity (see {@link
	 * StarshipEntity#shuttle}): fuel, speed, the live inputs and the drift.
	 */
	public static final class State {
		/** Fuel left in the tank. */
		int fuel;

		/** Top speed, blocks/s. */
		double speed;

		/** Agility multiplier — {@link #FIGHTER_AGILITY} for a Fighter, else 1. */
		double agility = 1.0;

		/** Live control: forward/back throttle, −1..1. */
		int mode;

		/** Live control: pitch, yaw, roll rates, each −1..1. */
		float pitch;
		float yaw;
		float roll;

		/** Live control: firing the weapons. */
		boolean fire;

		/** Game time of the last control packet. */
		long lastControl;

		/** The current velocity (world space), eased toward the throttle's target. */
		Vec3 velocity = Vec3.ZERO;

		/** Whether a pilot has taken the controls. */
		boolean piloted;

		/** Whether the shuttle is leveling and setting down without a pilot. */
		boolean settling;

		/** Blocks sunk so far in the current set-down, against {@link #LANDING_GEAR}. */
		double sunk;

		/** Per-gun cooldown ticks, indexed by {@link Gun#ordinal()}. */
		final int[] cooldowns = new int[Gun.values().length];

		/** The hull surface cells, cached for the structure they were computed from. */
		private @Nullable ShipStructure surfaceOf;
		private List<BlockPos> surface = List.of();

		public int fuel() {
			return fuel;
		}

		public double speed() {
			return speed;
		}

		/** +1 thrusting forward, −1 in reverse, 0 still. */
		public int mode() {
			return mode;
		}

		/**
		 * Only fuel, speed, agility and settling persist. Inputs, velocity, piloted, sunk and
		 * cooldowns start fresh on load. This method doesn't write the "shuttle" flag that load
		 * requires.
		 */
		public void save(ValueOutput output) {
			output.putInt("shuttle_fuel", fuel);
			output.putDouble("shuttle_speed", speed);
			output.putDouble("shuttle_agility", agility);
			output.putBoolean("shuttle_settling", settling);
		}

		public static @Nullable State load(ValueInput input) {
			if (!input.getBooleanOr("shuttle", false)) {
				return null;
			}
			State state = new State();
			state.fuel = input.getIntOr("shuttle_fuel", 0);
			// Missing values load as an empty tank at MIN_SPEED with agility 1.
			state.speed = input.getDoubleOr("shuttle_speed", MIN_SPEED);
			state.agility = input.getDoubleOr("shuttle_agility", 1.0);
			state.settling = input.getBooleanOr("shuttle_settling", false);
			return state;
		}
	}

	private Shuttle() {
	}

	// --- Pure helpers --------------------------------------------------------------

	/** The fuel a tank-fuel item is worth, or 0 if it isn't fuel. */
	public static int fuelValue(ItemStack stack) {
		if (stack.is(ModItems.DEUTERIUM_CELL)) {
			return DEUTERIUM_FUEL;
		}
		if (stack.is(ModItems.ANTIMATTER_POD)) {
			return ANTIMATTER_FUEL;
		}
		return 0;
	}

	/**
	 * Adds the fuel a held item is worth to the tank and takes it from the stack.
	 * Sneaking adds as many items as fit; otherwise one item, only if it fits.
	 * Returns the new tank level; the caller reports it.
	 */
	public static int refuel(int fuel, ItemStack stack, Player player) {
		int each = fuelValue(stack);
		// Integer division keeps the tank at or under TANK. At 70,000 with five deuterium cells,
		// sneaking adds min(5, 3) = 3 and fills it. At 95,000 neither path fits a cell. Callers
		// only pass stacks whose fuel value is positive.
		int items = player.isShiftKeyDown() ? Math.min(stack.getCount(), (TANK - fuel) / each)
			: TANK - fuel >= each ? 1 : 0;
		if (items <= 0) {
			player.sendOverlayMessage(Component.translatable("message.starships.shuttle.tank_full"));
			return fuel;
		}
		// Creative players keep the items but still gain the fuel.
		if (!player.getAbilities().instabuild) {
			stack.shrink(items);
		}
		return fuel + items * each;
	}

	/** Shows the fuel gauge as a percentage and in units. */
	public static void reportFuel(Player player, int fuel) {
		player.sendOverlayMessage(Component.translatable("message.starships.shuttle.fuel",
			percent(fuel), String.format("%,d", fuel), String.format("%,d", TANK)));
	}

	private static String percent(int fuel) {
		// Rounds to the nearest whole percent. For example, 12,345 shows as 12.
		return String.valueOf(Math.round(fuel * 100.0 / TANK));
	}

	/**
	 * Fuel burned per tick of thrust: one, plus one for every 50 blocks of hull,
	 * plus {@link #FIGHTER_BURN} for each Fighter Thruster.
	 */
	public static int burnRate(ShipStructure structure) {
		// For example, a 120-block hull with two Fighter Thrusters burns 1 + 2 + 4 = 7 a tick. A
		// hull of 49 blocks adds nothing for size.
		return 1 + structure.blockCount() / 50 + structure.count(ModBlocks.FIGHTER_THRUSTER) * FIGHTER_BURN;
	}

	/** Top speed for a hull: total thruster thrust over its block count, clamped
	 * between {@link #MIN_SPEED} and the cap ({@link #FIGHTER_MAX_SPEED} with a
	 * Fighter Thruster, else {@link #MAX_SPEED}). */
	public static double speedFor(ShipStructure structure) {
		int shuttleThrusters = structure.count(ModBlocks.SHUTTLE_THRUSTER);
		int fighterThrusters = structure.count(ModBlocks.FIGHTER_THRUSTER);
		double thrust = shuttleThrusters * THRUST_PER_BLOCK + fighterThrusters * FIGHTER_THRUST_PER_BLOCK;
		double cap = fighterThrusters > 0 ? FIGHTER_MAX_SPEED : MAX_SPEED;
		// For example, 2 Shuttle Thrusters on 40 blocks give 500 / 40 = 12.5 b/s. One on 100
		// blocks gives 2.5, which is raised to 3. One Fighter on 40 gives 18.75, under the 32 cap.
		// The max(1, …) avoids dividing by zero.
		return Mth.clamp(thrust / Math.max(1, structure.blockCount()), MIN_SPEED, cap);
	}

	/** Agility: {@link #FIGHTER_AGILITY} with any Fighter Thruster, else 1. */
	public static double agilityFor(ShipStructure structure) {
		return structure.count(ModBlocks.FIGHTER_THRUSTER) > 0 ? FIGHTER_AGILITY : 1.0;
	}

	// --- Assembly -----------------------------------------------------------------

	/**
	 * A read of the blocks around the console. {@code problem} is {@code null} when
	 * it qualifies as a shuttle.
	 */
	public record Scan(Set<BlockPos> blocks, BlockPos min, BlockPos max, @Nullable String problem) {
	}

	/**
	 * Flood-fills shuttle blocks from the console, through all 26 neighbours,
	 * skipping air, Shuttle Bay Floor, force fields and blocks tagged as not ship.
	 * Exceeding {@link #MAX_BLOCKS} or {@link #MAX_SPAN} fails with {@link #TOO_BIG}.
	 *
	 * Generic over the block source ({@code stateAt}) so it serves both the world
	 * and a ship's structure.
	 */
	public static Scan scan(Function<BlockPos, BlockState> stateAt, BlockPos console) {
		Set<BlockPos> found = new HashSet<>();
		ArrayDeque<BlockPos> queue = new ArrayDeque<>();
		found.add(console.immutable());
		queue.add(console.immutable());
		int minX = console.getX();
		int minY = console.getY();
		int minZ = console.getZ();
		int maxX = minX;
		int maxY = minY;
		int maxZ = minZ;

		while (!queue.isEmpty()) {
			BlockPos pos = queue.poll();
			for (BlockPos adjacent : BlockPos.betweenClosed(pos.offset(-1, -1, -1), pos.offset(1, 1, 1))) {
				if (found.contains(adjacent)) {
					continue;
				}
				BlockState state = stateAt.apply(adjacent);
				if (state.isAir() || state.is(ModBlocks.SHUTTLE_BAY_FLOOR)
					|| state.is(ModBlocks.FORCE_FIELD) || state.is(ModTags.NOT_SHIP)) {
					continue;
				}
				// BlockPos.betweenClosed hands out one mutable position that it moves on each
				// step. The position has to be copied before it goes into the set or the queue, or
				// every stored cell would track the iterator.
				BlockPos candidate = adjacent.immutable();
				found.add(candidate);
				minX = Math.min(minX, candidate.getX());
				minY = Math.min(minY, candidate.getY());
				minZ = Math.min(minZ, candidate.getZ());
				maxX = Math.max(maxX, candidate.getX());
				maxY = Math.max(maxY, candidate.getY());
				maxZ = Math.max(maxZ, candidate.getZ());
				// The span test is inclusive. Cells from x 0 to 11 (12 across) pass, but x 12
				// makes 13 across and fails; the 801st block fails too. The fill stops at the
				// first breach, so a cluster joined to terrain or a ship ends up refused as
				// TOO_BIG.
				if (found.size() > MAX_BLOCKS || maxX - minX >= MAX_SPAN || maxY - minY >= MAX_SPAN
					|| maxZ - minZ >= MAX_SPAN) {
					// A refused scan returns no blocks and the console as both corners.
					return new Scan(Set.of(), console, console, TOO_BIG);
				}
				queue.add(candidate);
			}
		}

		BlockPos min = new BlockPos(minX, minY, minZ);
		BlockPos max = new BlockPos(maxX, maxY, maxZ);
		// The thruster test runs only after the whole fill. Without a thruster the blocks and
		// bounds are still returned, together with the problem.
		boolean hasThruster = found.stream().anyMatch(pos -> stateAt.apply(pos).is(ModBlocks.SHUTTLE_THRUSTER)
			|| stateAt.apply(pos).is(ModBlocks.FIGHTER_THRUSTER));
		return new Scan(found, min, max, hasThruster ? null : NO_THRUSTER);
	}

	/**
	 * Where the pilot's feet go: the cell next to the console on its facing side.
	 * {@code null} if the block there has no horizontal facing.
	 */
	public static @Nullable BlockPos seatCell(ShipStructure structure, BlockPos console) {
		BlockState state = structure.stateAt(console);
		if (!state.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
			return null;
		}
		// The seat is on the facing side, while forwardLocal points the opposite way. The seated
		// pilot looks across the console toward the nose.
		return console.relative(state.getValue(BlockStateProperties.HORIZONTAL_FACING));
	}

	/** The pilot's seat in shuttle-local space: the floor centre of the seat cell,
	 * or the local centre when there is none. */
	public static Vec3 seat(StarshipEntity shuttle) {
		ShipStructure structure = shuttle.structure();
		BlockPos cell = structure == null ? null : seatCell(structure, shuttle.centralConsoleOffset());
		return cell == null ? shuttle.localCenter() : new Vec3(cell.getX() + 0.5, cell.getY(), cell.getZ() + 0.5);
	}

	/**
	 * Why the pilot can't work the controls, or {@code null} when the seat cell and
	 * the one above it are empty and sealed inside the hull.
	 */
	public static @Nullable String cockpitProblem(ShipStructure structure, BlockPos console) {
		BlockPos seat = seatCell(structure, console);
		// The feet cell and the head cell must both be empty in the structure.
		if (seat == null || structure.get(seat) != null || structure.get(seat.above()) != null) {
			return NO_ROOM;
		}
		// Both cells of the seat have to be enclosed by the hull.
		BitSet inside = Habitat.interior(structure);
		int feet = Habitat.index(structure.size(), seat);
		int head = Habitat.index(structure.size(), seat.above());
		// A negative index counts as not sealed.
		if (feet < 0 || head < 0 || !inside.get(feet) || !inside.get(head)) {
			return NOT_SEALED;
		}
		return null;
	}

	/**
	 * Tries to lift the block cluster around a Shuttle Console into flight.
	 * Returns the new shuttle, or {@code null} having already messaged the player
	 * why not.
	 */
	public static @Nullable StarshipEntity launch(ServerLevel level, BlockPos console, @Nullable ServerPlayer player) {
		Scan scan = scan(level::getBlockState, console);
		String problem = scan.problem() != null ? scan.problem()
			: cockpitProblem(ShipAssembler.capture(level, scan.blocks(), scan.min(), scan.max()),
			console.subtract(scan.min()));
		if (problem != null) {
			message(player, Component.translatable("message.starships.shuttle.refused", problem));
			return null;
		}
		int fuel = level.getBlockEntity(console) instanceof ShuttleConsoleBlockEntity entity ? entity.fuel() : 0;
		// An empty tank refuses before lift, so the blocks stay in the world.
		if (fuel <= 0) {
			message(player, Component.translatable("message.starships.shuttle.no_fuel"));
			return null;
		}
		StarshipEntity shuttle = ShipAssembler.lift(level, scan.blocks(), scan.min(), scan.max());
		start(shuttle, fuel, player);
		return shuttle;
	}

	/**
	 * Tries to split a shuttle parked inside a ship off into its own entity and fly
	 * it. Same rules as {@link #launch}, scanned over the ship's structure. Returns
	 * the new shuttle, or {@code null} with a message stating why.
	 */
	public static @Nullable StarshipEntity launchFromShip(StarshipEntity ship, BlockPos console,
		@Nullable ServerPlayer player) {
		if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) {
			return null;
		}
		// Cargo written since the last flush goes into the structure before it is read.
		ShipCargo.flush(ship);
		ShipStructure structure = ship.structure();
		Scan scan = scan(structure::stateAt, console);

		// A structure of the scanned cells, relative to the scan's minimum corner.
		List<ShipStructure.Entry> entries = new ArrayList<>();
		for (BlockPos pos : scan.blocks()) {
			ShipStructure.Entry entry = structure.get(pos);
			// Scanned cells are ship-local and get re-based to the scan's minimum corner here.
			entries.add(new ShipStructure.Entry(pos.subtract(scan.min()), entry.state(), entry.blockEntity()));
		}
		// Size is inclusive on each axis. For example, min (2,0,3) and max (5,2,8) give 4×3×6.
		BlockPos size = scan.max().subtract(scan.min()).offset(1, 1, 1);
		ShipStructure shuttleBlocks = new ShipStructure(entries, size);
		String problem = scan.problem() != null ? scan.problem()
			: cockpitProblem(shuttleBlocks, console.subtract(scan.min()));
		if (problem != null) {
			message(player, Component.translatable("message.starships.shuttle.refused", problem));
			return null;
		}

		ShipStructure.Entry consoleEntry = structure.get(console);
		int fuel = consoleEntry != null && consoleEntry.blockEntity() != null
			? consoleEntry.blockEntity().getIntOr("shuttle_fuel", 0) : 0;
		if (fuel <= 0) {
			message(player, Component.translatable("message.starships.shuttle.no_fuel"));
			return null;
		}

		// The parent ship loses the cells and is resent to its trackers before the shuttle entity
		// exists.
		ship.replaceStructure(structure.without(scan.blocks()));
		resync(ship);

		StarshipEntity shuttle = new StarshipEntity(ModEntities.STARSHIP, level);
		shuttle.setStructure(shuttleBlocks);
		// Place it where it sat: the middle of its bottom face.
		Vec3 floorMiddle = new Vec3(scan.min().getX() + size.getX() / 2.0, scan.min().getY(),
			scan.min().getZ() + size.getZ() / 2.0);
		shuttle.setPose(ship.toWorld(floorMiddle), ship.yaw());
		level.addFreshEntity(shuttle);
		start(shuttle, fuel, player);
		return shuttle;
	}

	/** Sets a freshly made shuttle up for flight and, if a player launched it, hands
	 * them the controls. */
	private static void start(StarshipEntity shuttle, int fuel, @Nullable ServerPlayer player) {
		// Speed and agility are fixed here from the hull and then saved with the state.
		State state = new State();
		state.fuel = fuel;
		state.speed = speedFor(shuttle.structure());
		state.agility = agilityFor(shuttle.structure());
		shuttle.makeShuttle(state);
		shuttle.setCruiseSpeed(state.speed);
		shuttle.setForward(new Vec3(forwardLocal(shuttle)));
		if (player != null) {
			shuttle.setOwner(player.getUUID());
			takeControls(shuttle, player);
		}
	}

	/**
	 * The shuttle-local forward direction: opposite the console's facing.
	 * Without a facing console it is {@code (0, 0, -1)}.
	 */
	public static Vector3f forwardLocal(StarshipEntity shuttle) {
		BlockState console = shuttle.structure() == null ? null : shuttle.structure().stateAt(shuttle.centralConsoleOffset());
		if (console != null && console.hasProperty(BlockStateProperties.HORIZONTAL_FACING)) {
			// For example, a console facing north (0,0,−1) gives a forward of south (0,0,1).
			Direction front = console.getValue(BlockStateProperties.HORIZONTAL_FACING).getOpposite();
			return new Vector3f(front.getStepX(), 0.0f, front.getStepZ());
		}
		return new Vector3f(0.0f, 0.0f, -1.0f);
	}

	// --- Interaction & control ---------------------------------------------------

	/**
	 * Right-click on a ship block. On a flying shuttle, fuel goes into its tank and
	 * its console takes or gives up the controls. On another ship, fuel used on a
	 * Shuttle Console goes into that console, and using it otherwise launches the
	 * parked shuttle. Anything else passes.
	 */
	public static InteractionResult interact(ServerPlayer player, StarshipEntity ship, BlockPos local, InteractionHand hand) {
		ItemStack stack = player.getItemInHand(hand);
		boolean theirConsole = ship.structure().stateAt(local).is(ModBlocks.SHUTTLE_CONSOLE);
		if (ship.shuttle != null) {
			// Fuel is tested before the console, so using fuel on any block of a flying shuttle
			// fills its tank.
			if (fuelValue(stack) > 0) {
				ship.shuttle.fuel = refuel(ship.shuttle.fuel, stack, player);
				reportFuel(player, ship.shuttle.fuel);
				return InteractionResult.SUCCESS;
			}
			if (!theirConsole) {
				return InteractionResult.PASS;
			}
			// The console toggles. Its rider leaves the helm, and anyone else tries to take it.
			if (player.getVehicle() == ship) {
				leaveControls(ship);
			} else {
				takeControls(ship, player);
			}
			return InteractionResult.SUCCESS;
		}
		if (!theirConsole) {
			return InteractionResult.PASS;
		}
		// Parked in a ship: fuel is stored on the console's block entity data.
		if (fuelValue(stack) > 0) {
			ShipStructure.Entry entry = ship.structure().get(local);
			CompoundTag data = entry.blockEntity() == null ? new CompoundTag() : entry.blockEntity().copy();
			int fuel = refuel(data.getIntOr("shuttle_fuel", 0), stack, player);
			data.putInt("shuttle_fuel", fuel);
			ship.replaceStructure(ship.structure().withBlockEntity(local, data));
			reportFuel(player, fuel);
		} else {
			// launchFromShip sends its own refusal, and the click counts as handled either way.
			launchFromShip(ship, local, player);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * Takes the helm, unless another player already holds it or the player isn't
	 * aboard. Seats the player and stops any settling.
	 */
	private static void takeControls(StarshipEntity shuttle, ServerPlayer player) {
		State state = shuttle.shuttle;
		Player current = pilot(shuttle);
		if (current != null && current != player) {
			player.sendOverlayMessage(Component.translatable("message.starships.shuttle.occupied", current.getName()));
			return;
		}
		if (!shuttle.isAboard(player)) {
			player.sendOverlayMessage(Component.translatable("message.starships.shuttle.board_first"));
			return;
		}
		player.startRiding(shuttle, true, true);
		state.settling = false;
		state.piloted = true;
		// The throttle outlives the control timeout, so it is cleared to keep a new pilot from
		// inheriting it. Stamping the time marks the fresh zero inputs as live.
		state.mode = 0;
		state.lastControl = shuttle.level().getGameTime();
		player.sendSystemMessage(Component.translatable("message.starships.shuttle.controls", percent(state.fuel)));
	}

	/** Gives up the helm, if anyone holds it, and releases the controls. */
	public static void leaveControls(StarshipEntity shuttle) {
		Player pilot = pilot(shuttle);
		if (pilot != null) {
			pilot.stopRiding();
			pilot.sendOverlayMessage(Component.translatable("message.starships.shuttle.left_controls"));
		}
		release(shuttle.shuttle);
	}

	/** Clears the live controls and the velocity, and starts settling. */
	private static void release(State state) {
		state.piloted = false;
		state.mode = 0;
		state.roll = 0;
		state.yaw = 0;
		state.pitch = 0;
		state.fire = false;
		state.velocity = Vec3.ZERO;
		// Zeroing sunk gives each set-down its full LANDING_GEAR allowance.
		state.settling = true;
		state.sunk = 0.0;
	}

	/**
	 * Applies one batch of control input, each axis clamped to {@code [-1,1]}, and
	 * stamps the time. Only the player riding the shuttle is heard.
	 */
	public static void control(StarshipEntity shuttle, ServerPlayer player, int mode, int pitch, int yaw, int roll, boolean fire) {
		State state = shuttle.shuttle;
		// Packets from anyone not riding this shuttle, or sent to a ship without a shuttle state,
		// are dropped.
		if (state == null || player.getVehicle() != shuttle) {
			return;
		}
		state.mode = Mth.clamp(mode, -1, 1);
		state.pitch = Mth.clamp(pitch, -1, 1);
		state.yaw = Mth.clamp(yaw, -1, 1);
		state.roll = Mth.clamp(roll, -1, 1);
		state.fire = fire;
		state.lastControl = shuttle.level().getGameTime();
	}

	/** The living player riding as first passenger, or null. */
	private static @Nullable Player pilot(StarshipEntity shuttle) {
		// A dead rider counts as no pilot, which releases the controls on the next tick.
		return shuttle.getFirstPassenger() instanceof Player player && player.isAlive() ? player : null;
	}

	// --- Flight tick --------------------------------------------------------------

	/**
	 * One tick of flight: turns the shuttle by the live pitch/yaw/roll, eases the
	 * velocity toward the throttle's target by at most {@link #ACCELERATION} (times
	 * agility), moves it where that isn't {@link #blocked}, burns fuel, fires,
	 * updates the HUD and hands it to orbit when it reaches the sky.
	 */
	public static void tick(StarshipEntity shuttle) {
		State state = shuttle.shuttle;

		ServerLevel level = (ServerLevel) shuttle.level();

		// Weapon cooldowns tick down whether or not anyone's flying.
		for (int i = 0; i < state.cooldowns.length; i++) {
			// Cooldowns drop before firing is checked. A gun set to 6 after a shot fires again
			// exactly 6 ticks later.
			state.cooldowns[i] = Math.max(0, state.cooldowns[i] - 1);
		}

		Player pilot = pilot(shuttle);
		// A pilot who dismounted or died is released once. Settling then runs each tick until it
		// clears itself, with no fuel burned.
		if (pilot == null) {
			if (state.piloted) {
				release(state);
			}
			if (state.settling) {
				settleStep(shuttle, state);
			}
			return;
		}

		// Stale turn and fire inputs count as released; the throttle mode is kept.
		long now = level.getGameTime();
		// 40 ticks is two seconds at 20 ticks a second.
		boolean live = now - state.lastControl <= CONTROL_TIMEOUT;
		int mode = state.mode;
		float pitch = live ? state.pitch : 0;
		float yaw = live ? state.yaw : 0;
		float roll = live ? state.roll : 0;
		boolean fire = live && state.fire;

		// Throttle and turning need fuel; without it they're ignored.
		boolean thrust = mode != 0 || pitch != 0 || yaw != 0 || roll != 0;
		if (thrust && state.fuel <= 0) {
			mode = 0;
			roll = yaw = pitch = 0;
			thrust = false;
			// Game time keeps this warning to once every 40 ticks.
			if (now % 40 == 0) {
				pilot.sendOverlayMessage(Component.translatable("message.starships.shuttle.out_of_fuel"));
			}
		}

		if (thrust) {
			// Turning alone burns fuel as well. The floor at 0 means a tank of 3 facing a burn of
			// 7 just empties.
			state.fuel = Math.max(0, state.fuel - burnRate(shuttle.structure()));
		}

		// --- Attitude: pitch about the local right axis, yaw about up, roll about the nose.
		Quaternionf rotation = shuttle.orientation();
		Vector3f forward = forwardLocal(shuttle);
		Vector3f up = new Vector3f(0.0f, 1.0f, 0.0f);
		Vector3f right = new Vector3f(forward).cross(up);
		Quaternionf turned = new Quaternionf(rotation);
		double agility = state.agility;
		if (pitch != 0) {
			turned.rotateAxis((float) Math.toRadians(pitch * PITCH_RATE * agility / 20.0), right);
		}
		if (yaw != 0) {
			turned.rotateAxis((float) Math.toRadians(-yaw * YAW_RATE * agility / 20.0), up);
		}
		if (roll != 0) {
			turned.rotateAxis((float) Math.toRadians(roll * ROLL_RATE * agility / 20.0), forward);
		}
		// This keeps the quaternion unit length so repeated turns don't scale the pose.
		turned.normalize();

		// --- Thrust: the velocity moves toward the nose at the throttle's speed by at
		// most the acceleration each tick.
		Vector3f nose = new Vector3f(forward).rotate(turned);
		Vec3 wanted = new Vec3(nose.x, nose.y, nose.z).scale(mode * state.speed);
		Vec3 change = wanted.subtract(state.velocity);
		double acceleration = ACCELERATION * agility;
		// Velocity is in blocks/s. The step is 0.75 b/s per tick (1.5 for a Fighter), so reaching
		// 15 b/s from rest takes 20 ticks.
		state.velocity = change.length() <= acceleration ? wanted
			: state.velocity.add(change.normalize().scale(acceleration));

		boolean turning = pitch != 0 || yaw != 0 || roll != 0;
		// Below 0.001 b/s with no turn, the shuttle is left where it is and no collision test
		// runs.
		if (state.velocity.lengthSqr() > 1.0e-6 || turning) {
			Vec3 here = shuttle.position();
			// 0.05 is one tick at 20 ticks a second. For example, 15 b/s moves 0.75 blocks.
			Vec3 next = here.add(state.velocity.scale(0.05));
			// Fallbacks, tried in order: move and turn, move without the turn, turn in place at
			// zero velocity, and finally stop dead. Each one costs a full surface check.
			if (!blocked(shuttle, state, next, turned)) {
				shuttle.applyShuttlePose(next, turned);
			} else if (turning && !blocked(shuttle, state, next, rotation)) {
				// Moving without the turn is clear.
				shuttle.applyShuttlePose(next, rotation);
			} else if (turning && !blocked(shuttle, state, here, turned)) {
				// Turning in place is clear.
				state.velocity = Vec3.ZERO;
				shuttle.applyShuttlePose(here, turned);
			} else {
				state.velocity = Vec3.ZERO;
			}
		}

		if (fire) {
			fire(shuttle, state, pilot);
		}

		// The HUD shows the stored throttle, not the one zeroed for lack of fuel.
		if (now % HUD_INTERVAL == 0) {
			pilot.sendOverlayMessage(Component.translatable("message.starships.shuttle.hud",
				Component.translatable("message.starships.shuttle.mode."
					+ (state.mode > 0 ? "forward" : state.mode < 0 ? "back" : "still")),
				percent(state.fuel), String.format("%.0f", state.velocity.length())));
		}

		climbToOrbit(shuttle);
	}

	/**
	 * The hull cells with open space on at least one side, cached against the
	 * structure they were computed from.
	 */
	private static List<BlockPos> surface(StarshipEntity shuttle, State state) {
		ShipStructure structure = shuttle.structure();
		// The cache is keyed on the structure object itself. Any replaceStructure produces a new
		// object and forces a rebuild.
		if (state.surfaceOf != structure) {
			List<BlockPos> surface = new ArrayList<>();
			for (ShipStructure.Entry entry : structure.entries()) {
				for (Direction face : Direction.values()) {
					if (structure.get(entry.pos().relative(face)) == null) {
						surface.add(entry.pos());
						break;
					}
				}
			}
			state.surface = surface;
			state.surfaceOf = structure;
		}
		return state.surface;
	}

	/** Why moving the {@code shuttle} to pose {@code (center, rotation)} is refused,
	 * or {@code null} if it's free. */
	public static @Nullable String obstruction(StarshipEntity shuttle, Vec3 center, Quaternionfc rotation) {
		return blocked(shuttle, shuttle.shuttle, center, rotation) ? "something" : null;
	}

	/**
	 * Whether the shuttle's hull at the given pose would overlap a solid world block
	 * or a solid block of another ship. Tests the centre and eight inset corners of
	 * every surface cell.
	 */
	static boolean blocked(StarshipEntity shuttle, State state, Vec3 center, Quaternionfc rotation) {
		Level level = shuttle.level();
		Vec3 localCenter = shuttle.localCenter();
		// This is the hull's box at the tested pose, grown by half a block. Only ships whose boxes
		// meet it are checked cell by cell.
		AABB box = StarshipEntity.rotatedBox(new AABB(Vec3.ZERO, Vec3.atLowerCornerOf(shuttle.structure().size())),
			center, rotation, localCenter).inflate(0.5);
		List<StarshipEntity> ships = new ArrayList<>();
		for (StarshipEntity other : ShipRegistry.ships(level)) {
			if (other != shuttle && other.structure() != null && other.getBoundingBox().intersects(box)) {
				ships.add(other);
			}
		}
		// An all-air neighbourhood with no ships nearby needs no per-cell check.
		boolean worldClear = emptyAround(level, box);
		if (worldClear && ships.isEmpty()) {
			return false;
		}
		BlockPos.MutableBlockPos cell = new BlockPos.MutableBlockPos();
		for (BlockPos pos : surface(shuttle, state)) {
			// Corners 0-7 are inset corners of the cell, 8 is its centre.
			for (int corner = 0; corner < 9; corner++) {
				Vec3 local = corner == 8 ? Vec3.atCenterOf(pos)
					: new Vec3(pos.getX() + ((corner & 1) == 0 ? 0.05 : 0.95),
						pos.getY() + ((corner & 2) == 0 ? 0.05 : 0.95),
						pos.getZ() + ((corner & 4) == 0 ? 0.05 : 0.95));
				Vec3 world = StarshipEntity.toWorld(local, center, rotation, localCenter);
				if (!worldClear) {
					BlockState there = level.getBlockState(cell.set(Mth.floor(world.x), Mth.floor(world.y), Mth.floor(world.z)));
					// Air, replaceable blocks and shapeless blocks don't obstruct.
					if (!there.isAir() && !there.canBeReplaced()
						&& !there.getCollisionShape(level, cell).isEmpty()) {
						return true;
					}
				}
				for (StarshipEntity other : ships) {
					ShipStructure.Entry hit = other.structure().get(BlockPos.containing(other.toLocal(world)));
					// The other ship's block isn't in the world, so its collision shape is read
					// from an empty getter.
					if (hit != null && !hit.state().getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).isEmpty()) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** Whether every chunk section {@code box} touches is air, without loading any
	 * chunk: an unloaded chunk counts as not empty. */
	private static boolean emptyAround(Level level, AABB box) {
		// The section Y range is clamped to the world. A box wholly above or below it checks no
		// sections, only whether chunks are loaded.
		int minY = Math.max(level.getMinSectionY(), SectionPos.blockToSectionCoord(Mth.floor(box.minY)));
		int maxY = Math.min(level.getMaxSectionY(), SectionPos.blockToSectionCoord(Mth.floor(box.maxY)));
		for (int cx = SectionPos.blockToSectionCoord(Mth.floor(box.minX));
				cx <= SectionPos.blockToSectionCoord(Mth.floor(box.maxX)); cx++) {
			for (int cz = SectionPos.blockToSectionCoord(Mth.floor(box.minZ));
					cz <= SectionPos.blockToSectionCoord(Mth.floor(box.maxZ)); cz++) {
				// Chunks are never loaded here. A chunk that isn't fully loaded forces the
				// per-cell check.
				if (!(level.getChunk(cx, cz, ChunkStatus.FULL, false) instanceof LevelChunk chunk)) {
					return false;
				}
				for (int sy = minY; sy <= maxY; sy++) {
					if (!chunk.getSection(level.getSectionIndexFromSectionY(sy)).hasOnlyAir()) {
						return false;
					}
				}
			}
		}
		return true;
	}

	// --- Combat -------------------------------------------------------------------

	/**
	 * Fires every mounted weapon that's off cooldown, one shot per mounted block
	 * while fuel lasts, all along the shuttle's nose.
	 */
	private static void fire(StarshipEntity shuttle, State state, Player pilot) {
		ServerLevel level = (ServerLevel) shuttle.level();
		Vector3f forward = forwardLocal(shuttle);
		// The direction uses the pose after this tick's move.
		Vector3f nose = new Vector3f(forward).rotate(shuttle.orientation());
		Vec3 direction = new Vec3(nose.x, nose.y, nose.z).normalize();
		for (Gun gun : Gun.values()) {
			if (state.cooldowns[gun.ordinal()] > 0) {
				continue;
			}
			boolean fired = false;
			for (ShipStructure.Entry entry : shuttle.structure().entries()) {
				// Every mounted block costs its own shot. Three emitters at 30 fuel each with 70
				// in the tank fire two shots and leave 10.
				if (!entry.state().is(gun.block) || state.fuel < gun.fuelPerShot) {
					continue;
				}
				state.fuel -= gun.fuelPerShot;
				// Muzzle just ahead of the block's centre, toward the nose.
				Vec3 muzzle = shuttle.toWorld(Vec3.atCenterOf(entry.pos()).add(forward.x * 0.6, 0, forward.z * 0.6));
				shoot(shuttle, pilot, gun, muzzle, direction);
				fired = true;
			}
			// The cooldown belongs to the gun type and is set only when something fired. A gun
			// with too little fuel tries again next tick.
			if (fired) {
				state.cooldowns[gun.ordinal()] = gun.cooldown;
			}
		}
	}

	/** Fires one shot from {@code from} along {@code direction}: the nearest of a
	 * world block, another ship's hull or a living target is struck. */
	private static void shoot(StarshipEntity shuttle, Player pilot, Gun gun, Vec3 from, Vec3 direction) {
		ServerLevel level = (ServerLevel) shuttle.level();
		Vec3 to = from.add(direction.scale(gun.range));
		// COLLIDER with no fluids lets shots pass through water.
		BlockHitResult world = level.clip(new ClipContext(from, to, ClipContext.Block.COLLIDER,
			ClipContext.Fluid.NONE, CollisionContext.empty()));
		Vec3 end = world.getType() == HitResult.Type.MISS ? to : world.getLocation();

		// Another ship's hull nearer than the world hit shortens the shot.
		StarshipEntity hitShip = null;
		BlockHitResult shipHit = null;
		for (StarshipEntity other : ShipRegistry.ships(level)) {
			if (other == shuttle) {
				continue;
			}
			BlockHitResult hit = other.clip(from, end, true);
			// The end point shrinks with each nearer hit, so the nearest hull wins.
			if (hit != null && hit.getLocation().distanceToSqr(from) < end.distanceToSqr(from)) {
				end = hit.getLocation();
				hitShip = other;
				shipHit = hit;
			}
		}

		// A living target along the way, other than the shuttle's riders, takes the shot.
		AABB sweep = new AABB(from, end).inflate(1.0);
		// The squared distance limit keeps only targets nearer than the block or hull hit. That is
		// why a creature, when found, always takes priority over a ship or the world. Riders of
		// this shuttle are never chosen.
		EntityHitResult creature = ProjectileUtil.getEntityHitResult(pilot, from, end, sweep,
			e -> e instanceof LivingEntity && e.isAlive() && !e.isSpectator() && e.getVehicle() != shuttle,
			end.distanceToSqr(from));

		if (gun == Gun.LASER) {
			ShipCombat.beam(level, from, creature != null ? creature.getLocation() : end, ShipCombat.LASER_DUST, 0.5);
			level.playSound(null, from.x, from.y, from.z, SoundEvents.BEACON_DEACTIVATE, SoundSource.PLAYERS, 0.6f, 2.0f);
		} else {
			ShipCombat.beam(level, from, creature != null ? creature.getLocation() : end, ParticleTypes.ELECTRIC_SPARK, 0.4);
			level.playSound(null, from.x, from.y, from.z, SoundEvents.TRIDENT_THUNDER.value(), SoundSource.PLAYERS, 0.3f, 2.0f);
		}

		Vec3 impact;
		if (creature != null) {
			impact = creature.getLocation();
			creature.getEntity().hurtServer(level, level.damageSources().source(HandLaserItem.LASER, pilot), gun.damage);
			if (gun == Gun.LASER) {
				creature.getEntity().igniteForSeconds(1.0f);
			}
		} else if (hitShip != null) {
			impact = shipHit.getLocation();
			ShipCombat.hit(hitShip, shipHit.getBlockPos(), shipHit.getLocation(), gun.asShipWeapon, gun.hullBlast,
				shuttle);
		} else if (world.getType() == HitResult.Type.MISS) {
			// Nothing hit within range.
			return;
		} else {
			impact = world.getLocation();
		}

		// An explosion just short of the impact point.
		explode(level, shuttle, pilot, impact.subtract(direction.scale(0.1)), gun.explosion);
	}

	/** A fireless explosion at {@code point} that spares the shuttle's riders and
	 * everyone aboard it. */
	private static void explode(ServerLevel level, StarshipEntity shuttle, Player pilot, Vec3 point, float power) {
		ExplosionDamageCalculator spareCrew = new ExplosionDamageCalculator() {
			@Override
			public boolean shouldDamageEntity(Explosion explosion, Entity entity) {
				// Riders and anyone aboard are spared. Blocks still break as with TNT, and the
				// blast is credited to the pilot.
				return entity.getVehicle() != shuttle && !shuttle.isAboard(entity)
					&& super.shouldDamageEntity(explosion, entity);
			}
		};
		level.explode(pilot, Explosion.getDefaultDamageSource(level, pilot), spareCrew,
			point, power, false, Level.ExplosionInteraction.TNT);
	}

	// --- Surface handover ---------------------------------------------------------

	/**
	 * On a planet's surface, jumps the shuttle to that body's orbit once its top
	 * comes within {@link #SKY_MARGIN} blocks of the world ceiling.
	 */
	private static void climbToOrbit(StarshipEntity shuttle) {
		ShipWarp.Location here = ShipWarp.locate(shuttle.level().dimension());
		if (here == null || here.kind() != ShipWarp.Kind.SURFACE
			|| shuttle.getBoundingBox().maxY < shuttle.level().getMaxY() - SKY_MARGIN) {
			return; // not on a surface, or still below the ceiling
		}
		ShipWarp.jump(shuttle, new ShipWarp.Destination("orbit:" + here.body().id(),
			"Up to orbit of " + here.body().displayName(), ShipWarp.Kind.ORBIT, here.body(), here.body().orbit()));
	}

	// --- Leveling & set-down --------------------------------------------------------

	/**
	 * One settling tick for a shuttle without a pilot: turns toward the nearest
	 * right-angle heading, upright, at {@link #LEVEL_RATE}; then sinks until it
	 * rests, is over a shuttle bay or has sunk {@link #LANDING_GEAR}; then snaps to
	 * the grid and {@link #settle}s.
	 */
	private static void settleStep(StarshipEntity shuttle, State state) {
		Quaternionf rotation = shuttle.orientation();
		// Rounds to the nearest quarter turn. For example, 130° gives 90° and 136° gives 180°.
		float heading = Math.round(StarshipEntity.headingOf(rotation) / 90.0f) * 90.0f;
		Quaternionf level = StarshipEntity.yawRotation(heading);

		float angle = rotation.difference(level, new Quaternionf()).angle();
		// The difference angle runs from 0 to 2π, so 350° becomes 10° the other way round.
		if (angle > (float) (Math.PI * 2) - angle) {
			angle = (float) (Math.PI * 2) - angle; // the nearer way round
		}
		// 0.002 rad is about 0.11°; below that the turn counts as done.
		if (angle > 0.002f) {
			// 90°/s over 20 ticks is 4.5° (about 0.0785 rad) a tick. With 45° left to go, slerp
			// moves a tenth of the way.
			float step = (float) Math.toRadians(LEVEL_RATE / 20.0);
			Quaternionf next = angle <= step ? level
				: new Quaternionf(rotation).slerp(level, step / angle).normalize();
			if (blocked(shuttle, state, shuttle.position(), next)) {
				// An obstructed level-out ends settling for good. The shuttle hangs where it is
				// until a pilot takes over.
				state.settling = false;
				shuttle.tellCrew(Component.translatable("message.starships.shuttle.cant_level"));
				return;
			}
			shuttle.applyShuttlePose(shuttle.position(), next);
			return;
		}

		// Snap exactly level when the slerp left it slightly off.
		if (!StarshipEntity.isUpright(rotation) || Math.abs(Mth.wrapDegrees(shuttle.yaw() - heading)) > 0.01f) {
			shuttle.applyShuttlePose(shuttle.position(), level);
		}

		// 0.15 a tick is SINK_SPEED at 20 ticks a second. The full LANDING_GEAR of 6 takes 40
		// ticks.
		Vec3 below = shuttle.position().subtract(0.0, 0.15, 0.0);
		// Sinking stops at the first of these: the gear is used up, the way is blocked, a bay is
		// below, or the hull rests on ground.
		if (state.sunk < LANDING_GEAR && !blocked(shuttle, state, below, level) && bayBelow(shuttle) == null
			&& !restingOnGround(shuttle)) {
			shuttle.applyShuttlePose(below, level);
			state.sunk += 0.15;
			return;
		}

		state.settling = false;
		// The shuttle is aligned to the grid before settle, which needs isAligned to land.
		shuttle.placeOnGrid(shuttle.position());
		settle(shuttle);
	}

	/**
	 * Once a shuttle has stopped: docks it into a ship whose Shuttle Bay Floor is
	 * under it, or lands it on the ground when it rests there aligned, or else
	 * holds it where it is. Each outcome is told to the crew.
	 */
	static void settle(StarshipEntity shuttle) {
		StarshipEntity mother = bayBelow(shuttle);
		// A failed dock reports the reason and does not fall back to landing.
		if (mother != null) {
			String problem = dock(shuttle, mother);
			if (problem == null) {
				shuttle.tellCrew(Component.translatable("message.starships.shuttle.docked"));
				return;
			}
			shuttle.tellCrew(Component.translatable("message.starships.shuttle.cant_dock", problem));
			return;
		}
		if (restingOnGround(shuttle) && shuttle.isAligned()) {
			// The console's data carries the remaining fuel into the placed blocks.
			storeFuel(shuttle);
			if (ShipAssembler.land(shuttle, null)) {
				shuttle.tellCrew(Component.translatable("message.starships.shuttle.landed"));
				return;
			}
		}
		// This is reached both when there is nothing to dock with or land on and when land fails.
		shuttle.tellCrew(Component.translatable("message.starships.shuttle.holding"));
	}

	/** Writes the flight tank into the central console's block entity data. */
	private static void storeFuel(StarshipEntity shuttle) {
		BlockPos console = shuttle.centralConsoleOffset();
		ShipStructure.Entry entry = shuttle.structure().get(console);
		if (entry == null || !entry.state().is(ModBlocks.SHUTTLE_CONSOLE)) {
			return;
		}
		// The tag is copied so the old entry's data isn't changed in place.
		CompoundTag data = entry.blockEntity() == null ? new CompoundTag() : entry.blockEntity().copy();
		data.putInt("shuttle_fuel", shuttle.shuttle.fuel);
		shuttle.replaceStructure(shuttle.structure().withBlockEntity(console, data));
	}

	/** The shuttle's cells with nothing directly beneath them in the structure. */
	private static List<ShipStructure.Entry> bottom(StarshipEntity shuttle) {
		List<ShipStructure.Entry> bottom = new ArrayList<>();
		for (ShipStructure.Entry entry : shuttle.structure().entries()) {
			// Cells with no hull directly beneath them in local space. After leveling, that
			// matches world "below".
			if (shuttle.structure().get(entry.pos().below()) == null) {
				bottom.add(entry);
			}
		}
		return bottom;
	}

	/** Whether a solid world block lies just under (0.1 blocks below) any of the
	 * shuttle's bottom cells. */
	private static boolean restingOnGround(StarshipEntity shuttle) {
		for (ShipStructure.Entry entry : bottom(shuttle)) {
			Vec3 under = shuttle.toWorld(Vec3.atBottomCenterOf(entry.pos())).subtract(0.0, 0.1, 0.0);
			BlockPos pos = BlockPos.containing(under);
			BlockState below = shuttle.level().getBlockState(pos);
			if (!below.isAir() && !below.canBeReplaced()
				&& !below.getCollisionShape(shuttle.level(), pos).isEmpty()) {
				// One bottom cell over solid ground is enough.
				return true;
			}
		}
		return false;
	}

	/** The ship (not a shuttle or asteroid) whose Shuttle Bay Floor lies just under
	 * one of the shuttle's bottom cells, or {@code null}. */
	private static @Nullable StarshipEntity bayBelow(StarshipEntity shuttle) {
		// The 1.5-block reach is only a coarse filter; each bottom cell is probed 0.1 below.
		AABB below = shuttle.getBoundingBox().expandTowards(0.0, -1.5, 0.0);
		for (StarshipEntity other : ShipRegistry.ships(shuttle.level())) {
			if (other == shuttle || other.isShuttle() || other.isAsteroid() || other.structure() == null
				|| !other.getBoundingBox().intersects(below)) {
				continue;
			}
			for (ShipStructure.Entry entry : bottom(shuttle)) {
				Vec3 under = shuttle.toWorld(Vec3.atBottomCenterOf(entry.pos())).subtract(0.0, 0.1, 0.0);
				if (other.structure().stateAt(BlockPos.containing(other.toLocal(under))).is(ModBlocks.SHUTTLE_BAY_FLOOR)) {
					return other;
				}
			}
		}
		return null;
	}

	// --- Docking ------------------------------------------------------------------

	/**
	 * Merges the shuttle's blocks into the ship's structure, rotated by their
	 * relative yaw, and discards the shuttle entity. Refuses if the yaws are more
	 * than a degree off a right angle, a cell falls outside the ship's bounds, or a
	 * cell is already taken. Returns {@code null} on success, or the reason.
	 */
	static @Nullable String dock(StarshipEntity shuttle, StarshipEntity ship) {
		// For example, a shuttle at 92.5° and a ship at 3° give 89.5°. That is one quarter, 0.5°
		// off, so docking is allowed.
		float relative = Mth.wrapDegrees(shuttle.yaw() - ship.yaw());
		int quarters = Math.round(relative / 90.0f);
		if (Math.abs(relative - quarters * 90.0f) > 1.0f) {
			return "the ship is turning";
		}
		// The fuel is written into the console's entry before the entries are read below. Storing
		// it after the merge would leave the docked console with the tank level it had at launch.
		storeFuel(shuttle);
		// floorMod maps −1 quarter to 3, so a left quarter turn becomes counterclockwise.
		Rotation rotation = switch (Math.floorMod(quarters, 4)) {
			case 1 -> Rotation.CLOCKWISE_90;
			case 2 -> Rotation.CLOCKWISE_180;
			case 3 -> Rotation.COUNTERCLOCKWISE_90;
			default -> Rotation.NONE;
		};
		BlockPos size = ship.structure().size();
		List<ShipStructure.Entry> added = new ArrayList<>();
		Set<BlockPos> taken = new HashSet<>();
		for (ShipStructure.Entry entry : shuttle.structure().entries()) {
			// Each block's centre passes through both poses and is floored into a ship cell.
			BlockPos cell = BlockPos.containing(ship.toLocal(shuttle.toWorld(Vec3.atCenterOf(entry.pos()))));
			if (cell.getX() < 0 || cell.getY() < 0 || cell.getZ() < 0
				|| cell.getX() >= size.getX() || cell.getY() >= size.getY() || cell.getZ() >= size.getZ()) {
				return "park the whole shuttle inside the ship";
			}
			// The set also refuses two shuttle cells that round to the same ship cell. Every check
			// runs before the ship's structure is touched, so a refusal leaves the ship as it was.
			if (ship.structure().get(cell) != null || !taken.add(cell)) {
				return "something is in the way";
			}
			added.add(new ShipStructure.Entry(cell, entry.state().rotate(rotation), entry.blockEntity()));
		}

		ShipCargo.flush(ship);
		List<ShipStructure.Entry> all = new ArrayList<>(ship.structure().entries());
		all.addAll(added);
		// The ship keeps its old size, so docking never grows its bounds. This is why a cell
		// outside them is refused above.
		ship.replaceStructure(new ShipStructure(all, size));
		resync(ship);
		shuttle.discard();
		return null;
	}

	/** Sends a ship's changed structure to every player tracking it. */
	static void resync(StarshipEntity ship) {
		// Every part goes to every tracking player, in split order.
		List<ShipStructurePayload> parts = ShipStructurePayload.split(ship.getId(), ship.structure().toBytes());
		for (ServerPlayer player : PlayerLookup.tracking(ship)) {
			for (ShipStructurePayload part : parts) {
				ServerPlayNetworking.send(player, part);
			}
		}
	}

	private static void message(@Nullable ServerPlayer player, Component text) {
		if (player != null) {
			player.sendSystemMessage(text);
		}
	}
}
