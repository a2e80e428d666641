/*
 * Lets the player target ship blocks. Once the vanilla pick has returned, the handler clips each
 * ship in the level against the view segment. Whenever a ship hit lies nearer the eye than the
 * best so far, it replaces the returned result. Nothing changes if no ship is closer.
 */
package com.calrerel.client.mixin;

import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Makes ship blocks targetable. After vanilla's pick ({@link LocalPlayer}'s
 * {@code raycastHitResult}), every ship is clipped against the view ray within block
 * interaction range, and the nearest of the vanilla hit and the ship hits wins.
 */
@Mixin(LocalPlayer.class)
public abstract class LocalPlayerPickMixin {

    @Inject(method = "raycastHitResult", at = @At("RETURN"), cancellable = true)
    private void starships$pickShipBlocks(float partialTicks, Entity camera, CallbackInfoReturnable<HitResult> cir) {
        LocalPlayer self = (LocalPlayer) (Object) this;
        Vec3 eye = camera.getEyePosition(partialTicks);
        double range = self.blockInteractionRange();
        HitResult world = cir.getReturnValue();
        // Distances are kept squared, so no square root is needed. A null or missed vanilla pick
        // starts the bound at range squared (range 4.5 gives 20.25), so a ship hit still has to
        // fall inside interaction range.
        double best = world != null && world.getType() != HitResult.Type.MISS
                ? world.getLocation().distanceToSqr(eye)
                : range * range;
        // The segment ends exactly at interaction range along the look direction, which is the
        // same limit as the starting bound.
        Vec3 end = eye.add(camera.getViewVector(partialTicks).scale(range));
        for (StarshipEntity ship : ShipRegistry.ships(self.level())) {
            BlockHitResult hit = ship.clip(eye, end);
            if (hit != null && hit.getLocation().distanceToSqr(eye) < best) {
                best = hit.getLocation().distanceToSqr(eye);
                // The result becomes an entity hit on the ship at the block-hit point, not a block
                // hit. Lowering best means each later ship must be strictly nearer, so the final
                // return value is the closest hit.
                cir.setReturnValue(new EntityHitResult(ship, hit.getLocation()));
            }
        }
    }
}
