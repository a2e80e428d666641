/*
 * Finds sublight engines and rates their layout. `detect` collects the scanned engine-block
 * positions, and `detectArrays` splits them into face-connected groups through `takeGroup`, which
 * drains one shared `remaining` set. `checkEngine` then tests each group for flatness, a complete
 * frame ring and a single open side. Only the valid engines are passed to `isSymmetric`, which
 * looks for a mirrored twin of each one about the ship's center. `Result` sums their strength as
 * thrust.
 */
package com.calrerel.ship.detect;

import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipScan;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

/**
 * Sublight engines are flat, contiguous plates of engine blocks, ringed in their plane by
 * perimeter blocks. Exhaust direction is auto-detected: exactly one side along the plate's
 * normal must be entirely open air, and that side is the exhaust.
 */
public final class SublightEngineDetector {

    /**
     * @param min/max   engine bounding box
     * @param strength  number of engine blocks in the plate
     * @param exhaust   exhaust direction (the open side), or {@code null} when invalid
     * @param problem   {@code null} when valid
     */
    public record Engine(BlockPos min, BlockPos max, int strength, @Nullable Direction exhaust,
                         @Nullable String problem, Set<BlockPos> blocks) {
        public boolean valid() {
            return problem == null;
        }

        /** Doubled center coordinate along {@code axis} (integer math for the symmetry test). */
        public int doubledCenter(Direction.Axis axis) {
            // Summing min and max gives twice the midpoint without a division, so a plate spanning
            // x=2..4 yields 6.
            return min.get(axis) + max.get(axis);
        }
    }

    /** Result of scanning a ship's sublight engines. */
    public record Result(List<Engine> engines, boolean symmetric) {
        public int totalThrust() {
            // Broken engines add nothing to thrust, even though they still appear in `engines`.
            return engines.stream().filter(Engine::valid).mapToInt(Engine::strength).sum();
        }

        public long validCount() {
            return engines.stream().filter(Engine::valid).count();
        }
    }

    private SublightEngineDetector() {
    }

    public static Result detect(BlockGetter level, ShipScan scan) {
        List<Engine> engines = detectArrays(level, scan, ModBlocks.SUBLIGHT_ENGINE,
                ModBlocks.SUBLIGHT_ENGINE_PERIMETER);
        // Only valid engines carry a non-null exhaust, which `isSymmetric` dereferences. Broken
        // engines therefore neither need a twin nor serve as one. An empty list counts as
        // symmetric.
        List<Engine> valid = engines.stream().filter(Engine::valid).toList();
        return new Result(engines, isSymmetric(valid, scan));
    }

    /**
     * Groups contiguous core blocks into engines, validating shape/frame/exhaust.
     */
    public static List<Engine> detectArrays(BlockGetter level, ShipScan scan,
                                            Block core, Block frame) {
        List<Engine> arrays = new ArrayList<>();
        // This is a copy, so `takeGroup` can consume it without touching the scan's set. Every
        // position ends up in exactly one group, and the loop ends once the set is empty.
        Set<BlockPos> remaining = new HashSet<>(scan.positionsOf(core));
        while (!remaining.isEmpty()) {
            Set<BlockPos> group = takeGroup(remaining);
            arrays.add(checkEngine(level, group, frame));
        }
        return arrays;
    }

