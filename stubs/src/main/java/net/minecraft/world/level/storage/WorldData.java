// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.WorldData, the data of a whole world.
package net.minecraft.world.level.storage;

public interface WorldData {
    ServerLevelData overworldData();

    boolean isDebugWorld();
}
