// Stand-in for the host (Minecraft): net.minecraft.server.level.ServerChunkCache, a level's chunk loading (chunks here stay once made) and its entity tracking.
package net.minecraft.server.level;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;

    public ServerChunkCache(final ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** Loads (generates) the chunks within radius of pos; as nothing unloads, the ticket needs no expiry. */
    public void addTicketWithRadius(final TicketType type, final ChunkPos pos, final int radius) {
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) level.getChunk(pos.x() + x, pos.z() + z);
        }
    }
}
