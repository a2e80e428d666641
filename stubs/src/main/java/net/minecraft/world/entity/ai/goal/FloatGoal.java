// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.FloatGoal, keeps a mob swimming up in fluids.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
        setFlags(EnumSet.of(Flag.JUMP));
    }

    @Override
    public boolean canUse() {
        // Any fluid at the feet counts here; vanilla checks water depth or lava.
        return !mob.level().getFluidState(mob.blockPosition()).isEmpty();
    }

    @Override
    public void tick() {
        if (mob.getRandom().nextFloat() < 0.8F) {
            mob.addDeltaMovement(new Vec3(0.0, 0.04, 0.0));
        }
    }
}
