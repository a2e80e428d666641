// Stand-in for the host (Minecraft): net.minecraft.client.renderer.block.ModelBlockRenderer, turns a block's model into lit, culled quads.
package net.minecraft.client.renderer.block;

import com.mojang.blaze3d.vertex.QuadInstance;

import net.minecraft.client.color.block.BlockColors;
import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.BlockPos;
import net.minecraft.util.LightCoordsUtil;
import net.minecraft.world.level.block.state.BlockState;

public class ModelBlockRenderer {
    private final boolean ambientOcclusion;
    private final boolean cull;
    private final BlockColors blockColors;

    public ModelBlockRenderer(final boolean ambientOcclusion, final boolean cull, final BlockColors blockColors) {
        this.ambientOcclusion = ambientOcclusion;
        this.cull = cull;
        this.blockColors = blockColors;
    }

    /** The host draws leaves opaque when cut-out leaves are off; the stand-in has no leaves blocks. */
    public static boolean forceOpaque(final boolean cutoutLeaves, final BlockState state) {
        return false;
    }

    /**
     * Emits each quad of the model whose face is not hidden by a solid neighbour (when culling),
     * shaded by its direction and lit with the light in front of the face. The instance handed to
     * the output is reused for the next quad. Ambient occlusion is not modelled.
     */
    public void tesselateBlock(final Output output, final float x, final float y, final float z,
            final BlockAndTintGetter level, final BlockPos pos, final BlockState state, final BlockStateModel model,
            final long seed) {
        final QuadInstance instance = new QuadInstance();
        for (final BakedQuad quad : model.quads()) {
            final BlockPos front = pos.relative(quad.direction());
            if (cull && level.getBlockState(front).isSolidRender()) {
                continue;
            }
            final int shade = Math.round(level.cardinalLighting().byFace(quad.direction()) * 255);
            final int color = 0xFF000000 | shade << 16 | shade << 8 | shade;
            final int light = LightCoordsUtil.getLightCoords(level, front);
            for (int vertex = 0; vertex < 4; vertex++) {
                instance.setColor(vertex, color);
                instance.setLightCoords(vertex, light);
            }
            output.put(x, y, z, quad, instance);
        }
    }

    /** Receives the quads of a tessellated block with the block's offset. */
    @FunctionalInterface
    public interface Output {
        void put(float x, float y, float z, BakedQuad quad, QuadInstance instance);
    }
}
