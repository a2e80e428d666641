// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.rendering.v1.BlockEntityRendererRegistry, registers block entity renderers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class BlockEntityRendererRegistry {
    private BlockEntityRendererRegistry() {
    }

    public static <E extends BlockEntity, S extends BlockEntityRenderState> void register(
            final BlockEntityType<? extends E> type, final BlockEntityRendererProvider<E, S> provider) {
        BlockEntityRenderers.register(type, provider);
    }
}
