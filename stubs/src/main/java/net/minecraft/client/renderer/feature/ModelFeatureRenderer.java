// Stand-in for the host (Minecraft): net.minecraft.client.renderer.feature.ModelFeatureRenderer, draws submitted models; here only its crumbling overlay type.
package net.minecraft.client.renderer.feature;

import com.mojang.blaze3d.vertex.PoseStack;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking cracks drawn over a block entity: progress 0-9 and the camera-relative pose. */
    public record CrumblingOverlay(int progress, PoseStack.Pose cameraPose) {
    }
}
