// Stand-in for the host (Minecraft): com.mojang.blaze3d.vertex.PoseStack, a stack of model transforms (joml matrices).
package com.mojang.blaze3d.vertex;

import java.util.ArrayDeque;
import java.util.Deque;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;
import org.joml.Quaternionfc;

public class PoseStack {
    private final Deque<Pose> stack = new ArrayDeque<>();

    public PoseStack() {
        stack.addLast(new Pose(new Matrix4f(), new Matrix3f()));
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
        final Pose pose = last();
        pose.pose.scale(x, y, z);
        // Normals take the inverse scale (only the signs matter for uniform and mirrored scales).
        if (x != 0 && y != 0 && z != 0) {
            pose.normal.scale(1f / x, 1f / y, 1f / z);
        }
    }

    public void mulPose(final Quaternionfc rotation) {
        final Pose pose = last();
        pose.pose.rotate(rotation);
        pose.normal.rotate(rotation);
    }

    public void mulPose(final Matrix4fc matrix) {
        final Pose pose = last();
        pose.pose.mul(matrix);
        pose.normal.mul(new Matrix3f(matrix).invert().transpose());
    }

    /** One entry: the position matrix and the normal matrix. */
    public static final class Pose {
        private final Matrix4f pose;
        private final Matrix3f normal;

        Pose(final Matrix4f pose, final Matrix3f normal) {
            this.pose = pose;
            this.normal = normal;
        }

        public Matrix4f pose() {
            return pose;
        }

        public Matrix3f normal() {
            return normal;
        }

        public Pose copy() {
            return new Pose(new Matrix4f(pose), new Matrix3f(normal));
        }
    }
}
