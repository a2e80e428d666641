package com.calrerel.space;

import com.calrerel.Starships;
import com.calrerel.entity.CuttingBeam;
import com.calrerel.entity.SeatEntity;
import com.calrerel.entity.ShipCargo;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.entity.TractorBeam;
import com.calrerel.registry.ModEntities;
import com.calrerel.ship.detect.WarpNacelleDetector;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The warp drive: where a ship is, where it can jump to from there, and the jump
 * itself.
 */
public final class ShipWarp {
	private ShipWarp() {
	}

	/** Ticks the warp drive takes to charge. */
	public static final int CHARGE_TICKS = 60;

	public enum Kind {
		SURFACE, ORBIT, INTERSTELLAR
	}

	/** Where a bridge sits right now, in human terms. */
	public record Location(Kind kind, @Nullable Body body, String label) {
	}

	/** One thing a ship can warp to from where it is. */
	public record Destination(String id, String label, Kind kind, @Nullable Body body,
		ResourceKey<Level> level, @Nullable BlockPos landAt) {
		public Destination(String id, String label, Kind kind, @Nullable Body body, ResourceKey<Level> level) {
			this(id, label, kind, body, level, null);
		}
	}

	/** Light years of range each generator of a nacelle adds. */
	public static final double LY_PER_GENERATOR = 12;
	/** Light years of range each amplifier of a nacelle adds. */
	public static final double LY_PER_AMPLIFIER = 3;
	public static final double MAX_RANGE = 1000.0;
	/** A default warp range, in light years. */
	public static final double DEFAULT_RANGE = 75;

	/** How many nearby-system buttons the warp screen keeps on its short list. */
	public static final int NEARBY_BUTTONS = 6;

	/** Catalogue id prefix for jumping to a different galaxy. */
	public static final String GALAXY = "galaxy:";

	/** The light years of range given by a drive's combined nacelles, capped at {@link #MAX_RANGE}. */
	public static double range(List<WarpNacelleDetector.Nacelle> nacelles) {
		double range = 0;
		for (WarpNacelleDetector.Nacelle nacelle : nacelles) {
			// Each generator adds 12 ly and each amplifier 3, so a nacelle with 2 generators and 3
			// amplifiers gives 24 + 9 = 33 ly. An empty list gives 0.
			range += nacelle.generators().size() * LY_PER_GENERATOR + nacelle.amplifiers() * LY_PER_AMPLIFIER;
		}
		// The cap is reached at 84 generators' worth of range, and the result never exceeds 1000
		// ly however many nacelles are fitted.
		return Math.min(MAX_RANGE, range);
	}

	/** Catalogue id prefix for "a picked spot down there". */
	public static final String AT = "@";

	/** Catalogue id prefix for jumping to a sister system. */
	public static final String SYSTEM = "system:";

	/** The dimension a ship is in when it has sailed between star systems. */
	public static final ResourceKey<Level> INTERSTELLAR = ResourceKey.create(Registries.DIMENSION,
		Starships.id("interstellar"));

	/** Warped-down ships arrive this far above the terrain of their landing point, so
	    they never materialise inside hills or buildings. */
	public static final int SURFACE_CLEARANCE = 15;

	/** How far above their spot on deck the people aboard arrive. */
	public static final double ARRIVAL_LIFT = 0.5;

	/** The ship's current whereabouts. */
	public static @Nullable Location locate(ResourceKey<Level> dimension) {
		int interstellar = Galaxy.interstellarIndex(dimension);
		if (interstellar >= 0) {
			Galaxy galaxy = Galaxy.byIndex(interstellar);
			return new Location(Kind.INTERSTELLAR, null,
				"Interstellar space" + (interstellar == 0 || galaxy == null ? "" : " (" + galaxy.name() + ")"));
		}
		Galaxy galaxy = Galaxy.forDimension(dimension);
		Body body = Galaxy.bodyOf(galaxy, dimension);
		// A dimension that belongs to no catalogued body has no location, and problem() then
		// refuses to warp.
		if (body == null) {
			return null;
		}
		// The location is an orbit when the dimension is the body's orbit key, and the body's
		// surface otherwise.
		if (dimension.equals(body.orbit())) {
			String system = galaxy == null ? body.systemId() : galaxy.system(body).name();
			return new Location(Kind.ORBIT, body, body.orbitLabel() + " (" + system + ")");
		}
		return new Location(Kind.SURFACE, body, "Surface of " + body.displayName());
	}

