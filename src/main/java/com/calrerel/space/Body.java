/*
 * Wraps either a fixed SpaceBody or a generated world in one record, so any destination can be
 * asked for its orbit and surface dimensions, labels and gravity the same way. Real bodies go
 * through of(), which builds each one once and caches it. Generated ones have real set to null,
 * and the accessors use that to choose between delegating to the SpaceBody and deriving dimension
 * keys from id.
 */
package com.calrerel.space;

import com.calrerel.Starships;

import java.util.EnumMap;
import java.util.Locale;
import java.util.Map;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A steerable destination: a real {@link SpaceBody} or a generated world, with a
 * uniform shape for the navigation menu.
 */
public record Body(
        String id,
        String displayName,
        SpaceBody.Kind kind,
        int radius,
        String systemId,
        @Nullable SpaceBody real,
        double gravity,
        @Nullable Terrain terrain,
        @Nullable StarClass starClass,
        int look,
        boolean rings) {

    /**
     * One cached Body per SpaceBody. EnumMap is not thread-safe, so every access is synchronized
     * on the map.
     */
    private static final Map<SpaceBody, Body> REAL = new EnumMap<>(SpaceBody.class);

    public static Body of(SpaceBody body) {
        synchronized (REAL) {
            // computeIfAbsent under the lock means repeated calls return the same instance.
            // Systems other than SOL all map to "alpha_centauri".
            return REAL.computeIfAbsent(body, b -> new Body(
                    b.id,
                    b.displayName,
                    b.kind,
                    b.radius,
                    b.system == StarSystem.SOL ? "sol" : "alpha_centauri",
                    b,
                    b.surfaceGravity(),
                    null,
                    switch (b) {
                        case SUN, ALPHA_CENTAURI_A -> StarClass.G;
                        case ALPHA_CENTAURI_B -> StarClass.K;
                        case PROXIMA_CENTAURI -> StarClass.M;
                        // Only these four stars get a class. A STAR with null class is described
                        // as plain "Star".
                        default -> null;
                    },
                    0,
                    b.hasRings()));
        }
    }

    public boolean is(SpaceBody body) {
        return real == body;
    }

    public boolean generated() {
        return real == null;
    }

    public boolean landable() {
        return kind == SpaceBody.Kind.ROCKY;
    }

    /** True for everything but belts. */
    public boolean hasGlobe() {
        return kind != SpaceBody.Kind.BELT;
    }

    public boolean hasRings() {
        return rings;
    }

    /**
     * Non-rocky bodies report 1.0 whatever gravity they store.
     */
    public double surfaceGravity() {
        return landable() ? gravity : 1.0;
    }

    public ResourceKey<Level> orbit() {
        // A generated body with id "x" gets dimension "x_orbit" if it has a globe, and plain "x"
        // if it is a belt.
        return real != null
                ? real.orbit()
                : ResourceKey.create(Registries.DIMENSION, Starships.id(hasGlobe() ? id + "_orbit" : id));
    }

    public @Nullable ResourceKey<Level> surface() {
        if (real != null) return real.surface();
        // A generated non-rocky body has no surface dimension.
        return landable() ? ResourceKey.create(Registries.DIMENSION, Starships.id(id)) : null;
    }

    /** Capitalized label of the body's orbit location. */
    public String orbitLabel() {
        return hasGlobe() ? "Orbit of " + displayName : SpaceBody.capitalized(displayName);
    }

    /** Class line for the destination list: star class, gas giant, terrain class, etc. */
    public String description() {
        return switch (kind) {
            case STAR -> starClass == null ? "Star" : starClass.displayName;
            case GAS -> rings ? "Ringed gas giant" : "Gas giant";
            case BELT -> "Asteroid belt";
            // ROOT locale keeps the decimal point a dot, so 0.375 gives "Rocky world, 0.38 g".
            case ROCKY -> (terrain != null ? terrain.displayName : (real == SpaceBody.EARTH ? "Home" : "Rocky world"))
                    + ", " + String.format(Locale.ROOT, "%.2f", gravity) + " g";
        };
    }
}
