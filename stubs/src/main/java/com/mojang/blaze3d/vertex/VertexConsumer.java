// Stand-in for the host (Minecraft): com.mojang.blaze3d.vertex.VertexConsumer, where geometry is written.
package com.mojang.blaze3d.vertex;

import net.minecraft.client.resources.model.geometry.BakedQuad;

public interface VertexConsumer {
    /** Writes one baked quad placed by the pose, with the instance's colours and light. */
    void putBakedQuad(PoseStack.Pose pose, BakedQuad quad, QuadInstance instance);
}
