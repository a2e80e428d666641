// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.LevelData, what a level reads of its data.
package net.minecraft.world.level.storage;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface LevelData {
    long getGameTime();

    long getDayTime();

    /** Where players respawn: a position in a dimension, with a facing. */
    record RespawnData(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
        public static RespawnData of(ResourceKey<Level> dimension, BlockPos pos, float yaw, float pitch) {
            return new RespawnData(dimension, pos, yaw, pitch);
        }
    }
}
