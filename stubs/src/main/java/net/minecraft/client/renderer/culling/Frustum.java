// Stand-in for the host (Minecraft): net.minecraft.client.renderer.culling.Frustum, the camera's view volume for culling boxes.
package net.minecraft.client.renderer.culling;

import net.minecraft.world.phys.AABB;

import org.joml.FrustumIntersection;
import org.joml.Matrix4f;
import org.joml.Matrix4fc;

public class Frustum {
    private final FrustumIntersection intersection;
    private double camX;
    private double camY;
    private double camZ;

    /** viewProjection maps camera-relative world space to clip space. */
    public Frustum(final Matrix4fc viewProjection) {
        this.intersection = new FrustumIntersection(new Matrix4f(viewProjection));
    }

    public void prepare(final double camX, final double camY, final double camZ) {
        this.camX = camX;
        this.camY = camY;
        this.camZ = camZ;
    }

    public boolean isVisible(final AABB box) {
        return intersection.testAab((float) (box.minX - camX), (float) (box.minY - camY), (float) (box.minZ - camZ),
                (float) (box.maxX - camX), (float) (box.maxY - camY), (float) (box.maxZ - camZ));
    }
}
