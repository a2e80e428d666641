// Stand-in for the host (Minecraft): the frame's submit storage. Nothing is drawn; each submission is kept as a node.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.QuadInstance;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.geometry.BakedQuad;

import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.jspecify.annotations.Nullable;

/**
 * "Drawing" a node does the work that decides what would show: a model is posed (setupAnim) and
 * its visible cubes counted; custom geometry is run against a buffer that counts the quads and
 * keeps the centre of each, placed by its pose.
 */
public class SubmitNodeRecorder implements SubmitNodeCollector {
    private final List<Node> nodes = new ArrayList<>();

    public List<Node> nodes() {
        return nodes;
    }

    public List<Node> nodes(final Kind kind) {
        return nodes.stream().filter(n -> n.kind() == kind).toList();
    }

    @Override
    public OrderedSubmitNodeCollector order(final int order) {
        return new Ordered(order);
    }

    @Override
    public <S> void submitModel(final Model<? super S> model, final S state, final PoseStack poseStack,
            final RenderType renderType, final int lightCoords, final int overlayCoords, final int tintedColor,
            final @Nullable TextureAtlasSprite sprite, final int outlineColor,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        order(0).submitModel(model, state, poseStack, renderType, lightCoords, overlayCoords, tintedColor, sprite,
                outlineColor, crumblingOverlay);
    }

    @Override
    public void submitMovingBlock(final PoseStack poseStack, final MovingBlockRenderState state, final int outlineColor) {
        order(0).submitMovingBlock(poseStack, state, outlineColor);
    }

    @Override
    public void submitCustomGeometry(final PoseStack poseStack, final RenderType renderType,
            final CustomGeometryRenderer renderer) {
        order(0).submitCustomGeometry(poseStack, renderType, renderer);
    }

    public enum Kind {
        MODEL,
        MOVING_BLOCK,
        CUSTOM_GEOMETRY
    }

    /**
     * One submission. subject: the model or the moving block state; count: visible cubes of a
     * model, quads of custom geometry; points: centres of the custom geometry's quads.
     */
    public record Node(Kind kind, int order, @Nullable RenderType renderType, Matrix4f pose, @Nullable Object subject,
            int lightCoords, int color, int count, List<Vector3f> points) {
    }

    private final class Ordered implements OrderedSubmitNodeCollector {
        private final int order;

        Ordered(final int order) {
            this.order = order;
        }

        @Override
        public <S> void submitModel(final Model<? super S> model, final S state, final PoseStack poseStack,
                final RenderType renderType, final int lightCoords, final int overlayCoords, final int tintedColor,
                final @Nullable TextureAtlasSprite sprite, final int outlineColor,
                final ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
            model.setupAnim(state);
            nodes.add(new Node(Kind.MODEL, order, renderType, new Matrix4f(poseStack.last().pose()), model,
                    lightCoords, tintedColor, model.root().visibleCubeCount(), List.of()));
        }

        @Override
        public void submitMovingBlock(final PoseStack poseStack, final MovingBlockRenderState state,
                final int outlineColor) {
            nodes.add(new Node(Kind.MOVING_BLOCK, order, null, new Matrix4f(poseStack.last().pose()), state,
                    0, -1, 1, List.of()));
        }

        @Override
        public void submitCustomGeometry(final PoseStack poseStack, final RenderType renderType,
                final CustomGeometryRenderer renderer) {
            final List<Vector3f> centres = new ArrayList<>();
            final VertexConsumer buffer = (final PoseStack.Pose pose, final BakedQuad quad,
                    final QuadInstance instance) -> {
                final Vector3f centre = new Vector3f();
                quad.vertices().forEach(centre::add);
                centres.add(pose.pose().transformPosition(centre.div(4f)));
            };
            final PoseStack.Pose pose = poseStack.last().copy();
            renderer.render(pose, buffer);
            nodes.add(new Node(Kind.CUSTOM_GEOMETRY, order, renderType, new Matrix4f(pose.pose()), null,
                    0, -1, centres.size(), List.copyOf(centres)));
        }
    }
}
