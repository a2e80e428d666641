/*
 * Moves a ship's serialized structure as a run of numbered packets. split cuts the byte array into
 * consecutive slices and tags each one with the ship id, its index and the total count, so the
 * parts can be put back in order by index once all of them have arrived.
 */
package com.calrerel.network;

import com.calrerel.Starships;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** One numbered part of a ship's serialized structure; large structures are
 * split into several parts of at most MAX_PART_BYTES each. */
public record ShipStructurePayload(
        int shipId, int part, int total,
        byte[] data) implements CustomPacketPayload {
    /**
     * 512 × 1024 = 524,288 bytes per part.
     */
    public static final int MAX_PART_BYTES = 512 * 1024;

    public static final Type<ShipStructurePayload> TYPE =
            new Type<>(Starships.id("ship_structure"));

    /**
     * byteArray(MAX_PART_BYTES) also caps the array length when decoding, so a part longer than
     * the limit is rejected on read.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, ShipStructurePayload> STREAM_CODEC =
            StreamCodec.composite(
                    ByteBufCodecs.VAR_INT, ShipStructurePayload::shipId,
                    ByteBufCodecs.VAR_INT, ShipStructurePayload::part,
                    ByteBufCodecs.VAR_INT, ShipStructurePayload::total,
                    ByteBufCodecs.byteArray(MAX_PART_BYTES), ShipStructurePayload::data,
                    ShipStructurePayload::new);

    /** Splits the bytes into wire parts (always at least one). */
    public static List<ShipStructurePayload> split(int shipId, byte[] bytes) {
        // Ceiling division: 1,200,000 bytes gives (1,200,000 + 524,287) / 524,288 = 3 parts, and
        // an empty array gives 0, which is raised to 1 part with no bytes.
        int total = Math.max(1, (bytes.length + MAX_PART_BYTES - 1) / MAX_PART_BYTES);
        List<ShipStructurePayload> parts = new ArrayList<>(total);
        for (int i = 0; i < total; i++) {
            int from = i * MAX_PART_BYTES;
            // Each slice runs from from up to min(length, from + MAX_PART_BYTES), and copyOfRange
            // gives each part its own array. In the 1,200,000-byte example the last part covers
            // 1,048,576 to 1,200,000, which is 151,424 bytes.
            parts.add(new ShipStructurePayload(shipId, i, total,
                    Arrays.copyOfRange(bytes, from, Math.min(bytes.length, from + MAX_PART_BYTES))));
        }
        return parts;
    }

    @Override
    public Type<ShipStructurePayload> type() { return TYPE; }
}
