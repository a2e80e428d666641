// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.placement.PlacementContext, what placement modifiers see of the chunk being decorated.
package net.minecraft.world.level.levelgen.placement;

import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.world.level.chunk.ChunkGenerator;

/** The region (its level and chunk), the level's generator, and the feature being placed. */
public record PlacementContext(WorldGenRegion region, ChunkGenerator generator, PlacedFeature feature) {
    public int getMinY() {
        return region.getCenter().getMinY();
    }

    public int getHeight() {
        return region.getCenter().getHeight();
    }
}
