package com.calrerel.alien;

import com.calrerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A futuristic city: a grid of avenues with towers and pocket parks between them, a ceremonial
 * plaza at the centre, a raised ringway near the edge, and a tall tapering arcology in the middle.
 */
final class FutureCity {

    // ---- the street grid: 30-block cells around 5-block avenues ----------------------------

    private static final int BLOCK = 30;
    /**
     * Avenues span offsets -2 to 2 from each multiple of BLOCK, because avenueOffset is compared
     * against AVENUE / 2 = 2.
     */
    private static final int AVENUE = 5;
    /** Radius of the plaza around the arcology. */
    private static final int PLAZA = 26;

    private final ServerLevel level;
    private final Random random;
    private final BlockPos centre;
    /**
     * The x and z handed to set are offsets from centre, but y is absolute, measured from ground.
     */
    private final int ground, radius, ceiling;

    private final BlockState hull, accentHull, glass, concrete, accentConcrete, light;
    private final List<BlockPos> doors = new ArrayList<>();
    private int towers;

    private FutureCity(ServerLevel level, Civilization civ, BlockPos centre, int radius, Random random) {
        this.level = level;
        this.random = random;
        this.centre = centre;
        this.ground = centre.getY();
        this.radius = radius;
        // set drops every block at or above ceiling, so anything built too high is cut off rather
        // than failing.
        this.ceiling = level.getMaxY() - 4;
        DyeColor main = civ.mainColor(), accent = civ.accentColor();
        this.hull = ModBlocks.COLORED_METAL_HULL.get(main).defaultBlockState();
        this.accentHull = ModBlocks.COLORED_METAL_HULL.get(accent).defaultBlockState();
        this.glass = ModBlocks.REINFORCED_STAINED_GLASS.get(accent).defaultBlockState();
        // Plain concrete is gray when the main colour is black and white for every other colour.
        this.concrete = Blocks.CONCRETE.pick(main == DyeColor.BLACK ? DyeColor.GRAY : DyeColor.WHITE).defaultBlockState();
        this.accentConcrete = Blocks.CONCRETE.pick(accent).defaultBlockState();
        this.light = Blocks.SEA_LANTERN.defaultBlockState();
    }

    record Built(List<BlockPos> doors, int buildings) {}

    /** Builds the city; the building count is the towers plus the arcology. */
    static Built build(ServerLevel level, Civilization civ, BlockPos centre, int radius, Random random) {
        // Order matters: the avenues lay the floor first, parks then replace their lot's pavement
        // with moss, and the arcology goes last so its entrances cut through its own shell.
        FutureCity city = new FutureCity(level, civ, centre, radius, random);
        city.avenues();
        city.lots();
        city.ringway();
        city.arcology();
        // The extra one counts the arcology.
        return new Built(city.doors, city.towers + 1);
    }

    // ---- primitives ----------------------------------------------------------------------

    private void set(int x, int y, int z, BlockState state) {
        if (y < ceiling) {
            // Flag 2 sends the change to clients without notifying neighbouring blocks.
            this.level.setBlock(new BlockPos(this.centre.getX() + x, y, this.centre.getZ() + z), state, 2);
        }
    }

    private boolean inCity(int x, int z) {
        return x * x + z * z <= (this.radius - 4) * (this.radius - 4);
    }

    private boolean inLots(int x, int z) {
        // Lots use a smaller circle than the streets, which keeps every lot inside the ringway at
        // radius - 12.
        return x * x + z * z <= (this.radius - 18) * (this.radius - 18);
    }

    /** Distance from the nearest avenue line. */
    private static int avenueOffset(int v) {
        // Avenue lines fall on multiples of BLOCK and the result runs 0 to 15; v = 29 gives
        // floorMod(44, 30) - 15 = -1, so 1, and v = 17 gives 2 - 15 = -13, so 13.
        int m = Math.floorMod(v + BLOCK / 2, BLOCK) - BLOCK / 2;
        return Math.abs(m);
    }

