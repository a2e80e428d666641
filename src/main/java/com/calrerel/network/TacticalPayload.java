/*
 * Carries a ship's full tactical status as a network payload: per-weapon counts and enabled flags,
 * shield strength and state, power, cutting beam size and problem, free cargo slots, the current
 * asteroid target and the targetable asteroids. Its STREAM_CODEC is written by hand with
 * StreamCodec.of. The encoder lambda and the decoder's constructor call must therefore list every
 * field in the same order, each with the same codec.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tactical status of a ship: weapons, shields, cutting beam, cargo room and asteroid targets. */
public record TacticalPayload(
        int shipId,
        List<Integer> weaponCounts,      // one entry per weapon
        List<Boolean> weaponsEnabled,    // one entry per weapon
        int shield, int maxShield,
        boolean shieldsUp,
        boolean powered,
        int cuttingRadius, int cuttingDepth,
        String cuttingProblem,           // "" when the cutting beam has no problem
        int freeCargoSlots,
        String asteroidTarget,           // "" when no asteroid is targeted
        List<PlottingPayload.Option> asteroids // bodies that can be targeted
) implements CustomPacketPayload {

    public static final Type<TacticalPayload> TYPE = new Type<>(Starships.id("tactical"));

    /**
     * Java evaluates constructor arguments left to right, so each decode call reads the field that
     * the matching encode call wrote at the same position.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, TacticalPayload> STREAM_CODEC = StreamCodec.of(
            (buf, p) -> {
                ByteBufCodecs.VAR_INT.encode(buf, p.shipId);
                // The two weapon lists are written separately, each with its own length prefix.
                // Nothing here ties their sizes together, so senders keep one entry per weapon in
                // both.
                ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).encode(buf, p.weaponCounts);
                ByteBufCodecs.BOOL.apply(ByteBufCodecs.list()).encode(buf, p.weaponsEnabled);
                ByteBufCodecs.VAR_INT.encode(buf, p.shield);
                ByteBufCodecs.VAR_INT.encode(buf, p.maxShield);
                ByteBufCodecs.BOOL.encode(buf, p.shieldsUp);
                ByteBufCodecs.BOOL.encode(buf, p.powered);
                ByteBufCodecs.VAR_INT.encode(buf, p.cuttingRadius);
                // cuttingDepth alone uses the fixed four-byte INT rather than VAR_INT, and the
                // decoder mirrors that. Changing one side without the other shifts every later
                // field.
                ByteBufCodecs.INT.encode(buf, p.cuttingDepth);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.cuttingProblem);
                ByteBufCodecs.VAR_INT.encode(buf, p.freeCargoSlots);
                ByteBufCodecs.STRING_UTF8.encode(buf, p.asteroidTarget);
                // Asteroid options reuse PlottingPayload.Option's codec wrapped as a
                // length-prefixed list, the same form TractorPayload uses.
                PlottingPayload.Option.STREAM_CODEC.apply(ByteBufCodecs.list()).encode(buf, p.asteroids);
            },
            buf -> new TacticalPayload(
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.apply(ByteBufCodecs.list()).decode(buf),
                    ByteBufCodecs.BOOL.apply(ByteBufCodecs.list()).decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.BOOL.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    ByteBufCodecs.VAR_INT.decode(buf),
                    ByteBufCodecs.STRING_UTF8.decode(buf),
                    PlottingPayload.Option.STREAM_CODEC.apply(ByteBufCodecs.list()).decode(buf)));

    @Override
    public Type<TacticalPayload> type() {
        return TYPE;
    }
}
