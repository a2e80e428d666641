// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageSource, what hurt an entity: a damage type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final @Nullable Entity causingEntity;

    /** Only the responsible entity is kept: nothing here asks what actually hit (a projectile, the attacker). */
    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity causingEntity) {
        this.type = type;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null);
    }

    /** The entity responsible (the shooter of a projectile, the attacker). */
    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    /**
     * "death.attack.<message id>" of the damage type, with the dead entity's name and the responsible
     * entity's; with none responsible, the ".player" variant names the last mob that hurt it, if any.
     */
    public Component getLocalizedDeathMessage(LivingEntity killed) {
        String key = "death.attack." + killed.level().registryAccess().lookupOrThrow(Registries.DAMAGE_TYPE)
                .getOrThrow(type).value().msgId();
        if (causingEntity != null) {
            return Component.translatable(key, killed.getName(), causingEntity.getName());
        }
        LivingEntity killer = killed.getLastHurtByMob();
        return killer != null ? Component.translatable(key + ".player", killed.getName(), killer.getName())
                : Component.translatable(key, killed.getName());
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