    // ---- streets -------------------------------------------------------------------------

    private void avenues() {
        BlockState road = Blocks.POLISHED_BLACKSTONE.defaultBlockState();
        BlockState pavement = Blocks.SMOOTH_STONE.defaultBlockState();
        for (int x = -this.radius; x <= this.radius; x++) {
            for (int z = -this.radius; z <= this.radius; z++) {
                if (!inCity(x, z)) {
                    continue;
                }
                int ax = avenueOffset(x), az = avenueOffset(z);
                BlockState state;
                // An avenue is where either offset is at most 2; its lit centre line stops at
                // crossings and is dashed three on, three off along x + z.
                if (ax <= AVENUE / 2 || az <= AVENUE / 2) {
                    // Avenues, with dashed lit lines down the middle between crossings.
                    boolean rail = (ax == 0 && az > AVENUE / 2 || az == 0 && ax > AVENUE / 2)
                            && Math.floorMod(x + z, 6) < 3;
                    state = rail ? this.light : road;
                } else {
                    state = pavement;
                }
                set(x, this.ground - 1, z, state);
            }
        }
        // The plaza around the arcology: concrete in rings, with accent and lit rings.
        for (int x = -PLAZA; x <= PLAZA; x++) {
            for (int z = -PLAZA; z <= PLAZA; z++) {
                // This second pass overwrites the avenue floor within PLAZA.
                double d = Math.sqrt(x * x + z * z);
                if (d > PLAZA) {
                    continue;
                }
                // Rings are whole-block bands of distance: bands 5, 11, 17 and 23 are accent, and
                // bands 0, 6, 12, 18 and 24 are dotted with lights where x + z is a multiple of 4.
                int ring = (int) d;
                BlockState state = ring % 6 == 5 ? this.accentConcrete
                        : ring % 6 == 0 && (x + z) % 4 == 0 ? this.light : this.concrete;
                set(x, this.ground - 1, z, state);
            }
        }
    }

    // ---- the blocks between the streets --------------------------------------------------

    private void lots() {
        // One cell beyond radius / BLOCK covers the whole circle; radius 100 gives i and j from -4
        // to 4.
        int cells = this.radius / BLOCK + 1;
        for (int i = -cells; i <= cells; i++) {
            for (int j = -cells; j <= cells; j++) {
                // A lot starts 4 past its avenue line and, with size 22, spans offsets 4 to 25,
                // leaving pavement between it and the avenues on both sides.
                int x0 = i * BLOCK + AVENUE / 2 + 2, z0 = j * BLOCK + AVENUE / 2 + 2;
                int size = BLOCK - AVENUE - 3;
                int mx = x0 + size / 2, mz = z0 + size / 2;
                double d = Math.sqrt(mx * mx + mz * mz);
                // A lot is kept only if all four corners are inside the lot circle and its middle
                // is at least PLAZA + 11 + 4 = 41 blocks from the centre, clear of the plaza.
                if (!inLots(x0, z0) || !inLots(x0 + size, z0) || !inLots(x0, z0 + size)
                        || !inLots(x0 + size, z0 + size) || d < PLAZA + size / 2 + 4) {
                    continue;
                }
                // closeness falls from 1 at the centre to 0 at the radius, so inner lots get
                // taller towers.
                double closeness = 1.0 - d / this.radius;
                // One roll in ten makes a park, three make a pair of towers, six make a single
                // tower.
                int roll = this.random.nextInt(10);
                if (roll == 0) {
                    park(x0, z0, size);
                } else if (roll < 4) {
                    // A pair of smaller towers on the lot.
                    int w = size / 2 - 1;
                    // Each of the pair is 10 wide; the second starts 13 blocks further along both
                    // axes, so they stand at diagonally opposite corners with a 3-block gap.
                    tower(x0, z0, w, (int) (20 + closeness * 60 + this.random.nextInt(18)));
                    tower(x0 + w + 3, z0 + w + 3, w, (int) (20 + closeness * 55 + this.random.nextInt(18)));
                } else {
                    // Width 9 to 20, centred on the lot by off.
                    int w = 9 + this.random.nextInt(Math.max(1, size - 10));
                    int off = (size - w) / 2;
                    tower(x0 + off, z0 + off, w, (int) (28 + closeness * 85 + this.random.nextInt(24)));
                }
            }
        }
    }

