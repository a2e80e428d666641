// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageSource, what hurt an entity: a damage type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

import org.jspecify.annotations.Nullable;

public class DamageSource {
    private final ResourceKey<DamageType> type;
    private final @Nullable Entity directEntity;
    private final @Nullable Entity causingEntity;

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity directEntity, @Nullable Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(ResourceKey<DamageType> type, @Nullable Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(ResourceKey<DamageType> type) {
        this(type, null, null);
    }

    /** The entity responsible (the shooter of a projectile, the attacker). */
    public @Nullable Entity getEntity() {
        return causingEntity;
    }

    /** The entity that actually hit (the projectile itself, or the attacker). */
    public @Nullable Entity getDirectEntity() {
        return directEntity;
    }

    public boolean is(ResourceKey<DamageType> key) {
        return type.equals(key);
    }

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
