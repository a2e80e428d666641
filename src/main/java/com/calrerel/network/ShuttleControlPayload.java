/*
 * Carries one shuttle's pilot inputs as a custom network payload, identified by TYPE and read and
 * written by STREAM_CODEC. The codec writes the ship id as a variable-length int, then mode,
 * pitch, yaw and roll as one byte each, then the fire flag, and rebuilds the record through its
 * canonical constructor in that same order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Pilot inputs for a shuttle; mode and the three axes are sent as single bytes.
 */
public record ShuttleControlPayload(int shipId, byte mode, byte pitch, byte yaw, byte roll, boolean fire)
        implements CustomPacketPayload {

    public static final Type<ShuttleControlPayload> TYPE = new Type<>(Starships.id("shuttle_control"));
    /**
     * Field order here is the wire order, and each axis travels as a Java byte, so its values stay
     * within -128 to 127 on both sides.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShuttleControlPayload> STREAM_CODEC = StreamCodec.composite(
            ByteBufCodecs.VAR_INT, ShuttleControlPayload::shipId,
            ByteBufCodecs.BYTE, ShuttleControlPayload::mode,
            ByteBufCodecs.BYTE, ShuttleControlPayload::pitch,
            ByteBufCodecs.BYTE, ShuttleControlPayload::yaw,
            ByteBufCodecs.BYTE, ShuttleControlPayload::roll,
            ByteBufCodecs.BOOL, ShuttleControlPayload::fire,
            ShuttleControlPayload::new);

    @Override
    public Type<ShuttleControlPayload> type() {
        return TYPE;
    }
}
