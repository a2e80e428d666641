// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.LayerDefinition, a model mesh ready to bake.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(final MeshDefinition mesh) {
        this.mesh = mesh;
    }

    /** The texture size only matters for drawing, which the stand-in doesn't do. */
    public static LayerDefinition create(final MeshDefinition mesh, final int textureWidth, final int textureHeight) {
        return new LayerDefinition(mesh);
    }

    /** Each call bakes a new, independent part tree. */
    public ModelPart bakeRoot() {
        return mesh.getRoot().bake();
    }
}
