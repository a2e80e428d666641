// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.ChunkAccess, a chunk's block storage, heightmaps and block entities.
package net.minecraft.world.level.chunk;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Stores a chunk's blocks as one 16-cube section per vertical section, along with its heightmaps
 * and its block entities keyed by position; setBlockState passes each change to every heightmap
 * built so far. In this stub setBlockEntity stores the entity without checking the block there,
 * unlike Minecraft, which skips it when that state has no block entity.
 */
public abstract class ChunkAccess implements BlockGetter {
    protected final ChunkPos chunkPos;
    private final LevelHeightAccessor heightAccessor;
    private final LevelChunkSection[] sections;
    private final Map<Heightmap.Types, Heightmap> heightmaps = new EnumMap<>(Heightmap.Types.class);
    protected final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();

    protected ChunkAccess(final ChunkPos chunkPos, final LevelHeightAccessor heightAccessor) {
        this.chunkPos = chunkPos;
        this.heightAccessor = heightAccessor;
        this.sections = new LevelChunkSection[heightAccessor.getSectionsCount()];
        for (int i = 0; i < sections.length; i++) sections[i] = new LevelChunkSection();
    }

    public ChunkPos getPos() {
        return chunkPos;
    }

    @Override
    public int getMinY() {
        return heightAccessor.getMinY();
    }

    @Override
    public int getHeight() {
        return heightAccessor.getHeight();
    }

    public LevelChunkSection getSection(final int index) {
        return sections[index];
    }

    @Override
    public BlockState getBlockState(final BlockPos pos) {
        if (isOutsideBuildHeight(pos.getY())) return Blocks.AIR.defaultBlockState();
        return sections[getSectionIndex(pos.getY())].getBlockState(pos.getX() & 15, pos.getY() & 15, pos.getZ() & 15);
    }

    /**
     * Stores a state (only; the level runs the block hooks) and keeps the heightmaps current.
     * Returns the replaced state, or null when nothing changed. The flags are the level's, unused here.
     */
    public @Nullable BlockState setBlockState(final BlockPos pos, final BlockState state, final int flags) {
        if (isOutsideBuildHeight(pos.getY())) return null;
        final int x = pos.getX() & 15, y = pos.getY(), z = pos.getZ() & 15;
        final BlockState old = sections[getSectionIndex(y)].setBlockState(x, y & 15, z, state);
        if (old == state) return null;
        for (final Heightmap map : heightmaps.values()) map.update(x, y, z, state);
        return old;
    }

    /** The heightmap of a kind, computed from the blocks the first time it is asked for. */
    public Heightmap getOrCreateHeightmap(final Heightmap.Types type) {
        if (!heightmaps.containsKey(type)) Heightmap.primeHeightmaps(this, EnumSet.of(type));
        return heightmaps.get(type);
    }

    public void setHeightmap(final Heightmap.Types type, final Heightmap heightmap) {
        heightmaps.put(type, heightmap);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(final BlockPos pos) {
        return blockEntities.get(pos);
    }

    public void setBlockEntity(final BlockEntity blockEntity) {
        blockEntities.put(blockEntity.getBlockPos().immutable(), blockEntity);
    }

    public @Nullable BlockEntity removeBlockEntity(final BlockPos pos) {
        return blockEntities.remove(pos);
    }
}
