// Stand-in for the host (Minecraft): net.minecraft.client.renderer.SubmitNodeCollector, the submit phase's sink, with draw orders.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

public interface SubmitNodeCollector extends OrderedSubmitNodeCollector {
    /** The same sink for things drawn after those of lower orders (0 is the default). */
    OrderedSubmitNodeCollector order(int order);

    @FunctionalInterface
    interface CustomGeometryRenderer {
        void render(PoseStack.Pose pose, VertexConsumer buffer);
    }
}
