// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.event.lifecycle.v1.ServerLevelEvents, fired when a level is loaded.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;

/**
 * Fabric API's level events also fire when a level is unloaded, but this stub has only the load
 * event.
 */
public final class ServerLevelEvents {
    public static final Event<Load> LOAD = new Event<>(listeners -> (server, level) -> {
        for (Load listener : listeners) {
            listener.onLevelLoad(server, level);
        }
    });

    private ServerLevelEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLevelLoad(MinecraftServer server, ServerLevel level);
    }
}
