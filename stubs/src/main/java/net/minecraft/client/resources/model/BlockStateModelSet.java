// Stand-in for the host (Minecraft): net.minecraft.client.resources.model.BlockStateModelSet, the baked model of every block state.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.block.dispatch.BlockStateModel;
import net.minecraft.client.renderer.chunk.ChunkSectionLayer;
import net.minecraft.world.level.block.state.BlockState;

/**
 * No model files are read: every state gets a full cube, solid when the block occludes and
 * cut-out otherwise (glass-like blocks).
 */
public class BlockStateModelSet {
    private final Map<BlockState, BlockStateModel> models = new HashMap<>();

    public BlockStateModel get(final BlockState state) {
        return models.computeIfAbsent(state,
                s -> BlockStateModel.cube(s.canOcclude() ? ChunkSectionLayer.SOLID : ChunkSectionLayer.CUTOUT));
    }
}
