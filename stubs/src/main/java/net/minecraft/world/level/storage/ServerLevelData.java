// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.ServerLevelData, a server level's data (its clock).
package net.minecraft.world.level.storage;

public interface ServerLevelData extends LevelData {
    void setGameTime(long time);

    void setDayTime(long time);
}
