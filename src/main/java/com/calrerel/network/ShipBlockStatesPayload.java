/*
 * Sends new block states for some of a ship's blocks as two parallel lists, positions and states,
 * matched by index.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Block states for a ship's blocks, paired by index with their positions. */
public record ShipBlockStatesPayload(int shipId, List<BlockPos> positions,
                                     List<BlockState> states) implements CustomPacketPayload {
    public static final Type<ShipBlockStatesPayload> TYPE =
            new Type<>(Starships.id("ship_block_states"));

    /**
     * Each state travels as its numeric id in Block.BLOCK_STATE_REGISTRY, so both sides must share
     * those ids. Both lists carry their own count, so index i pairs up only if the sender builds
     * them together and keeps them the same length.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipBlockStatesPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ShipBlockStatesPayload::shipId,
                    BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()),
                    ShipBlockStatesPayload::positions,
                    ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY).apply(ByteBufCodecs.list()),
                    ShipBlockStatesPayload::states,
                    ShipBlockStatesPayload::new);

    @Override
    public Type<ShipBlockStatesPayload> type() { return TYPE; }
}
