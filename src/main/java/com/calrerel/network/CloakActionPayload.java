/*
 * A one-field packet that names a ship by its numeric id as the target of a cloak order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A cloak order for the given ship. */
public record CloakActionPayload(int shipId) implements CustomPacketPayload {
    public static final Type<CloakActionPayload> TYPE =
            new Type<>(Starships.id("cloak_action"));

    /**
     * The id goes out as a var int: a small non-negative id takes one byte, while a negative one
     * takes five.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, CloakActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, CloakActionPayload::shipId,
                    CloakActionPayload::new);

    @Override
    public Type<CloakActionPayload> type() { return TYPE; }
}
