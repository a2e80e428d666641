// Stand-in for the host (Minecraft): net.minecraft.server.level.WorldGenRegion, the level around a chunk being generated.
package net.minecraft.server.level;

import net.minecraft.world.level.chunk.ChunkAccess;

public class WorldGenRegion {
    private final ServerLevel level;
    private final ChunkAccess center;

    public WorldGenRegion(final ServerLevel level, final ChunkAccess center) {
        this.level = level;
        this.center = center;
    }

    public ServerLevel getLevel() {
        return level;
    }

    public ChunkAccess getCenter() {
        return center;
    }
}
