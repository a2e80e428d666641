// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.layers.RenderLayer, an extra pass over an entity's model (overlays, eyes).
package net.minecraft.client.renderer.entity.layers;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.state.EntityRenderState;
import net.minecraft.client.renderer.entity.state.LivingEntityRenderState;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.Identifier;

public abstract class RenderLayer<S extends EntityRenderState, M extends EntityModel<? super S>> {
    private final RenderLayerParent<S, M> renderer;

    public RenderLayer(final RenderLayerParent<S, M> renderer) {
        this.renderer = renderer;
    }

    public M getParentModel() {
        return renderer.getModel();
    }

    /** Submits the model again with another texture and tint, unless the entity is invisible. */
    protected static <S extends LivingEntityRenderState> void coloredCutoutModelCopyLayerRender(
            final Model<? super S> model, final Identifier texture, final PoseStack poseStack,
            final SubmitNodeCollector submitNodeCollector, final int lightCoords, final S state, final int color,
            final int order) {
        if (!state.isInvisible) {
            // This always uses the no-overlay coordinates, where the host passes the entity's
            // overlay, so a layer copy never flashes red when the entity is hurt.
            submitNodeCollector.order(order).submitModel(model, state, poseStack, RenderTypes.entityCutout(texture),
                    lightCoords, OverlayTexture.NO_OVERLAY, color, null, state.outlineColor, null);
        }
    }

    public abstract void submit(PoseStack poseStack, SubmitNodeCollector submitNodeCollector, int lightCoords, S state,
            float yRot, float xRot);
}
