// Stand-in for the host (Minecraft): com.mojang.blaze3d.vertex.PoseStack, a stack of model transforms (joml matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f()));
    }

    public void pushPose() {
        stack.addLast(last().copy());
    }

    public void popPose() {
        if (stack.size() == 1) {
            throw new IllegalStateException("popPose without a matching pushPose");
        }
        stack.removeLast();
    }

    public Pose last() {
        return stack.getLast();
    }

    public void translate(final double x, final double y, final double z) {
        translate((float) x, (float) y, (float) z);
    }

    public void translate(final float x, final float y, final float z) {
        last().pose.translate(x, y, z);
    }

    public void scale(final float x, final float y, final float z) {
        last().pose.scale(x, y, z);
    }

    /**
     * Only the position matrix turns here, while Minecraft's PoseStack also rotates the normal
     * matrix of the entry.
     */
    public void mulPose(final Quaternionfc rotation) {
        last().pose.rotate(rotation);
    }

    public void mulPose(final Matrix4fc matrix) {
        last().pose.mul(matrix);
    }

    /** One entry: the position matrix (nothing is lit here, so there is no normal matrix). */
    public static final class Pose {
        private final Matrix4f pose;

        Pose(final Matrix4f pose) {
            this.pose = pose;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose));
        }
    }
}
