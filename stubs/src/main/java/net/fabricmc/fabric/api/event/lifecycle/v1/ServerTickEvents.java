// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents, fired by the server's tick.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Fabric API also fires an event at the start of each server level tick, but this stub has only
 * the end-of-level-tick one.
 */
public final class ServerTickEvents {
    public static final Event<StartTick> START_SERVER_TICK = new Event<>(listeners -> server -> {
        for (StartTick listener : listeners) {
            listener.onStartTick(server);
        }
    });

    public static final Event<EndTick> END_SERVER_TICK = new Event<>(listeners -> server -> {
        for (EndTick listener : listeners) {
            listener.onEndTick(server);
        }
    });

    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> {
        for (EndLevelTick listener : listeners) {
            listener.onEndTick(level);
        }
    });

    private ServerTickEvents() {
    }

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(MinecraftServer server);
    }

    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ServerLevel level);
    }
}
