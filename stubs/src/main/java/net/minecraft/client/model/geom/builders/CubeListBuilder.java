// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.CubeListBuilder, collects a part's boxes.
package net.minecraft.client.model.geom.builders;

/** Boxes and their texture offsets only draw, so none are kept. */
public class CubeListBuilder {
    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** The texture offset of the boxes added after this. */
    public CubeListBuilder texOffs(final int u, final int v) {
        return this;
    }

    public CubeListBuilder addBox(final float x, final float y, final float z,
            final float width, final float height, final float depth) {
        return this;
    }
}
