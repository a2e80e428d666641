// Stand-in for the host (Minecraft): net.minecraft.client.renderer.texture.OverlayTexture, packed overlay coordinates (hurt flash, white flash).
package net.minecraft.client.renderer.texture;

public final class OverlayTexture {
    /** No hurt or white flash. */
    public static final int NO_OVERLAY = pack(0, 10);

    private OverlayTexture() {
    }

    public static int pack(final int u, final int v) {
        return u | v << 16;
    }
}
