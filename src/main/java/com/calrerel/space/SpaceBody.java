package com.calrerel.space;

import com.calrerel.Starships;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/** Every world of the catalogue. */
public enum SpaceBody {
	// Sol
	SUN("sun", "the Sun", StarSystem.SOL, Kind.STAR, 300),
	/**
	 * Order counts here. StarSystem.bodies() keeps declaration order, so each system's star must
	 * come before its other bodies. Ids must stay unique, because they form dimension names and
	 * byId returns the first match.
	 */
	MERCURY("mercury", "Mercury", StarSystem.SOL, Kind.ROCKY, 70),
	VENUS("venus", "Venus", StarSystem.SOL, Kind.ROCKY, 150),
	EARTH("earth", "Earth", StarSystem.SOL, Kind.ROCKY, 160),
	MOON("moon", "the Moon", StarSystem.SOL, Kind.ROCKY, 80),
	MARS("mars", "Mars", StarSystem.SOL, Kind.ROCKY, 110),
	ASTEROID_BELT("asteroid_belt", "the Asteroid Belt", StarSystem.SOL, Kind.BELT, 0),
	JUPITER("jupiter", "Jupiter", StarSystem.SOL, Kind.GAS, 260),
	SATURN("saturn", "Saturn", StarSystem.SOL, Kind.GAS, 220),
	URANUS("uranus", "Uranus", StarSystem.SOL, Kind.GAS, 180),
	NEPTUNE("neptune", "Neptune", StarSystem.SOL, Kind.GAS, 175),
	// Alpha Centauri
	ALPHA_CENTAURI_A("alpha_centauri_a", "Alpha Centauri A", StarSystem.ALPHA_CENTAURI, Kind.STAR, 320),
	ALPHA_CENTAURI_B("alpha_centauri_b", "Alpha Centauri B", StarSystem.ALPHA_CENTAURI, Kind.STAR, 270),
	PROXIMA_CENTAURI("proxima_centauri", "Proxima Centauri", StarSystem.ALPHA_CENTAURI, Kind.STAR, 150),
	PROXIMA_B("proxima_b", "Proxima b", StarSystem.ALPHA_CENTAURI, Kind.ROCKY, 130),
	PROXIMA_D("proxima_d", "Proxima d", StarSystem.ALPHA_CENTAURI, Kind.ROCKY, 70);

	/** Height of a globe's center in its dimension. */
	public static final int GLOBE_CENTER_Y = 0;
	/** How far from a globe's surface arriving ships are kept. */
	public static final int ARRIVAL_DISTANCE = 70;

	public enum Kind {
		STAR, ROCKY, GAS, BELT
	}

	public final String id;
	public final String displayName;
	public final StarSystem system;
	public final Kind kind;
	/** Globe radius in blocks; 0 for the belt. */
	public final int radius;

	SpaceBody(String id, String displayName, StarSystem system, Kind kind, int radius) {
		this.id = id;
		this.displayName = displayName;
		this.system = system;
		this.kind = kind;
		this.radius = radius;
	}

	/** Only rocky worlds have a surface to land on. */
	public boolean landable() {
		return kind == Kind.ROCKY;
	}

	/** True for Saturn, the one ringed body. */
	public boolean hasRings() {
		return this == SATURN;
	}

	/** Surface gravity relative to Earth's; 1.0 for worlds without a set value. */
	public double surfaceGravity() {
		// Stars, gas giants and the belt fall through to 1.0, the same as Earth.
		return switch (this) {
			case MERCURY -> 0.38;
			case VENUS -> 0.904;
			case EARTH -> 1.0;
			case MOON -> 0.165;
			case MARS -> 0.379;
			case PROXIMA_B -> 1.05;
			case PROXIMA_D -> 0.4;
			default -> 1.0;
		};
	}

	/** A globe worth encircling: everything but the belt, stars included. */
	public boolean hasGlobe() {
		return kind != Kind.BELT;
	}

	/** The orbit dimension: globes get their own "_orbit" one, the belt's is named
	    after the belt itself. */
	public ResourceKey<Level> orbit() {
		// The belt's key is "asteroid_belt" and Earth's is "earth_orbit". The belt key cannot
		// clash with a surface key, because the belt is not landable.
		return ResourceKey.create(Registries.DIMENSION, Starships.id(hasGlobe() ? id + "_orbit" : id));
	}

	/** The name the bridge shows for being in {@link #orbit()}: globe orbits wear
	    their body's name, the belt is simply the belt. */
	public String orbitLabel() {
		// The belt's "the Asteroid Belt" shows as "The Asteroid Belt".
		return hasGlobe() ? "Orbit of " + displayName : capitalized(displayName);
	}

	/** {@code text} with its first letter capitalized. */
	public static String capitalized(String text) {
		// An empty string comes back unchanged instead of failing on charAt(0).
		return text.isEmpty() ? text : Character.toUpperCase(text.charAt(0)) + text.substring(1);
	}

	/** The dimension to land in, or {@code null} if the body is not landable; Earth's
	    is the Overworld. */
	public @Nullable ResourceKey<Level> surface() {
		if (!landable()) {
			return null;
		}
		// Every other rocky world's key is named after its id, such as "mars".
		return this == EARTH ? Level.OVERWORLD
			: ResourceKey.create(Registries.DIMENSION, Starships.id(id));
	}

	/** The body with the given id, if any. */
	public static @Nullable SpaceBody byId(String id) {
		for (SpaceBody body : values()) {
			if (body.id.equals(id)) {
				return body;
			}
		}
		return null;
	}
}
