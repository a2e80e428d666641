// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.RandomStrollGoal, now and then walks to a random spot nearby.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class RandomStrollGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    /** One chance in this many ticks to start a stroll. */
    protected final int interval;
    private @Nullable Vec3 wanted;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this(mob, speedModifier, 120);
    }

    public RandomStrollGoal(PathfinderMob mob, double speedModifier, int interval) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.interval = interval;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        // Unlike vanilla, this skips the idle-time check and the forced trigger, and draws from
        // the whole interval instead of its reduced tick delay.
        if (mob.isVehicle() || mob.getRandom().nextInt(interval) != 0) {
            return false;
        }
        wanted = getPosition();
        return wanted != null;
    }

    protected @Nullable Vec3 getPosition() {
        return DefaultRandomPos.getPos(mob, 10, 7);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone() && !mob.isVehicle();
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(wanted.x, wanted.y, wanted.z, speedModifier);
    }

    @Override
    public void stop() {
        mob.getNavigation().stop();
    }
}
