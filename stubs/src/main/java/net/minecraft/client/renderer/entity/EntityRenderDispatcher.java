// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.EntityRenderDispatcher, finds each entity's renderer and runs it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

import org.jspecify.annotations.Nullable;

/** Renderers are made on first use, one per entity type, from the providers registered by then. */
public class EntityRenderDispatcher {
    private final EntityModelSet modelSet = new EntityModelSet();
    private final Map<EntityType<?>, EntityRenderer<?, ?>> renderers = new HashMap<>();

    public EntityRenderDispatcher() {
    }

    /** The entity's renderer, or null when its type has none registered. */
    @SuppressWarnings("unchecked")
    public <T extends Entity> @Nullable EntityRenderer<? super T, ?> getRenderer(final T entity) {
        final EntityType<?> type = entity.getType();
        EntityRenderer<?, ?> renderer = renderers.get(type);
        if (renderer == null) {
            final EntityRendererProvider<?> provider = EntityRenderers.provider(type);
            if (provider == null) {
                return null;
            }
            renderer = provider.create(new EntityRendererProvider.Context(this, modelSet));
            renderers.put(type, renderer);
        }
        return (EntityRenderer<? super T, ?>) renderer;
    }

    public <E extends Entity> boolean shouldRender(final E entity, final Frustum frustum, final double camX,
            final double camY, final double camZ) {
        final EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        return renderer != null && renderer.shouldRender(entity, frustum, camX, camY, camZ);
    }

    /** The entity's state for this frame (its renderer must exist). */
    public <E extends Entity> EntityRenderState extractEntity(final E entity, final float partialTicks) {
        final EntityRenderer<? super E, ?> renderer = getRenderer(entity);
        if (renderer == null) {
            throw new IllegalStateException("No renderer for " + entity.getType());
        }
        return renderer.createRenderState(entity, partialTicks);
    }

    /** Submits a state at its position relative to the camera. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void submit(final EntityRenderState state, final CameraRenderState camera, final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector) {
        final EntityRenderer renderer = renderers.get(state.entityType);
        poseStack.pushPose();
        poseStack.translate(state.x - camera.pos.x, state.y - camera.pos.y, state.z - camera.pos.z);
        renderer.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
    }
}
