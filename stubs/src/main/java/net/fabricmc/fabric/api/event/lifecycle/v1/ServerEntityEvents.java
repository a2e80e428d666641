// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents, fired when an entity enters or leaves a server level.
package net.fabricmc.fabric.api.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/**
 * Fabric API also fires an event when a living entity's equipment changes, but this stub has only
 * load and unload.
 */
public final class ServerEntityEvents {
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

    private ServerEntityEvents() {
    }

    @FunctionalInterface
    public interface Load {
        void onLoad(Entity entity, ServerLevel level);
    }

    @FunctionalInterface
    public interface Unload {
        void onUnload(Entity entity, ServerLevel level);
    }
}
