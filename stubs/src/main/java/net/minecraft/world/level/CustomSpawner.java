// Stand-in for the host (Minecraft): net.minecraft.world.level.CustomSpawner, an extra per-level spawner ticked by ServerLevel.
package net.minecraft.world.level;

import net.minecraft.server.level.ServerLevel;

public interface CustomSpawner {
    void tick(ServerLevel level, boolean spawnEnemies, boolean spawnFriendlies);
}
