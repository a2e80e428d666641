/*
 * Carries a ship's chosen warp destination as a network payload. STREAM_CODEC writes the ship id
 * as a variable-length int and the destination as a UTF-8 string, then reads them back in that
 * order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Sets the ship's warp destination. */
public record WarpPayload(int shipId, String destination) implements CustomPacketPayload {

    public static final Type<WarpPayload> TYPE = new Type<>(Starships.id("warp"));
    /**
     * The destination goes as plain text, and this codec does no lookup or check on it.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WarpPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, WarpPayload::shipId,
                    ByteBufCodecs.STRING_UTF8, WarpPayload::destination,
                    WarpPayload::new);

    @Override
    public Type<WarpPayload> type() {
        return TYPE;
    }
}
