package com.calrerel.alien;

import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.PrebuiltShips;
import com.calrerel.space.Body;
import com.calrerel.space.SpaceBody;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

/**
 * An orbital station: a central hub, four spokes out to a ring corridor, solar arrays above and
 * below and a spire on top, with the civilization's ship docked beside it and, if it has one,
 * its battleship.
 */
public final class OrbitalStation {

    public static final int RING = 20;

    private OrbitalStation() {}

    /** Where the station hangs for a body, relative to its arrival point. */
    public static BlockPos centre(Body body) {
        // Same arrival point as the ring; a body of radius 100 puts the station at z = -210.
        int arrivalZ = -(body.radius() + SpaceBody.ARRIVAL_DISTANCE);
        return new BlockPos(70, 20, arrivalZ - 40);
    }

    /** Builds the station at {@code centre} and places the civilization's ships beside it. */
    public static void build(ServerLevel level, Civilization civ, BlockPos centre) {
        // Load every chunk the station and its ships cover before placing blocks.
        int east = civ.hasBattleship() ? 16 * 15 : RING * 2;
        // The west bound of RING * 4 = 80 covers the docked ship; a battleship stretches the east
        // bound to 240 blocks and the north-south span to 64 each way.
        int across = civ.hasBattleship() ? 64 : RING * 2;
        for (int cx = SectionPos.blockToSectionCoord(centre.getX() - RING * 4);
                cx <= SectionPos.blockToSectionCoord(centre.getX() + east); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(centre.getZ() - across);
                    cz <= SectionPos.blockToSectionCoord(centre.getZ() + across); cz++) {
                level.getChunk(cx, cz);
            }
        }
        BlockState hull = ModBlocks.COLORED_METAL_HULL.get(civ.mainColor()).defaultBlockState();
        BlockState trim = ModBlocks.COLORED_METAL_HULL.get(civ.accentColor()).defaultBlockState();
        BlockState glass = ModBlocks.REINFORCED_STAINED_GLASS.get(civ.accentColor()).defaultBlockState();
        BlockState core = ModBlocks.REINFORCED_METAL_HULL.defaultBlockState();
        BlockState light = Blocks.SEA_LANTERN.defaultBlockState();
        BlockState field = ModBlocks.FORCE_FIELD.defaultBlockState();

