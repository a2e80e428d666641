// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.EntityRenderer, extracts an entity's render state and submits it.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.block.BlockAndTintGetter;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

public abstract class EntityRenderer<T extends Entity, S extends EntityRenderState> {
    protected final EntityRenderDispatcher entityRenderDispatcher;
    protected float shadowRadius;

    protected EntityRenderer(final EntityRendererProvider.Context context) {
        this.entityRenderDispatcher = context.getEntityRenderDispatcher();
    }

    public abstract S createRenderState();

    /** A fresh state filled for this frame. */
    public final S createRenderState(final T entity, final float partialTicks) {
        final S state = createRenderState();
        extractRenderState(entity, state, partialTicks);
        return state;
    }

    /** Whether the entity's box (grown by half a block) is in view and the entity is near enough to draw. */
    public boolean shouldRender(final T entity, final Frustum frustum, final double camX, final double camY,
            final double camZ) {
        if (!entity.shouldRenderAtSqrDistance(entity.distanceToSqr(camX, camY, camZ))) {
            return false;
        }
        return frustum.isVisible(entity.getBoundingBox().inflate(0.5));
    }

    public void extractRenderState(final T entity, final S state, final float partialTicks) {
        state.entityType = entity.getType();
        state.x = Mth.lerp(partialTicks, entity.xo, entity.getX());
        state.y = Mth.lerp(partialTicks, entity.yo, entity.getY());
        state.z = Mth.lerp(partialTicks, entity.zo, entity.getZ());
        state.ageInTicks = entity.tickCount + partialTicks;
        // The stand-in's entities have no invisibility or glowing.
        state.isInvisible = false;
        state.outlineColor = 0;
        state.lightCoords = entity.level() instanceof BlockAndTintGetter level
                ? LightCoordsUtil.getLightCoords(level, entity.blockPosition()) : LightCoordsUtil.FULL_BRIGHT;
    }

    /** Submits what is drawn for the state, at the stack's pose (the entity's position relative to the camera). */
    public void submit(final S state, final PoseStack poseStack, final SubmitNodeCollector submitNodeCollector,
            final CameraRenderState camera) {
        // Name tags and shadows draw nothing here.
    }
}
