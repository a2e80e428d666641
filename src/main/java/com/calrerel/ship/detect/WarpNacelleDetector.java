package com.calrerel.ship.detect;

import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipScan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;

import org.jspecify.annotations.Nullable;

/**
 * Warp nacelles are a straight line of at least 3 Warp Field Generators inside a tube whose
 * cross-section, taken perpendicular to the line at each generator, is the same circle along
 * the whole line, with Warp Field Amplifiers on the rim of every slice.
 *
 * <p>The exterior void of a slice is a flood fill from the window edge, and the silhouette is
 * everything not exterior void reachable from the generator, so interior detail is swallowed
 * and only the outer shape is measured.
 */
public final class WarpNacelleDetector {

    public static final int MIN_GENERATORS = 3;
    public static final int MIN_DIAMETER = 5;

    /** Half-width of the per-slice sampling window around a generator. */
    public static final int WINDOW_RADIUS = 64;
    /**
     * 129 cells per side, covering offsets -64..64 from the generator.
     */
    private static final int SIZE = 2 * WINDOW_RADIUS + 1;

    /**
     * @param axis      line axis, {@code null} when it cannot be determined
     * @param length    number of generators on the line
     * @param diameter  width of the most common cross-section, 0 when not measured
     * @param amplifiers Warp Field Amplifiers counted on the rim of the slices
     * @param problem   {@code null} when valid
     */
    public record Nacelle(BlockPos start, Direction.@Nullable Axis axis, int length, int diameter,
                          int amplifiers, @Nullable String problem, List<BlockPos> generators) {
        public boolean valid() {
            return problem == null;
        }
    }

    private WarpNacelleDetector() {
    }

    public static List<Nacelle> detect(BlockGetter level, ShipScan scan) {
        List<Nacelle> nacelles = new ArrayList<>();
        Set<BlockPos> remaining = new HashSet<>(scan.positionsOf(ModBlocks.WARP_FIELD_GENERATOR));
        while (!remaining.isEmpty()) {
            nacelles.add(checkLine(level, scan, takeGroup(remaining)));
        }
        return nacelles;
    }

