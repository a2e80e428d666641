// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.target.TargetGoal, the base of goals that pick a mob's target.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public abstract class TargetGoal extends Goal {
    protected final Mob mob;
    protected @Nullable LivingEntity targetMob;

    /** Sight is not checked by the stand-in, so {@code mustSee} changes nothing. */
    public TargetGoal(Mob mob, boolean mustSee) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.TARGET));
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            target = targetMob;
        }
        if (!canAttack(target)) {
            return false;
        }
        double range = getFollowDistance();
        if (mob.distanceToSqr(target) > range * range) {
            return false;
        }
        mob.setTarget(target);
        return true;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    /** Alive, not the mob itself, and not a creative or spectating player. */
    protected boolean canAttack(@Nullable LivingEntity target) {
        if (target == null || target == mob || !target.isAlive()) {
            return false;
        }
        return !(target instanceof Player player) || !player.isCreative() && !player.isSpectator();
    }

    @Override
    public void start() {
        // A target goal holds on to the target it found.
    }

    @Override
    public void stop() {
        mob.setTarget(null);
        targetMob = null;
    }
}
