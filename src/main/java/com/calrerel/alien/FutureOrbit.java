package com.calrerel.alien;

import com.calrerel.Starships;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.PrebuiltShips;
import com.calrerel.ship.ShipScan;
import com.calrerel.ship.ShipScanner;
import com.calrerel.space.Body;
import com.calrerel.space.ShipWarp;
import com.calrerel.space.SpaceBody;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * An orbital ring near a body's arrival point, with a lit hub and four spokes, and the
 * civilization's worldship placed beside it.
 */
public final class FutureOrbit {

    /** Distance from the hub to the ring's centreline. */
    public static final int RING_RADIUS = 70;
    /**
     * Radius of the tube's cross-section.
     */
    private static final double TUBE = 5.0;

    private FutureOrbit() {}

    /** Where the ring goes for a body, relative to its arrival point. */
    public static BlockPos ringCentre(Body body) {
        // Arrival is at z = -(body radius + 70); a body of radius 100 puts the ring centre at z =
        // -230.
        return new BlockPos(-160, 20, arrivalZ(body) - 60);
    }

    /**
     * Where to place a worldship design for a body: its min X corner at x = 20, centred on
     * y = 20 and on a line 100 blocks beyond the arrival point.
     */
    public static BlockPos shipOrigin(Body body, PrebuiltShips.Design design) {
        // The design's min X lands at x = 20, and the middles of its Y and Z extents at y = 20 and
        // arrivalZ - 100; the halving truncates toward zero.
        return new BlockPos(20 - design.min().getX(), 20 - (design.min().getY() + design.max().getY()) / 2,
                arrivalZ(body) - 100 - (design.min().getZ() + design.max().getZ()) / 2);
    }

    private static int arrivalZ(Body body) {
        return -(body.radius() + SpaceBody.ARRIVAL_DISTANCE);
    }

    /**
     * Builds the ring and the civilization's worldship. Returns the ship, or null if it
     * couldn't be assembled.
     */
    public static @Nullable StarshipEntity build(ServerLevel level, Civilization civ, Body body) {
        ring(level, civ, ringCentre(body));
        PrebuiltShips.Design design = civ.worldshipDesign();
        return worldship(level, design, shipOrigin(body, design));
    }

    /** Places a design and assembles it as a permanent, intergalactic worldship. */
    public static @Nullable StarshipEntity worldship(ServerLevel level, PrebuiltShips.Design design, BlockPos origin) {
        PrebuiltShips.place(level, design, pos -> pos.offset(origin), Rotation.NONE);
        ShipScan scan = ShipScanner.scan(
                level, design.console().offset(origin), design.blocks().size() + 1000, 512);
        if (scan.failure() != null) {
            Starships.LOGGER.warn("A worldship couldn't be assembled: {}", scan.failure());
            return null;
        }
        StarshipEntity ship = ShipAssembler.assemble(level, scan);
        ship.setPermanent(true);
        ship.setIntergalactic(true);
        ship.setWarpRange(ShipWarp.MAX_RANGE);
        return ship;
    }

    /** Lays the ring, its hub and spokes at {@code centre}. */
    public static void ring(ServerLevel level, Civilization civ, BlockPos centre) {
        BlockState hull = ModBlocks.COLORED_METAL_HULL.get(civ.mainColor()).defaultBlockState();
        BlockState rib = ModBlocks.COLORED_METAL_HULL.get(civ.accentColor()).defaultBlockState();
        BlockState glow = ModBlocks.REINFORCED_STAINED_GLASS.get(civ.accentColor()).defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState core = Blocks.OCHRE_FROGLIGHT.defaultBlockState();

        // Bounds the scan at the tube's outer edge, 76 blocks out.
        int reach = (int) (RING_RADIUS + TUBE) + 1;
        for (int x = -reach; x <= reach; x++) {
            for (int y = -reach; y <= reach; y++) {
                // The ring stands in the x-y plane around the hub; d is signed distance from the
                // centreline, negative toward the hub.
                double d = Math.sqrt(x * x + y * y) - RING_RADIUS;
                if (Math.abs(d) > TUBE + 0.5) {
                    continue;
                }
                for (int z = -6; z <= 6; z++) {
                    // Cross-section of the tube: only its shell is placed.
                    double t = d * d + z * z;
                    if (t > TUBE * TUBE) {
                        continue;
                    }
                    // Only the outer 1.2 blocks of the tube are placed, so it is hollow.
                    boolean outerShell = t > (TUBE - 1.2) * (TUBE - 1.2);
                    if (outerShell) {
                        // Accent ribs every sixth segment; the inner side is glass with lights.
                        int segment = Math.floorMod((int) Math.floor(Math.atan2(y, x) / (2 * Math.PI) * 72), 6);
                        // 72 segments around the ring, every sixth an accent rib, twelve in all;
                        // the side facing the hub (d below -2.8) is glass, with lights in segment
                        // 3.
                        BlockState state = segment == 0 ? rib : d < -TUBE + 2.2 ? (segment == 3 ? light : glow) : hull;
                        set(level, centre.offset(x, y, z), state);
                    }
                }
            }
        }
        // The hub: a lit core in a glass shell.
        for (int x = -4; x <= 4; x++) {
            for (int y = -4; y <= 4; y++) {
                for (int z = -4; z <= 4; z++) {
                    double r = Math.sqrt(x * x + y * y + z * z);
                    if (r <= 4.2) {
                        set(level, centre.offset(x, y, z), r > 3.2 ? glow : core);
                    }
                }
            }
        }
        // Four spokes from the hub out to the ring.
        for (int[] dir : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Spokes run along x and y from just outside the hub to 65, the tube's inner surface,
            // with a light every eighth block.
            for (int i = 5; i < RING_RADIUS - 4; i++) {
                set(level, centre.offset(dir[0] * i, dir[1] * i, 0),
                        i % 8 == 0 ? light : ModBlocks.REINFORCED_METAL_HULL.defaultBlockState());
            }
        }
    }

    private static void set(ServerLevel level, BlockPos pos, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(pos, state, 2);
    }
}
