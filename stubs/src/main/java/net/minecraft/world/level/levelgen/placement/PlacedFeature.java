// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.placement.PlacedFeature, written from the mod's calls.
package net.minecraft.world.level.levelgen.placement;

public class PlacedFeature {
}
