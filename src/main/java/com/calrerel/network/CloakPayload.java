/*
 * Sends one ship's cloak readout in a single packet: its id, whether the cloak is engaged, a
 * percentage, display lines and a problem string.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A ship's cloak state and readout. */
public record CloakPayload(int shipId, boolean engaged, int percent,
                          List<String> lines, String problem) implements CustomPacketPayload {
    public static final Type<CloakPayload> TYPE =
            new Type<>(Starships.id("cloak"));

    /**
     * This order is the wire order, and the decoder passes the values to the constructor in the
     * same order, so adding a field means changing the record header and this list together.
     * Neither lines nor problem may be null when encoding.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CloakPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CloakPayload::shipId,
                    ByteBufCodecs.BOOL, CloakPayload::engaged,
                    ByteBufCodecs.VAR_INT, CloakPayload::percent,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), CloakPayload::lines,
                    ByteBufCodecs.STRING_UTF8, CloakPayload::problem,
                    CloakPayload::new);

    @Override
    public Type<CloakPayload> type() { return TYPE; }
}
