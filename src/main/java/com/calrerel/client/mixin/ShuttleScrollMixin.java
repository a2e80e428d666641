package com.calrerel.client.mixin;

import com.calrerel.client.ShuttleControls;

import net.minecraft.client.Minecraft;
import net.minecraft.client.MouseHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player pilots a shuttle with no screen open, the mouse wheel sets the throttle
 * ({@link ShuttleControls#scroll}) instead of moving the hotbar selection.
 */
@Mixin(MouseHandler.class)
public abstract class ShuttleScrollMixin {

    /** At HEAD, so a piloting scroll never reaches the hotbar; screens still get their scrolls. */
    @Inject(method = "onScroll", at = @At("HEAD"), cancellable = true)
    private void starships$throttle(long window, double xOffset, double yOffset, CallbackInfo ci) {
        if (Minecraft.getInstance().gui.screen() == null && ShuttleControls.piloting()) {
            ShuttleControls.scroll(yOffset);
            ci.cancel();
        }
    }
}
