/*
 * Rewrites the value Entity.getGravity has already computed, multiplying it by the factor that
 * Environment.gravity gives for the entity's dimension.
 */
package com.calrerel.mixin;

import com.calrerel.space.Environment;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Scales the gravity of non-living entities by the dimension's gravity factor. */
@Mixin(Entity.class)
public abstract class EntityGravityMixin {
    @Inject(method = "getGravity", at = @At("RETURN"), cancellable = true)
    private void starships$worldGravity(CallbackInfoReturnable<Double> cir) {
        Entity self = (Entity) (Object) this;
        // Living entities keep the unmodified value.
        if (self instanceof LivingEntity) return;
        // A zero result stays as it is, and an entity without a level has no dimension to look up.
        if (cir.getReturnValueD() == 0.0 || self.level() == null) return;
        double factor = Environment.gravity(self.level().dimension());
        // A factor of exactly 1.0 skips the write; otherwise a returned 0.04 with a factor of 0.5
        // becomes 0.02.
        if (factor != 1.0) cir.setReturnValue(cir.getReturnValueD() * factor);
    }
}