        // The hub: a round two-storey hull with floors at the bottom, middle and top,
        // lit at the centre of the roof and floor, and a band of windows on each storey.
        int h = 6;
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                // The wall is the band 5.5 < r <= 6.5; window rows at |y| = 2 and 3 put one band
                // in each storey.
                double r = Math.sqrt(x * x + z * z);
                for (int y = -h; y <= h; y++) {
                    BlockPos p = centre.offset(x, y, z);
                    // Floors at y = -6, 0 and 6; their edge beyond 5.5 is trim, and roof and
                    // bottom get a light within 1.5 of the axis.
                    if (r <= 6.5 && (Math.abs(y) == h || y == 0)) {
                        set(level, p, Math.abs(y) == h && r < 1.5 ? light
                                : r > 5.5 ? trim : hull);
                    } else if (r <= 6.5 && r > 5.5) {
                        set(level, p, Math.abs(y) != 3 && Math.abs(y) != 2 ? hull : glass);
                    }
                }
            }
        }
        // Four hollow spokes from the hub out to the ring, with windows every fourth block.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // i = 6 falls in the hub wall; the hollow is cleared only from 7, so the hub wall
            // stays in place there.
            for (int i = 6; i <= RING; i++) {
                for (int a = -2; a <= 2; a++) {
                    for (int y = -2; y <= 2; y++) {
                        // The spoke cross-section is 5 by 5, a 3 by 3 hollow inside its hull.
                        boolean wall = Math.abs(a) == 2 || Math.abs(y) == 2;
                        int x = d[0] * i + d[1] * a, z = d[1] * i + d[0] * a;
                        BlockPos p = centre.offset(x, y, z);
                        if (wall) {
                            set(level, p, i % 4 == 0 && y == 0 ? glass : hull);
                        } else if (i > 6) {
                            set(level, p, Blocks.AIR.defaultBlockState());
                        }
                    }
                }
            }
        }
        // Force-field doors into both storeys on the north wall, laid after the spokes so
        // the north spoke's hull leaves the upper door whole.
        for (int y = 1; y <= 2; y++) {
            set(level, centre.offset(0, y, -6), field);
            set(level, centre.offset(0, -y - 2, -6), field);
        }
        // The ring corridor: hollow, windowed on the outer wall, with a trim line on the ceiling
        // and lamps along the floor.
        for (int x = -(RING + 3); x <= RING + 3; x++) {
            for (int z = -(RING + 3); z <= RING + 3; z++) {
                double r = Math.sqrt(x * x + z * z);
                // off is radial distance from the corridor centreline; walls lie beyond 1.5 or at
                // the floor and ceiling, and windows only on the outer side. Laid after the
                // spokes, so where they meet the corridor's blocks win.
                double off = r - (RING);
                if (Math.abs(off) > 2.5) {
                    continue;
                }
                for (int y = -2; y <= 2; y++) {
                    BlockPos p = centre.offset(x, y, z);
                    boolean wall = Math.abs(off) > 1.5 || Math.abs(y) == 2;
                    if (wall) {
                        boolean window = off > 1.5 && Math.abs(y) <= 1;
                        // Lamps on the floor centreline where x + z is a multiple of 6.
                        boolean lamp = y == -2 && Math.abs(off) < 0.6 && Math.floorMod(x + z, 6) == 0;
                        set(level, p, lamp ? light : window ? glass
                                : y == 2 && Math.abs(off) < 0.6 ? trim : hull);
                    } else {
                        set(level, p, Blocks.AIR.defaultBlockState());
                    }
                }
            }
        }
        // Masts above and below the hub, each carrying a solar array.
        for (int s : new int[]{-1, 1}) {
            for (int i = 7; i <= 14; i++) {
                set(level, centre.offset(0, s * i, 0), core);
            }
            // Arrays span x from -10 to 10 and z from -2 to 2 at y = ±14, skipping |x| <= 1 so the
            // mast stays; trim every fourth column.
            for (int x = -(RING - 10); x <= RING - 10; x++) {
                for (int z = -2; z <= 2; z++) {
                    if (Math.abs(x) > 1) {
                        set(level, centre.offset(x, s * (RING - 10 + 4), z),
                                x % 4 == 0 ? trim : ModBlocks.SOLAR_PANEL.defaultBlockState());
                    }
                }
            }
        }
        // The spire: a light above the upper array, topped with end rods.
        set(level, centre.offset(0, 15, 0), light);
        // End rods from 16 to 19, above the light at 15 that tops the upper mast.
        for (int y = 16; y <= 19; y++) {
            set(level, centre.offset(0, y, 0), Blocks.END_ROD.defaultBlockState());
        }
        // The civilization's ship, docked west of the station.
        PrebuiltShips.Design design = civ.shipDesign(0);
        // The design's max X lands RING + 8 = 28 west of the centre, its Y and Z extents centred
        // on the station, with the halving truncated toward zero.
        BlockPos shift = centre.offset(-(RING + 8) - design.max().getX(),
                -(design.min().getY() + design.max().getY()) / 2,
                -(design.min().getZ() + design.max().getZ()) / 2);
        PrebuiltShips.place(level, design, p -> p.offset(shift), Rotation.NONE);

        // The battleship, if the civilization has one, docked east of the station.
        if (civ.hasBattleship()) {
            PrebuiltShips.Design battleship = civ.battleshipDesign();
            BlockPos origin = battleshipOrigin(battleship, centre);
            PrebuiltShips.place(level, battleship, p -> p.offset(origin), Rotation.NONE);
        }
    }

    /**
     * Where to place a battleship design for a station at {@code centre}: east of the ring,
     * centred on the station's height and on its east-west line.
     */
    public static BlockPos battleshipOrigin(PrebuiltShips.Design design, BlockPos centre) {
        // The design's min X lands RING + 14 = 34 east of the centre.
        return centre.offset(RING + 14 - design.min().getX(),
                -(design.min().getY() + design.max().getY()) / 2,
                -(design.min().getZ() + design.max().getZ()) / 2);
    }

    private static void set(ServerLevel level, BlockPos p, BlockState state) {
        // Flag 2 sends the change to clients without notifying neighbouring blocks.
        level.setBlock(p, state, 2);
    }
}