	/** True while the ship is sailing an asteroid belt. */
	public static boolean isBelt(ResourceKey<Level> dimension) {
		Location here = locate(dimension);
		// An ORBIT location always carries a body, so body() cannot be null here.
		return here != null && here.kind() == Kind.ORBIT && here.body().kind() == SpaceBody.Kind.BELT;
	}

	/** The system a ship is in: its own, or the nearest one while it sails between. */
	public static @Nullable GalaxySystem systemOf(Level level, Vec3 position) {
		Galaxy galaxy = Galaxy.forDimension(level.dimension());
		Location here = locate(level.dimension());
		if (galaxy == null || here == null) {
			return null;
		}
		// Between systems, the ship belongs to whichever system lies nearest its x and z.
		return here.kind() == Kind.INTERSTELLAR ? galaxy.nearestToInterstellar(position.x, position.z)
			: galaxy.system(here.body());
	}

	/** Everywhere the ship can warp to from where it sits. */
	public static List<Destination> destinations(ResourceKey<Level> dimension) {
		List<Destination> list = new ArrayList<>();
		Location here = locate(dimension);
		Galaxy galaxy = Galaxy.forDimension(dimension);
		if (here == null || galaxy == null) {
			return list;
		}
		// From a surface the only way is up. From orbit the ship can land on a rocky body, reach
		// any other body of the same system, or leave for interstellar space.
		switch (here.kind()) {
			case SURFACE -> list.add(orbitOf(here.body(), "Up to orbit of " + here.body().displayName()));
			case ORBIT -> {
				Body body = here.body();
				if (body.landable()) {
					list.add(new Destination("land:" + body.id(), "Land on " + body.displayName(),
						Kind.SURFACE, body, body.surface()));
				}
				for (Body other : galaxy.system(body).bodies()) {
					// The identity check leaves out the orbit the ship is already in.
					if (other != body) {
						list.add(orbitOf(other, SpaceBody.capitalized(other.displayName())
							+ (other.kind() == SpaceBody.Kind.STAR ? " (star)" : "")));
					}
				}
				list.add(new Destination("interstellar", "Interstellar space",
					Kind.INTERSTELLAR, null, galaxy.interstellar()));
			}
			// Exit jumps are chosen below by which system the ship has reached.
			case INTERSTELLAR -> {
			}
		}
		return list;
	}

	/** Everywhere a specific ship can warp to: the generic menu plus, in interstellar
	    space, the systems in reach - its own first, then the nearest neighbours. Only
	    the nearest few get buttons. */
	public static List<Destination> destinations(StarshipEntity ship) {
		List<Destination> list = destinations(ship.level().dimension());
		Location here = locate(ship.level().dimension());
		GalaxySystem system = systemOf(ship.level(), ship.position());
		Galaxy galaxy = Galaxy.forDimension(ship.level().dimension());
		if (here != null && here.kind() == Kind.INTERSTELLAR && system != null && galaxy != null) {
			// The ship's own system comes first with no distance in its label. At most five
			// entries from inRange follow it, so there are six system entries at most, the same as
			// NEARBY_BUTTONS.
			list.add(systemDestination(system, system));
			galaxy.inRange(system, ship.warpRange()).stream().limit(5)
				.forEach(other -> list.add(systemDestination(system, other)));
		}
		list.addAll(galaxies(ship));
		return list;
	}

	/**
	 * Intergalactic jumps: an intergalactic ship anywhere but on a surface can leap
	 * to the interstellar space of every other galaxy.
	 */
	public static List<Destination> galaxies(StarshipEntity ship) {
		List<Destination> list = new ArrayList<>();
		Location here = locate(ship.level().dimension());
		Galaxy galaxy = Galaxy.forDimension(ship.level().dimension());
		// Surface ships, ships without an intergalactic drive and unknown dimensions get no galaxy
		// jumps.
		if (!ship.intergalactic() || here == null || here.kind() == Kind.SURFACE || galaxy == null) {
			return list;
		}
		for (Galaxy other : Galaxy.all()) {
			if (other.index() != galaxy.index()) {
				list.add(new Destination(GALAXY + other.index(), "Intergalactic: " + other.displayName(),
					Kind.INTERSTELLAR, null, other.interstellar()));
			}
		}
		return list;
	}

