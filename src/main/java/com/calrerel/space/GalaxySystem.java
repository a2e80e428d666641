package com.calrerel.space;

import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * A system of the generated galaxy, placed on the x/z plane.
 *
 * @param id        stable identifier ({@code sol}, {@code alpha_centauri}, …)
 * @param real      the catalog star when this is one of them; {@code null} otherwise
 */
public record GalaxySystem(
        String id,
        int index,
        String name,
        double x,
        double z,
        StarClass starClass,
        List<Body> bodies,
        @Nullable StarSystem real) {

    public static final String SOL_ID = "sol";

    public static final String ALPHA_CENTAURI_ID = "alpha_centauri";

    /** The system's first star, or its first body if it has none. */
    public Body primaryStar() {
        // bodies must not be empty. orElse evaluates bodies.get(0) first, so an empty list always
        // throws.
        return bodies.stream()
                .filter(b -> b.kind() == SpaceBody.Kind.STAR)
                .findFirst()
                .orElse(bodies.get(0));
    }

    public double distanceTo(GalaxySystem other) {
        // Straight-line distance on the x/z plane, for example (0,0) to (3,4) is 5.
        return Math.hypot(x - other.x, z - other.z);
    }

    public double distanceTo(double x, double z) {
        return Math.hypot(this.x - x, this.z - z);
    }
}
