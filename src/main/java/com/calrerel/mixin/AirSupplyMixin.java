/*
 * Keeps a living entity's air supply from refilling whenever PlayerEnvironment.controlsAir returns
 * true for it, by cutting off the refill method before its body runs.
 */
package com.calrerel.mixin;

import com.calrerel.space.PlayerEnvironment;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(LivingEntity.class)
public abstract class AirSupplyMixin {
    /** While the environment controls the entity's air, the supply does not refill. */
    @Inject(method = "increaseAirSupply", at = @At("HEAD"), cancellable = true)
    private void starships$noAirToBreathe(int currentSupply, CallbackInfoReturnable<Integer> cir) {
        if (PlayerEnvironment.controlsAir((LivingEntity) (Object) this)) {
            // On a cancellable callback, setting the return value skips the rest of the original
            // method, so the caller gets back the supply it passed in.
            cir.setReturnValue(currentSupply);
        }
    }
}