	private static Destination systemDestination(GalaxySystem from, GalaxySystem to) {
		Body star = to.primaryStar();
		// Locale.ROOT keeps the decimal point a dot, so 4.37 ly shows as " - 4.4 ly".
		String distance = from == to ? "" : String.format(Locale.ROOT, " - %.1f ly", from.distanceTo(to));
		// Arrival is the orbit of the target system's primary star.
		return new Destination(SYSTEM + to.id(), to.name() + distance, Kind.ORBIT, star, star.orbit());
	}

	private static Destination orbitOf(Body body, String label) {
		return new Destination("orbit:" + body.id(), label, Kind.ORBIT, body, body.orbit());
	}

	/** The named destination behind a {@link Destination#id()}, if the ship can reach it. */
	public static @Nullable Destination find(ResourceKey<Level> dimension, String id) {
		return find(destinations(dimension), id);
	}

	/** As above, system and galaxy jumps resolved against the warping ship itself. */
	public static @Nullable Destination find(StarshipEntity ship, String id) {
		// Galaxy and system ids never appear in the generic menu, so they are resolved against the
		// ship itself.
		if (id.startsWith(GALAXY)) {
			return galaxies(ship).stream().filter(d -> d.id().equals(id)).findFirst().orElse(null);
		}
		if (id.startsWith(SYSTEM)) {
			Galaxy galaxy = Galaxy.forDimension(ship.level().dimension());
			Location here = locate(ship.level().dimension());
			GalaxySystem from = systemOf(ship.level(), ship.position());
			GalaxySystem to = galaxy == null ? null : galaxy.system(id.substring(SYSTEM.length()));
			// Not reachable from a surface, and only within the nacelles' range.
			if (here == null || here.kind() == Kind.SURFACE || from == null || to == null
				|| to != from && from.distanceTo(to) > ship.warpRange() + 1.0e-6) {
				return null;
			}
			return systemDestination(from, to);
		}
		return find(destinations(ship.level().dimension()), id);
	}

	/** A surface destination's id with a landing spot appended, in the form {@link #find} reads. */
	public static String landingId(String id, int x, int z) {
		return id + AT + x + "," + z;
	}

	/** Surface destinations accept a target suffix after "@":
	    "land:earth@-500,300" warps to that spot on Earth. */
	private static @Nullable Destination find(List<Destination> destinations, String id) {
		// Text after the first "@" is the target. Everything before it must match a listed id
		// exactly.
		int at = id.indexOf(AT);
		String baseId = at < 0 ? id : id.substring(0, at);
		Destination base = destinations.stream().filter(d -> d.id().equals(baseId)).findFirst().orElse(null);
		if (at >= 0 && base != null) {
			// split drops trailing empty strings, so "5," gives one part and is refused. "5,6,7"
			// gives three parts and is refused as well.
			String[] parts = id.substring(at + 1).split(",");
			if (base.kind() != Kind.SURFACE || parts.length != 2) {
				return null;
			}
			try {
				int x = Integer.parseInt(parts[0].trim());
				int z = Integer.parseInt(parts[1].trim());
				if (Math.abs(x) > 30_000_000 || Math.abs(z) > 30_000_000) {
					return null; // beyond the world border
				}
				// The full id, suffix included, is kept. y is 0 because arrivalPoint replaces it
				// with the ground height.
				return new Destination(id, base.label() + " at " + x + ", " + z, base.kind(),
					base.body(), base.level(), new BlockPos(x, 0, z));
			} catch (NumberFormatException ignored) {
				return null;
			}
		}
		return base;
	}

	/** @return a reason the drive cannot engage now, or {@code null} if it can. */
	public static @Nullable String problem(StarshipEntity ship) {
		// The checks run in this order and only the first failing one is reported.
		if (!ship.warpReady()) {
			return "The warp drive needs a cabled warp nacelle and its full power share "
				+ "(fix it, then rebuild the ship)";
		}
		if (ship.underWay()) {
			return "Finish the current course (or All Stop) before warping";
		}
		if (!ship.isAligned()) {
			return "The ship must face north, east, south or west to warp";
		}
		if (locate(ship.level().dimension()) == null) {
			return "The warp drive can't find its way from this dimension";
		}
		return null;
	}