    /**
     * A tower, round or square: a glass and hull shell with a floor every fifth block, a setback
     * near the top of tall ones, a lit roof with a mast, and a force-field door on its north face.
     */
    private void tower(int x0, int z0, int w, int height) {
        // Caps the height so the roof stays below ceiling; a long mast can still reach it and then
        // loses its top to set.
        height = Math.min(height, this.ceiling - this.ground - 8);
        boolean round = this.random.nextInt(3) == 0;
        // Setbacks: past 50 the tower steps in near the top.
        int setback = height > 50 ? height - 12 - this.random.nextInt(10) : height + 1;
        // c is the middle of footprint indices 0 to w - 1; w = 10 gives 4.5 and a round radius r
        // of 5.0.
        double c = (w - 1) / 2.0;
        for (int y = 0; y <= height; y++) {
            int inset = y >= setback ? 2 : 0;
            for (int x = inset; x < w - inset; x++) {
                for (int z = inset; z < w - inset; z++) {
                    double dx = x - c, dz = z - c;
                    double r = c - inset + 0.5;
                    boolean inside = round ? dx * dx + dz * dz <= r * r : true;
                    if (!inside) {
                        continue;
                    }
                    boolean shell = round
                            ? dx * dx + dz * dz > (r - 1.0) * (r - 1.0)
                            : x == inset || z == inset || x == w - 1 - inset || z == w - 1 - inset;
                    // Square towers get accent-hull columns at their four corners.
                    boolean column = !round && (x == inset || x == w - 1 - inset)
                            && (z == inset || z == w - 1 - inset);
                    int wx = x0 + x, wz = z0 + z;
                    if (shell) {
                        set(wx, this.ground + y, wz, column ? this.accentHull
                                : y % 5 == 0 ? this.hull : this.glass);
                    } else if (y % 5 == 0) {
                        // The floor grid: concrete slabs with the ceiling lights between them.
                        set(wx, this.ground + y, wz, (x + z) % 5 == 0 ? this.light : this.concrete);
                    }
                }
            }
        }
        // The roof covers indices 2 to w - 3, matching the setback inset of 2.
        int top = this.ground + height + 1;
        // Math.round takes halves up, so w = 10 puts the mast and door at index 5.
        int mid = (int) Math.round(c);
        for (int x = 2; x < w - 2; x++) {
            for (int z = 2; z < w - 2; z++) {
                set(x0 + x, top, z0 + z, (x + z) % 2 == 0 ? this.accentHull : this.light);
            }
        }
        // A mast of 4 to 11 blocks, its last block an end rod.
        int mast = 4 + this.random.nextInt(8);
        for (int y = 1; y <= mast; y++) {
            set(x0 + mid, top + y, z0 + mid, y == mast ? Blocks.END_ROD.defaultBlockState()
                    : ModBlocks.REINFORCED_METAL_HULL.defaultBlockState());
        }
        // The door: a two-high force field on the north wall; the recorded spot is just outside it.
        int doorX = x0 + mid, doorZ = z0;
        set(doorX, this.ground, doorZ, ModBlocks.FORCE_FIELD.defaultBlockState());
        set(doorX, this.ground + 1, doorZ, ModBlocks.FORCE_FIELD.defaultBlockState());
        set(doorX, this.ground + 3, doorZ, this.light);
        // Stored in world coordinates, at ground level, two blocks north of the door.
        this.doors.add(new BlockPos(this.centre.getX() + doorX, this.ground, this.centre.getZ() + doorZ - 2));
        this.towers++;
    }

