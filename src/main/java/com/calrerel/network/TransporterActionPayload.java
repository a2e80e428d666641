/*
 * Carries a transporter request for one pad of a ship as a network payload, with a target x and z
 * but no y coordinate. STREAM_CODEC writes the ship id, then the pad through BlockPos's own codec,
 * then x and z as variable-length ints, and decodes them in the same order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A transporter action for the given pad, with an x/z position. */
public record TransporterActionPayload(
        int shipId, BlockPos pad, int x, int z
) implements CustomPacketPayload {

    public static final Type<TransporterActionPayload> TYPE = new Type<>(Starships.id("transporter_action"));
    /**
     * x and z use VAR_INT, which is short for small positive values but takes five bytes for any
     * negative one.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TransporterActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TransporterActionPayload::shipId,
                    BlockPos.STREAM_CODEC, TransporterActionPayload::pad,
                    ByteBufCodecs.VAR_INT, TransporterActionPayload::x,
                    ByteBufCodecs.VAR_INT, TransporterActionPayload::z,
                    TransporterActionPayload::new);

    @Override
    public Type<TransporterActionPayload> type() {
        return TYPE;
    }
}
