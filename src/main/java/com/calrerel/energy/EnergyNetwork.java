package com.calrerel.energy;

import com.calrerel.ship.CableNetwork;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

/**
 * A machine's energy supply: the {@link EnergySource}s touching the cables that touch it,
 * or touching the machine itself. Energy is drawn greedily from them, in a stable order,
 * until the consumer's space or appetite runs out.
 */
public final class EnergyNetwork {
    /** Ticks between source searches. */
    public static final int REFRESH_TICKS = 40;
    /** Search budget for a cable network scan. */
    public static final int CABLE_SEARCH_LIMIT = 8192;

    private EnergyNetwork() {}

    /** All energy sources touching the machine's cables (or touching the machine). */
    public static List<BlockPos> findSources(Level level, BlockPos machine) {
        // Insertion order is kept so the returned list, and with it pull's draw order, stays
        // stable between searches. A source touching several cables appears only once.
        Set<BlockPos> found = new LinkedHashSet<>();
        Set<BlockPos> candidates = new LinkedHashSet<>();

        // Blocks touching a cable of the network, up to the search budget.
        for (BlockPos cable : CableNetwork.cablesTouching(level, machine, CABLE_SEARCH_LIMIT)) {
            for (Direction direction : Direction.values()) {
                candidates.add(cable.relative(direction));
            }
        }
        // And blocks touching the machine directly.
        for (Direction direction : Direction.values()) {
            candidates.add(machine.relative(direction));
        }

        for (BlockPos pos : candidates) {
            // The machine itself is never listed, even when it is a source, so it cannot pull from
            // itself.
            if (!pos.equals(machine) && level.getBlockEntity(pos) instanceof EnergySource) {
                found.add(pos.immutable());
            }
        }
        return new ArrayList<>(found);
    }

    /**
     * Pulls up to {@code max} energy (limited by the buffer's free space) from the given
     * sources, in order, into the buffer. Returns the amount moved.
     */
    public static int pull(Level level, List<BlockPos> sources, EnergyBuffer buffer, int max) {
        // Capped by free space up front. For example, max 100 with 30 free asks the sources for 30
        // in total, and later sources are only asked for what earlier ones did not give.
        int wanted = Math.min(max, buffer.space());
        int received = 0;
        for (BlockPos pos : sources) {
            if (received >= wanted) {
                break;
            }
            // A listed position that no longer holds a source since the last search is skipped.
            if (level.getBlockEntity(pos) instanceof EnergySource source) {
                received += buffer.insert(source.extractEnergy(wanted - received));
            }
        }
        return received;
    }
}
