// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.MeshDefinition, the root of a model's part definitions.
package net.minecraft.client.model.geom.builders;

import net.minecraft.client.model.geom.PartPose;

public class MeshDefinition {
    private final PartDefinition root = new PartDefinition(PartPose.ZERO);

    public PartDefinition getRoot() {
        return root;
    }
}
