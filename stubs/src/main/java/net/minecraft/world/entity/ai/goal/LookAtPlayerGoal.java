// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.LookAtPlayerGoal, now and then looks at the nearest entity of a kind.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class LookAtPlayerGoal extends Goal {
    protected final Mob mob;
    protected final Class<? extends LivingEntity> lookAtType;
    protected final float lookDistance;
    protected final float probability;
    protected @Nullable Entity lookAt;
    private int lookTime;

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance) {
        this(mob, lookAtType, lookDistance, 0.02F);
    }

    public LookAtPlayerGoal(Mob mob, Class<? extends LivingEntity> lookAtType, float lookDistance, float probability) {
        this.mob = mob;
        this.lookAtType = lookAtType;
        this.lookDistance = lookDistance;
        this.probability = probability;
        setFlags(EnumSet.of(Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        if (mob.getRandom().nextFloat() >= probability) {
            return false;
        }
        if (mob.getTarget() != null) {
            lookAt = mob.getTarget();
            return true;
        }
        lookAt = null;
        double best = Double.MAX_VALUE;
        for (LivingEntity candidate : mob.level().getEntitiesOfClass(lookAtType,
                mob.getBoundingBox().inflate(lookDistance, 3.0, lookDistance),
                e -> e != mob && e.isAlive() && !e.isSpectator())) {
            double distanceSqr = mob.distanceToSqr(candidate);
            if (distanceSqr <= (double) lookDistance * lookDistance && distanceSqr < best) {
                best = distanceSqr;
                lookAt = candidate;
            }
        }
        return lookAt != null;
    }

    @Override
    public boolean canContinueToUse() {
        return lookAt != null && lookAt.isAlive()
                && mob.distanceToSqr(lookAt) <= (double) lookDistance * lookDistance && lookTime > 0;
    }

    @Override
    public void start() {
        lookTime = 40 + mob.getRandom().nextInt(40);
    }

    @Override
    public void stop() {
        lookAt = null;
    }

    @Override
    public void tick() {
        if (lookAt != null && lookAt.isAlive()) {
            // Turns the mob itself at once in this stub, unlike vanilla, which sets the look
            // control's target and lets it turn the head over the following ticks.
            mob.lookAt(lookAt, 10.0F, 40.0F);
            lookTime--;
        }
    }
}
