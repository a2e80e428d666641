// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal, now and then targets the nearest attackable entity of a kind.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;

import org.jspecify.annotations.Nullable;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    /** One chance in this many ticks to look for a target. */
    protected final int randomInterval;
    protected @Nullable LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, boolean mustSee) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = 10;
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0) {
            return false;
        }
        findTarget();
        return target != null;
    }

    protected void findTarget() {
        double range = getFollowDistance();
        target = null;
        double best = Double.MAX_VALUE;
        for (T candidate : mob.level().getEntitiesOfClass(targetType,
                mob.getBoundingBox().inflate(range, 4.0, range), e -> e != mob)) {
            double distanceSqr = mob.distanceToSqr(candidate);
            // Vanilla also shrinks the range for invisible targets and skips allies of the mob;
            // this stub does neither.
            if (canAttack(candidate) && distanceSqr <= range * range && distanceSqr < best) {
                best = distanceSqr;
                target = candidate;
            }
        }
    }

    @Override
    public void start() {
        mob.setTarget(target);
        targetMob = target;
        super.start();
    }
}
