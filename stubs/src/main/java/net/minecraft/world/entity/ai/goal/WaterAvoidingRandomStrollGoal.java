// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal, a random stroll that never ends in a fluid.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public class WaterAvoidingRandomStrollGoal extends RandomStrollGoal {

    public WaterAvoidingRandomStrollGoal(PathfinderMob mob, double speedModifier) {
        super(mob, speedModifier);
    }

    @Override
    protected @Nullable Vec3 getPosition() {
        Vec3 pos = super.getPosition();
        if (pos == null || !mob.level().getFluidState(BlockPos.containing(pos)).isEmpty()) {
            return null;
        }
        return pos;
    }
}
