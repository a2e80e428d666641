/*
 * Decides whether a ship's hull keeps its interior systems away from open space, by flood-filling
 * a box padded around the scanned blocks. check floods from a corner of the box through everything
 * except scanned sealing blocks, then counts the INTERIOR block positions that the flood reached.
 * breaches runs a coarser outside flood that stays clear of seals, plus a distance map from the
 * same corner, and walks back from each exposed system to find the hole it leaks through. Both use
 * the same cell layout, (x * sy + y) * sz + z, which Grid also uses. isSeal and seals decide what
 * blocks the air.
 */
package com.calrerel.ship;

import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModTags;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.function.IntPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Whether a ship is airtight.
 * <p>
 * A hull is airtight if none of the ship's interior systems can be reached from outside it without
 * passing through a block that seals.
 */
public final class HullIntegrity {

    /**
     * Ships whose padded bounding box is larger than this are not checked.
     */
    public static final long MAX_VOLUME = 16_777_216L;

    /**
     * Caps only the messages that check returns; exposedCount still counts every exposed block.
     */
    private static final int MAX_LISTED = 3;

    /**
     * The blocks that have to be enclosed by the hull.
     */
    public static final List<Block> INTERIOR = List.of(
            ModBlocks.CENTRAL_CONSOLE_UNIT,
            ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE,
            ModBlocks.CONTAINMENT_FIELD_BASE,
            ModBlocks.FUSION_CONTAINMENT_FIELD,
            ModBlocks.MATTER_ANTIMATTER_CONTAINMENT_FIELD,
            ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD,
            ModBlocks.COMPUTER_CORE,
            ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE,
            ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE,
            ModBlocks.PLOTTING_CONSOLE,
            ModBlocks.WARP_FIELD_GENERATOR,
            ModBlocks.LIFE_SUPPORT_UNIT,
            ModBlocks.TACTICAL_CONSOLE,
            ModBlocks.SHIELD_GENERATOR,
            ModBlocks.TRACTOR_BEAM_CONSOLE,
            ModBlocks.CLOAKING_CONSOLE,
            ModBlocks.CLOAKING_FIELD_GENERATOR,
            ModBlocks.TRANSPORTER_PAD,
            ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR);

    /**
     * Caps the distinct holes that breaches returns; later holes still collect names in its
     * reached map but get no Breach.
     */
    public static final int MAX_BREACHES = 32;
    /**
     * Above this padded volume, breaches returns an empty list, the same answer it gives for a
     * sealed hull.
     */
    private static final long MAX_BREACH_VOLUME = 8_000_000L;
    /**
     * How near a seal, per axis, the first outside flood in breaches may come; it is also how many
     * extra steps that flood may then take through non-seals.
     */
    private static final int GAP = 2;

    private HullIntegrity() {
    }

    /**
     * sealed is true only when exposedCount is 0, so the too-large result reports unsealed with no
     * exposed count.
     */
    public record Result(boolean sealed, int exposedCount, List<String> breaches) {}

    public static Result check(BlockGetter level, ShipScan scan) {
        // Pad the bounds by one so the flood can go around the whole hull.
        BlockPos min = scan.min().offset(-1, -1, -1);
        BlockPos max = scan.max().offset(1, 1, 1);
        // Sizes are inclusive: a scan from 0,0,0 to 4,2,3 is padded to -1..5 by -1..3 by -1..4,
        // which gives 7 by 5 by 6.
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        // The product is taken in long so that it cannot overflow int before it is compared.
        if ((long) sx * sy * sz > MAX_VOLUME) {
            return new Result(false, 0, List.of("Ship too large to check hull integrity"));
        }

        // Flood-fill from a corner of the padded box, which is always outside the ship.
        BitSet space = new BitSet(sx * sy * sz);
        IntArrayFIFOQueue queue = new IntArrayFIFOQueue();
        space.set(0);
        queue.enqueue(0);

        BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
        while (!queue.isEmpty()) {
            int i = queue.dequeueInt();
            // This inverts the index layout: with sy=5 and sz=6, i=47 gives x=1, y=2 and z=5, and
            // (1*5+2)*6+5 = 47.
            int x = i / (sy * sz);
            int y = (i / sz) % sy;
            int z = i % sz;

            for (Direction direction : Direction.values()) {
                int nx = x + direction.getStepX();
                int ny = y + direction.getStepY();
                int nz = z + direction.getStepZ();
                if (nx < 0 || ny < 0 || nz < 0 || nx >= sx || ny >= sy || nz >= sz) {
                    continue;
                }
                int next = (nx * sy + ny) * sz + nz;
                if (space.get(next)) {
                    continue;
                }
                // The grid cell is turned back into a world position by adding the padded minimum.
                pos.set(min.getX() + nx, min.getY() + ny, min.getZ() + nz);
                // Only sealing blocks that are part of the scan stop the flood.
                if (scan.contains(pos) && isSeal(level, pos)) {
                    continue;
                }
                space.set(next);
                queue.enqueue(next);
            }
        }

        List<String> breaches = new ArrayList<>();
        int exposed = 0;
        // An interior block counts as exposed when the outside flood entered its own cell.
        for (Block block : INTERIOR) {
            for (BlockPos p : scan.positionsOf(block)) {
                int index = ((p.getX() - min.getX()) * sy + (p.getY() - min.getY())) * sz
                        + (p.getZ() - min.getZ());
                if (space.get(index)) {
                    exposed++;
                    if (breaches.size() < MAX_LISTED) {
                        breaches.add(block.getName().getString() + " at " + p.toShortString()
                                + " is exposed to space");
                    }
                }
            }
        }

        return new Result(exposed == 0, exposed, breaches);
    }

