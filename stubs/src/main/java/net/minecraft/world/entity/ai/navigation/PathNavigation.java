// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.navigation.PathNavigation, walks a mob to a place (in a straight line here, jumping up steps).
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class PathNavigation {
    /** Gives up after this many ticks without reaching the target. */
    private static final int MAX_TICKS = 200;

    protected final Mob mob;
    private @Nullable Vec3 target;
    private double speedModifier;
    private int ticks;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean moveTo(double x, double y, double z, double speedModifier) {
        this.target = new Vec3(x, y, z);
        this.speedModifier = speedModifier;
        this.ticks = 0;
        return true;
    }

    public boolean moveTo(Entity entity, double speedModifier) {
        return moveTo(entity.getX(), entity.getY(), entity.getZ(), speedModifier);
    }

    public boolean isDone() {
        return target == null;
    }

    public void stop() {
        target = null;
        mob.zza = 0.0F;
        mob.setJumping(false);
    }

    /** Faces the target and walks forward; jumps when blocked on the ground. */
    public void tick() {
        if (target == null) {
            return;
        }
        double dx = target.x - mob.getX();
        double dz = target.z - mob.getZ();
        if (dx * dx + dz * dz < 0.25 || ++ticks > MAX_TICKS) {
            stop();
            return;
        }
        float yaw = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F;
        mob.setYRot(yaw);
        mob.setYHeadRot(yaw);
        mob.setSpeed((float) (speedModifier * mob.getAttributeValue(Attributes.MOVEMENT_SPEED)));
        mob.zza = 1.0F;
        mob.setJumping(mob.horizontalCollision && mob.onGround());
    }
}
