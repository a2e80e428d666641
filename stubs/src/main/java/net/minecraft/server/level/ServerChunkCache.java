// Stand-in for the host (Minecraft): net.minecraft.server.level.ServerChunkCache, a level's chunk loading (chunks here stay once made) and its entity tracking.
package net.minecraft.server.level;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.level.ChunkPos;

public class ServerChunkCache {
    private final ServerLevel level;
    public final ChunkMap chunkMap;
    /** For each centre loaded around so far, the largest radius; as nothing unloads, each area is loaded once. */
    private final Map<ChunkPos, Integer> loadedRadius = new HashMap<>();

    public ServerChunkCache(final ServerLevel level) {
        this.level = level;
        this.chunkMap = new ChunkMap(level);
    }

    /** Loads (generates) the chunks within radius of pos; as nothing unloads, the ticket needs no expiry. */
    public void addTicketWithRadius(final TicketType type, final ChunkPos pos, final int radius) {
        loadAround(pos, radius);
    }

    /** Loads (generates) the chunks within radius of pos, unless that area was loaded before. */
    void loadAround(final ChunkPos pos, final int radius) {
        if (loadedRadius.getOrDefault(pos, -1) >= radius) return;
        loadedRadius.put(pos, radius);
        for (int x = -radius; x <= radius; x++) {
            for (int z = -radius; z <= radius; z++) level.getChunk(pos.x() + x, pos.z() + z);
        }
    }
}
