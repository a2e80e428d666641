// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.builders.PartDefinition, a part's pose and children before baking.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

public class PartDefinition {
    private final PartPose pose;
    private final Map<String, PartDefinition> children = new LinkedHashMap<>();

    PartDefinition(final PartPose pose) {
        this.pose = pose;
    }

    /** Adds a child (replacing one of the same name) and returns it. */
    public PartDefinition addOrReplaceChild(final String name, final CubeListBuilder cubes, final PartPose pose) {
        final PartDefinition child = new PartDefinition(pose);
        children.put(name, child);
        return child;
    }

    /** A fresh part tree, every part starting in (and remembering) its defined pose. */
    public ModelPart bake() {
        final Map<String, ModelPart> baked = new LinkedHashMap<>();
        children.forEach((name, child) -> baked.put(name, child.bake()));
        final ModelPart part = new ModelPart(baked);
        part.setInitialPose(pose);
        part.loadPose(pose);
        return part;
    }
}
