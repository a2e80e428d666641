/*
 * Reports the result of assembling a ship at a console: the console's position, a ShipReport and
 * the id of the assembled ship, or -1 if none was assembled.
 */
package com.calrerel.network;

import com.calrerel.Starships;
import com.calrerel.ship.ShipReport;

import net.minecraft.core.BlockPos;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Assembly report for a console. The ship id is -1 when no ship was
 * assembled. */
public record ShipReportPayload(BlockPos console, ShipReport report,
                                int shipId) implements CustomPacketPayload {
    public static final Type<ShipReportPayload> TYPE =
            new Type<>(Starships.id("ship_report"));

    /**
     * The report is encoded by ShipReport's own codec, between the console position and the ship
     * id.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipReportPayload> STREAM_CODEC =
            StreamCodec.composite(
                    BlockPos.STREAM_CODEC, ShipReportPayload::console,
                    ShipReport.STREAM_CODEC, ShipReportPayload::report,
                    ByteBufCodecs.VAR_INT, ShipReportPayload::shipId,
                    ShipReportPayload::new);

    /**
     * For reports where no ship was assembled; fills in -1 as the id.
     */
    public ShipReportPayload(BlockPos console, ShipReport report) {
        this(console, report, -1);
    }

    /**
     * Any non-negative id counts as assembled: -1 gives false and 0 gives true.
     */
    public boolean assembled() { return shipId >= 0; }

    @Override
    public Type<ShipReportPayload> type() { return TYPE; }
}
