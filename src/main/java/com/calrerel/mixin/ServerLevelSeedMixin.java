/*
 * For the dimensions that GalaxyLevels.ownSeed selects, replaces the seed returned by
 * ServerLevel.getSeed with the one GalaxyLevels.planetSeed derives from the original seed and the
 * dimension key; every other dimension keeps the usual seed.
 */
package com.calrerel.mixin;

import com.calrerel.space.GalaxyLevels;

import net.minecraft.server.level.ServerLevel;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Dimensions that own their seed get one derived from the level's seed and
 * dimension (see GalaxyLevels.planetSeed). */
@Mixin(ServerLevel.class)
public abstract class ServerLevelSeedMixin {
    @Inject(method = "getSeed", at = @At("RETURN"), cancellable = true)
    private void starships$planetSeed(CallbackInfoReturnable<Long> cir) {
        ServerLevel level = (ServerLevel) (Object) this;
        // The dimension key is checked for null before either GalaxyLevels call receives it.
        if (level.dimension() != null && GalaxyLevels.ownSeed(level.dimension())) {
            // Because the hook runs at RETURN, cir.getReturnValue() is the seed the unmodified
            // method computed.
            cir.setReturnValue(
                    GalaxyLevels.planetSeed(cir.getReturnValue(), level.dimension()));
        }
    }
}
