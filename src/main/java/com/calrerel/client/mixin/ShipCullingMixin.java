/*
 * Takes ship entities out of the level extractor's visibility test at its start and decides their
 * visibility with the entity render dispatcher instead. Every other entity falls through to the
 * unchanged test.
 */
package com.calrerel.client.mixin;

import com.calrerel.entity.StarshipEntity;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.extract.LevelExtractor;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Ships skip the level extractor's own visibility test and are culled by the entity render
 * dispatcher's {@code shouldRender} check instead.
 */
@Mixin(LevelExtractor.class)
public abstract class ShipCullingMixin {

    @Shadow @Final
    private Minecraft minecraft;

    @Inject(method = "isEntityVisible", at = @At("HEAD"), cancellable = true)
    private void starships$cullShipsByBox(Entity entity, Frustum frustum,
            double camX, double camY, double camZ, CallbackInfoReturnable<Boolean> cir) {
        if (entity instanceof StarshipEntity) {
            // Setting a return value on a cancellable head injection skips the original method.
            // For ships, the dispatcher's answer is therefore final.
            cir.setReturnValue(minecraft.getEntityRenderDispatcher()
                    .shouldRender(entity, frustum, camX, camY, camZ));
        }
    }
}
