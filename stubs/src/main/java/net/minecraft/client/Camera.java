// Stand-in for the host (Minecraft): net.minecraft.client.Camera, where the view is and which way it faces, aligned with an entity each frame.
package net.minecraft.client;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;

public class Camera {
    /** The view's axes before any turn: looking north (-Z), up +Y, left -X. */
    private static final Vector3fc FORWARDS = new Vector3f(0.0F, 0.0F, -1.0F);
    private static final Vector3fc UP = new Vector3f(0.0F, 1.0F, 0.0F);
    private static final Vector3fc LEFT = new Vector3f(-1.0F, 0.0F, 0.0F);

    private final Minecraft minecraft;
    private @Nullable Entity entity;
    private Vec3 position = Vec3.ZERO;
    private final Vector3f forwards = new Vector3f(FORWARDS);
    private final Vector3f up = new Vector3f(UP);
    private final Vector3f left = new Vector3f(LEFT);
    private float xRot;
    private float yRot;
    private final Quaternionf rotation = new Quaternionf();
    /**
     * The stand-in's camera is always first person and builds no view matrices: these two fields (like the angles,
     * the up and left axes) are the host's, which the mod's camera mixin reads and writes.
     */
    private boolean detached;
    private int matrixPropertiesDirty;

    public Camera(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** Plumbing: this frame's view of {@code entity}, through its eyes. */
    public void setup(Entity entity, float partialTicks) {
        this.entity = entity;
        alignWithEntity(partialTicks);
    }

    /** Eyes of the entity (interpolated), looking its way. */
    protected void alignWithEntity(float partialTicks) {
        if (entity == null) {
            return;
        }
        setRotation(Mth.lerp(partialTicks, entity.yRotO, entity.getYRot()),
                Mth.lerp(partialTicks, entity.xRotO, entity.getXRot()));
        setPosition(new Vec3(Mth.lerp(partialTicks, entity.xo, entity.getX()),
                Mth.lerp(partialTicks, entity.yo, entity.getY()) + entity.getEyeHeight(),
                Mth.lerp(partialTicks, entity.zo, entity.getZ())));
    }

    /** Yaw 0 faces south (+Z), 90 west; positive pitch looks down. */
    protected void setRotation(float yRot, float xRot) {
        this.yRot = yRot;
        this.xRot = xRot;
        rotation.rotationYXZ((float) Math.PI - yRot * Mth.DEG_TO_RAD, -xRot * Mth.DEG_TO_RAD, 0.0F);
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
        matrixPropertiesDirty |= 3;
    }

    protected void setPosition(Vec3 pos) {
        this.position = pos;
    }

    public Vec3 position() {
        return position;
    }

    public Vector3fc forwardVector() {
        return forwards;
    }

    public @Nullable Entity entity() {
        return entity;
    }
}
