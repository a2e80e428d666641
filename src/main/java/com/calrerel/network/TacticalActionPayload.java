/*
 * Carries one tactical command for a ship as a network payload: the action, a weapon index and an
 * asteroid name used for targeting. STREAM_CODEC writes the ship id, the action as its enum
 * ordinal, the weapon index and the asteroid string, and reads them back in that order.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Tactical actions: weapon and shield toggles, the cutting beam, and asteroid target assignment. */
public record TacticalActionPayload(int shipId, Action action, int weapon, String asteroid)
        implements CustomPacketPayload {

    /** Constructor for actions that carry no asteroid; the asteroid is sent as "". */
    public TacticalActionPayload(int shipId, Action action, int weapon) {
        // Every message carries the asteroid field, so actions without an asteroid still send a
        // string, here the empty one.
        this(shipId, action, weapon, "");
    }

    public enum Action { TOGGLE_WEAPON, TOGGLE_SHIELDS, CUTTING_BEAM, TARGET_ASTEROID }

    public static final Type<TacticalActionPayload> TYPE = new Type<>(Starships.id("tactical_action"));
    public static final StreamCodec<RegistryFriendlyByteBuf, TacticalActionPayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, TacticalActionPayload::shipId,
                    ByteBufCodecs.VAR_INT.map(i -> Action.values()[i], Action::ordinal), TacticalActionPayload::action,
                    ByteBufCodecs.VAR_INT, TacticalActionPayload::weapon,
                    ByteBufCodecs.STRING_UTF8, TacticalActionPayload::asteroid,
                    TacticalActionPayload::new);

    @Override
    public Type<TacticalActionPayload> type() {
        return TYPE;
    }
}
