// Stand-in for the host (Minecraft): net.minecraft.world.effect.MobEffects, the vanilla effects the mod gives.
package net.minecraft.world.effect;

public final class MobEffects {
    /** Falling entities sink at most 0.01 blocks per tick per tick and take no fall damage. */
    public static final MobEffect SLOW_FALLING = new MobEffect("effect.minecraft.slow_falling");

    private MobEffects() {
    }
}
