package com.calrerel.space;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

/**
 * Breathability and gravity from whichever body's airspace a dimension sits in.
 */
public final class Environment {
    private Environment() {}

    public enum Air {
        /** Earth's surface and unplanned dimensions. */
        BREATHABLE,
        /** Any other surface. */
        UNBREATHABLE,
        /** Anywhere off a surface. */
        VACUUM
    }

    public static Air air(ResourceKey<Level> dimension) {
        ShipWarp.Location here = ShipWarp.locate(dimension);
        // A dimension with no location counts as unplanned and gets breathable air.
        if (here == null || (here.body() != null
                && here.body().is(SpaceBody.EARTH)
                && here.kind() == ShipWarp.Kind.SURFACE)) {
            return Air.BREATHABLE;
        }
        // here is non-null past the check above.
        return here.kind() == ShipWarp.Kind.SURFACE ? Air.UNBREATHABLE : Air.VACUUM;
    }

    /**
     * Downward acceleration as a multiple of Earth's: the body's surface gravity
     * on a surface, weightless anywhere else that is located, and Earth-normal
     * in unplanned dimensions.
     */
    public static double gravity(ResourceKey<Level> dimension) {
        ShipWarp.Location here = ShipWarp.locate(dimension);
        if (here == null) return 1.0; // ships and unplanned dimensions: Earth-normal
        // Surface gravity comes from Body.surfaceGravity, which is 1.0 for non-rocky bodies.
        return here.kind() == ShipWarp.Kind.SURFACE ? here.body().surfaceGravity() : 0.0;
    }
}
