// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.PartPose, a part's offset (pixels) and rotation (radians) in its parent.
package net.minecraft.client.model.geom;

public record PartPose(float x, float y, float z, float xRot, float yRot, float zRot) {
    public static final PartPose ZERO = new PartPose(0f, 0f, 0f, 0f, 0f, 0f);

    public static PartPose offset(final float x, final float y, final float z) {
        return new PartPose(x, y, z, 0f, 0f, 0f);
    }

    public static PartPose rotation(final float xRot, final float yRot, final float zRot) {
        return new PartPose(0f, 0f, 0f, xRot, yRot, zRot);
    }

    public static PartPose offsetAndRotation(final float x, final float y, final float z,
            final float xRot, final float yRot, final float zRot) {
        return new PartPose(x, y, z, xRot, yRot, zRot);
    }
}
