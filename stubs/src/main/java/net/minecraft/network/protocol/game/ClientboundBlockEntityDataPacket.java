// Stand-in for the host (Minecraft): net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket, a block entity's update tag for clients.
package net.minecraft.network.protocol.game;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.level.block.entity.BlockEntity;

public class ClientboundBlockEntityDataPacket implements Packet<ClientGamePacketListener> {
    private final BlockPos pos;
    private final CompoundTag tag;

    private ClientboundBlockEntityDataPacket(BlockPos pos, CompoundTag tag) {
        this.pos = pos;
        this.tag = tag;
    }

    /** Carries blockEntity.getUpdateTag(...) taken now; the block entity must be in a level. */
    public static ClientboundBlockEntityDataPacket create(BlockEntity blockEntity) {
        CompoundTag tag = blockEntity.getUpdateTag(blockEntity.getLevel().registryAccess());
        return new ClientboundBlockEntityDataPacket(blockEntity.getBlockPos(), tag);
    }

    public BlockPos getPos() {
        return pos;
    }

    public CompoundTag getTag() {
        return tag;
    }
}
