// Stand-in for the host (Minecraft): net.minecraft.world.level.Explosion, an explosion as entities and damage calculators see it.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public interface Explosion {
    /** The damage an explosion caused by the entity deals; a living cause is also its attacker. */
    static DamageSource getDefaultDamageSource(final Level level, final @Nullable Entity source) {
        return level.damageSources().explosion(source, source instanceof LivingEntity ? source : null);
    }

    Vec3 center();

    float radius();

    @Nullable Entity getDirectSourceEntity();
}
