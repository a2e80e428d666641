/*
 * A console request naming one action, the console's block position and the ship id.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A console action for the given console and ship. */
public record ShipActionPayload(Action action, BlockPos console,
                                int shipId) implements CustomPacketPayload {
    /**
     * Actions are sent by ordinal, so the order of these constants is part of the wire format, and
     * reordering them changes which action each number means.
     */
    public enum Action { BUILD, LAND, SHOW_WIRING, SHOW_BREACHES }

    public static final Type<ShipActionPayload> TYPE =
            new Type<>(Starships.id("ship_action"));

    /**
     * Encodes the action, then the console position, then the ship id; Action.values() turns the
     * received number back into the constant.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT.map(i -> Action.values()[i], Action::ordinal),
                    ShipActionPayload::action,
                    BlockPos.STREAM_CODEC, ShipActionPayload::console,
                    ByteBufCodecs.VAR_INT, ShipActionPayload::shipId,
                    ShipActionPayload::new);

    @Override
    public Type<ShipActionPayload> type() { return TYPE; }
}
