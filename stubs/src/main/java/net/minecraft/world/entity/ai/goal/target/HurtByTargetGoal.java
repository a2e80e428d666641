// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal, targets whoever last hurt the mob, optionally rallying its kind.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.AABB;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private boolean alertSameType;
    private int timestamp;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
    }

    @Override
    public boolean canUse() {
        LivingEntity attacker = mob.getLastHurtByMob();
        if (attacker == null || mob.getLastHurtByMobTimestamp() == timestamp) {
            return false;
        }
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isAssignableFrom(attacker.getClass())) {
                return false;
            }
        }
        return canAttack(attacker);
    }

    /**
     * This stub ignores reinforcementTypes; vanilla keeps them and skips nearby mobs of those
     * classes when alerting.
     */
    public HurtByTargetGoal setAlertOthers(Class<?>... reinforcementTypes) {
        this.alertSameType = true;
        return this;
    }

    @Override
    public void start() {
        mob.setTarget(mob.getLastHurtByMob());
        targetMob = mob.getTarget();
        timestamp = mob.getLastHurtByMobTimestamp();
        if (alertSameType) {
            alertOthers();
        }
        super.start();
    }

    /** Offers the attacker to every mob of the same class nearby that has no target yet. */
    protected void alertOthers() {
        double range = getFollowDistance();
        AABB area = mob.getBoundingBox().inflate(range, 10.0, range);
        // Vanilla also leaves out tamed mobs with another owner and allies of the attacker.
        for (Mob other : mob.level().getEntitiesOfClass(mob.getClass(), area, e -> e != mob && e.isAlive())) {
            if (other.getTarget() == null) {
                alertOther(other, mob.getLastHurtByMob());
            }
        }
    }

    protected void alertOther(Mob mob, LivingEntity target) {
        mob.setTarget(target);
    }
}