    /** A pocket park: moss and azaleas, a lit pond in the middle, and up to three cherry-log trees. */
    private void park(int x0, int z0, int size) {
        for (int x = 0; x < size; x++) {
            for (int z = 0; z < size; z++) {
                set(x0 + x, this.ground - 1, z0 + z, Blocks.MOSS_BLOCK.defaultBlockState());
                if (this.random.nextInt(9) == 0) {
                    set(x0 + x, this.ground, z0 + z, (this.random.nextBoolean()
                            ? Blocks.FLOWERING_AZALEA : Blocks.AZALEA).defaultBlockState());
                }
            }
        }
        int mid = size / 2;
        for (int x = -2; x <= 2; x++) {
            for (int z = -2; z <= 2; z++) {
                boolean rim = Math.abs(x) == 2 || Math.abs(z) == 2;
                set(x0 + mid + x, this.ground, z0 + mid + z,
                        rim ? this.concrete : Blocks.WATER.defaultBlockState());
            }
        }
        set(x0 + mid, this.ground, z0 + mid, this.light);
        for (int t = 0; t < 3; t++) {
            // Trunks stay 3 blocks in from the lot's near edges; size 22 gives offsets 3 to 18.
            int tx = x0 + 3 + this.random.nextInt(Math.max(1, size - 6));
            int tz = z0 + 3 + this.random.nextInt(Math.max(1, size - 6));
            // A spot within 3 of the pond centre is skipped, not retried, so a park can have fewer
            // than three trees.
            if (Math.abs(tx - x0 - mid) < 4 && Math.abs(tz - z0 - mid) < 4) {
                continue;
            }
            for (int y = 0; y < 5; y++) {
                set(tx, this.ground + y, tz, Blocks.STRIPPED_CHERRY_LOG.defaultBlockState());
            }
            for (int x = -2; x <= 2; x++) {
                for (int z = -2; z <= 2; z++) {
                    for (int y = 4; y <= 6; y++) {
                        // A glass canopy within 3 taxicab steps of the trunk's sixth block,
                        // leaving the trunk column itself open below the top layer.
                        if (Math.abs(x) + Math.abs(z) + Math.abs(y - 5) <= 3 && (x != 0 || z != 0 || y >= 6)) {
                            set(tx + x, this.ground + y, tz + z, this.glass);
                        }
                    }
                }
            }
        }
    }

    // ---- the ringway ---------------------------------------------------------------------

    /**
     * The high ring: a deck 14 blocks up circling the city near its edge, railed with glass
     * and held up by pillars.
     */
    private void ringway() {
        // The deck's centreline sits 12 inside the radius; its band reaches r ± 2.5, with glass
        // rails on both edges beyond 1.6.
        int r = this.radius - 12;
        int deck = this.ground + 14;
        for (int x = -r - 3; x <= r + 3; x++) {
            for (int z = -r - 3; z <= r + 3; z++) {
                double d = Math.sqrt(x * x + z * z) - r;
                if (Math.abs(d) > 2.5) {
                    continue;
                }
                boolean rail = Math.abs(d) > 1.6;
                set(x, deck, z, Math.abs(d) < 0.6 && Math.floorMod(x + z, 4) == 0
                        ? this.light : this.accentHull);
                if (rail) {
                    set(x, deck + 1, z, this.glass);
                }
            }
        }
        // 32 evenly spaced pillars from the ground up to the deck.
        for (int i = 0; i < 32; i++) {
            // 32 pillars, 11.25 degrees apart, on the deck's centreline.
            double a = Math.PI * 2 * i / 32.0;
            int x = (int) Math.round(Math.cos(a) * r), z = (int) Math.round(Math.sin(a) * r);
            for (int y = this.ground; y < deck; y++) {
                set(x, y, z, ModBlocks.REINFORCED_METAL_HULL.defaultBlockState());
            }
        }
    }

