// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.CubeListBuilder, collects a part's boxes.
package net.minecraft.client.model.geom.builders;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public class CubeListBuilder {
    private final List<ModelPart.Cube> cubes = new ArrayList<>();
    private int texU;
    private int texV;

    public static CubeListBuilder create() {
        return new CubeListBuilder();
    }

    /** The texture offset of the boxes added after this. */
    public CubeListBuilder texOffs(final int u, final int v) {
        texU = u;
        texV = v;
        return this;
    }

    public CubeListBuilder addBox(final float x, final float y, final float z,
            final float width, final float height, final float depth) {
        cubes.add(new ModelPart.Cube(texU, texV, x, y, z, width, height, depth));
        return this;
    }

    public List<ModelPart.Cube> getCubes() {
        return List.copyOf(cubes);
    }
}
