// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.Heightmap, per column the first free row above a kind of block.
package net.minecraft.world.level.levelgen;

import java.util.Arrays;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.LevelChunkSection;

public class Heightmap {
    private final ChunkAccess chunk;
    private final Types type;
    /** Per column (x + z * 16): one above the highest matching block, or the chunk's min Y. */
    private final int[] firstAvailable = new int[256];

    public Heightmap(final ChunkAccess chunk, final Types type) {
        this.chunk = chunk;
        this.type = type;
        Arrays.fill(firstAvailable, chunk.getMinY());
    }

    /** Recomputes the given heightmaps of a chunk from its blocks. */
    public static void primeHeightmaps(final ChunkAccess chunk, final Set<Types> types) {
        for (final Types type : types) {
            final Heightmap map = new Heightmap(chunk, type);
            for (int x = 0; x < 16; x++) for (int z = 0; z < 16; z++) {
                map.firstAvailable[x + z * 16] = map.scanDown(x, chunk.getMaxY(), z);
            }
            chunk.setHeightmap(type, map);
        }
    }

    /** One above the highest matching block at or below y in a column, skipping empty sections. */
    private int scanDown(final int x, final int fromY, final int z) {
        final int minY = chunk.getMinY();
        int y = fromY;
        while (y >= minY) {
            final LevelChunkSection section = chunk.getSection(chunk.getSectionIndex(y));
            if (section.hasOnlyAir()) {
                y = (y & ~15) - 1;
                continue;
            }
            if (type.isOpaque().test(section.getBlockState(x, y & 15, z))) return y + 1;
            y--;
        }
        return minY;
    }

    /** Local column x, z (0..15). */
    public int getFirstAvailable(final int x, final int z) {
        return firstAvailable[x + z * 16];
    }

    /** Follows a block change at local x, z; returns whether the height changed. */
    public boolean update(final int x, final int y, final int z, final BlockState state) {
        final int i = x + z * 16;
        final int first = firstAvailable[i];
        if (y < first - 1) return false;
        if (type.isOpaque().test(state)) {
            if (y < first) return false;
            firstAvailable[i] = y + 1;
            return true;
        }
        if (y != first - 1) return false;
        firstAvailable[i] = scanDown(x, y - 1, z);
        return true;
    }

    public enum Types {
        WORLD_SURFACE_WG(state -> !state.isAir()),
        OCEAN_FLOOR_WG(BlockState::blocksMotion),
        MOTION_BLOCKING(state -> state.blocksMotion() || !state.getFluidState().isEmpty()),
        // No leaves block exists in the stand-in, so this matches MOTION_BLOCKING.
        MOTION_BLOCKING_NO_LEAVES(state -> state.blocksMotion() || !state.getFluidState().isEmpty());

        private final Predicate<BlockState> isOpaque;

        Types(final Predicate<BlockState> isOpaque) {
            this.isOpaque = isOpaque;
        }

        public Predicate<BlockState> isOpaque() {
            return isOpaque;
        }
    }
}
