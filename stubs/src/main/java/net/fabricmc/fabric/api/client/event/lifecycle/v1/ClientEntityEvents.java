// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents, entities entering and leaving the client's level.
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

/** Fired by the client's level as its entities (the client's copies, and its own player) come and go. */
public final class ClientEntityEvents {
    public static final Event<Load> ENTITY_LOAD = new Event<>(listeners -> (entity, level) -> {
        for (Load listener : listeners) {
            listener.onLoad(entity, level);
        }
    });

    public static final Event<Unload> ENTITY_UNLOAD = new Event<>(listeners -> (entity, level) -> {
        for (Unload listener : listeners) {
            listener.onUnload(entity, level);
        }
    });

    private ClientEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ClientLevel level);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ClientLevel level);
    }
}
