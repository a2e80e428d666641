// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.LivingEntityRenderer, draws a living entity's model and its layers.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/**
 * Unlike the host's class, submitting always uses the no-overlay coordinates, so hurt and white
 * flashes never show, and it adds no death, sleeping or upside-down turn. The walk animation comes
 * from the last tick's step, not from the entity's own walk animation state.
 */
public abstract class LivingEntityRenderer<T extends LivingEntity, S extends LivingEntityRenderState, M extends EntityModel<? super S>>
        extends EntityRenderer<T, S> implements RenderLayerParent<S, M> {
    protected M model;
    protected final List<RenderLayer<S, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(final EntityRendererProvider.Context context, final M model, final float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(final RenderLayer<S, M> layer) {
        return layers.add(layer);
    }

    @Override
    public M getModel() {
        return model;
    }

    public abstract Identifier getTextureLocation(S state);

    /** ARGB multiplied into the model's texture; white leaves it unchanged. */
    protected int getModelTint(final S state) {
        return -1;
    }

    @Override
    public void extractRenderState(final T entity, final S state, final float partialTicks) {
        super.extractRenderState(entity, state, partialTicks);
        state.bodyRot = Mth.rotLerp(partialTicks, entity.yRotO, entity.getYRot());
        state.yRot = Mth.wrapDegrees(entity.getYHeadRot() - state.bodyRot);
        state.xRot = Mth.lerp(partialTicks, entity.xRotO, entity.getXRot());
        // No limb history in the stand-in: the swing speed follows the last tick's horizontal step.
        final double dx = entity.getX() - entity.xo;
        final double dz = entity.getZ() - entity.zo;
        state.walkAnimationSpeed = Math.min(1f, (float) Math.sqrt(dx * dx + dz * dz) * 4f);
        state.walkAnimationPos = state.ageInTicks * state.walkAnimationSpeed;
    }

    /** Model space: turned to the body's yaw, flipped upside down as model files are, feet on the ground. */
    @Override
    public void submit(final S state, final PoseStack poseStack, final SubmitNodeCollector submitNodeCollector,
            final CameraRenderState camera) {
        poseStack.pushPose();
        poseStack.mulPose(Axis.YP.rotationDegrees(180f - state.bodyRot));
        poseStack.scale(-1f, -1f, 1f);
        poseStack.translate(0f, -1.501f, 0f);
        if (!state.isInvisible) {
            submitNodeCollector.submitModel(model, state, poseStack, RenderTypes.entityCutout(getTextureLocation(state)),
                    state.lightCoords, OverlayTexture.NO_OVERLAY, getModelTint(state), null, state.outlineColor, null);
        }
        for (final RenderLayer<S, M> layer : layers) {
            layer.submit(poseStack, submitNodeCollector, state.lightCoords, state, state.yRot, state.xRot);
        }
        poseStack.popPose();
        super.submit(state, poseStack, submitNodeCollector, camera);
    }
}
