// Stand-in for the host (Minecraft): net.minecraft.client.renderer.block.dispatch.BlockStateModel, the baked model of one block state.
package net.minecraft.client.renderer.block.dispatch;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.client.resources.model.geometry.BakedQuad;
import net.minecraft.core.Direction;

public final class BlockStateModel {
    private final List<BakedQuad> quads;

    public BlockStateModel(final List<BakedQuad> quads) {
        this.quads = List.copyOf(quads);
    }

    /** Each quad faces (and is culled toward) its direction. */
    public List<BakedQuad> quads() {
        return quads;
    }

    /** A full unit cube: one quad per face, all in the given layer. */
    public static BlockStateModel cube(final ChunkSectionLayer layer) {
        final BakedQuad.MaterialInfo material = new BakedQuad.MaterialInfo(layer);
        final List<BakedQuad> faces = new ArrayList<>();
        for (final Direction face : Direction.values()) {
            faces.add(new BakedQuad(face, material));
        }
        return new BlockStateModel(faces);
    }
}
