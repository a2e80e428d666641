// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.EntityRenderers, the renderer provider of each entity type.
package net.minecraft.client.renderer.entity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

public final class EntityRenderers {
    private static final Map<EntityType<?>, EntityRendererProvider<?>> PROVIDERS = new ConcurrentHashMap<>();

    private EntityRenderers() {
    }

    /** A later registration for the same type replaces the earlier one. */
    public static <T extends Entity> void register(final EntityType<? extends T> type, final EntityRendererProvider<T> provider) {
        PROVIDERS.put(type, provider);
    }

    public static @Nullable EntityRendererProvider<?> provider(final EntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
