/*
 * Collects a ship's structure bytes as numbered chunks keyed by ship entity id, and once every
 * chunk has arrived, joins them in order, decodes them against the client level's block registry
 * and installs them on the matching starship entity. Incomplete sets wait in a static map shared
 * across calls.
 */
package com.calrerel.client;

import com.calrerel.Starships;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.network.ShipStructurePayload;
import com.calrerel.ship.ShipStructure;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.Registries;

/** Reassembles multi-part structure payloads and hands the blocks to the matching ship. */
public final class ShipStructureReceiver {

    private static final Map<Integer, byte[][]> PENDING = new HashMap<>();

    private ShipStructureReceiver() {
    }

    public static void receive(ShipStructurePayload payload, Minecraft client) {
        // The first payload seen for a ship fixes the slot count; later totals are ignored.
        byte[][] parts = PENDING.computeIfAbsent(payload.shipId(), id -> new byte[payload.total()][]);
        if (payload.part() < 0 || payload.part() >= parts.length) return;
        parts[payload.part()] = payload.data();
        for (byte[] part : parts) {
            // With total 3 and parts 0 and 2 in, slot 1 is null, so this returns until part 1
            // arrives.
            if (part == null) return; // still waiting for the rest
        }
        // The set is removed even when no ship matches, so a resend starts fresh.
        PENDING.remove(payload.shipId());
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        for (byte[] part : parts) bytes.writeBytes(part);
        if (client.level != null && client.level.getEntity(payload.shipId()) instanceof StarshipEntity ship) {
            ship.setStructure(ShipStructure.fromBytes(bytes.toByteArray(),
                    client.level.holderLookup(Registries.BLOCK)));
        } else {
            Starships.LOGGER.warn("Received blocks for unknown ship {}", payload.shipId());
        }
    }
}