    // ---- the arcology ----------------------------------------------------------------------

    /**
     * The central tower: a tapering core rising out of the plaza, with garden terraces at
     * intervals, a beacon on top and four entrances at its base.
     */
    private void arcology() {
        int base = 12;
        // Capped at 150 and kept 6 below ceiling.
        int height = Math.min(150, this.ceiling - this.ground - 6);
        // r tapers linearly; with height 150 it is 7.5 at y = 75.
        for (int y = 0; y <= height; y++) {
            // Tapers from radius 12 at the base to 3 at the top.
            double r = base - (base - 3) * (double) y / height;
            // One block of margin beyond ceil(r) so the scan covers the whole disc.
            int reach = (int) Math.ceil(r) + 1;
            for (int x = -reach; x <= reach; x++) {
                for (int z = -reach; z <= reach; z++) {
                    double d = Math.sqrt(x * x + z * z);
                    if (d > r) {
                        continue;
                    }
                    // The shell is the outer 1.2 blocks; the angle is cut into 24 sectors and
                    // every third is an accent rib, eight in all, with floorMod keeping negative
                    // angles in range.
                    boolean shell = d > r - 1.2;
                    if (shell) {
                        // Accent ribs in every third sector; hull bands every sixth block, glass between.
                        int lane = Math.floorMod((int) Math.round(Math.atan2(z, x) / (2 * Math.PI) * 24), 3);
                        set(x, this.ground + y, z, lane == 0 ? this.accentHull
                                : y % 6 == 0 ? this.hull : this.glass);
                    } else if (y % 6 == 0) {
                        set(x, this.ground + y, z, d < 1.5 ? this.light : this.concrete);
                    }
                }
            }
            // Every 24 blocks a moss terrace around the core, with azaleas and a glass railing.
            if (y > 0 && y % 24 == 0) {
                // The terrace runs from the core's edge out to (int) r + 6, its last block an
                // accent rim with glass above; y is a multiple of 24, so this is also a floor
                // layer.
                int outer = (int) r + 6;
                for (int x = -outer; x <= outer; x++) {
                    for (int z = -outer; z <= outer; z++) {
                        double d = Math.sqrt(x * x + z * z);
                        if (d > r && d <= outer) {
                            set(x, this.ground + y, z, d > outer - 1 ? this.accentHull : Blocks.MOSS_BLOCK.defaultBlockState());
                            if (d > outer - 1) {
                                set(x, this.ground + y + 1, z, this.glass);
                            } else if (this.random.nextInt(7) == 0) {
                                set(x, this.ground + y + 1, z, Blocks.FLOWERING_AZALEA.defaultBlockState());
                            }
                        }
                    }
                }
            }
        }
        // A beacon on top: lights topped with end rods.
        for (int y = 1; y <= 6; y++) {
            set(0, this.ground + height + y, 0, y < 4 ? this.light : Blocks.END_ROD.defaultBlockState());
        }
        // Four entrances at the base: a three-wide, three-high force field with the space behind it cleared.
        for (int[] d : new int[][]{{1, 0}, {-1, 0}, {0, 1}, {0, -1}}) {
            // Each entrance puts force field at distance base and air at base - 1, both within the
            // base shell, over the three layers from ground up; a runs across the doorway.
            for (int y = 1; y <= 3; y++) {
                for (int a = -1; a <= 1; a++) {
                    set(d[0] * base + d[1] * a, this.ground + y - 1, d[1] * base + d[0] * a,
                            ModBlocks.FORCE_FIELD.defaultBlockState());
                    set(d[0] * (base - 1) + d[1] * a, this.ground + y - 1, d[1] * (base - 1) + d[0] * a,
                            Blocks.AIR.defaultBlockState());
                }
            }
        }
    }

}
