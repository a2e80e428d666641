// Stand-in for the host (Minecraft): net.minecraft.client.renderer.entity.state.LivingEntityRenderState, a living entity's frame data.
package net.minecraft.client.renderer.entity.state;

public class LivingEntityRenderState extends EntityRenderState {
    /** Body yaw in degrees. */
    public float bodyRot;
    /** Head yaw relative to the body, degrees. */
    public float yRot;
    /** Head pitch, degrees. */
    public float xRot;
    public float walkAnimationPos;
    public float walkAnimationSpeed;
}
