// Stand-in for the host (Minecraft): net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState, a block entity's frame data.
package net.minecraft.client.renderer.blockentity.state;

import net.minecraft.core.BlockPos;

public class BlockEntityRenderState {
    public BlockPos blockPos = BlockPos.ZERO;
}
