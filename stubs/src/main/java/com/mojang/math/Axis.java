// Stand-in for the host (Minecraft): com.mojang.math.Axis, a unit axis as a rotation factory (the mod turns about +Y).
package com.mojang.math;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@FunctionalInterface
public interface Axis {
    Axis YP = of(0f, 1f, 0f);

    /** A rotation by the given radians about this axis (right-handed). */
    Quaternionf rotation(float radians);

    default Quaternionf rotationDegrees(final float degrees) {
        return rotation((float) Math.toRadians(degrees));
    }

    static Axis of(final float x, final float y, final float z) {
        final Vector3f axis = new Vector3f(x, y, z);
        return radians -> new Quaternionf().rotationAxis(radians, axis);
    }
}
