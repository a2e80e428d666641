// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.RandomLookAroundGoal, now and then turns the head somewhere random.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;

public class RandomLookAroundGoal extends Goal {
    private final Mob mob;
    private float yaw;
    private int lookTime;

    public RandomLookAroundGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    @Override
    public boolean canUse() {
        return mob.getRandom().nextFloat() < 0.02F;
    }

    @Override
    public boolean canContinueToUse() {
        return lookTime >= 0;
    }

    @Override
    public void start() {
        yaw = mob.getRandom().nextFloat() * 360.0F - 180.0F;
        lookTime = 20 + mob.getRandom().nextInt(20);
    }

    @Override
    public void tick() {
        lookTime--;
        // Sets the head yaw outright; vanilla aims the look control at a random direction.
        mob.setYHeadRot(yaw);
    }
}
