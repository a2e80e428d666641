// Stand-in for the host (Minecraft): net.minecraft.world.entity.EntityDimensions, an entity's width, height and eye height.
package net.minecraft.world.entity;

import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public record EntityDimensions(float width, float height, float eyeHeight) {

    public static EntityDimensions scalable(float width, float height) {
        return new EntityDimensions(width, height, height * 0.85F);
    }

    public EntityDimensions withEyeHeight(float eyeHeight) {
        return new EntityDimensions(width, height, eyeHeight);
    }

    public EntityDimensions scale(float factor) {
        if (factor == 1.0F) {
            return this;
        }
        return new EntityDimensions(width * factor, height * factor, eyeHeight * factor);
    }

    /** The box standing on {@code pos}, centred on it horizontally. */
    public AABB makeBoundingBox(Vec3 pos) {
        return makeBoundingBox(pos.x, pos.y, pos.z);
    }

    public AABB makeBoundingBox(double x, double y, double z) {
        double half = width / 2.0;
        return new AABB(x - half, y, z - half, x + half, y + height, z + half);
    }
}
