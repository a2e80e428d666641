/*
 * A navigation plot request for one ship, carrying its id, a ShipNavigation.Mode, three doubles a,
 * b and c, and a stop flag.
 */
package com.calrerel.network;

import com.calrerel.Starships;
import com.calrerel.ship.ShipNavigation;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** A navigation plot for the given ship. */
public record PlotCoursePayload(int shipId, ShipNavigation.Mode mode,
                                double a, double b, double c,
                                boolean stop) implements CustomPacketPayload {
    public static final Type<PlotCoursePayload> TYPE =
            new Type<>(Starships.id("plot_course"));

    /**
     * The mode is sent as its ordinal and turned back through Mode.values(), so both sides need
     * the same constant order. An index outside that array throws while decoding. The doubles are
     * fixed eight-byte values, written in the order a, b, c.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, PlotCoursePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, PlotCoursePayload::shipId,
                    ByteBufCodecs.VAR_INT.map(i -> ShipNavigation.Mode.values()[i], ShipNavigation.Mode::ordinal),
                    PlotCoursePayload::mode,
                    ByteBufCodecs.DOUBLE, PlotCoursePayload::a,
                    ByteBufCodecs.DOUBLE, PlotCoursePayload::b,
                    ByteBufCodecs.DOUBLE, PlotCoursePayload::c,
                    ByteBufCodecs.BOOL, PlotCoursePayload::stop,
                    PlotCoursePayload::new);

    @Override
    public Type<PlotCoursePayload> type() { return TYPE; }
}
