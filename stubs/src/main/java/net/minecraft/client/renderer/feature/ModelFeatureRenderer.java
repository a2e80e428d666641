// Stand-in for the host (Minecraft): net.minecraft.client.renderer.feature.ModelFeatureRenderer, draws submitted models; here only its crumbling overlay type.
package net.minecraft.client.renderer.feature;

public final class ModelFeatureRenderer {
    private ModelFeatureRenderer() {
    }

    /** The block-breaking cracks drawn over a block entity; nothing is broken bit by bit here, so there is none. */
    public static final class CrumblingOverlay {
        private CrumblingOverlay() {
        }
    }
}