	/**
	 * Performs the warp: rebuilds the ship in the destination dimension, carries
	 * everyone aboard along and discards the original. Returns the new ship, or
	 * {@code null} when the destination cannot be reached.
	 */
	public static @Nullable StarshipEntity jump(StarshipEntity ship, Destination destination) {
		if (!(ship.level() instanceof ServerLevel from)) {
			return null;
		}
		MinecraftServer server = from.getServer();
		ServerLevel to = server.getLevel(destination.level());
		if (to == null) {
			Starships.LOGGER.warn("Warp destination {} does not exist", destination.level().identifier());
			return null;
		}

		Location here = locate(from.dimension());
		// Only leaving a surface records the spot, so that a later return to that body can land
		// there again.
		if (here != null && here.kind() == Kind.SURFACE) {
			ship.rememberDeparture(here.body(), ship.shipPosition());
		}

		// Beams and cargo are settled while the old ship still exists, before it is copied and
		// discarded.
		TractorBeam.release(ship);
		CuttingBeam.stop(ship, null);
		ShipCargo.flush(ship);

		StarshipEntity arrived = new StarshipEntity(ModEntities.STARSHIP, to);
		arrived.copyFrom(ship);
		arrived.placeOnGrid(arrivalPoint(to, ship, destination));
		// The belt has no globe, so only orbits around a globe need backing off.
		if (destination.kind() == Kind.ORBIT && destination.body().hasGlobe()) {
			backOffFromGlobe(destination.body(), arrived);
		}

		// Seated players are stood up first and their seats remembered, so that sitAgain can seat
		// them on the new ship.
		Map<Player, BlockPos> seated = SeatEntity.standUp(ship);
		// The list is copied because stopRiding changes the passenger list being walked.
		List<Entity> riders = List.copyOf(ship.getPassengers());
		riders.forEach(Entity::stopRiding);
		// The box is widened a block up and down to catch people standing on the deck. Passengers
		// are left out here and added once below, so nobody is counted twice.
		List<Entity> aboard = new ArrayList<>(from.getEntities(ship, ship.getBoundingBox().inflate(0, 1, 0),
			e -> !(e instanceof StarshipEntity) && !e.isPassenger() && ship.isAboard(e)));
		for (Entity rider : riders) {
			if (!aboard.contains(rider)) {
				aboard.add(rider);
			}
		}
		// Positions are taken in ship-local terms while the old ship still exists. Entry i of
		// spots belongs to entry i of aboard.
		List<Vec3> spots = new ArrayList<>();
		for (Entity entity : aboard) {
			spots.add(ship.toLocal(entity.position()));
		}
		// The new ship must be in its level before anyone is placed through toWorld or mounts it.
		to.addFreshEntity(arrived);
		ship.discard();
		for (int i = 0; i < aboard.size(); i++) {
			Entity entity = aboard.get(i);
			if (entity instanceof LivingEntity living) {
				// Sixty ticks, three seconds, of slow falling are given without particles.
				living.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0, false, false));
			}
			entity.teleport(new TeleportTransition(to, arrived.toWorld(spots.get(i)).add(0, ARRIVAL_LIFT, 0),
				Vec3.ZERO, entity.getYRot(), entity.getXRot(), TeleportTransition.DO_NOTHING));
		}
		for (Entity rider : riders) {
			// Teleporting a non-player entity to another dimension replaces it with a new copy
			// carrying the same UUID, so it is looked up again in the destination. Players keep
			// their object.
			Entity there = rider instanceof ServerPlayer ? rider : to.getEntity(rider.getUUID());
			// Riders whose teleport did not put them in the destination stay unmounted.
			if (there != null && there.level() == to) {
				there.startRiding(arrived, true, true);
			}
		}
		SeatEntity.sitAgain(arrived, seated);

		for (Player player : to.players()) {
			// Only players within 16 blocks of the arrived hull are told of the arrival.
			if (arrived.getBoundingBox().inflate(16).contains(player.position())) {
				player.sendSystemMessage(Component.translatable("message.starships.warp.arrived", destination.label()));
			}
		}
		return arrived;
	}

	/** Moves an arriving ship out along -Z, at most four times, until its hull sits
	    at least {@link SpaceBody#ARRIVAL_DISTANCE} above the globe. */
	public static void backOffFromGlobe(Body body, StarshipEntity ship) {
		// Example: an altitude of 50 leaves 20 missing, so the ship moves 21 blocks towards -Z.
		// After four moves it stays put even if it is still too close.
		for (int i = 0; i < 4; i++) {
			double missing = SpaceBody.ARRIVAL_DISTANCE - GlobeHazards.altitude(body, ship.getBoundingBox());
			if (missing <= 0) {
				return;
			}
			ship.placeOnGrid(ship.position().add(0, 0, -Math.ceil(missing) - 1));
		}
	}

	/** Where in the destination dimension the ship appears. */
	static Vec3 arrivalPoint(ServerLevel to, StarshipEntity ship, Destination destination) {
		return switch (destination.kind()) {
			case SURFACE -> {
				// The spot comes from a chosen target or the last departure; failing
				// both, Earth uses its respawn point and other worlds the origin.
				BlockPos spot = destination.landAt() != null ? destination.landAt()
					: ship.departureFrom(destination.body());
				if (spot == null) {
					spot = destination.body().is(SpaceBody.EARTH) ? to.getRespawnData().pos() : BlockPos.ZERO;
				}
				// Put the central console over the spot, load the chunks under the hull
				// and hover above the highest ground beneath it.
				Vec3 consoleOffset = ship.toWorld(Vec3.atCenterOf(ship.centralConsoleOffset()))
					.subtract(ship.position());
				// Subtracting the offset puts the console's block centre over the spot's centre.
				// The height is worked out below.
				Vec3 center = new Vec3(spot.getX() + 0.5 - consoleOffset.x, 0, spot.getZ() + 0.5 - consoleOffset.z);
				AABB footprint = ship.getBoundingBox().move(center.x - ship.getX(), 0, center.z - ship.getZ());
				// Every chunk under the footprint is loaded first so that the heightmap reads real
				// terrain.
				for (int cx = SectionPos.blockToSectionCoord(footprint.minX); cx <= SectionPos.blockToSectionCoord(footprint.maxX); cx++) {
					for (int cz = SectionPos.blockToSectionCoord(footprint.minZ); cz <= SectionPos.blockToSectionCoord(footprint.maxZ); cz++) {
						to.getChunk(cx, cz);
					}
				}
				// Taking the highest MOTION_BLOCKING column anywhere under the hull keeps every
				// part of it clear of the terrain.
				int ground = to.getMinY();
				for (int x = (int) Math.floor(footprint.minX); x <= (int) Math.floor(footprint.maxX); x++) {
					for (int z = (int) Math.floor(footprint.minZ); z <= (int) Math.floor(footprint.maxZ); z++) {
						ground = Math.max(ground, to.getHeight(Heightmap.Types.MOTION_BLOCKING, x, z));
					}
				}
				// Ground at 80 puts the ship at y 95.
				yield new Vec3(center.x, ground + SURFACE_CLEARANCE, center.z);
			}
			// Earth, with radius 160, puts the ship at z -230 and y 20.
			case ORBIT -> destination.body().hasGlobe()
				// Arrive the arrival distance out from the globe's surface.
				? new Vec3(0, 20, -(destination.body().radius() + SpaceBody.ARRIVAL_DISTANCE))
				// The belt has no globe to keep clear of.
				: new Vec3(0, AsteroidField.ARRIVAL_Y, 0);
			case INTERSTELLAR -> {
				Galaxy galaxy = Galaxy.forDimension(destination.level());
				GalaxySystem from = systemOf(ship.level(), ship.position());
				// Emerge where the departure system lies in interstellar space.
				double[] spot = from == null || galaxy == null || galaxy.system(from.id()) != from
					? new double[]{0, 0} // unknown system: the origin
					: galaxy.toInterstellar(from.x(), from.z());
				yield new Vec3(Math.round(spot[0]), 64, Math.round(spot[1]));
			}
		};
	}
}
