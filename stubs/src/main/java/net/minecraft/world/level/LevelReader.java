// Stand-in for the host (Minecraft): net.minecraft.world.level.LevelReader, read access to a world's chunks and heightmaps.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.status.ChunkStatus;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

public interface LevelReader extends BlockGetter {
    /** The chunk at chunk coordinates x, z; with load false, null when it is not there yet. */
    @Nullable ChunkAccess getChunk(int x, int z, ChunkStatus status, boolean load);

    default ChunkAccess getChunk(final int x, final int z) {
        return getChunk(x, z, ChunkStatus.FULL, true);
    }

    /** One above the highest block of the heightmap's kind in the column (getMinY() when there is none). */
    int getHeight(Heightmap.Types type, int x, int z);

    default boolean hasChunkAt(final BlockPos pos) {
        return getChunk(pos.getX() >> 4, pos.getZ() >> 4, ChunkStatus.FULL, false) != null;
    }
}
