// Stand-in for the host (Minecraft): net.minecraft.world.flag.FeatureFlagSet, a set of enabled features (only vanilla here).
package net.minecraft.world.flag;

public final class FeatureFlagSet {
    FeatureFlagSet() {
    }
}
