// Stand-in for the host (Minecraft): net.minecraft.client.model.Model, a tree of model parts posed from a render state.
package net.minecraft.client.model;

import java.util.List;

import net.minecraft.client.model.geom.ModelPart;

public abstract class Model<S> {
    protected final ModelPart root;
    private final List<ModelPart> allParts;

    protected Model(final ModelPart root) {
        this.root = root;
        this.allParts = root.getAllParts();
    }

    public final ModelPart root() {
        return root;
    }

    /** Puts every part back in its defined pose; subclasses then pose them for the state. */
    public void setupAnim(final S state) {
        for (final ModelPart part : allParts) {
            part.resetPose();
        }
    }
}
