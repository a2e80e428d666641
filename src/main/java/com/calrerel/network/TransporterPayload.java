/*
 * Reports status for one transporter pad of a ship as a network payload: the pad position, a body
 * name and a second block position. STREAM_CODEC encodes the ship id, both positions with
 * BlockPos's codec and the name as UTF-8, in declaration order, and rebuilds the record from them.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Transporter pad status.
 *
 * @param pad   the pad's position
 * @param body  the body's name
 * @param below the position below
 */
public record TransporterPayload(int shipId, BlockPos pad, String body, BlockPos below)
        implements CustomPacketPayload {

    public static final Type<TransporterPayload> TYPE = new Type<>(Starships.id("transporter"));

    /**
     * composite hands decoded values to the constructor positionally, so the order pad, body,
     * below must match the record's components.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransporterPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TransporterPayload::shipId,
            BlockPos.STREAM_CODEC, TransporterPayload::pad,
            ByteBufCodecs.STRING_UTF8, TransporterPayload::body,
            BlockPos.STREAM_CODEC, TransporterPayload::below,
            TransporterPayload::new);

    @Override
    public Type<TransporterPayload> type() {
        return TYPE;
    }
}
