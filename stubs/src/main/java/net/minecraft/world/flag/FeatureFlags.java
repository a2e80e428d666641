// Stand-in for the host (Minecraft): net.minecraft.world.flag.FeatureFlags, the feature flag sets.
package net.minecraft.world.flag;

public final class FeatureFlags {
    public static final FeatureFlagSet VANILLA_SET = new FeatureFlagSet();

    private FeatureFlags() {
    }
}
