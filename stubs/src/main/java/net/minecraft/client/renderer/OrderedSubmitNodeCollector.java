// Stand-in for the host (Minecraft): net.minecraft.client.renderer.OrderedSubmitNodeCollector, takes what a renderer wants drawn, in one draw order.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;

public interface OrderedSubmitNodeCollector {
    /** A model posed from the state (setupAnim runs when it is drawn), at the stack's current pose. */
    <S> void submitModel(Model<? super S> model, S state, PoseStack poseStack, RenderType renderType, int lightCoords,
            int overlayCoords, int tintedColor, @Nullable TextureAtlasSprite sprite, int outlineColor,
            ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay);

    void submitMovingBlock(PoseStack poseStack, MovingBlockRenderState state, int outlineColor);

    /** Geometry the renderer writes itself, given the current pose and a buffer. */
    void submitCustomGeometry(PoseStack poseStack, RenderType renderType, SubmitNodeCollector.CustomGeometryRenderer renderer);
}
