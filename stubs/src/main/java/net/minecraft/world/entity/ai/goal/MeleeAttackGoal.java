// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.MeleeAttackGoal, chases the target and hits it when in reach.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;

public class MeleeAttackGoal extends Goal {
    /** Ticks between two hits. */
    private static final int COOLDOWN = 20;

    protected final PathfinderMob mob;
    private final double speedModifier;
    private final boolean followingTargetEvenIfNotSeen;
    private int ticksUntilNextPathRecalculation;
    private int ticksUntilNextAttack;

    public MeleeAttackGoal(PathfinderMob mob, double speedModifier, boolean followingTargetEvenIfNotSeen) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.followingTargetEvenIfNotSeen = followingTargetEvenIfNotSeen;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        // Only a live target is needed here, unlike vanilla, which also checks at most once a
        // second and wants a path to the target or the target already in reach.
        LivingEntity target = mob.getTarget();
        return target != null && target.isAlive();
    }

    @Override
    public boolean canContinueToUse() {
        LivingEntity target = mob.getTarget();
        if (target == null || !target.isAlive()) {
            return false;
        }
        // Unlike vanilla, a target standing outside the mob's home does not end the goal here.
        if (!followingTargetEvenIfNotSeen && mob.getNavigation().isDone()) {
            return false;
        }
        return !(target instanceof Player player) || !player.isSpectator() && !player.isCreative();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(mob.getTarget(), speedModifier);
        ticksUntilNextPathRecalculation = 0;
        ticksUntilNextAttack = 0;
    }

    @Override
    public void stop() {
        if (mob.getTarget() instanceof Player player && (player.isSpectator() || player.isCreative())) {
            mob.setTarget(null);
        }
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        LivingEntity target = mob.getTarget();
        if (target == null) {
            return;
        }
        mob.lookAt(target, 30.0F, 30.0F);
        if (--ticksUntilNextPathRecalculation <= 0) {
            ticksUntilNextPathRecalculation = 4 + mob.getRandom().nextInt(7);
            mob.getNavigation().moveTo(target, speedModifier);
        }
        ticksUntilNextAttack = Math.max(ticksUntilNextAttack - 1, 0);
        boolean inReach = mob.getBoundingBox().inflate(0.83, 0.0, 0.83).intersects(target.getBoundingBox());
        if (inReach && ticksUntilNextAttack <= 0 && mob.level() instanceof ServerLevel level) {
            ticksUntilNextAttack = COOLDOWN;
            mob.doHurtTarget(level, target);
        }
    }
}
