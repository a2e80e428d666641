package com.calrerel.ship;

import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;

import it.unimi.dsi.fastutil.ints.IntArrayFIFOQueue;

import java.util.ArrayDeque;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Where a player is standing, and whether the place they are standing in can support them.
 * <p>
 * A room is breathable or has gravity for as long as the systems that do those things are running.
 * The room is computed rather than set up: a block is part of it if it is reachable from the
 * player's position without passing through a hull seal.
 */
public final class Habitat {

    /**
     * Whether the air is breathable and whether there is gravity.
     */
    public record Conditions(boolean air, boolean gravity) {
        public static final Conditions NONE = new Conditions(false, false);
    }

    /** Past this many blocks the room counts as open to space. */
    public static final int MAX_ROOM = 20_000;

    private Habitat() {
    }

    /**
     * What is keeping this player alive, if anything.
     * <p>
     * Inside a ship this is the ship's life support and artificial gravity. Outside one, it is
     * whatever room the player is in; see {@link #landed}.
     */
    public static Conditions at(Player player) {
        Level level = player.level();
        // The eye position, not the feet, decides both the ship and the room.
        BlockPos head = BlockPos.containing(player.getEyePosition());

        // The first ship that has the player aboard with their eye in one of its interior cells
        // decides. A player aboard a ship but outside its interior falls through to the next ship
        // and then to the room check.
        for (StarshipEntity ship : ShipRegistry.ships(level)) {
            // Asteroids and ships without a structure have no interior.
            if (ship.isAsteroid() || ship.structure() == null) {
                continue;
            }
            if (!ship.isAboard(player)) {
                continue;
            }
            BlockPos local = BlockPos.containing(ship.toLocal(player.getEyePosition()));
            if (ship.isInterior(local)) {
                // A shuttle always has air but no gravity.
                if (ship.isShuttle()) {
                    // This result ignores whether the shuttle's systems are running.
                    return new Conditions(true, false);
                }
                return new Conditions(ship.systems().lifeSupportActive(),
                        ship.systems().gravityActive());
            }
        }
        return landed(level, head);
    }

    /**
     * What is keeping a player alive when they are not aboard a ship: the sealed room around their
     * head, if it has a life support unit or gravity generator in it.
     */
    public static Conditions landed(Level level, BlockPos head) {
        if (HullIntegrity.isSeal(level, head)) {
            // Not a room anyone is in.
            return Conditions.NONE;
        }

        // Flood outward through anything that is not a seal, and see whether it runs out.
        Set<BlockPos> room = new HashSet<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        room.add(head);
        queue.add(head);

        // Found in breadth-first order, so this is a machine nearest the head in steps. Only that
        // machine's structure is scanned, even if the room holds others.
        BlockPos machine = null;

        while (!queue.isEmpty()) {
            BlockPos pos = queue.poll();
            BlockState state = level.getBlockState(pos);

            // Remember the first machine found inside the room.
            if (machine == null && (state.is(ModBlocks.LIFE_SUPPORT_UNIT)
                    || state.is(ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR))) {
                machine = pos;
            }

            for (Direction direction : Direction.values()) {
                BlockPos next = pos.relative(direction);
                if (room.contains(next) || HullIntegrity.isSeal(level, next)) {
                    continue;
                }
                // This check comes after the visited and seal tests, so a room closed off at
                // MAX_ROOM cells or fewer still counts. Reaching a new cell beyond that, or above
                // or below the build height, means the room is open.
                if (room.size() >= MAX_ROOM || level.isOutsideBuildHeight(next)) {
                    // It got out: no air and no gravity.
                    return Conditions.NONE;
                }
                room.add(next);
                queue.add(next);
            }
        }

        if (machine == null) {
            return Conditions.NONE;
        }

        // Scan the structure the machine belongs to and ask whether its systems are running.
        ShipScan scan = ShipScanner.scan(level, machine);
        ShipSystems systems = ShipAnalyzer.systems(level, scan);
        return new Conditions(systems.lifeSupportActive(), systems.gravityActive());
    }

    /**
     * Every position inside the hull of a ship: anywhere that cannot be reached from the outside of
     * it without passing through its seals.
     *
     * @return a bit per cell of a box padded by one block on each side, in which [#index] of a local
     * position is the interior if and only if its bit is set
     */
    public static BitSet interior(ShipStructure structure) {
        BlockPos size = structure.size();
        // A padding of one on each side lets the outside flood pass around every face of the
        // structure.
        int sx = size.getX() + 2;
        int sy = size.getY() + 2;
        int sz = size.getZ() + 2;
        BitSet outside = new BitSet(sx * sy * sz);
        IntArrayFIFOQueue queue = new IntArrayFIFOQueue();

        // Cell 0 is the padding corner, local (-1, -1, -1). The flood from there marks everything
        // reachable without crossing a seal.
        outside.set(0);
        queue.enqueue(0);
        while (!queue.isEmpty()) {
            int i = queue.dequeueInt();
            // Decodes a cell with the same layout that index uses.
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
                if (outside.get(next)
                        || isSeal(structure, new BlockPos(nx - 1, ny - 1, nz - 1))) {
                    continue;
                }
                outside.set(next);
                queue.enqueue(next);
            }
        }

        // Interior: every cell not reached from outside that is not itself a seal.
        BitSet inside = new BitSet(sx * sy * sz);
        for (int i = 0; i < sx * sy * sz; i++) {
            int x = i / (sy * sz) - 1;
            int y = (i / sz) % sy - 1;
            int z = i % sz - 1;
            // Seal cells are left out of both sets, so the hull itself is neither interior nor
            // outside.
            if (!outside.get(i) && !isSeal(structure, new BlockPos(x, y, z))) {
                inside.set(i);
            }
        }
        return inside;
    }

    /** The {@link BitSet} index of a local position, or -1 outside the padded box [#interior] covers. */
    public static int index(BlockPos size, BlockPos local) {
        int sx = size.getX() + 2;
        int sy = size.getY() + 2;
        int sz = size.getZ() + 2;
        int x = local.getX() + 1;
        int y = local.getY() + 1;
        int z = local.getZ() + 1;
        // Callers have to check for -1 before passing the result to BitSet.get, which throws on a
        // negative index.
        if (x < 0 || y < 0 || z < 0 || x >= sx || y >= sy || z >= sz) {
            return -1;
        }
        // For a size of (3, 4, 5) the box is 5 by 6 by 7, and local (0, 0, 0) becomes cell (1 * 6
        // + 1) * 7 + 1 = 50.
        return (x * sy + y) * sz + z;
    }

    private static boolean isSeal(ShipStructure structure, BlockPos local) {
        var entry = structure.get(local);
        return entry != null && HullIntegrity.seals(structure.appearance(entry));
    }

    /**
     * The interior of a ship, or null if it has no structure.
     */
    public static @Nullable BitSet interiorOf(StarshipEntity ship) {
        return ship.structure() == null ? null : interior(ship.structure());
    }
}
