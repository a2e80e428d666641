// Stand-in for the host (Minecraft): net.minecraft.world.level.storage.DerivedLevelData, another level's data seen read-only.
package net.minecraft.world.level.storage;

/** Reads the wrapped (overworld) data; setting does nothing, so only the overworld advances the clock. */
public class DerivedLevelData implements ServerLevelData {
    private final ServerLevelData wrapped;

    public DerivedLevelData(WorldData worldData, ServerLevelData wrapped) {
        this.wrapped = wrapped;
    }

    @Override
    public long getGameTime() {
        return wrapped.getGameTime();
    }

    @Override
    public void setGameTime(long time) {
    }

    @Override
    public long getDayTime() {
        return wrapped.getDayTime();
    }

    @Override
    public void setDayTime(long time) {
    }
}
