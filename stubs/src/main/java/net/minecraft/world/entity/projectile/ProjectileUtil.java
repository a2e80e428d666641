// Stand-in for the host (Minecraft): net.minecraft.world.entity.projectile.ProjectileUtil, finds the entity a line segment hits first.
package net.minecraft.world.entity.projectile;

import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    /**
     * The entity (among those in {@code area} passing {@code filter}, not {@code shooter}) whose
     * box the segment {@code from}→{@code to} enters nearest to {@code from}, within
     * {@code maxDistanceSqr}. A box containing {@code from} is hit at {@code from}. A vehicle of
     * the shooter is only taken if nothing else is hit.
     */
    public static @Nullable EntityHitResult getEntityHitResult(Entity shooter, Vec3 from, Vec3 to, AABB area,
            Predicate<Entity> filter, double maxDistanceSqr) {
        Entity nearest = null;
        Vec3 nearestAt = null;
        double best = maxDistanceSqr;
        Entity ownVehicle = null;
        Vec3 ownVehicleAt = null;
        for (Entity entity : shooter.level().getEntities(shooter, area, filter)) {
            AABB box = entity.getBoundingBox();
            Vec3 at = box.contains(from) ? from : box.clip(from, to).orElse(null);
            if (at == null || from.distanceToSqr(at) > best) {
                continue;
            }
            if (entity.getRootVehicle() == shooter.getRootVehicle()) {
                if (ownVehicle == null) {
                    ownVehicle = entity;
                    ownVehicleAt = at;
                }
            } else if (nearest == null || from.distanceToSqr(at) < best) {
                nearest = entity;
                nearestAt = at;
                best = from.distanceToSqr(at);
            }
        }
        if (nearest != null) {
            return new EntityHitResult(nearest, nearestAt);
        }
        return ownVehicle == null ? null : new EntityHitResult(ownVehicle, ownVehicleAt);
    }
}
