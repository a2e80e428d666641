// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.LayerDefinition, a mesh plus its texture size.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;
    private final int textureWidth;
    private final int textureHeight;

    private LayerDefinition(final MeshDefinition mesh, final int textureWidth, final int textureHeight) {
        this.mesh = mesh;
        this.textureWidth = textureWidth;
        this.textureHeight = textureHeight;
    }

    public static LayerDefinition create(final MeshDefinition mesh, final int textureWidth, final int textureHeight) {
        return new LayerDefinition(mesh, textureWidth, textureHeight);
    }

    /** Each call bakes a new, independent part tree. */
    public ModelPart bakeRoot() {
        return mesh.getRoot().bake(textureWidth, textureHeight);
    }
}
