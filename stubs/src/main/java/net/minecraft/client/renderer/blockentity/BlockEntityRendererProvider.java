// Stand-in for the host (Minecraft): net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider, makes a block entity type's renderer.
package net.minecraft.client.renderer.blockentity;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;

@FunctionalInterface
public interface BlockEntityRendererProvider<T extends BlockEntity, S extends BlockEntityRenderState> {
    BlockEntityRenderer<T, S> create(Context context);

    /** What renderers are built with; the mod's renderer needs nothing of it. */
    final class Context {
        Context() {
        }
    }
}
