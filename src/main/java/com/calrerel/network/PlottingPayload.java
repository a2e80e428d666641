/*
 * Packs one ship's autopilot readout into a single packet built from three nested codecs. Option
 * pairs an id with a label, Warp bundles the warp panel fields together with a list of Options,
 * and the outer record wraps one Warp together with the ship id, position, speed, under-way flag
 * and target. On the wire the outer fields come first and Warp's fields follow, with each Option
 * written as its id and then its label.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Autopilot state for a ship: position, speed, whether under way, the
 * target, and the warp panel state. */
public record PlottingPayload(int shipId, BlockPos position, double speed,
                              boolean underWay, BlockPos target,
                              Warp warp) implements CustomPacketPayload {
    /** One menu entry: an id and its label. */
    public record Option(String id, String label) {
        /**
         * Two UTF-8 strings, id first; neither may be null.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Option> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Option::id,
                        ByteBufCodecs.STRING_UTF8, Option::label,
                        Option::new);
    }

    /** Warp panel state: location, problem, the menu options, galaxy seed,
     * system, range, charting capability, galaxy index, scan range and the
     * scanned entries. */
    public record Warp(String location, String problem,
                       List<Option> options, long galaxySeed,
                       String system, double range,
                       boolean canChart, int galaxyIndex,
                       double scanRange, List<String> scanned) {
        /**
         * Writes ten fields in declaration order. options and scanned are length-prefixed lists,
         * galaxySeed is a fixed eight-byte long and galaxyIndex is a var int, and none of the
         * strings may be null.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf, Warp> STREAM_CODEC =
                StreamCodec.composite(
                        ByteBufCodecs.STRING_UTF8, Warp::location,
                        ByteBufCodecs.STRING_UTF8, Warp::problem,
                        Option.STREAM_CODEC.apply(ByteBufCodecs.list()), Warp::options,
                        ByteBufCodecs.LONG, Warp::galaxySeed,
                        ByteBufCodecs.STRING_UTF8, Warp::system,
                        ByteBufCodecs.DOUBLE, Warp::range,
                        ByteBufCodecs.BOOL, Warp::canChart,
                        ByteBufCodecs.VAR_INT, Warp::galaxyIndex,
                        ByteBufCodecs.DOUBLE, Warp::scanRange,
                        ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), Warp::scanned,
                        Warp::new);
    }

    public static final Type<PlottingPayload> TYPE =
            new Type<>(Starships.id("plotting"));

    /**
     * Position and target each go through BlockPos.STREAM_CODEC, so both must be non-null. The
     * Warp is encoded inline last, so its fields follow target on the wire.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlottingPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PlottingPayload::shipId,
                    BlockPos.STREAM_CODEC, PlottingPayload::position,
                    ByteBufCodecs.DOUBLE, PlottingPayload::speed,
                    ByteBufCodecs.BOOL, PlottingPayload::underWay,
                    BlockPos.STREAM_CODEC, PlottingPayload::target,
                    Warp.STREAM_CODEC, PlottingPayload::warp,
                    PlottingPayload::new);

    @Override
    public Type<PlottingPayload> type() { return TYPE; }
}
