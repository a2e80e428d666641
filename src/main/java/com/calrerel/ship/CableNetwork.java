package com.calrerel.ship;

import com.calrerel.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

/**
 * The connected groups of power cable inside a ship. Two blocks are linked when they touch cables of
 * the same network.
 * <p>
 * Blocks count as touching only when they are orthogonally adjacent.
 * <p>
 * Built from a scan; nothing here is stored.
 */
public final class CableNetwork {

    /** The network number of each cable position. */
    private final Map<BlockPos, Integer> networkOf = new HashMap<>();

    /**
     * Flood-fills the scanned cables, giving every connected group of them its own network number.
     */
    public CableNetwork(ShipScan scan) {
        List<BlockPos> cables = scan.positionsOf(ModBlocks.POWER_CABLE);
        // Cables not yet given a network. Removing a position before it is queued means each cable
        // is queued only once, even when several neighbours reach it.
        Set<BlockPos> remaining = new HashSet<>(cables);
        int id = 0;
        for (BlockPos start : cables) {
            // False when an earlier fill already took this cable, or when the scan lists it twice.
            // Either way it needs no new network.
            if (!remaining.remove(start)) {
                continue;
            }
            ArrayDeque<BlockPos> queue = new ArrayDeque<>();
            queue.add(start);
            while (!queue.isEmpty()) {
                BlockPos pos = queue.poll();
                // Every cable reached from start gets the same number, so a number names one
                // orthogonally connected group.
                networkOf.put(pos, id);
                for (Direction direction : Direction.values()) {
                    BlockPos next = pos.relative(direction);
                    if (remaining.remove(next)) {
                        queue.add(next);
                    }
                }
            }
            // Network numbers run 0, 1, 2 and so on, in the order the scan first lists a cable of
            // each group.
            id++;
        }
    }

    /** The networks of the cables next to this block. */
    public Set<Integer> networksAt(BlockPos block) {
        // Only the six neighbours are looked up, not the block itself, so a lone cable with no
        // cable beside it has no network here.
        Set<Integer> ids = new HashSet<>();
        for (Direction direction : Direction.values()) {
            Integer id = networkOf.get(block.relative(direction));
            if (id != null) {
                ids.add(id);
            }
        }
        return ids;
    }

    /**
     * The networks reachable from any block of a group. Used for a multiblock, which reaches as a
     * whole through whichever of its blocks touch cable.
     */
    public Set<Integer> networksAt(Collection<BlockPos> blocks) {
        Set<Integer> ids = new HashSet<>();
        for (BlockPos block : blocks) {
            ids.addAll(networksAt(block));
        }
        return ids;
    }

    /** Whether two blocks are joined by a common cable network. */
    public boolean linked(BlockPos a, BlockPos b) {
        // False whenever either block touches no cable, since an empty set shares nothing.
        return shareAny(networksAt(a), networksAt(b));
    }

    /** Whether a group of blocks and a block are joined by a common cable network. */
    public boolean linked(Collection<BlockPos> group, BlockPos b) {
        return shareAny(networksAt(group), networksAt(b));
    }

    /** Whether a group of blocks shares a cable network with any of the candidates. */
    public boolean linkedToAny(Collection<BlockPos> group, Collection<BlockPos> candidates) {
        Set<Integer> ids = networksAt(group);
        for (BlockPos candidate : candidates) {
            if (shareAny(ids, networksAt(candidate))) {
                return true;
            }
        }
        return false;
    }

    /**
     * The cables in the level connected to a position, growing outward from its neighbours. The
     * search stops once about {@code limit} cables have been found.
     */
    public static Set<BlockPos> cablesTouching(BlockGetter level, BlockPos block, int limit) {
        Set<BlockPos> cables = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        for (Direction direction : Direction.values()) {
            BlockPos next = block.relative(direction);
            if (level.getBlockState(next).is(ModBlocks.POWER_CABLE) && cables.add(next)) {
                queue.add(next);
            }
        }
        // The limit is checked only before each poll, and a poll adds all its new neighbours at
        // once, so the result can go past the limit. The first ring is added before any check, so
        // a limit of 0 still returns the cables directly beside the block.
        while (!queue.isEmpty() && cables.size() < limit) {
            BlockPos pos = queue.poll();
            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (level.getBlockState(next).is(ModBlocks.POWER_CABLE) && cables.add(next)) {
                    queue.add(next);
                }
            }
        }
        return cables;
    }

    /** Whether any cable in a set touches a position. */
    public static boolean touches(Set<BlockPos> cables, BlockPos block) {
        for (Direction direction : Direction.values()) {
            if (cables.contains(block.relative(direction))) {
                return true;
            }
        }
        return false;
    }

    /**
     * False if either set is empty.
     */
    private static boolean shareAny(Set<Integer> a, Set<Integer> b) {
        for (Integer id : a) {
            if (b.contains(id)) {
                return true;
            }
        }
        return false;
    }
}
