// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageSources, a level's factory of damage sources.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

public class DamageSources {

    public DamageSource source(ResourceKey<DamageType> type) {
        return new DamageSource(type);
    }

    public DamageSource source(ResourceKey<DamageType> type, @Nullable Entity entity) {
        return new DamageSource(type, entity);
    }

    public DamageSource drown() {
        return source(DamageTypes.DROWN);
    }

    public DamageSource onFire() {
        return source(DamageTypes.ON_FIRE);
    }

    public DamageSource fall() {
        return source(DamageTypes.FALL);
    }

    public DamageSource mobAttack(LivingEntity mob) {
        return source(DamageTypes.MOB_ATTACK, mob);
    }

    public DamageSource playerAttack(Player player) {
        return source(DamageTypes.PLAYER_ATTACK, player);
    }

    /** A blast set off by {@code direct} on behalf of {@code causing}; a player behind it makes it a player explosion. */
    public DamageSource explosion(@Nullable Entity direct, @Nullable Entity causing) {
        return source(causing instanceof Player ? DamageTypes.PLAYER_EXPLOSION : DamageTypes.EXPLOSION, causing);
    }
}
