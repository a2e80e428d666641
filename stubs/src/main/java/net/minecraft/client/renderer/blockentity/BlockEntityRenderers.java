// Stand-in for the host (Minecraft): net.minecraft.client.renderer.blockentity.BlockEntityRenderers, the renderer provider of each block entity type.
package net.minecraft.client.renderer.blockentity;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;

import org.jspecify.annotations.Nullable;

public final class BlockEntityRenderers {
    private static final Map<BlockEntityType<?>, BlockEntityRendererProvider<?, ?>> PROVIDERS = new ConcurrentHashMap<>();

    private BlockEntityRenderers() {
    }

    /** A later registration for the same type replaces the earlier one. */
    public static <T extends BlockEntity, S extends BlockEntityRenderState> void register(
            final BlockEntityType<? extends T> type, final BlockEntityRendererProvider<T, S> provider) {
        PROVIDERS.put(type, provider);
    }

    public static @Nullable BlockEntityRendererProvider<?, ?> provider(final BlockEntityType<?> type) {
        return PROVIDERS.get(type);
    }
}
