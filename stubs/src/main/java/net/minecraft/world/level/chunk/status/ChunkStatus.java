// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.status.ChunkStatus; chunks here are either absent or FULL.
package net.minecraft.world.level.chunk.status;

public class ChunkStatus {
    public static final ChunkStatus FULL = new ChunkStatus();

    private ChunkStatus() {}
}
