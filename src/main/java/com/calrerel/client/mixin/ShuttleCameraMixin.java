package com.calrerel.client.mixin;

import com.calrerel.entity.Shuttle;
import com.calrerel.entity.StarshipEntity;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;
import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * While the local player rides a shuttle, the camera takes the shuttle's interpolated
 * orientation, turned to face the shuttle's nose. In first person the eye sits at the seat;
 * when detached, the camera hangs behind and above the ship at a distance scaled by its size.
 */
@Mixin(Camera.class)
public abstract class ShuttleCameraMixin {

    @Shadow @Final private static Vector3fc FORWARDS;
    @Shadow @Final private static Vector3fc UP;
    @Shadow @Final private static Vector3fc LEFT;

    @Shadow private @Nullable Entity entity;
    @Shadow @Final private Vector3f forwards;
    @Shadow @Final private Vector3f up;
    @Shadow @Final private Vector3f left;
    @Shadow private float xRot;
    @Shadow private float yRot;
    @Shadow @Final private Quaternionf rotation;
    @Shadow private boolean detached;
    @Shadow private int matrixPropertiesDirty;
    @Shadow @Final private Minecraft minecraft;

    @Shadow protected abstract void setPosition(Vec3 pos);

    /**
     * At TAIL, vanilla has already aligned the camera; for a ridden shuttle everything set here
     * overrides it.
     */
    @Inject(method = "alignWithEntity", at = @At("TAIL"))
    private void starships$shuttleCamera(float partialTicks, CallbackInfo ci) {
        if (!(entity instanceof LocalPlayer player)
                || !(player.getVehicle() instanceof StarshipEntity ship)
                || !ship.isShuttle()) {
            return;
        }
        // Before the second tick the current orientation is used alone. Otherwise a copy is
        // slerped, because slerp writes into its receiver.
        Quaternionf orientation = ship.tickCount > 1
                ? new Quaternionf(ship.previousOrientation).slerp(ship.orientation(), partialTicks)
                : ship.orientation();
        Vec3 base = new Vec3(
                Mth.lerp(partialTicks, ship.xo, ship.getX()),
                Mth.lerp(partialTicks, ship.yo, ship.getY()),
                Mth.lerp(partialTicks, ship.zo, ship.getZ()));
        // atan2(-x, -z) is the yaw that turns local -Z onto the nose; a nose of (0, 0, -1) needs
        // no turn.
        Vector3f nose = Shuttle.forwardLocal(ship);
        // Turn the ship's orientation so the view faces the shuttle's nose.
        Quaternionf body = new Quaternionf(orientation).mul(
                new Quaternionf().rotationY((float) Math.atan2(-nose.x, -nose.z)));
        // Camera basis and yaw/pitch angles follow from the view rotation.
        rotation.set(body);
        // All three basis vectors come from the same rotation, so they stay mutually consistent.
        FORWARDS.rotate(rotation, forwards);
        UP.rotate(rotation, up);
        LEFT.rotate(rotation, left);
        yRot = (float) Math.toDegrees(Math.atan2(-forwards.x, forwards.z));
        // The clamp keeps asin's input in its domain when float error pushes forwards.y just past
        // ±1.
        xRot = (float) -Math.toDegrees(Math.asin(Mth.clamp(forwards.y, -1.0F, 1.0F)));
        // The rotation changed without going through the usual setters, so the cached matrix
        // properties are flagged here.
        matrixPropertiesDirty |= 3;
        if (!detached) {
            // The seat plus the eye height, in ship-local space, is mapped to the world using the
            // interpolated position and orientation.
            Vec3 eye = StarshipEntity.toWorld(Shuttle.seat(ship).add(0.0, player.getEyeHeight(), 0.0),
                    base, orientation, ship.localCenter());
            this.setPosition(eye);
            return;
        }
        // Detached: hang back and above, scaled by the ship's largest dimension.
        BlockPos size = ship.structure() == null
                ? new BlockPos(3, 3, 3) : ship.structure().size();
        // For example, a largest dimension of 10 gives 18 blocks.
        float baseDist = Math.max(7.0F, Math.max(size.getX(), Math.max(size.getY(), size.getZ())) * 1.8F);
        // The offset is 0.3 of the distance upward and the full distance along local +Z, turned
        // with the view so it follows the ship.
        Vector3f leash = new Vector3f(0.0F, baseDist * 0.3F, baseDist).rotate(body);
        this.setPosition(base.add(leash.x, leash.y, leash.z));
    }
}
