// Stand-in for the host (Minecraft): net.minecraft.client.renderer.state.level.CameraRenderState, the camera as seen by the submit phase.
package net.minecraft.client.renderer.state.level;

import net.minecraft.world.phys.Vec3;

public class CameraRenderState {
    public Vec3 pos = Vec3.ZERO;
}
