// Stand-in for the host (Minecraft): the frame's submit storage. Nothing is drawn; each submission is kept as a node.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.Model;
import net.minecraft.client.renderer.block.MovingBlockRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderType;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;

import org.jspecify.annotations.Nullable;

/**
 * "Drawing" a node runs the part of it that is the renderer's own code: a model is posed (setupAnim) and custom
 * geometry is written, into a buffer that keeps nothing. Draw orders only sort what is drawn, so all share this sink.
 */
public class SubmitNodeRecorder implements SubmitNodeCollector {
    private final List<Node> nodes = new ArrayList<>();

    public List<Node> nodes(final Kind kind) {
        return nodes.stream().filter(n -> n.kind() == kind).toList();
    }

    @Override
    public OrderedSubmitNodeCollector order(final int order) {
        return this;
    }

    @Override
    public <S> void submitModel(final Model<? super S> model, final S state, final PoseStack poseStack,
            final RenderType renderType, final int lightCoords, final int overlayCoords, final int tintedColor,
            final @Nullable TextureAtlasSprite sprite, final int outlineColor,
            final ModelFeatureRenderer.@Nullable CrumblingOverlay crumblingOverlay) {
        model.setupAnim(state);
        nodes.add(new Node(Kind.MODEL, model));
    }

    @Override
    public void submitMovingBlock(final PoseStack poseStack, final MovingBlockRenderState state, final int outlineColor) {
        nodes.add(new Node(Kind.MOVING_BLOCK, state));
    }

    @Override
    public void submitCustomGeometry(final PoseStack poseStack, final RenderType renderType,
            final CustomGeometryRenderer renderer) {
        renderer.render(poseStack.last().copy(), (pose, quad, instance) -> {
        });
        nodes.add(new Node(Kind.CUSTOM_GEOMETRY, null));
    }

    public enum Kind {
        MODEL,
        MOVING_BLOCK,
        CUSTOM_GEOMETRY
    }

    /** One submission; subject: the model or the moving block state. */
    public record Node(Kind kind, @Nullable Object subject) {
    }
}
