// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.ModelPart, a posable part with named children (its cubes only draw, so none are kept).
package net.minecraft.client.model.geom;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

public final class ModelPart {
    public float x;
    public float y;
    public float z;
    public float xRot;
    public float yRot;
    public float zRot;
    public boolean visible = true;

    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(final Map<String, ModelPart> children) {
        this.children = Collections.unmodifiableMap(new LinkedHashMap<>(children));
    }

    public ModelPart getChild(final String name) {
        final ModelPart child = children.get(name);
        if (child == null) {
            throw new NoSuchElementException("Can't find part " + name);
        }
        return child;
    }

    /** This part and all its descendants, parents before children. */
    public List<ModelPart> getAllParts() {
        final List<ModelPart> out = new ArrayList<>();
        collect(out);
        return out;
    }

    private void collect(final List<ModelPart> out) {
        out.add(this);
        for (final ModelPart child : children.values()) {
            child.collect(out);
        }
    }

    public void loadPose(final PartPose pose) {
        x = pose.x();
        y = pose.y();
        z = pose.z();
        xRot = pose.xRot();
        yRot = pose.yRot();
        zRot = pose.zRot();
    }

    public void setInitialPose(final PartPose pose) {
        initialPose = pose;
    }

    /** Back to the pose the layer definition gave it (visibility is left alone). */
    public void resetPose() {
        loadPose(initialPose);
    }
}
