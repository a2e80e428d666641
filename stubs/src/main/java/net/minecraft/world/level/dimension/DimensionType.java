// Stand-in for the host (Minecraft): net.minecraft.world.level.dimension.DimensionType, a data-driven kind of world (only what levels use).
package net.minecraft.world.level.dimension;

/** Build height minY..minY+height-1; hasSkyLight decides whether day light reaches the world. */
public record DimensionType(int minY, int height, boolean hasSkyLight) {
}
