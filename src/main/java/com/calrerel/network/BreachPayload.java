/*
 * Carries breach data as three parallel lists in one packet, where entry i of holes, reaches and
 * paths all belong to the same breach.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Live breaches: the holes, their reaches, and a path of positions for each. */
public record BreachPayload(List<BlockPos> holes, List<String> reaches,
                            List<List<BlockPos>> paths) implements CustomPacketPayload {
    public static final int SECONDS = 30;

    public static final Type<BreachPayload> TYPE =
            new Type<>(Starships.id("breaches"));

    /**
     * Fields are written and read in the order listed. Each list carries its own count, so the
     * sender has to keep all three the same length. Paths apply the list codec twice, which gives
     * a list of lists of positions.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, BreachPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), BreachPayload::holes,
                    ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), BreachPayload::reaches,
                    BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()).apply(ByteBufCodecs.list()),
                    BreachPayload::paths,
                    BreachPayload::new);

    /**
     * Returns the shared TYPE so the network layer can match this payload to its registered codec.
     */
    @Override
    public Type<BreachPayload> type() { return TYPE; }
}