    private static List<BlockPos> takeGroup(Set<BlockPos> remaining) {
        List<BlockPos> group = new ArrayList<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        BlockPos start = remaining.iterator().next();
        remaining.remove(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            group.add(pos);
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                if (remaining.remove(next)) {
                    queue.add(next);
                }
            }
        }
        return group;
    }

    private static Nacelle checkLine(BlockGetter level, ShipScan scan, List<BlockPos> line) {
        // The group comes from a 6-connected flood, so when only one axis varies, the line has no
        // gaps.
        BlockPos min = line.stream().reduce(line.get(0), BlockPos::min);
        BlockPos max = line.stream().reduce(line.get(0), BlockPos::max);
        Direction.Axis axis = null;
        int varying = 0;
        for (Direction.Axis candidate : Direction.Axis.values()) {
            if (min.get(candidate) != max.get(candidate)) {
                axis = candidate;
                varying++;
            }
        }
        // The length check comes first, so a short group is reported as too short even when it is
        // also bent.
        if (line.size() < MIN_GENERATORS) {
            return new Nacelle(min, axis, line.size(), 0, 0,
                    "Needs a line of at least " + MIN_GENERATORS + " Warp Field Generators", line);
        }
        if (varying != 1) {
            return new Nacelle(min, axis, line.size(), 0, 0,
                    "Warp Field Generators must form one straight line", line);
        }
        Direction.Axis lineAxis = axis;
        // This sorts generators along the line so slices and stripe breaks are in order. The list
        // from takeGroup is a mutable ArrayList.
        line.sort(Comparator.comparingInt(p -> p.get(lineAxis)));

        // One in-world slice per generator (window centered on it, perpendicular to the line).
        List<Slice> slices = new ArrayList<>();
        for (BlockPos generator : line) {
            slices.add(slice(level, scan, generator, lineAxis));
        }
        // The tube is uniform: the modal silhouette is the tube, it must occur in at least
        // half of the slices, and every slice must contain it.
        Map<BitSet, Integer> counts = new HashMap<>();
        for (Slice slice : slices) {
            // BitSet equality compares set bits, so identical silhouettes share one key.
            counts.merge(slice.silhouette(), 1, Integer::sum);
        }
        // When counts tie, the winner is whichever entry the HashMap iterates first.
        Map.Entry<BitSet, Integer> mode = counts.entrySet().stream().max(Map.Entry.comparingByValue()).orElseThrow();
        BitSet profile = mode.getKey();
        int diameter = diameter(profile);
        // The mode must cover at least half the slices. For example, 5 slices need 3 matches, and
        // 4 slices need 2.
        if (mode.getValue() * 2 < slices.size()) {
            return new Nacelle(min, axis, line.size(), diameter, 0,
                    "Nacelle cross-section changes along its length", line);
        }
        // A slice may be larger than the profile, for example with a fin, but it must not be
        // missing any profile cell.
        for (Slice slice : slices) {
            BitSet missing = (BitSet) profile.clone();
            missing.andNot(slice.silhouette());
            if (!missing.isEmpty()) {
                return new Nacelle(min, axis, line.size(), diameter, 0,
                        "Nacelle cross-section changes along its length", line);
            }
        }
        String circleProblem = circleProblem(profile);
        if (circleProblem != null) {
            return new Nacelle(min, axis, line.size(), diameter, 0, circleProblem, line);
        }
        // Every generator's slice needs at least one Warp Field Amplifier on the profile's rim.
        BitSet rim = rim(profile);
        int amplifiers = 0;
        for (int i = 0; i < line.size(); i++) {
            // This uses the same axis as lineAxis. On a break, the count reported covers only the
            // slices before it.
            int found = countAmplifiers(level, line.get(i), axis, rim);
            if (found == 0) {
                return new Nacelle(min, axis, line.size(), diameter, amplifiers,
                        "Warp Field Amplifier stripe is broken at " + line.get(i).toShortString(), line);
            }
            amplifiers += found;
        }
        return new Nacelle(min, axis, line.size(), diameter, amplifiers, null, line);
    }

    /**
     * Maps window cell ({@code w}, {@code h}) to the world position in the plane through
     * {@code center} perpendicular to {@code axis}.
     */
    private static BlockPos toWorld(BlockPos center, Direction.Axis axis, int w, int h) {
        // Window cells 0..SIZE-1 map to offsets -WINDOW_RADIUS..WINDOW_RADIUS.
        int dw = w - WINDOW_RADIUS;
        int dh = h - WINDOW_RADIUS;
        return switch (axis) {
            case X -> center.offset(0, dw, dh);
            case Y -> center.offset(dw, 0, dh);
            case Z -> center.offset(dw, dh, 0);
        };
    }

    private static int index(int w, int h) {
        // Row-major with w as the row, so cell / SIZE gives w and cell % SIZE gives h everywhere.
        return w * SIZE + h;
    }

    /** One slice through the tube: the tube silhouette and its wall band. */
    private record Slice(BitSet silhouette, BitSet outline) {}

    private interface CellFilter {
        boolean test(int cellIndex);
    }

    private static Slice slice(BlockGetter level, ShipScan scan, BlockPos generator, Direction.Axis axis) {
        BitSet solid = new BitSet(SIZE * SIZE);
        for (int w = 0; w < SIZE; w++) {
            for (int h = 0; h < SIZE; h++) {
                BlockPos pos = toWorld(generator, axis, w, h);
                // Only scanned blocks with a non-empty collision shape count as solid. Blocks
                // outside the ship are void.
                if (scan.contains(pos) && !level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                    solid.set(index(w, h));
                }
            }
        }
        // Exterior = flood fill from the window edge through non-solid cells (unscanned cells
        // count as non-solid).
        BitSet outside = new BitSet(SIZE * SIZE);
        var queue = new ArrayDeque<int[]>();
        for (int i = 0; i < SIZE; i++) {
            // Corner cells appear twice in this list. The outside check keeps them from being
            // queued twice.
            for (int[] edge : new int[][]{{i, 0}, {i, SIZE - 1}, {0, i}, {SIZE - 1, i}}) {
                if (!solid.get(index(edge[0], edge[1])) && !outside.get(index(edge[0], edge[1]))) {
                    outside.set(index(edge[0], edge[1]));
                    queue.add(edge);
                }
            }
        }
        flood(queue, outside, cell -> !solid.get(cell));
        // Silhouette = everything not exterior void reachable from the generator: the outer
        // hull band and anything inside it count as hull.
        BitSet silhouette = new BitSet(SIZE * SIZE);
        // This cell is set unconditionally, so the silhouette is never empty. Its flood stops at
        // exterior void, so an open generator yields only the region it touches.
        silhouette.set(index(WINDOW_RADIUS, WINDOW_RADIUS)); // seeded at the generator
        queue.add(new int[]{WINDOW_RADIUS, WINDOW_RADIUS});
        flood(queue, silhouette, cell -> !outside.get(cell));
        // Wall band = hull cells touching exterior void.
        BitSet outline = new BitSet(SIZE * SIZE);
        for (int cell = silhouette.nextSetBit(0); cell >= 0; cell = silhouette.nextSetBit(cell + 1)) {
            int w = cell / SIZE;
            int h = cell % SIZE;
            // Cells beyond the window edge count as exterior.
            if (isOutside(outside, w + 1, h) || isOutside(outside, w - 1, h)
                    || isOutside(outside, w, h + 1) || isOutside(outside, w, h - 1)) {
                outline.set(cell);
            }
        }
        return new Slice(silhouette, outline);
    }

    private static boolean isOutside(BitSet outside, int w, int h) {
        return w < 0 || h < 0 || w >= SIZE || h >= SIZE || outside.get(index(w, h));
    }

    /** 4-neighbour flood over cells passing {@code canEnter}, marking them into {@code visited}. */
    private static void flood(ArrayDeque<int[]> queue, BitSet visited, CellFilter canEnter) {
        while (!queue.isEmpty()) {
            int[] cell = queue.poll();
            for (int[] next : new int[][]{{cell[0] + 1, cell[1]}, {cell[0] - 1, cell[1]},
                    {cell[0], cell[1] + 1}, {cell[0], cell[1] - 1}}) {
                if (next[0] < 0 || next[1] < 0 || next[0] >= SIZE || next[1] >= SIZE) {
                    continue;
                }
                int index = index(next[0], next[1]);
                if (!visited.get(index) && canEnter.test(index)) {
                    visited.set(index);
                    queue.add(next);
                }
            }
        }
    }

    /** The wall band of a cross-section: cells with at least one neighbour outside the shape. */
    private static BitSet rim(BitSet shape) {
        BitSet rim = new BitSet(SIZE * SIZE);
        for (int cell = shape.nextSetBit(0); cell >= 0; cell = shape.nextSetBit(cell + 1)) {
            int w = cell / SIZE;
            int h = cell % SIZE;
            // Cells off the window count as outside, so a shape touching the edge has rim cells
            // there.
            if (!inShape(shape, w + 1, h) || !inShape(shape, w - 1, h)
                    || !inShape(shape, w, h + 1) || !inShape(shape, w, h - 1)) {
                rim.set(cell);
            }
        }
        return rim;
    }

    private static boolean inShape(BitSet shape, int w, int h) {
        return w >= 0 && h >= 0 && w < SIZE && h < SIZE && shape.get(index(w, h));
    }

    /** Counts Warp Field Amplifier blocks on the rim cells of one slice. */
    private static int countAmplifiers(BlockGetter level, BlockPos generator, Direction.Axis axis, BitSet rim) {
        int count = 0;
        for (int cell = rim.nextSetBit(0); cell >= 0; cell = rim.nextSetBit(cell + 1)) {
            if (level.getBlockState(toWorld(generator, axis, cell / SIZE, cell % SIZE))
                    .is(ModBlocks.WARP_FIELD_AMPLIFIER)) {
                count++;
            }
        }
        return count;
    }

    private static int diameter(BitSet shape) {
        // The shape is never empty here, because the silhouette always holds the seeded generator
        // cell. Width is measured along w only.
        int minW = SIZE, maxW = -1;
        for (int cell = shape.nextSetBit(0); cell >= 0; cell = shape.nextSetBit(cell + 1)) {
            minW = Math.min(minW, cell / SIZE);
            maxW = Math.max(maxW, cell / SIZE);
        }
        return maxW - minW + 1;
    }

    /**
     * Null when the silhouette stays off the window edge, is as wide as it is high and at
     * least {@link #MIN_DIAMETER} across, is symmetric under both mirrors and the transpose,
     * has one contiguous run per row, and covers within 15% of a circle's area. Otherwise the
     * human-readable problem.
     */
    static @Nullable String circleProblem(BitSet shape) {
        int minW = SIZE, maxW = -1, minH = SIZE, maxH = -1;
        for (int cell = shape.nextSetBit(0); cell >= 0; cell = shape.nextSetBit(cell + 1)) {
            int w = cell / SIZE;
            int h = cell % SIZE;
            minW = Math.min(minW, w);
            maxW = Math.max(maxW, w);
            minH = Math.min(minH, h);
            maxH = Math.max(maxH, h);
        }
        // A silhouette touching the window edge may continue beyond it, so the largest accepted
        // diameter is SIZE - 2 = 127.
        if (minW == 0 || minH == 0 || maxW == SIZE - 1 || maxH == SIZE - 1) {
            return "Nacelle is too large (max diameter " + (SIZE - 2) + ")";
        }
        int d = maxW - minW + 1;
        // Height must equal width, which keeps the mirrored and transposed indices below inside
        // the bounding box.
        if (d != maxH - minH + 1) {
            return "Nacelle cross-section is not a circle (width and height differ)";
        }
        if (d < MIN_DIAMETER) {
            return "Nacelle is too small (min diameter " + MIN_DIAMETER + ")";
        }
        // Symmetry: the silhouette mirrors across both axes and the diagonal.
        for (int cell = shape.nextSetBit(0); cell >= 0; cell = shape.nextSetBit(cell + 1)) {
            int w = cell / SIZE - minW;
            int h = cell % SIZE - minH;
            // This checks three conditions: a mirror in w, a mirror in h, and a swap of w and h
            // about the box corner.
            if (!shape.get(index(minW + d - 1 - w, minH + h))
                    || !shape.get(index(minW + w, minH + d - 1 - h))
                    || !shape.get(index(minW + h, minH + w))) {
                return "Nacelle cross-section is not a perfect circle";
            }
        }
        // Convex rows: each row is at most one contiguous run.
        for (int w = minW; w <= maxW; w++) {
            boolean seen = false;
            boolean ended = false;
            for (int h = minH; h <= maxH; h++) {
                boolean set = shape.get(index(w, h));
                if (set && ended) {
                    return "Nacelle cross-section is not a perfect circle";
                }
                if (set) {
                    seen = true;
                } else if (seen) {
                    ended = true;
                }
            }
        }
        // Area must be within 15% of the perfect-circle area.
        double disc = Math.PI * d * d / 4.0;
        // For example, d=5 gives about 19.63 cells, so 17 to 22 set cells pass.
        if (Math.abs(shape.cardinality() / disc - 1.0) > 0.15) {
            return "Nacelle cross-section is not a perfect circle";
        }
        return null;
    }
}
