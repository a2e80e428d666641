// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.PanicGoal, runs somewhere random after being hurt or while burning.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.phys.Vec3;

public class PanicGoal extends Goal {
    protected final PathfinderMob mob;
    protected final double speedModifier;
    protected double posX;
    protected double posY;
    protected double posZ;

    public PanicGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        setFlags(EnumSet.of(Flag.MOVE));
    }

    @Override
    public boolean canUse() {
        if (mob.getLastHurtByMob() == null && !mob.isOnFire()) {
            return false;
        }
        // A burning mob runs to a random spot here too; vanilla first looks for nearby water.
        Vec3 pos = DefaultRandomPos.getPos(mob, 5, 4);
        if (pos == null) {
            return false;
        }
        posX = pos.x;
        posY = pos.y;
        posZ = pos.z;
        return true;
    }

    @Override
    public void start() {
        mob.getNavigation().moveTo(posX, posY, posZ, speedModifier);
    }

    @Override
    public boolean canContinueToUse() {
        return !mob.getNavigation().isDone();
    }
}
