// Stand-in for the host (Minecraft): net.minecraft.world.damagesource.DamageSource, what hurt an entity: a damage type and the entities behind it.
package net.minecraft.world.damagesource;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.Entity;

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

    @Override
    public String toString() {
        return "DamageSource (" + type + ")";
    }
}
