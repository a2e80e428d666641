// Stand-in for the host (Minecraft): net.minecraft.world.entity.PathfinderMob, a mob that walks to places.
package net.minecraft.world.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public abstract class PathfinderMob extends Mob {

    protected PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    /** How much the mob likes to stand at {@code pos}; higher is better. */
    public float getWalkTargetValue(BlockPos pos) {
        return 0.0F;
    }
}
