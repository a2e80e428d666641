/*
 * Reports a ship's tractor state as a network payload: a status string, a problem string, whether
 * something is held, and the asteroids that can be picked. STREAM_CODEC encodes the fields in
 * declaration order, with the asteroids as a list of PlottingPayload.Option, the same option
 * format the tactical status uses.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tractor status plus the asteroids that can be picked as targets. */
public record TractorPayload(int shipId, String status, String problem, boolean holding, List<PlottingPayload.Option> asteroids)
        implements CustomPacketPayload {

    public static final Type<TractorPayload> TYPE = new Type<>(Starships.id("tractor"));

    /**
     * An empty asteroids list is written as a length of zero and decodes to an empty list.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TractorPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, TractorPayload::shipId,
            ByteBufCodecs.STRING_UTF8, TractorPayload::status,
            ByteBufCodecs.STRING_UTF8, TractorPayload::problem,
            ByteBufCodecs.BOOL, TractorPayload::holding,
            PlottingPayload.Option.STREAM_CODEC.apply(ByteBufCodecs.list()), TractorPayload::asteroids,
            TractorPayload::new);

    @Override
    public Type<TractorPayload> type() {
        return TYPE;
    }
}
