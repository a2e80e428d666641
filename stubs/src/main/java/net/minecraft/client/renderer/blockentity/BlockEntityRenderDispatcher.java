// Stand-in for the host (Minecraft): net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher, finds each block entity's renderer and runs it.
package net.minecraft.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

/** Renderers are made on first use, one per block entity type, from the providers registered by then. */
public class BlockEntityRenderDispatcher {
    private final Map<BlockEntityType<?>, BlockEntityRenderer<?, ?>> renderers = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <E extends BlockEntity> @Nullable BlockEntityRenderer<E, ?> getRenderer(final E blockEntity) {
        final BlockEntityType<?> type = blockEntity.getType();
        BlockEntityRenderer<?, ?> renderer = renderers.get(type);
        if (renderer == null) {
            final BlockEntityRendererProvider<?, ?> provider = BlockEntityRenderers.provider(type);
            if (provider == null) {
                return null;
            }
            renderer = provider.create(new BlockEntityRendererProvider.Context());
            renderers.put(type, renderer);
        }
        return (BlockEntityRenderer<E, ?>) renderer;
    }

    /** Extracts the block entity's state and submits it at its corner relative to the camera; false if it has no renderer. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public <E extends BlockEntity> boolean extractAndSubmit(final E blockEntity, final float partialTicks,
            final CameraRenderState camera, final PoseStack poseStack, final SubmitNodeCollector submitNodeCollector) {
        final BlockEntityRenderer renderer = getRenderer(blockEntity);
        if (renderer == null) {
            return false;
        }
        final BlockEntityRenderState state = renderer.createRenderState();
        renderer.extractRenderState(blockEntity, state, partialTicks, camera.pos, null);
        poseStack.pushPose();
        poseStack.translate(state.blockPos.getX() - camera.pos.x, state.blockPos.getY() - camera.pos.y,
                state.blockPos.getZ() - camera.pos.z);
        renderer.submit(state, poseStack, submitNodeCollector, camera);
        poseStack.popPose();
        return true;
    }
}
