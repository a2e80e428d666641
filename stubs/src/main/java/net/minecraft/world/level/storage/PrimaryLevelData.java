// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.PrimaryLevelData, the world's (and overworld's) data.
package net.minecraft.world.level.storage;

public class PrimaryLevelData implements WorldData, ServerLevelData {
    private long gameTime;
    private long dayTime;

    public PrimaryLevelData() {
    }

    @Override
    public ServerLevelData overworldData() {
        return this;
    }

    @Override
    public boolean isDebugWorld() {
        // Always false in this stub, unlike Minecraft, which reports whether the world was made as
        // a debug world.
        return false;
    }

    @Override
    public long getGameTime() {
        return gameTime;
    }

    @Override
    public void setGameTime(long time) {
        gameTime = time;
    }

    @Override
    public long getDayTime() {
        return dayTime;
    }

    @Override
    public void setDayTime(long time) {
        dayTime = time;
    }
}