    private static Set<BlockPos> takeGroup(Set<BlockPos> remaining) {
        Set<BlockPos> group = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        // Any leftover block can seed the group, so the order of the returned engines follows
        // hash-set iteration order.
        BlockPos start = remaining.iterator().next();
        remaining.remove(start);
        queue.add(start);
        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            group.add(pos);
            for (Direction d : Direction.values()) {
                BlockPos next = pos.relative(d);
                // `remove` both tests membership and claims the block, so no position is queued
                // twice. The six face directions make diagonal-only contact count as separate
                // engines.
                if (remaining.remove(next)) {
                    queue.add(next);
                }
            }
        }
        return group;
    }

    private static Engine checkEngine(BlockGetter level, Set<BlockPos> group, Block frame) {
        BlockPos min = group.stream().reduce(group.iterator().next(), BlockPos::min);
        BlockPos max = group.stream().reduce(group.iterator().next(), BlockPos::max);
        // This default survives only when no axis is flat. Otherwise each flat axis overwrites it,
        // and the last failing axis sets the reported problem.
        String problem = "Engine blocks must form a flat surface";
        // A single block or a one-wide line is flat on more than one axis. Each such axis is tried
        // as the normal, and the first one passing both checks wins.
        for (Direction.Axis normal : Direction.Axis.values()) {
            if (min.get(normal) != max.get(normal)) {
                continue; // not a flat plate along this axis
            }
            if (!hasPerimeter(level, group, normal, frame)) {
                problem = "Incomplete " + frame.getName().getString() + " ring around it";
                continue;
            }
            Direction exhaust = exhaustSide(level, group, normal);
            if (exhaust != null) {
                return new Engine(min, max, group.size(), exhaust, null, group);
            }
            problem = "Engine must face open space on exactly one side";
        }
        return new Engine(min, max, group.size(), null, problem, group);
    }

    private static boolean hasPerimeter(BlockGetter level, Set<BlockPos> group,
                                        Direction.Axis normal, Block frame) {
        // For a 3x1x3 plate with normal Y, every block's eight in-plane neighbours, diagonals
        // included, must be another engine block or a frame block. This means the frame ring needs
        // its corner blocks too.
        for (BlockPos pos : group) {
            for (int du = -1; du <= 1; du++) {
                for (int dv = -1; dv <= 1; dv++) {
                    if (du == 0 && dv == 0) {
                        continue;
                    }
                    BlockPos neighbour = switch (normal) {
                        case X -> pos.offset(0, du, dv);
                        case Y -> pos.offset(du, 0, dv);
                        case Z -> pos.offset(du, dv, 0);
                    };
                    if (!group.contains(neighbour) && !level.getBlockState(neighbour).is(frame)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    private static @Nullable Direction exhaustSide(BlockGetter level, Set<BlockPos> group,
                                                   Direction.Axis normal) {
        Direction positive = Direction.get(Direction.AxisDirection.POSITIVE, normal);
        boolean positiveOpen = allAir(level, group, positive);
        boolean negativeOpen = allAir(level, group, positive.getOpposite());
        // Exactly one side must be open. If it is the positive side, its direction is returned;
        // otherwise the opposite one is.
        if (positiveOpen == negativeOpen) {
            return null; // both or neither side open — no clear exhaust
        }
        return positiveOpen ? positive : positive.getOpposite();
    }

    private static boolean allAir(BlockGetter level, Set<BlockPos> group, Direction side) {
        for (BlockPos pos : group) {
            // Every block of the plate is checked, not just the plate's outline. One non-air block
            // on a side closes that whole side.
            if (!level.getBlockState(pos.relative(side)).isAir()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Each engine has a twin (matching strength and exhaust) mirrored across the ship's
     * center on every horizontal axis perpendicular to its exhaust.
     */
    static boolean isSymmetric(List<Engine> engines, ShipScan scan) {
        for (Engine engine : engines) {
            // A vertical exhaust is mirrored on both X and Z. A horizontal exhaust on X is
            // mirrored on Z, and one on Z is mirrored on X.
            List<Direction.Axis> mirrorAxes = engine.exhaust().getAxis() == Direction.Axis.Y
                    ? List.of(Direction.Axis.X, Direction.Axis.Z)
                    : List.of(engine.exhaust().getAxis() == Direction.Axis.X
                            ? Direction.Axis.Z : Direction.Axis.X);
            for (Direction.Axis mirror : mirrorAxes) {
                if (!hasTwin(engine, engines, mirror, scan)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * A twin must have the same strength and exhaust, match the mirrored doubled center on
     * `mirror` and match exactly on the other two axes. For example, with a ship doubled center of
     * 20 and an engine at 6, the target is 34, meaning a plate such as x=16..18. An engine
     * centered on the mirror line finds itself as its twin.
     */
    private static boolean hasTwin(Engine engine, List<Engine> engines,
                                   Direction.Axis mirror, ShipScan scan) {
        // Mirror point computed in doubled coordinates to stay integer.
        int target = 2 * scan.doubledCenter(mirror) - engine.doubledCenter(mirror);
        for (Engine other : engines) {
            if (other.strength() != engine.strength() || other.exhaust() != engine.exhaust()) {
                continue;
            }
            boolean matches = true;
            for (Direction.Axis axis : Direction.Axis.values()) {
                int expected = axis == mirror ? target : engine.doubledCenter(axis);
                if (other.doubledCenter(axis) != expected) {
                    matches = false;
                    break;
                }
            }
            if (matches) {
                return true;
            }
        }
        return false;
    }
}
