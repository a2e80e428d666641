/*
 * Names the positions of blocks removed from one ship's structure.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Blocks removed from a ship's structure. */
public record ShipBlocksPayload(int shipId, List<BlockPos> removed) implements CustomPacketPayload {
    public static final Type<ShipBlocksPayload> TYPE =
            new Type<>(Starships.id("ship_blocks"));

    /**
     * Writes the ship id as a var int, then a counted list of positions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipBlocksPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ShipBlocksPayload::shipId,
                    BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), ShipBlocksPayload::removed,
                    ShipBlocksPayload::new);

    @Override
    public Type<ShipBlocksPayload> type() { return TYPE; }
}
