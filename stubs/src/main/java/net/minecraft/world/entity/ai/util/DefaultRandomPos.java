// Stand-in for the host (Minecraft): net.minecraft.world.entity.ai.util.DefaultRandomPos, random spots for a mob to walk to.
package net.minecraft.world.entity.ai.util;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public final class DefaultRandomPos {
    private DefaultRandomPos() {
    }

    /**
     * A random block within {@code horizontal} blocks sideways and {@code vertical} up or down,
     * inside the mob's home if it has one and with nothing solid at the feet; null after ten misses.
     */
    public static @Nullable Vec3 getPos(PathfinderMob mob, int horizontal, int vertical) {
        for (int attempt = 0; attempt < 10; attempt++) {
            BlockPos pos = mob.blockPosition().offset(
                    mob.getRandom().nextInt(2 * horizontal + 1) - horizontal,
                    mob.getRandom().nextInt(2 * vertical + 1) - vertical,
                    mob.getRandom().nextInt(2 * horizontal + 1) - horizontal);
            if (mob.isWithinHome(pos) && mob.level().getBlockState(pos).getCollisionShape(mob.level(), pos).isEmpty()) {
                return Vec3.atBottomCenterOf(pos);
            }
        }
        return null;
    }
}