    /**
     * A hole in the hull, the path from it to an interior system, and the names of the systems
     * reached through it.
     */
    public record Breach(BlockPos hole, List<BlockPos> path, String reaches) {}

    public static List<Breach> breaches(BlockGetter level, ShipScan scan) {
        // Pad by more than the gap so the outside flood can surround the hull.
        int pad = 3;
        // A pad of 3, which is more than GAP, keeps the start cell 0 far enough from every seal
        // that it is never nearSeal.
        BlockPos min = scan.min().offset(-pad, -pad, -pad);
        BlockPos max = scan.max().offset(pad, pad, pad);
        int sx = max.getX() - min.getX() + 1;
        int sy = max.getY() - min.getY() + 1;
        int sz = max.getZ() - min.getZ() + 1;
        if ((long) sx * sy * sz > MAX_BREACH_VOLUME) {
            return List.of();
        }

        Grid grid = new Grid(sx, sy, sz);
        BitSet seal = new BitSet(grid.cells);
        BitSet nearSeal = new BitSet(grid.cells);
        // Only blocks in the scan can be seals here, as in check.
        for (BlockPos p : scan.blocks()) {
            if (!isSeal(level, p)) {
                continue;
            }
            int x = p.getX() - min.getX();
            int y = p.getY() - min.getY();
            int z = p.getZ() - min.getZ();
            seal.set(grid.index(x, y, z));

            // Every cell within GAP of the seal on each axis (a 5 by 5 by 5 cube, clipped to the
            // box) is marked nearSeal.
            for (int dx = -GAP; dx <= GAP; dx++) {
                for (int dy = -GAP; dy <= GAP; dy++) {
                    for (int dz = -GAP; dz <= GAP; dz++) {
                        if (grid.inside(x + dx, y + dy, z + dz)) {
                            nearSeal.set(grid.index(x + dx, y + dy, z + dz));
                        }
                    }
                }
            }
        }

        // Outside is everything reached without coming within GAP of a seal, plus up to GAP further
        // steps through anything that is not a seal.
        BitSet outside = grid.flood(new int[] {0}, i -> !nearSeal.get(i), Integer.MAX_VALUE);
        int[] far = outside.stream().toArray();
        // Example: for a wall at x=10 with a one-block hole at x=10, nearSeal covers x=8..12. The
        // first flood stops at x=7, and this step adds x=8 and x=9, so the hole cell itself stays
        // off the outside set.
        outside.or(grid.flood(far, i -> !seal.get(i), GAP));

        // Unlike the outside flood, these distances pass through holes, so an enclosed system
        // keeps -1 and is skipped below.
        int[] distance = grid.distances(0, i -> !seal.get(i));

        Map<BlockPos, List<BlockPos>> paths = new LinkedHashMap<>();
        Map<BlockPos, Set<String>> reached = new HashMap<>();
        for (Block block : INTERIOR) {
            for (BlockPos system : scan.positionsOf(block)) {
                int at = grid.index(system.getX() - min.getX(), system.getY() - min.getY(),
                        system.getZ() - min.getZ());
                if (distance[at] < 0) {
                    continue;
                }
                List<BlockPos> path = new ArrayList<>();
                // Each step moves to a neighbour one closer to the corner. The walk stops at the
                // corner or just before an outside cell, so the last cell added is the hole.
                while (true) {
                    path.add(grid.pos(min, at));
                    int next = grid.closer(at, distance);
                    if (next < 0 || outside.get(next)) {
                        break;
                    }
                    at = next;
                }
                BlockPos hole = path.get(path.size() - 1);
                // A TreeSet keeps the names sorted and without duplicates when several systems
                // leak through one hole.
                reached.computeIfAbsent(hole, h -> new TreeSet<>()).add(block.getName().getString());
                // The first system to reach a hole supplies its path, and the LinkedHashMap keeps
                // holes in the order they were found.
                if (!paths.containsKey(hole) && paths.size() < MAX_BREACHES) {
                    // After reversal the path runs from the hole to the system.
                    Collections.reverse(path);
                    paths.put(hole, path);
                }
            }
        }

        List<Breach> breaches = new ArrayList<>();
        for (Map.Entry<BlockPos, List<BlockPos>> entry : paths.entrySet()) {
            breaches.add(new Breach(entry.getKey(), entry.getValue(),
                    String.join(", ", reached.get(entry.getKey()))));
        }
        return breaches;
    }

