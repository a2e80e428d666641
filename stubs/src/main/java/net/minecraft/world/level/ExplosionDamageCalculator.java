// Stand-in for the host (Minecraft): net.minecraft.world.level.ExplosionDamageCalculator, decides whom an explosion hurts.
package net.minecraft.world.level;

import net.minecraft.world.entity.Entity;

public class ExplosionDamageCalculator {
    public boolean shouldDamageEntity(final Explosion explosion, final Entity entity) {
        return true;
    }
}
