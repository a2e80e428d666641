/*
 * Carries a request to act with a ship's tractor on one named asteroid. STREAM_CODEC writes the
 * ship id as a variable-length int followed by the asteroid name as a UTF-8 string, and reads them
 * back in that order to rebuild the record.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A tractor action on the given asteroid. */
public record TractorActionPayload(int shipId, String asteroid) implements CustomPacketPayload {

    public static final Type<TractorActionPayload> TYPE = new Type<>(Starships.id("tractor_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TractorActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TractorActionPayload::shipId,
                    ByteBufCodecs.STRING_UTF8, TractorActionPayload::asteroid,
                    TractorActionPayload::new);

    @Override
    public Type<TractorActionPayload> type() {
        return TYPE;
    }
}