    /** Cubic indexing over a box. */
    private record Grid(int sx, int sy, int sz, int cells) {
        Grid(int sx, int sy, int sz) {
            // cells is computed once here so that callers can size their BitSets and arrays from
            // it.
            this(sx, sy, sz, sx * sy * sz);
        }

        int index(int x, int y, int z) {
            return (x * sy + y) * sz + z;
        }

        boolean inside(int x, int y, int z) {
            return x >= 0 && y >= 0 && z >= 0 && x < sx && y < sy && z < sz;
        }

        BlockPos pos(BlockPos min, int index) {
            return min.offset(index / (sy * sz), (index / sz) % sy, index % sz);
        }

        /** Breadth-first from the given cells, out to the given number of steps, through the passable. */
        BitSet flood(int[] starts, IntPredicate passes, int steps) {
            BitSet seen = new BitSet(cells);
            IntArrayFIFOQueue queue = new IntArrayFIFOQueue();
            // An unbounded flood (Integer.MAX_VALUE) needs no depth array. Start cells have depth
            // 0 because the array starts zeroed.
            int[] depth = steps == Integer.MAX_VALUE ? null : new int[cells];
            for (int start : starts) {
                seen.set(start);
                queue.enqueue(start);
            }
            while (!queue.isEmpty()) {
                int index = queue.dequeueInt();
                // A cell at the step limit is kept in seen but its neighbours are not visited.
                if (depth != null && depth[index] >= steps) {
                    continue;
                }
                for (int next : neighbours(index)) {
                    if (next < 0 || seen.get(next) || !passes.test(next)) {
                        continue;
                    }
                    seen.set(next);
                    if (depth != null) {
                        depth[next] = depth[index] + 1;
                    }
                    queue.enqueue(next);
                }
            }
            return seen;
        }

        /** Every reachable cell's distance from the source, -1 where it cannot get to. */
        int[] distances(int start, IntPredicate passes) {
            int[] distance = new int[cells];
            Arrays.fill(distance, -1);
            IntArrayFIFOQueue queue = new IntArrayFIFOQueue();
            distance[start] = 0;
            queue.enqueue(start);
            while (!queue.isEmpty()) {
                int index = queue.dequeueInt();
                for (int next : neighbours(index)) {
                    if (next < 0 || distance[next] >= 0 || !passes.test(next)) {
                        continue;
                    }
                    distance[next] = distance[index] + 1;
                    queue.enqueue(next);
                }
            }
            return distance;
        }

        /** The adjacent cell one step closer to the source, or -1 at the source. */
        int closer(int index, int[] distance) {
            for (int next : neighbours(index)) {
                // The distance[next] >= 0 check is what makes the source return -1: there
                // distance[index] - 1 is -1, which would otherwise match an unreached neighbour.
                // Among equal neighbours, the first in Direction order wins.
                if (next >= 0 && distance[next] >= 0 && distance[next] == distance[index] - 1) {
                    return next;
                }
            }
            return -1;
        }

        /** The six neighbours, with {@code -1} where a neighbour is outside the box. */
        int[] neighbours(int index) {
            int x = index / (sy * sz);
            int y = (index / sz) % sy;
            int z = index % sz;
            int[] result = new int[6];
            int i = 0;
            for (Direction direction : Direction.values()) {
                int nx = x + direction.getStepX();
                int ny = y + direction.getStepY();
                int nz = z + direction.getStepZ();
                // Keeping -1 entries lets every caller index the result in the same six-slot
                // order.
                result[i++] = inside(nx, ny, nz) ? index(nx, ny, nz) : -1;
            }
            return result;
        }
    }

    public static boolean isSeal(BlockGetter level, BlockPos pos) {
        BlockState state = level.getBlockState(pos);
        // A cable only seals when it is camouflaged, its block entity is a CableBlockEntity and
        // its camouflage state seals. A null camouflage does not seal.
        if (seals(state)) {
            return true;
        }
        // A cable camouflaged as a sealing block seals like that block.
        if (state.getBlock() instanceof PowerCableBlock
                && state.getValue(PowerCableBlock.CAMOUFLAGED)
                && level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
            BlockState camo = cable.getCamouflage();
            return camo != null && seals(camo);
        }
        return false;
    }

    public static boolean seals(BlockState state) {
        // A state seals if it has the hull seal tag or is one of the registered hull slab or stair
        // blocks, whatever their shape properties are.
        return state.is(ModTags.HULL_SEAL)
                || ModBlocks.HULL_SLABS.containsValue(state.getBlock())
                || ModBlocks.HULL_STAIRS.containsValue(state.getBlock());
    }
}
