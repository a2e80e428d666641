// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry, registers entity renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public final class EntityRendererRegistry {
    private EntityRendererRegistry() {
    }

    public static <E extends Entity> void register(final EntityType<? extends E> entityType,
            final EntityRendererProvider<E> provider) {
        EntityRenderers.register(entityType, provider);
    }
}
