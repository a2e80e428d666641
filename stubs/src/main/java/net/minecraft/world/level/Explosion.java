// Stand-in for the host (Minecraft): net.minecraft.world.level.Explosion, an explosion as entities and damage calculators see it.
package net.minecraft.world.level;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

public interface Explosion {
    /**
     * The damage an explosion caused by the entity deals, credited to who is behind it: a living
     * cause itself, a projectile's owner.
     */
    static DamageSource getDefaultDamageSource(final Level level, final @Nullable Entity source) {
        final Entity causing = source instanceof Projectile projectile ? projectile.getOwner() : source;
        return level.damageSources().explosion(source, causing instanceof LivingEntity ? causing : null);
    }

    Vec3 center();

    float radius();

    @Nullable Entity getDirectSourceEntity();
}
