/*
 * Carries wiring repair data as a network payload: a list of block positions and a list of repair
 * choices as strings, with no ship id. STREAM_CODEC writes each list with its own length prefix,
 * positions first, and decodes them in the same order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/**
 * Wiring repair data: {@code blocks} are the wire positions, {@code fixes} the repair choices as strings.
 */
public record WiringPayload(List<BlockPos> blocks, List<String> fixes) implements CustomPacketPayload {

    public static final int SECONDS = 30;

    public static final Type<WiringPayload> TYPE = new Type<>(Starships.id("wiring"));

    /**
     * Each list carries its own length, so the codec round-trips them even when their sizes
     * differ.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, WiringPayload> STREAM_CODEC = StreamCodec.composite(
            BlockPos.STREAM_CODEC.apply(ByteBufCodecs.list()), WiringPayload::blocks,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), WiringPayload::fixes,
            WiringPayload::new);

    @Override
    public Type<WiringPayload> type() {
        return TYPE;
    }
}
