// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents, fired by the client's tick.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;

/**
 * Fabric API also fires an event at the start of each client level tick, but this stub has only
 * the end-of-level-tick one.
 */
public final class ClientTickEvents {
    public static final Event<StartTick> START_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (StartTick listener : listeners) {
            listener.onStartTick(client);
        }
    });

    public static final Event<EndTick> END_CLIENT_TICK = new Event<>(listeners -> client -> {
        for (EndTick listener : listeners) {
            listener.onEndTick(client);
        }
    });

    public static final Event<EndLevelTick> END_LEVEL_TICK = new Event<>(listeners -> level -> {
        for (EndLevelTick listener : listeners) {
            listener.onEndTick(level);
        }
    });

    private ClientTickEvents() {
    }

    @FunctionalInterface
    public interface StartTick {
        void onStartTick(Minecraft client);
    }

    @FunctionalInterface
    public interface EndTick {
        void onEndTick(Minecraft client);
    }

    @FunctionalInterface
    public interface EndLevelTick {
        void onEndTick(ClientLevel level);
    }
}
