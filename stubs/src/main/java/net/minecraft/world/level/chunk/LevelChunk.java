// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.LevelChunk, a generated chunk that belongs to a level.
package net.minecraft.world.level.chunk;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;

public class LevelChunk extends ChunkAccess {
    private final Level level;

    public LevelChunk(final Level level, final ChunkPos pos) {
        super(pos, level);
        this.level = level;
    }

    public Level getLevel() {
        return level;
    }

    public Map<BlockPos, BlockEntity> getBlockEntities() {
        return blockEntities;
    }
}
