package com.calrerel.mixin;

import com.google.common.collect.ImmutableList;
import com.calrerel.entity.StarshipEntity;

import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Adds the collision shapes of ship blocks near the moving box to the
 * entity's colliders, so entities collide with and stand on ship hulls. */
@Mixin(Entity.class)
public abstract class EntityCollideMixin {
    /**
     * Captures the first local list stored in collide, the entity's own colliders, so ship shapes
     * join the same collision pass.
     */
    @ModifyVariable(method = "collide", at = @At(value = "STORE", ordinal = 0), ordinal = 0)
    private List<VoxelShape> starships$addShipColliders(List<VoxelShape> entityColliders, Vec3 movement) {
        Entity self = (Entity) (Object) this;
        // Ships themselves are left alone.
        if (self instanceof StarshipEntity) return entityColliders;
        // The box is swept along the movement and grown by 1e-7, so shapes just touching the path
        // still count.
        List<VoxelShape> ships = StarshipEntity.collisionsNear(self.level(),
                self.getBoundingBox().expandTowards(movement).inflate(1e-7));
        // With no ship shapes nearby the original list comes back without a copy.
        if (ships.isEmpty()) return entityColliders;
        // The result is a new immutable list; the original list is left as it was.
        return ImmutableList.<VoxelShape>builder()
                .addAll(entityColliders).addAll(ships).build();
    }
}
