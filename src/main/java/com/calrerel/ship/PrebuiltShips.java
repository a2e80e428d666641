/*
 * Builds starship prefabs as maps of block states in ship-local coordinates, and places a finished
 * design into a world. Each class builder adds primitive shapes to a Grid and passes a Layout to
 * finish. finish paints roles, owners and shell flags, picks base blocks and windows, then fits
 * out the deflector, engines, ladders, hangar, doors, weapons, cores, consoles and equipment, and
 * ends with one breadth-first pass that turns chosen plain blocks into camouflaged cable. The
 * palette block fields and the extras override are static, set by use() and the public builders
 * before finish reads them. The last grid built is kept for section(), and place() clears the old
 * footprint before it sets the new blocks and then the cables.
 */
package com.calrerel.ship;

import com.calrerel.block.ConsoleBlock;
import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.SeatBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.combat.WeaponType;
import com.calrerel.entity.Shuttle;
import com.calrerel.registry.ModBlocks;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

import org.jspecify.annotations.Nullable;

/**
 * Starship prefabs built up from intersecting primitives.
 *
 * <p>Each ship is a list of <em>shapes</em>, solids that answer one question: is
 * this point inside me? The builder rasterises them into a grid, works out the hull
 * for itself and decorates it by which shape a block belongs to, then fits out the
 * interior and wires it.</p>
 */
public final class PrebuiltShips {

    /**
     * The ship classes a design can be asked for: id is a lowercase key and className a display
     * name. Order matters, because finish derives default shield and cargo counts from ordinal(),
     * so reordering the constants changes those counts.
     */
    public enum Size {
        SMALL("small", "Scout"),
        MEDIUM("medium", "Frigate"),
        LARGE("large", "Cruiser"),
        HUGE("huge", "Explorer"),
        BATTLESHIP("battleship", "Battleship"),
        ESCORT("escort", "Escort"),
        ALIEN("alien", "Alien"),
        ALIEN_BATTLESHIP("alien_battleship", "Alien Battleship"),
        WORLDSHIP("worldship", "Worldship");

        public final String id;
        public final String className;

        Size(String id, String className) {
            this.id = id;
            this.className = className;
        }
    }

    /**
     * A built ship: its blocks, the blocks hidden under cables, the main console,
     * the doors, the bounds and the shuttle consoles.
     */
    public record Design(Size size,
            Map<BlockPos, BlockState> blocks,
            Map<BlockPos, BlockState> camouflage,
            BlockPos console,
            List<BlockPos> doors,
            BlockPos min,
            BlockPos max,
            List<BlockPos> shuttleConsoles) {}

    /** The ship's colour scheme. */
    public record Palette(DyeColor skin, @Nullable DyeColor panel, DyeColor dark,
            DyeColor stripe, DyeColor stripe2, DyeColor nacelle, DyeColor nacelleDark,
            DyeColor window, DyeColor bussard, DyeColor deflector) {
        /**
         * The default scheme, which every seeded builder restores in its finally block. Its null
         * panel makes use() fall back to the plain metal hull block for SKIN_PANEL.
         */
        public static final Palette STANDARD = new Palette(DyeColor.WHITE, null, DyeColor.LIGHT_GRAY,
                DyeColor.RED, DyeColor.BLUE, DyeColor.LIGHT_GRAY, DyeColor.GRAY,
                DyeColor.LIGHT_BLUE, DyeColor.RED, DyeColor.ORANGE);
    }

    // Fields rather than constants so a palette can swap the colours and the rest of
    // the builder never cares. Set from the active palette by use().
    private static BlockState SKIN;
    /**
     * Block states are compared with == throughout (cableable, section, doorway and others). That
     * relies on defaultBlockState returning one shared instance per block, so any plating meant to
     * count as plain must be exactly one of these fields.
     */
    private static BlockState SKIN_PANEL;
    private static BlockState SKIN_DARK;
    private static BlockState STRIPE_RED;
    private static BlockState STRIPE_BLUE;
    private static BlockState NACELLE_SKIN;
    private static BlockState NACELLE_DARK;
    private static BlockState WINDOW;
    private static BlockState BUSSARD;
    private static BlockState DEFLECTOR;

    /**
     * FLOOR is found by identity in spot, floors, ladder, doorway, hangar and section, so a deck
     * cell is recognised only if it holds this exact instance.
     */
    private static final BlockState FLOOR = ModBlocks.COLORED_METAL_HULL.get(DyeColor.GRAY).defaultBlockState();
    private static final BlockState PILLAR = ModBlocks.REINFORCED_METAL_HULL.defaultBlockState();
    private static final BlockState BRIDGE_WINDOW = ModBlocks.REINFORCED_GLASS.defaultBlockState();
    private static final BlockState LAMP = Blocks.SEA_LANTERN.defaultBlockState();
    private static final BlockState BUSSARD_GLOW = Blocks.MAGMA_BLOCK.defaultBlockState();
    /**
     * The equipment override for the build in progress, or null for class defaults. The seeded
     * builders set it before building and clear it in finally, and design() clears it too, so
     * finish sees only the current build's value.
     */
    private static @Nullable Extras extras;
    private static final BlockState DEFLECTOR_GLOW = Blocks.OCHRE_FROGLIGHT.defaultBlockState();
    private static final BlockState BAY_FLOOR = ModBlocks.SHUTTLE_BAY_FLOOR.defaultBlockState();
    private static final BlockState BAY_DOOR = ModBlocks.FORCE_FIELD.defaultBlockState();

    static {
        // Fills the palette fields before any skin or baseBlock can read them; without this they
        // would be null until the first builder called use().
        use(Palette.STANDARD);
    }

    /** Cells that belong to no shape. */
    private static final byte NONE = 0;
    /** Structure, which is exterior by definition and skinned as plating. */
    private static final byte SOLID = 1;
    /** A bussard collector: structural, and deliberately lit. */
    private static final byte BUSSARD_ROLE = 2;
    /** A warp nacelle: plating around the field inside it. */
    private static final byte NACELLE = 3;
    /** Pressurized hull, which the walls and decks are made of. */
    private static final byte HULL = 4;

    /**
     * Default state of the coloured metal hull block for one dye colour.
     */
    private static BlockState hull(DyeColor color) {
        return ModBlocks.COLORED_METAL_HULL.get(color).defaultBlockState();
    }

    /**
     * Rebuilds all ten palette-dependent states from p. Hull colours become coloured metal hull
     * and the window, bussard and deflector colours become reinforced stained glass, so a build
     * uses whichever palette was passed to use() last.
     */
    private static void use(Palette p) {
        SKIN = hull(p.skin());
        SKIN_PANEL = p.panel() == null ? ModBlocks.METAL_HULL.defaultBlockState() : hull(p.panel());
        SKIN_DARK = hull(p.dark());
        STRIPE_RED = hull(p.stripe());
        STRIPE_BLUE = hull(p.stripe2());
        NACELLE_SKIN = hull(p.nacelle());
        NACELLE_DARK = hull(p.nacelleDark());
        WINDOW = ModBlocks.REINFORCED_STAINED_GLASS.get(p.window()).defaultBlockState();
        BUSSARD = ModBlocks.REINFORCED_STAINED_GLASS.get(p.bussard()).defaultBlockState();
        DEFLECTOR = ModBlocks.REINFORCED_STAINED_GLASS.get(p.deflector()).defaultBlockState();
    }

    /**
     * Only static builders; no instances.
     */
    private PrebuiltShips() {}

    /** A solid body that knows only where it is and under what skin it hides. */
    private static abstract class Shape {

        /**
         * Which painting pass claims this shape's cells. Higher roles are painted later, so they
         * take over any cell shared with a lower role.
         */
        final byte role;

        /**
         * x0..z1 form the inclusive integer box that Grid.paint scans for this shape. bounds()
         * fills it from each subclass constructor, and cells outside it are never tested against
         * contains().
         */
        int x0;

        int x1;

        int y0;

        int y1;

        int z0;

        int z1;

        /** Whether the builder may cut windows into this shape's shell. */
        boolean windows = true;

        Shape(byte role) {
            this.role = role;
        }

        /**
         * The curved shapes sample x and y at the cell centre (+0.5) but take z as the integer
         * itself. A shape centred on z = 0 therefore comes out mirror-symmetric across the
         * centreline, since z and -z give the same square.
         */
        abstract boolean contains(int x, int y, int z);

        /** The imposed block for an exterior cell, or null to let the builder decide. */
        @Nullable BlockState skin(int x, int y, int z) {
            return null;
        }

        /** Fill in the bounding box the rasteriser clips to, padded against rounding. */
        Shape bounds(double minX, double maxX, double minY, double maxY, double minZ, double maxZ) {
            // Pads every side by one cell. For example, minX 4.0 and maxX 32.0 give x0 = 3 and x1
            // = 33, so a cell whose centre test passes just past the nominal extent is still
            // scanned.
            x0 = (int) Math.floor(minX) - 1;
            x1 = (int) Math.ceil(maxX) + 1;
            y0 = (int) Math.floor(minY) - 1;
            y1 = (int) Math.ceil(maxY) + 1;
            z0 = (int) Math.floor(minZ) - 1;
            z1 = (int) Math.ceil(maxZ) + 1;
            return this;
        }
    }

    /**
     * An elliptical hull along x that narrows towards the stern over its tail and
     * runs to a rounded bow.
     */
    private static final class Hull extends Shape {

        /**
         * Stern station where the hull begins.
         */
        final double xa;

        /**
         * Station where the full-width body ends and the rounded nose begins.
         */
        final double xb;

        /**
         * Height of the section's centre; the section is centred on z = 0.
         */
        final double cy;

        /**
         * Vertical semi-axis of the full-width section.
         */
        final double ry;

        /**
         * Horizontal semi-axis of the full-width section.
         */
        final double rz;

        /**
         * Length of the rounded bow beyond xb.
         */
        final double nose;

        /**
         * Length of the stern taper; zero leaves the stern full width.
         */
        final double tail;

        Hull(double xa, double xb, double nose, double tail, double cy, double ry, double rz) {
            super(HULL);
            this.xa = xa;
            this.xb = xb;
            this.cy = cy;
            this.ry = ry;
            this.rz = rz;
            this.nose = nose;
            this.tail = tail;
            // The nose rounds off from xb out to xb + nose.
            bounds(xa, xb + nose, cy - ry, cy + ry, -rz, rz);
        }

        /** How wide a slice of the hull is at this station. */
        double scale(double x) {
            if (x < xa || x > xb + nose) {
                return 0.0;
            }
            // Over the nose the width follows a quarter ellipse. With nose 12, x = xb + 6 gives t
            // = 0.5 and scale = sqrt(0.75) ≈ 0.87, and the width reaches 0 at xb + nose.
            if (x > xb) {
                double t = (x - xb) / nose;
                return Math.sqrt(Math.max(0.0, 1.0 - t * t));
            }
            // The tail ramps linearly from 0.7 of full width at xa to 1.0 at xa + tail. With tail
            // 3, x = xa + 1.5 gives 0.85.
            if (tail > 0.0 && x < xa + tail) {
                return 0.7 + 0.3 * (x - xa) / tail;
            }
            return 1.0;
        }

        boolean contains(int x, int y, int z) {
            double scale = scale(x + 0.5);
            if (scale <= 0.0) {
                return false;
            }
            // Both semi-axes are multiplied by the station's scale, so the nose and tail keep the
            // midship section's proportions while they shrink.
            double dy = (y + 0.5 - cy) / (ry * scale);
            double dz = z / (rz * scale);
            return dy * dy + dz * dz <= 1.0;
        }
    }

    /** An elliptical disc, thickest at the centre and thinning to a rim. */
    private static final class Saucer extends Shape {

        /**
         * Station of the disc's centre on x; the disc is centred on z = 0.
         */
        final double cx;

        /**
         * Semi-axis along x.
         */
        final double a;

        /**
         * Semi-axis along z.
         */
        final double b;

        /**
         * Height of the disc's mid-plane.
         */
        final double yc;

        /**
         * Extra thickness above the mid-plane at the centre, tapering to nothing at the rim.
         */
        final double top;

        /**
         * Extra thickness below the mid-plane at the centre.
         */
        final double bottom;

        /**
         * Constant half-thickness added everywhere, so the edge at r = 1 is still 2·rim thick
         * rather than vanishing.
         */
        final double rim;

        Saucer(double cx, double a, double b, double yc, double top, double bottom, double rim) {
            super(HULL);
            this.cx = cx;
            this.a = a;
            this.b = b;
            this.yc = yc;
            this.top = top;
            this.bottom = bottom;
            this.rim = rim;
            // The y bounds add rim to the centre thickness, which is where the disc is thickest.
            bounds(cx - a, cx + a, yc - bottom - rim, yc + top + rim, -b, b);
        }

        /** Normalised distance from the centre, 0 at the middle and 1 at the rim. */
        double r(int x, int z) {
            double dx = (x + 0.5 - cx) / a;
            double dz = z / b;
            return Math.sqrt(dx * dx + dz * dz);
        }

        boolean contains(int x, int y, int z) {
            double r = r(x, z);
            if (r > 1.0) {
                return false;
            }
            // Thickness falls with (1 - r²)^0.55. At r = 0.5 the profile is about 0.85 and at r =
            // 0.9 about 0.40, so the disc stays thick over most of its radius and thins quickly
            // near the edge.
            double profile = Math.pow(1.0 - r * r, 0.55);
            double dy = y + 0.5;
            // Both surfaces are measured at the cell centre. A cell belongs to the disc when its
            // centre lies between the lower and upper surface at its radius.
            return dy <= yc + rim + top * profile && dy >= yc - rim - bottom * profile;
        }

        /** Two rings on the upper surface and a dark band around the rim. */
        @Nullable BlockState skin(int x, int y, int z) {
            double r = r(x, z);
            // A cell is on top when the cell above lies outside this saucer. The test uses only
            // the saucer's own contains, not the grid, so other shapes above it do not change the
            // answer.
            boolean onTop = !contains(x, y + 1, z);
            // Bands are set by normalised radius. On a saucer with a = 19, the red ring runs from
            // about 16.3 to 17.1 cells out along x.
            if (onTop && r > 0.86 && r < 0.90) {
                return STRIPE_RED;
            }
            if (onTop && r > 0.50 && r < 0.54) {
                return SKIN_DARK;
            }
            // A side-facing exterior cell with disc both above and below it, and its centre within
            // one block of the mid-plane, forms the dark band around the edge.
            if (!onTop && contains(x, y - 1, z) && Math.abs(y + 0.5 - yc) < 1.0) {
                return SKIN_DARK;
            }
            return null;
        }
    }

    /**
     * An ellipsoid, or its front half: bussard collectors, domes and bulges are all
     * this with different numbers.
     */
    private static final class Ellipsoid extends Shape {

        /**
         * Centre on x.
         */
        final double cx;

        /**
         * Centre on y.
         */
        final double cy;

        /**
         * Semi-axis along x.
         */
        final double rx;

        /**
         * Semi-axis along y.
         */
        final double ry;

        /**
         * Semi-axis along z.
         */
        final double rz;

        /**
         * Centre on z, so the ellipsoid can sit off the centreline.
         */
        final double cz;

        /**
         * When set, cells whose integer x lies behind cx are excluded, leaving only the forward
         * half.
         */
        final boolean frontOnly;

        Ellipsoid(byte role, double cx, double cy, double cz, double rx, double ry, double rz, boolean frontOnly) {
            super(role);
            this.cx = cx;
            this.cy = cy;
            this.cz = cz;
            this.rx = rx;
            this.ry = ry;
            this.rz = rz;
            this.frontOnly = frontOnly;
            bounds(cx - rx, cx + rx, cy - ry, cy + ry, cz - rz, cz + rz);
        }

        boolean contains(int x, int y, int z) {
            if (frontOnly && x < cx) {
                return false;
            }
            double dx = (x + 0.5 - cx) / rx;
            double dy = (y + 0.5 - cy) / ry;
            // For a bussard with cz = side + 2 and rz = 2.5, the centre row covers z from side to
            // side + 4, which matches the width of a d = 5 nacelle.
            double dz = (z - cz) / rz;
            return dx * dx + dy * dy + dz * dz <= 1.0;
        }
    }

    /**
     * A box that can lean forward as it rises, optionally with dark trim or fitted
     * out as a hangar.
     */
    private static final class Box extends Shape {

        /**
         * Inclusive x extent of the bottom row; rows higher up shift forward by the slope.
         */
        final int bx0;

        final int bx1;

        /**
         * Inclusive y extent; these do not move with the slope.
         */
        final int by0;

        final int by1;

        /**
         * Inclusive z extent; these do not move with the slope.
         */
        final int bz0;

        final int bz1;

        /**
         * Forward shift per block of rise, rounded per row. With slope 0.2, rows 0–2 above by0
         * shift 0, rows 3–7 shift 1 and rows 8–12 shift 2.
         */
        final double slope;

        /**
         * Whether the box's exterior gets dark trim.
         */
        boolean dark;

        /**
         * Whether the box is fitted out as a shuttle bay rather than decked.
         */
        boolean hangar;

        Box(int x0, int x1, int y0, int y1, int z0, int z1, double slope) {
            super(HULL);
            this.bx0 = x0;
            this.bx1 = x1;
            this.by0 = y0;
            this.by1 = y1;
            this.bz0 = z0;
            this.bz1 = z1;
            this.slope = slope;
            // The upper x bound is widened by slope × height so the shifted top rows still fall
            // inside the scanned box.
            bounds(x0, x1 + slope * (y1 - y0), y0, y1, z0, z1);
        }

        boolean contains(int x, int y, int z) {
            if (y < by0 || y > by1 || z < bz0 || z > bz1) {
                return false;
            }
            // Each row's x range is [bx0 + shift, bx1 + shift], rounded per row as described at
            // the slope field.
            int shift = (int) Math.round(slope * (y - by0));
            return x >= bx0 + shift && x <= bx1 + shift;
        }

        @Nullable BlockState skin(int x, int y, int z) {
            // Dark trim goes on cells whose |z| equals the smaller of |bz0| and |bz1|, and on the
            // bottom row. For a box centred on z = 0 such as -15..15 that means both side faces;
            // for an offset box such as 13..21 only the inboard face.
            return dark && (Math.abs(z) == Math.min(Math.abs(bz0), Math.abs(bz1)) || y == by0) ? SKIN_DARK : null;
        }

        Box dark() {
            this.dark = true;
            return this;
        }

        /**
         * Hangar boxes are kept out of window cutting. Instead of decks, baseBlock gives them dark
         * faces and a bay floor, and hangar() fits them out.
         */
        Box hangar() {
            this.hangar = true;
            this.windows = false;
            return this;
        }

        /** Whether a cell is on the box's skin rather than inside it. */
        boolean onFace(int x, int y, int z) {
            // Tests the unshifted bx0 and bx1. That matches the real faces only when slope is 0,
            // which holds for every hangar box built here.
            return x == bx0 || x == bx1 || y == by0 || y == by1 || z == bz0 || z == bz1;
        }
    }

    /**
     * A round strut between two points in the y-z plane, spanning xa to xb and
     * sweeping aft along its length.
     */
    private static final class Pylon extends Shape {

        /**
         * x span at the root end, where t = 0.
         */
        final int xa;

        final int xb;

        /**
         * Root point of the centreline in the y–z plane.
         */
        final double ya;

        final double za;

        /**
         * Tip point of the centreline in the y–z plane.
         */
        final double yb;

        final double zb;

        /**
         * Radius of the round cross-section.
         */
        final double radius;

        /**
         * How far the x span moves aft between root and tip.
         */
        final double sweep;

        Pylon(int xa, int xb, double ya, double za, double yb, double zb, double radius, double sweep) {
            super(SOLID);
            this.xa = xa;
            this.xb = xb;
            this.ya = ya;
            this.za = za;
            this.yb = yb;
            this.zb = zb;
            this.radius = radius;
            this.sweep = sweep;
            this.windows = false;
            // Padding the x bounds by |sweep| on both sides covers a negative sweep as well.
            bounds(xa - Math.abs(sweep), xb + Math.abs(sweep), Math.min(ya, yb) - radius, Math.max(ya, yb) + radius,
                    Math.min(za, zb) - radius, Math.max(za, zb) + radius);
        }

        boolean contains(int x, int y, int z) {
            // Distance from the centreline segment, in the plane that crosses the strut.
            double py = y + 0.5;
            double dy = yb - ya;
            double dz = zb - za;
            // t projects the cell onto the segment from (ya, za) to (yb, zb) and is then clamped
            // to [0, 1]. The distance test below therefore measures to the nearest point on the
            // segment, which rounds off the strut's ends.
            double t = ((py - ya) * dy + (z - za) * dz) / (dy * dy + dz * dz);
            t = Math.max(0.0, Math.min(1.0, t));
            double ey = ya + t * dy - py;
            double ez = za + t * dz - z;
            if (ey * ey + ez * ez > radius * radius) {
                return false;
            }
            // The span slides by -sweep·t. With sweep 10 the tip sits 10 blocks aft of the root
            // and the midpoint 5 blocks aft.
            int shift = (int) Math.round(-sweep * t);
            return x >= xa + shift && x <= xb + shift;
        }

        @Nullable BlockState skin(int x, int y, int z) {
            // Exterior pylon cells take the nacelle colour; interior ones fall back to SKIN_PANEL
            // in baseBlock.
            return NACELLE_SKIN;
        }
    }

    /** A warp nacelle: a cylinder along x, plated, with the field blocks inside. */
    private static final class Nacelle extends Shape {

        /**
         * Inclusive x range; the end stations are plating caps.
         */
        final int xa;

        final int xb;

        /**
         * Lowest y of the disc.
         */
        final int bottom;

        /**
         * Lowest z of the disc.
         */
        final int side;

        /**
         * Diameter of the disc in cells.
         */
        final int d;

        /** The outer z face the amplifier rides on. */
        final int outboard;

        /** How tall the amplifier band is. */
        final int stripe;

        Nacelle(int xa, int xb, int bottom, int side, int d, int stripe) {
            super(NACELLE);
            // A nacelle with negative side has its outer face at local column 0, otherwise at d -
            // 1. For example, side -14 with d 5 spans z -14..-10 and the amplifier band runs along
            // -14.
            this.outboard = side < 0 ? 0 : d - 1;
            this.stripe = stripe;
            this.xa = xa;
            this.xb = xb;
            this.bottom = bottom;
            this.side = side;
            this.d = d;
            this.windows = false;
            // The bounds are exact integers here; bounds() still adds its one-cell pad.
            bounds(xa, xb, bottom, bottom + d - 1, side, side + d - 1);
        }

        boolean contains(int x, int y, int z) {
            return x >= xa && x <= xb && inDisc(y - bottom, z - side, d);
        }

        /** Whether the cell is nacelle plating, rather than the field inside it. */
        boolean shell(int x, int y, int z) {
            return x == xa || x == xb || onRing(y - bottom, z - side, d);
        }

        /**
         * Centre row and column of the disc: 2 for d = 5, 5 for d = 11.
         */
        int mid() {
            return (d - 1) / 2;
        }

        /** Whether the cell holds a warp field generator: one row above the bottom, on the centreline. */
        boolean generator(int x, int y, int z) {
            // The end caps are excluded. For d = 5 the generator cell at local (1, 2) has all four
            // edge neighbours inside the disc, so it is field rather than plating.
            return x > xa && x < xb && z == side + mid() && y == bottom + 1;
        }

        /** Whether the cell holds a warp field amplifier: a band along the outboard side. */
        boolean amplifier(int x, int y, int z) {
            // An amplifier is a ring cell on the outboard column within stripe / 2 rows of the
            // centre. Stripe 1 gives a single row and stripe 3 gives three rows.
            int v = z - side;
            return x > xa && x < xb && v == outboard
                    && Math.abs(y - bottom - mid()) <= stripe / 2
                    && onRing(y - bottom, v, d);
        }

        BlockState skin(int x, int y) {
            // Dark plating every sixth station from xa and along the bottom row, otherwise the
            // nacelle colour; with xa 0 the dark bands fall at x = 0, 6, 12 and so on.
            return (x - xa) % 6 == 0 || y - bottom == 0 ? NACELLE_DARK : NACELLE_SKIN;
        }
    }

    /** A ring around the x axis, lying in the y-z plane. */
    private static final class Torus extends Shape {

        /**
         * Station of the ring's plane on x.
         */
        final double cx;

        /**
         * Height of the ring's centre; it is centred on z = 0.
         */
        final double cy;

        /**
         * Radius of the ring in the y–z plane.
         */
        final double major;

        /**
         * Radius of the tube.
         */
        final double minor;

        Torus(double cx, double cy, double major, double minor) {
            super(SOLID);
            this.cx = cx;
            this.cy = cy;
            this.major = major;
            this.minor = minor;
            this.windows = false;
            bounds(cx - minor, cx + minor, cy - major - minor, cy + major + minor, -major - minor, major + minor);
        }

        boolean contains(int x, int y, int z) {
            double dy = y + 0.5 - cy;
            // d is how far the cell lies from the ring's centre circle. The cell is inside when
            // that distance and its x offset from cx fit within a circle of radius minor.
            double d = Math.sqrt(dy * dy + z * z) - major;
            double dx = x + 0.5 - cx;
            return d * d + dx * dx <= minor * minor;
        }

        /** A dark band on every fourth of 48 segments around the ring. */
        @Nullable BlockState skin(int x, int y, int z) {
            double angle = Math.atan2(y + 0.5 - cy, z);
            // atan2 gives an angle in (-π, π], which is scaled to 48 sectors. floorMod keeps
            // negative sectors in range, so sector -1 maps to 3 and sectors 0, ±4, ±8 and so on
            // are dark.
            int quarter = Math.floorMod((int) Math.floor(angle / (Math.PI * 2) * 48), 4);
            return quarter == 0 ? NACELLE_DARK : DEFLECTOR;
        }
    }

    /** Whether a cell lies in a disc of diameter d. */
    static boolean inDisc(int u, int v, int d) {
        // Centre at (d - 1)/2 and radius d/2. For d = 5 the centre is (2, 2) and the radius 2.5,
        // so (0, 1) at distance² 5 is inside while the corner (0, 0) at 8 is outside; the disc
        // spans exactly columns 0..d-1.
        double c = (d - 1) / 2.0;
        double r = d / 2.0;
        return (u - c) * (u - c) + (v - c) * (v - c) <= r * r;
    }

    /** Whether a disc cell has a neighbour outside the disc. */
    static boolean onRing(int u, int v, int d) {
        // Only the four edge neighbours count, so a cell touching the outside only at a corner is
        // field rather than plating.
        return inDisc(u, v, d) && (!inDisc(u + 1, v, d) || !inDisc(u - 1, v, d)
                || !inDisc(u, v + 1, d) || !inDisc(u, v - 1, d));
    }

    /** Equipment counts that override the class defaults. */
    private record Extras(int shields, int pads, int cargo, boolean gravity, boolean unarmed) {
        /**
         * An armed override: unarmed defaults to false, and finish uses that flag to decide
         * whether the tactical station goes in.
         */
        Extras(int shields, int pads, int cargo, boolean gravity) {
            this(shields, pads, cargo, gravity, false);
        }
    }

    /** A voxel grid over the ship's bounding box, addressable with negative ship-local z. */
    private static final class Grid {

        /**
         * Lowest corner of the grid. Coordinates are ship-local and may be negative, so every
         * array access goes through idx.
         */
        final int minX;
        final int minY;
        final int minZ;
        /**
         * Cell counts along each axis, inclusive of both bounds.
         */
        final int sx;
        final int sy;
        final int sz;

        /**
         * Per-cell role; NONE marks open space.
         */
        final byte[] role;

        /**
         * The shape that last claimed each cell in paint(). Per-shape skins, window permission,
         * the dome lookup and the hangar lookup all read it.
         */
        final Shape[] owner;

        /**
         * Whether each cell is exterior plating.
         */
        final boolean[] shell;

        /**
         * Planned block per cell; null means air.
         */
        final BlockState[] block;

        /**
         * Cells that windows, doors, ladders and fittings have claimed. place() and the wiring
         * search skip them, so nothing is placed on them or cabled through them.
         */
        final boolean[] reserved;

        /**
         * Cells that wire() has chosen to become camouflaged cable.
         */
        final boolean[] cable;

        /**
         * A y on which a deck lies; decks repeat every four blocks from it.
         */
        final int floorBase;

        final List<Shape> shapes = new ArrayList<>();

        Grid(int minX, int maxX, int minY, int maxY, int minZ, int maxZ, int floorBase) {
            this.minX = minX;
            this.minY = minY;
            this.minZ = minZ;
            this.sx = maxX - minX + 1;
            this.sy = maxY - minY + 1;
            this.sz = maxZ - minZ + 1;
            // One flat array per property, each sx·sy·sz long. The battleship grid, for example,
            // is 191 × 63 × 109, about 1.31 million cells.
            int n = sx * sy * sz;
            this.role = new byte[n];
            this.owner = new Shape[n];
            this.shell = new boolean[n];
            this.block = new BlockState[n];
            this.reserved = new boolean[n];
            this.cable = new boolean[n];
            this.floorBase = floorBase;
        }

        boolean in(int x, int y, int z) {
            // Upper bounds are exclusive here because sx, sy and sz already include both inclusive
            // ends.
            return x >= minX && y >= minY && z >= minZ
                    && x < minX + sx && y < minY + sy && z < minZ + sz;
        }

        int idx(int x, int y, int z) {
            // x-major layout with z varying fastest. wire() inverts this formula to turn an index
            // back into coordinates, so the two must change together.
            return ((x - minX) * sy + (y - minY)) * sz + (z - minZ);
        }

        byte role(int x, int y, int z) {
            // Off-grid cells read as NONE, so anything at the grid edge sees open space beyond it.
            return in(x, y, z) ? role[idx(x, y, z)] : NONE;
        }

        boolean inV(int x, int y, int z) {
            return role(x, y, z) != NONE;
        }

        @Nullable BlockState get(int x, int y, int z) {
            return in(x, y, z) ? block[idx(x, y, z)] : null;
        }

        /**
         * No bounds check is made, so callers must pass a cell inside the grid.
         */
        void set(int x, int y, int z, @Nullable BlockState state) {
            block[idx(x, y, z)] = state;
        }

        boolean isShell(int x, int y, int z) {
            return in(x, y, z) && shell[idx(x, y, z)];
        }

        boolean interiorAir(int x, int y, int z) {
            // Open interior: hull role, not plating, and nothing planned there yet.
            return role(x, y, z) == HULL && !isShell(x, y, z) && get(x, y, z) == null;
        }

        boolean interiorAirOrFloor(int x, int y, int z) {
            // Like interiorAir, but also accepts deck and lamp cells, which lets a ladder climb
            // through the decks.
            return role(x, y, z) == HULL && !isShell(x, y, z) && (get(x, y, z) == null
                    || get(x, y, z) == FLOOR || get(x, y, z) == LAMP);
        }

        /** Decks lie every fourth block from floorBase. */
        boolean isFloorLevel(int y) {
            // floorMod keeps rows below floorBase consistent: with floorBase 2, decks lie at -2,
            // 2, 6, 10 and so on.
            return Math.floorMod(y - floorBase, 4) == 0;
        }

        void add(Shape shape) {
            shapes.add(shape);
        }

        void paint() {
            // Roles are painted in ascending order, so a hull cell overrides structure.
            for (byte layer = SOLID; layer <= HULL; layer++) {
                // Each shape scans only its own bounding box. Among shapes of the same role, a
                // later one overwrites owner on shared cells and so decides their skin and window
                // permission.
                for (Shape shape : shapes) {
                    if (shape.role != layer) {
                        continue;
                    }
                    for (int x = shape.x0; x <= shape.x1; x++) {
                        for (int y = shape.y0; y <= shape.y1; y++) {
                            for (int z = shape.z0; z <= shape.z1; z++) {
                                // Shape bounds may reach past the grid, so cells are clipped with
                                // in() before indexing.
                                if (in(x, y, z) && shape.contains(x, y, z)) {
                                    int i = idx(x, y, z);
                                    role[i] = layer;
                                    owner[i] = shape;
                                }
                            }
                        }
                    }
                }
            }
            // A cell is shell when any of its 26 neighbours lies outside every shape;
            // nacelles decide their own.
            for (int x = minX; x < minX + sx; x++) {
                for (int y = minY; y < minY + sy; y++) {
                    for (int z = minZ; z < minZ + sz; z++) {
                        int i = idx(x, y, z);
                        if (role[i] == NONE) {
                            continue;
                        }
                        // A nacelle decides plating from its own ring and end caps and ignores its
                        // neighbours, so its field cells stay interior even where a pylon or
                        // bussard touches them.
                        if (owner[i] instanceof Nacelle nacelle) {
                            shell[i] = nacelle.shell(x, y, z);
                        }
                        else {
                            boolean outer = false;
                            // The loop stops at the first neighbour outside every shape. Off-grid
                            // neighbours count as outside through role(), so a hull that touches
                            // the grid edge gets plating there.
                            for (int dx = -1; dx <= 1 && !outer; dx++) {
                                for (int dy = -1; dy <= 1 && !outer; dy++) {
                                    for (int dz = -1; dz <= 1 && !outer; dz++) {
                                        outer = !inV(x + dx, y + dy, z + dz);
                                    }
                                }
                            }
                            shell[i] = outer;
                        }
                        // baseBlock reads only this cell's own shell flag and the shapes, never a
                        // neighbour's shell flag, so it can be chosen in the same sweep.
                        block[i] = baseBlock(x, y, z, i);
                    }
                }
            }
            // Windows are cut only after every base block exists, because they need the cells
            // behind them to still read as open interior air.
            windows();
        }

        private @Nullable BlockState baseBlock(int x, int y, int z, int i) {
            Shape shape = owner[i];
            boolean outer = shell[i];
            return switch (role[i]) {
                // Exterior SOLID cells use the shape's skin when it gives one. Every other SOLID
                // cell, including a pylon's interior, is SKIN_PANEL, so struts are filled solid.
                case SOLID -> outer && shape.skin(x, y, z) != null ? shape.skin(x, y, z) : SKIN_PANEL;
                case NACELLE -> {
                    Nacelle nacelle = (Nacelle) shape;
                    if (outer) {
                        yield nacelle.amplifier(x, y, z)
                                ? ModBlocks.WARP_FIELD_AMPLIFIER.defaultBlockState()
                                : nacelle.skin(x, y);
                    }
                    // Inside, only the generator row is filled.
                    yield nacelle.generator(x, y, z)
                            ? ModBlocks.WARP_FIELD_GENERATOR.defaultBlockState() : null;
                }
                // Bussard collectors are stained glass on the outside with magma blocks inside for
                // the glow.
                case BUSSARD_ROLE -> outer ? BUSSARD : BUSSARD_GLOW;
                default -> {
                    if (outer) {
                        BlockState decor = shape.skin(x, y, z);
                        // Plating without an imposed skin gets the hashed panel pattern.
                        yield decor != null ? decor : aztec(x, y, z);
                    }
                    if (shape instanceof Box box && box.hangar) {
                        // The bay has no decks: dark faces and a bay floor above the bottom.
                        if (box.onFace(x, y, z)) {
                            yield SKIN_DARK;
                        }
                        // The row above the bottom face becomes bay floor, so the bay's walking
                        // surface stands one block above the box's base.
                        yield y == box.by0 + 1 ? BAY_FLOOR : null;
                    }
                    // Everywhere else each deck level is floor, with lamps on a grid.
                    if (isFloorLevel(y)) {
                        // Lamps go where |z| % 6 == 3 and x mod 6 == 3, for example at (3, ±3) and
                        // (-3, ±9), so the grid mirrors across the centreline.
                        yield Math.abs(z) % 6 == 3 && Math.floorMod(x, 6) == 3 ? LAMP : FLOOR;
                    }
                    yield null;
                }
            };
        }

        /**
         * Windows in hull shell cells two above a deck that face open space with two
         * cells of interior air behind them; every third column stays solid.
         */
        private void windows() {
            for (int x = minX; x < minX + sx; x++) {
                for (int y = minY; y < minY + sy; y++) {
                    // Only rows two above a deck can hold windows, with the deck at y - 2 and the
                    // two cells behind at deck + 1 and deck + 2.
                    if (Math.floorMod(y - floorBase, 4) != 2) {
                        continue;
                    }
                    for (int z = minZ; z < minZ + sz; z++) {
                        int i = idx(x, y, z);
                        if (role[i] != HULL || !shell[i] || !owner[i].windows) {
                            continue;
                        }
                        // Skips cells where x + |z| is a multiple of 3. At z = 0, stations 0, 3
                        // and 6 stay plating, which leaves runs of two windows.
                        if (Math.floorMod(x + Math.abs(z), 3) == 0) {
                            continue;
                        }
                        // Only the four horizontal faces are tried, and the first that opens onto
                        // space with interior air behind wins. Reserving the window keeps fittings
                        // and cable off it, though doorway() still accepts it as a door site.
                        for (Direction out : Direction.Plane.HORIZONTAL) {
                            if (inV(x + out.getStepX(), y, z + out.getStepZ())) {
                                continue;
                            }
                            if (interiorAir(x - out.getStepX(), y, z - out.getStepZ())
                                    && interiorAir(x - out.getStepX(), y - 1, z - out.getStepZ())) {
                                block[i] = WINDOW;
                                reserved[i] = true;
                                break;
                            }
                        }
                    }
                }
            }
        }

        boolean spot(int x, int y, int z) {
            // A free standing cell is two-high interior air, unreserved, directly over a FLOOR
            // block at deck height. A lamp under the cell rules it out because it is not FLOOR.
            return interiorAir(x, y, z) && interiorAir(x, y + 1, z) && !reserved[idx(x, y, z)]
                    && get(x, y - 1, z) == FLOOR && isFloorLevel(y - 1);
        }

        /**
         * Searches square rings of Chebyshev radius 0 to 24 around (x, z) on the row above floorY,
         * walking each ring's full square and skipping its inside. Within a ring, ties go to the
         * lowest dx, then the lowest dz. If nothing fits within radius 24, it throws
         * IllegalStateException.
         */
        BlockPos place(BlockState state, int floorY, int x, int z, @Nullable Direction front) {
            int y = floorY + 1;
            for (int r = 0; r <= 24; r++) {
                for (int dx = -r; dx <= r; dx++) {
                    for (int dz = -r; dz <= r; dz++) {
                        if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                            continue;
                        }
                        int px = x + dx;
                        int pz = z + dz;
                        if (!in(px, y, pz) || !spot(px, y, pz)) {
                            continue;
                        }
                        // With a front direction the cell ahead must also be a free spot. It is
                        // reserved along with the fitting, which keeps the screen side clear.
                        if (front != null && !spot(px + front.getStepX(), y, pz + front.getStepZ())) {
                            continue;
                        }
                        set(px, y, pz, state);
                        // Reserving the cell stops later placements and the cable search from
                        // using it.
                        reserved[idx(px, y, pz)] = true;
                        if (front != null) {
                            reserved[idx(px + front.getStepX(), y, pz + front.getStepZ())] = true;
                        }
                        return new BlockPos(px, y, pz);
                    }
                }
            }
            throw new IllegalStateException(
                    "No room on deck " + floorY + " near " + x + ", " + z + " for " + state);
        }

        /** A console whose screen faces the given side, with the cell in front kept clear. */
        BlockPos console(Block console, int floorY, int x, int z, Direction screen) {
            // The screen direction doubles as the side place() keeps clear.
            return place(console.defaultBlockState().setValue(ConsoleBlock.FACING, screen), floorY, x, z, screen);
        }

        BlockPos seat(int floorY, int x, int z, Direction look) {
            // A seat has no clearance cell, so it can sit directly against a wall or another
            // fitting.
            return place(ModBlocks.SEAT.defaultBlockState().setValue(SeatBlock.FACING, look),
                    floorY, x, z, null);
        }

        /** A console with a seat in front of it, facing the screen. */
        BlockPos station(Block console, int floorY, int x, int z, Direction screen) {
            BlockPos placed = console(console, floorY, x, z, screen);
            // The seat goes in the cell in front of the screen, which place() reserved after
            // checking it as a free spot, and is turned to face the console.
            int seatX = placed.getX() + screen.getStepX();
            int seatZ = placed.getZ() + screen.getStepZ();
            set(seatX, placed.getY(), seatZ, ModBlocks.SEAT.defaultBlockState()
                    .setValue(SeatBlock.FACING, screen.getOpposite()));
            return placed;
        }

        /** The lowest and highest floor or lamp cell in a column. */
        int[] floors(int x, int z) {
            // With no deck or lamp in the column the result stays {MAX_VALUE, MIN_VALUE}.
            int low = Integer.MAX_VALUE;
            int high = Integer.MIN_VALUE;
            for (int y = minY; y < minY + sy; y++) {
                if (get(x, y, z) == FLOOR || get(x, y, z) == LAMP) {
                    low = Math.min(low, y);
                    high = Math.max(high, y);
                }
            }
            return new int[] {low, high};
        }

    }

    /** Hull plating with a scattering of panels, hashed from position. */
    private static BlockState aztec(int x, int y, int z) {
        // Hashed on 2x2 cells so the panels come in blocks rather than single speckles.
        int h = (x >> 1) * 73856093 ^ (y >> 1) * 19349663 ^ (Math.abs(z) >> 1) * 83492791;
        // Folding the high bits down and multiplying again mixes the three coordinate terms, so
        // the choice below depends on all of them. Using |z| mirrors the pattern across the
        // centreline, and the same position always gives the same block.
        h ^= h >>> 13;
        h *= 1540483477;
        h ^= h >>> 15;
        // floorMod keeps the bucket in 0..9 for negative hashes; buckets 0–2 give a panel, so
        // roughly 30% of the 2x2 cells.
        return Math.floorMod(h, 10) < 3 ? SKIN_PANEL : SKIN;
    }

    /** Targets for the wiring pass, each a group of blocks to be reached by cable. */
    private static final class Wiring {

        /**
         * Each entry is one group, which counts as connected once any of its blocks touches cable.
         * Order matters, because the first group seeds the network.
         */
        final List<List<BlockPos>> targets = new ArrayList<>();

        void add(BlockPos... sources) {
            // List.of copies the positions into an immutable list and throws on a null position.
            targets.add(List.of(sources));
        }

        void add(List<BlockPos> sources) {
            // List.copyOf takes a snapshot, so later changes to the caller's list do not alter the
            // group.
            targets.add(List.copyOf(sources));
        }

    }

    /** Whether a block is plain enough to hide a cable under. */
    private static boolean cableable(@Nullable BlockState state) {
        // Only the builder's own plain plating and deck states qualify. Glass, lamps, glow blocks,
        // doors, ladders and every placed fitting are never turned into cable or used as a mount.
        return state != null && (state == FLOOR || state == SKIN
                || state == SKIN_PANEL || state == SKIN_DARK || state == PILLAR
                || state == NACELLE_SKIN || state == NACELLE_DARK
                || state == STRIPE_RED || state == STRIPE_BLUE);
    }

    /**
     * Runs cable from each target group to the network already laid, by a
     * breadth-first search through plain, unreserved blocks. A group that already
     * touches the network is skipped.
     */
    private static void wire(Grid g, Wiring wiring) {
        // One scratch goal array of grid size is allocated per group.
        int cells = g.sx * g.sy * g.sz;
        boolean first = true;
        for (List<BlockPos> sources : wiring.targets) {
            // A cable touches a device by being adjacent, and touching is connected.
            boolean[] goal = new boolean[cells];
            boolean any = false;
            boolean touches = false;
            for (BlockPos source : sources) {
                for (Direction side : Direction.values()) {
                    int x = source.getX() + side.getStepX();
                    int y = source.getY() + side.getStepY();
                    int z = source.getZ() + side.getStepZ();
                    if (!g.in(x, y, z)) {
                        continue;
                    }
                    int i = g.idx(x, y, z);
                    // touches checks the six neighbours against cable that earlier groups have
                    // already laid.
                    touches |= g.cable[i];
                    // Goal cells are a device's plain, unreserved neighbours; cabling one of them
                    // puts cable beside the device.
                    if (cableable(g.block[i]) && !g.reserved[i]) {
                        goal[i] = true;
                        any = true;
                    }
                }
            }
            if (touches) {
                continue;
            }
            if (!any) {
                // A device boxed in by glass, fittings or reserved cells fails the build, which
                // the seeded builders treat as a miss.
                throw new IllegalStateException("Nothing to run a cable through next to " + sources.get(0));
            }
            if (first) {
                // The first group seeds the network with a single cell.
                for (int i = 0; i < cells; i++) {
                    if (goal[i]) {
                        g.cable[i] = true;
                        break;
                    }
                }
                first = false;
                continue;
            }
            // from holds -2 for unvisited, -1 for a cell already in the network, and otherwise the
            // index the cell was reached from. Starting from every cable cell at once finds the
            // shortest route from anywhere on the network.
            int[] from = new int[cells];
            Arrays.fill(from, -2);
            ArrayDeque<Integer> queue = new ArrayDeque<>();
            for (int i = 0; i < cells; i++) {
                if (g.cable[i]) {
                    from[i] = -1;
                    queue.add(i);
                }
            }
            int reached = -1;
            // Cells are marked when queued and goals are checked as soon as they are found, so the
            // first goal reached is one with the fewest steps.
            while (!queue.isEmpty() && reached < 0) {
                int i = queue.poll();
                // Inverts Grid.idx. With sy 63 and sz 109, index 6867 gives x offset 1, y offset 0
                // and z offset 0.
                int x = i / (g.sy * g.sz) + g.minX;
                int y = i / g.sz % g.sy + g.minY;
                int z = i % g.sz + g.minZ;
                for (Direction step : Direction.values()) {
                    int nx = x + step.getStepX();
                    int ny = y + step.getStepY();
                    int nz = z + step.getStepZ();
                    if (!g.in(nx, ny, nz)) {
                        continue;
                    }
                    int n = g.idx(nx, ny, nz);
                    // Only plain, unreserved cells are walked; goal cells satisfy the same test,
                    // so a goal can always be entered.
                    if (from[n] != -2 || g.reserved[n] || !cableable(g.block[n])) {
                        continue;
                    }
                    from[n] = i;
                    if (goal[n]) {
                        reached = n;
                        break;
                    }
                    queue.add(n);
                }
            }
            if (reached < 0) {
                // The network cannot reach this group through plain cells, which fails the build.
                throw new IllegalStateException("Can't run a cable to " + sources.get(0));
            }
            // Walks the predecessor chain back and stops at the first cell already cabled, which
            // is the start of the search. Each group thus adds one run joined to the existing
            // network.
            for (int i = reached; i >= 0 && !g.cable[i]; i = from[i]) {
                g.cable[i] = true;
            }
        }
    }

    /**
     * How many quantum singularity cores cover the most demanding system at its
     * default allocation, with 8% headroom.
     */
    private static int coresNeeded(int blocks, int thrust, int generators, int amplifiers,
            int tactical, int auxiliary, int fieldsPerCore) {
        // need is the largest total output any one system requires. Each demand is divided by that
        // system's default share: a demand of 300 at a 25% default allocation needs 1200 in total.
        double need = 0;
        need = Math.max(need, PowerBudget.lifeSupportDemand(blocks)
                / (PowerSystem.LIFE_SUPPORT.defaultAllocation / 100.0));
        need = Math.max(need, thrust * PowerBudget.ENGINE_FE_PER_THRUST
                / (PowerSystem.SUBLIGHT_ENGINES.defaultAllocation / 100.0));
        need = Math.max(need, (generators * PowerBudget.WARP_FE_PER_GENERATOR
                + amplifiers * PowerBudget.WARP_FE_PER_AMPLIFIER)
                / (PowerSystem.WARP_DRIVE.defaultAllocation / 100.0));
        need = Math.max(need, tactical / (PowerSystem.TACTICAL.defaultAllocation / 100.0));
        need = Math.max(need, auxiliary / (PowerSystem.AUXILIARY.defaultAllocation / 100.0));
        // perCore is one core's output with fieldsPerCore containment fields. For example, need 10
        // 000 with perCore 2 000 gives ceil(10 800 / 2 000) = 6 cores. The result is at least 1.
        double perCore = fieldsPerCore * PowerCoreType.QUANTUM_SINGULARITY.outputPerField;
        return Math.max(1, (int) Math.ceil(need * 1.08 / perCore));
    }

    /** Where a class's rooms go, which is class data rather than builder logic. */
    private record Layout(int bridgeFloor, int bridgeX, int engFloor, int engX,
            int coreFloor, int lowerFloor, int lowerX, int[] shafts,
            int sternX, int engineY, int engineHalf, int[] impulse, int impulseY, int impulseX,
            boolean cloak, List<int[]> lasers, List<int[]> torpedoes,
            int[] doorFloors, int doorX, Armament more) {

        /** A layout without extra armament. */
        Layout(int bridgeFloor, int bridgeX, int engFloor, int engX, int coreFloor,
                int lowerFloor, int lowerX, int[] shafts, int sternX, int engineY,
                int engineHalf, int[] impulse, int impulseY, int impulseX, boolean cloak,
                List<int[]> lasers, List<int[]> torpedoes, int[] doorFloors, int doorX) {
            // Used by the classes without extra engines, ion cannons or craft; their bridge glass
            // then reaches three blocks above the bridge floor.
            this(bridgeFloor, bridgeX, engFloor, engX, coreFloor, lowerFloor, lowerX,
                    shafts, sternX, engineY, engineHalf, impulse, impulseY, impulseX,
                    cloak, lasers, torpedoes, doorFloors, doorX, Armament.NONE);
        }
    }

    /** Extra engines, ion cannons, hangar craft and the bridge window height. */
    private record Armament(List<int[]> engines, List<int[]> ions, List<int[]> craft, int windowTop) {
        /**
         * No extras; a windowTop of 3 puts bridge glass on the second and third rows above the
         * bridge floor.
         */
        static final Armament NONE = new Armament(List.of(), List.of(), List.of(), 3);
    }

    /** Places a design into the world through toWorld, clearing the old footprint first. */
    public static void place(ServerLevel level, Design design,
            UnaryOperator<BlockPos> toWorld, Rotation rotation) {
        // A hull re-placed over an old one must carve out the old footprint, or
        // the previous build's blocks survive wherever the new hull has no opinion.
        BlockState air = Blocks.AIR.defaultBlockState();
        // UPDATE_CLIENTS sends changes to clients without neighbour updates, so blocks do not
        // react to half-built surroundings. Cables are refreshed with UPDATE_ALL once everything
        // stands.
        int flags = Block.UPDATE_CLIENTS;
        // Clears a box two blocks wider than the design on x and z and two blocks above its top,
        // but nothing below its lowest row.
        for (int x = design.min().getX() - 2; x <= design.max().getX() + 2; x++) {
            for (int y = design.min().getY(); y <= design.max().getY() + 2; y++) {
                for (int z = design.min().getZ() - 2; z <= design.max().getZ() + 2; z++) {
                    // toWorld maps positions, so placing and orienting the footprint is up to the
                    // caller; rotation only turns the block states.
                    BlockPos world = toWorld.apply(new BlockPos(x, y, z));
                    if (!level.getBlockState(world).isAir()) {
                        level.setBlock(world, air, flags);
                    }
                }
            }
        }
        for (Map.Entry<BlockPos, BlockState> entry : design.blocks().entrySet()) {
            // Every planned state is rotated, including the cables, whose connections are
            // recomputed below.
            level.setBlock(toWorld.apply(entry.getKey()),
                    entry.getValue().rotate(rotation), flags);
        }
        // Camouflage and cable connections once every neighbour stands.
        for (Map.Entry<BlockPos, BlockState> entry : design.camouflage().entrySet()) {
            BlockPos world = toWorld.apply(entry.getKey());
            BlockState state = level.getBlockState(world);
            // Only positions that really hold a cable get camouflage. The cable receives the
            // rotated original block, and its connection state is then recomputed from the
            // neighbours now in place.
            if (state.getBlock() instanceof PowerCableBlock cable) {
                if (level.getBlockEntity(world) instanceof CableBlockEntity be) {
                    be.setCamouflage(entry.getValue().rotate(rotation), false);
                }
                BlockState wired = cable.withConnections(state, level, world);
                level.setBlock(world, wired, Block.UPDATE_ALL);
            }
        }
        // Carried craft start fuelled.
        for (BlockPos console : design.shuttleConsoles()) {
            if (level.getBlockEntity(toWorld.apply(console)) instanceof ShuttleConsoleBlockEntity be) {
                // Each carried craft's console starts with a full tank.
                be.setFuel(Shuttle.TANK);
            }
        }
    }

    /**
     * One section of the last grid built, as text: a vertical slice at x = `at` when
     * axis is 'x', otherwise a horizontal slice at y = `at`. Empty if nothing was built.
     */
    public static String section(char axis, int at) {
        // Before any build, last is null and the section is empty.
        Grid g = last;
        if (g == null) {
            return "";
        }
        StringBuilder text = new StringBuilder();
        // Rows are y for an x slice and x for a y slice, printed from the highest row down.
        // Columns always run across z from minZ upward, and each row starts with a four-wide
        // label.
        int rows = axis == 'x' ? g.sy : g.sx;
        for (int r = rows - 1; r >= 0; r--) {
            int row = (axis == 'x' ? g.minY : g.minX) + r;
            text.append(String.format("%4d ", row));
            for (int z = g.minZ; z < g.minZ + g.sz; z++) {
                int x = axis == 'x' ? at : row;
                int y = axis == 'x' ? row : at;
                // '?' marks a requested slice outside the grid.
                if (!g.in(x, y, z)) {
                    text.append('?');
                    continue;
                }
                int i = g.idx(x, y, z);
                BlockState s = g.block[i];
                char c;
                // The legend is c cable, blank empty, . interior air, = deck, * lamp, w window, L
                // ladder, D door, N nacelle or bussard, # plain plating, and o anything else.
                // Cable is tested first, so it hides the block it covers.
                if (g.cable[i]) {
                    c = 'c';
                }
                else if (s == null) {
                    c = g.role[i] == NONE ? ' ' : '.';
                }
                else if (s == FLOOR) {
                    c = '=';
                }
                else if (s == LAMP) {
                    c = '*';
                }
                else if (s == WINDOW || s == BRIDGE_WINDOW) {
                    c = 'w';
                }
                else if (s.is(Blocks.LADDER)) {
                    c = 'L';
                }
                else if (s.getBlock() instanceof DoorBlock) {
                    c = 'D';
                }
                else if (g.role[i] == NACELLE || g.role[i] == BUSSARD_ROLE) {
                    c = 'N';
                }
                else if (cableable(s)) {
                    c = '#';
                }
                else {
                    c = 'o';
                }
                text.append(c);
            }
            text.append('\n');
        }
        return text.toString();
    }

    public static Design design(Size size) {
        // The procedural classes use seed 0 and the standard palette and manage their own palette
        // and extras.
        if (size == Size.ALIEN) {
            return alien(0, Palette.STANDARD);
        }
        if (size == Size.ALIEN_BATTLESHIP) {
            return alienBattleship(0, Palette.STANDARD);
        }
        if (size == Size.WORLDSHIP) {
            return worldship(0, Palette.STANDARD);
        }
        // The fixed classes always build with the standard palette and class defaults.
        use(Palette.STANDARD);
        extras = null;
        return switch (size) {
            case SMALL -> scout();
            case MEDIUM -> frigate();
            case LARGE -> cruiser();
            case HUGE -> explorer();
            case BATTLESHIP -> battleship();
            case ESCORT -> escort();
            // Unreachable, since those sizes returned above; the switch expression must still
            // cover every constant.
            case ALIEN, ALIEN_BATTLESHIP, WORLDSHIP -> throw new IllegalStateException("handled above");
        };
    }

    /**
     * A seeded alien ship: one of three hull generators with random ornaments and
     * equipment. Up to twelve draws are tried and the first that builds is returned.
     */
    public static Design alien(long seed, Palette palette) {
        IllegalStateException lastMiss = null;
        // Each attempt reseeds from seed and attempt, so the same seed always yields the same
        // design and a failed draw does not shift the next one.
        for (int attempt = 0; attempt < 12; attempt++) {
            Random r = new Random(seed * 25214903917L + attempt * 7919L + 11);
            use(palette);
            // Up to two shield generators, at most one transporter pad, up to three
            // cargo containers, and gravity by chance.
            extras = new Extras(r.nextInt(3), r.nextInt(2), r.nextInt(4), r.nextBoolean());
            try {
                // The hull type is drawn after the extras, so it depends on the same seeded
                // sequence.
                return switch (r.nextInt(3)) {
                    case 0 -> alienScout(r);
                    case 1 -> alienFrigate(r);
                    default -> alienEscort(r);
                };
            }
            catch (IllegalStateException e) {
                // Placement failures surface as IllegalStateException; this draw is dropped and
                // the next attempt is tried.
                lastMiss = e;
            }
            finally {
                // Restores the standard palette and clears extras whether the attempt built or
                // failed.
                use(Palette.STANDARD);
                extras = null;
            }
        }
        // After twelve misses the last failure is rethrown.
        throw lastMiss;
    }

    /** A procedural alien battleship, seeded like {@link #alien}. */
    public static Design alienBattleship(long seed, Palette palette) {
        // Every attempt's failure message is kept so the final error lists them all.
        java.util.List<String> misses = new java.util.ArrayList<>();
        for (int attempt = 0; attempt < 12; attempt++) {
            Random r = new Random(seed * 2685821657736338717L + attempt * 104729L + 31);
            use(palette);
            // Shields 2–4, transporter pads 1–3, cargo 2–8, and gravity three times in four.
            extras = new Extras(2 + r.nextInt(3), 1 + r.nextInt(3), 2 + r.nextInt(7), r.nextInt(4) != 0);
            try {
                return alienBattleship(r);
            }
            catch (IllegalStateException e) {
                misses.add(e.getMessage());
            }
            finally {
                use(Palette.STANDARD);
                extras = null;
            }
        }
        throw new IllegalStateException(String.join("; ", misses));
    }

    /**
     * A seeded variant of the battleship: the same interior layout, with the forward
     * body, nacelles, ornaments and weapons drawn from the random source.
     */
    private static Design alienBattleship(Random r) {
        // A grid wider on z than the fixed battleship's, leaving room for the widest nacelle
        // spacing; decks at y ≡ 2 mod 4.
        Grid g = new Grid(-4, 186, -4, 62, -56, 56, 2);
        // The aft engineering hull, shared with the fixed battleship.
        g.add(new Hull(14, 100, 14, 0, 18, 12, 14));
        // The neck, leaning forward as it rises.
        g.add(new Box(70, 92, 24, 36, -8, 8, 0.2));
        // The forward body: either a saucer or a second long hull, with laser mounts to match.
        boolean disc = r.nextBoolean();
        List<int[]> lasers = new java.util.ArrayList<>();
        if (disc) {
            // The saucer's x semi-axis is 58–62 and its z semi-axis 30–35.
            double a = 58 + r.nextInt(5);
            double b = 30 + r.nextInt(6);
            g.add(new Saucer(112, a, b, 36, 6 + r.nextInt(3), 4, 3));
            // An outer ring of sixteen mounts and an inner ring of eight.
            for (int k = 0; k < 16; k++) {
                double t = Math.PI * 2 * k / 16;
                // Mounts sit at 0.8 of the semi-axes. With a = 60 and b = 32, k = 4 (t = π/2)
                // gives (112, 26).
                lasers.add(new int[] {(int) Math.round(112 + a * 0.8 * Math.cos(t)),
                        (int) Math.round(b * 0.8 * Math.sin(t))});
            }
            for (int k = 0; k < 8; k++) {
                double t = Math.PI * 2 * k / 8;
                lasers.add(new int[] {(int) Math.round(112 + a * 0.45 * Math.cos(t)),
                        (int) Math.round(b * 0.45 * Math.sin(t))});
            }
        }
        else {
            // The second hull's z radius is 20–25.
            int rz = 20 + r.nextInt(6);
            g.add(new Hull(46, 138, 34, 0, 36, 9, rz));
            // Centreline mounts every 12 from 64 to 160, plus side pairs at ±rz/2 up to 140; rz 21
            // puts the side pairs at ±10.
            for (int x = 64; x <= 160; x += 12) {
                lasers.add(new int[] {x, 0});
                if (x <= 140) {
                    lasers.add(new int[] {x, rz / 2});
                    lasers.add(new int[] {x, -rz / 2});
                }
            }
        }
        // The bridge dome, which bridgeWindows finds because it spans the bridge x.
        g.add(new Ellipsoid(HULL, 132, 47, 0, 8 + r.nextInt(3), 6, 8 + r.nextInt(3), false));
        g.add(new Box(46, 56, 32, 40, -16, 16, 0.0));
        for (int s : new int[] {-1, 1}) {
            g.add(new Box(8, 34, 12, 24, s > 0 ? 13 : -21, s > 0 ? 21 : -13, 0.0));
        }
        g.add(new Box(60, 64, 13, 18, -15, 15, 0.0).dark());
        // The nacelles: one pair low, high or at the keel, or sometimes a second pair
        // at the keel under a low or high one.
        int d = 11;
        // 0 is low (bottom 26), 1 is high (bottom 42) and 2 is at the keel (bottom 0).
        int place = r.nextInt(3);
        int wide = 37 + r.nextInt(2) * 4;
        // A second pair appears only when the first is not at the keel, one time in three.
        boolean twoPairs = place != 2 && r.nextInt(3) == 0;
        int[] pairBottoms = twoPairs ? new int[] {place == 0 ? 26 : 42, 0}
                : new int[] {place == 0 ? 26 : place == 1 ? 42 : 0};
        for (int bottom : pairBottoms) {
            for (int s : new int[] {-1, 1}) {
                // Starboard nacelles start at z = wide and port ones end at -wide, so the pair
                // mirrors. With wide 37 and d 11, port spans -47..-37 and starboard 37..47.
                int side = s > 0 ? wide : -wide - d + 1;
                g.add(new Nacelle(6, 70, bottom, side, d, 1));
                // The forward half of an ellipsoid capping the nacelle just past xb, centred on
                // the disc's centre column.
                g.add(new Ellipsoid(BUSSARD_ROLE, 71, bottom + 5.5, side + 5, 5.5, 5.5, 5.5, true));
                // Keel nacelles hang from the lower hull, higher ones from the flanks.
                if (bottom == 0) {
                    g.add(new Pylon(30, 42, 6.5, s * 6, bottom + 5.5, s * (wide + 3), 1.6, 10));
                }
                else {
                    g.add(new Pylon(30, 42, bottom == 26 ? 21 : 28, s * 9, bottom + 5.5, s * (wide + 3), 2, 10));
                }
            }
        }
        if (r.nextBoolean()) {
            // An optional dorsal mast.
            g.add(new Pylon(18, 40, 29, 0, 46, 0.01, 1.5, 8));
        }
        // A ventral fin, only when no keel nacelles are in the way.
        if (!twoPairs && place != 2 && r.nextBoolean()) {
            g.add(new Pylon(40, 64, 7, 0, -2, 0.01, 1.5, 6));
        }
        // Sometimes a pair of forward booms.
        if (r.nextInt(5) < 2) {
            for (int s : new int[] {-1, 1}) {
                g.add(new Pylon(150, 182, 36, s * 12, 36, s * 12.5, 1.5, 0));
            }
        }
        // Sometimes a ventral bulge.
        if (r.nextInt(3) == 0) {
            // A SOLID bulge, so any HULL cells it shares keep hull.
            g.add(new Ellipsoid(SOLID, 118, 27, 0, 9, 3, 6, false));
        }
        // The hangar bay in the aft hull.
        g.add(new Box(4, 40, 9, 27, -12, 12, 0).hangar());
        // No guns on the bridge dome.
        lasers.removeIf(p -> p[0] >= 118 && p[0] <= 148 && Math.abs(p[1]) <= 12);
        // Half the remaining mounts by coin flip, topped up to at least eight.
        lasers = some(r, lasers, 8);
        // Torpedo slots are (y, z) rows; front() searches each from the bow aft for the first ship
        // cell.
        List<int[]> torpedoes = some(r, List.of(new int[] {35, -6}, new int[] {35, -3},
                new int[] {35, 0}, new int[] {35, 3}, new int[] {35, 6}), 2);
        // Sometimes two lower tubes as well, at y 10.
        if (r.nextBoolean()) {
            torpedoes = new java.util.ArrayList<>(torpedoes);
            torpedoes.add(new int[] {10, -3});
            torpedoes.add(new int[] {10, 3});
        }
        List<int[]> ions = new java.util.ArrayList<>();
        // Ion slots are (x, y): flank() puts one on each side. x from 44 in steps of 8 gives seven
        // stations.
        for (int x = 44; x <= 96; x += 8) {
            ions.add(new int[] {x, 18});
        }
        ions = some(r, ions, 2);
        // Carried craft: at least one; the third value marks a fighter.
        List<int[]> craft = some(r, List.of(new int[] {14, -6, 1}, new int[] {14, 0, 0},
                new int[] {14, 6, 1}), 1);
        // Engine clusters are (x, y, z, halfY, halfZ). {7, 18, 17, 2, 2} builds a 5×5 block of
        // engines in a 7×7 frame.
        Armament more = new Armament(List.of(new int[] {7, 18, 17, 2, 2}, new int[] {7, 18, -17, 2, 2},
                new int[] {45, 36, 8, 1, 2}, new int[] {45, 36, -8, 1, 2}),
                ions, craft, 3);
        // Bridge deck 46 at x 134, engineering deck 14 at x 62, core deck 10, lower deck 18 at x
        // 76, ladders at x 80 and 126. There is no stern or impulse engine, a cloak one time in
        // four, and doors searched on decks 14, 18 and 10 near x 62.
        return finish(g, Size.ALIEN_BATTLESHIP, new Layout(46, 134, 14, 62, 10, 18, 76,
                new int[] {80, 126}, 0, 0, 0, new int[0], 0, 0, r.nextInt(4) == 0, lasers, torpedoes,
                new int[] {14, 18, 10}, 62, more));
    }

    /**
     * A seeded worldship: the battleship's body with a long spine behind the saucer,
     * domes along its back and rings around it, unarmed. Up to eight draws are tried.
     */
    public static Design worldship(long seed, Palette palette) {
        java.util.List<String> misses = new java.util.ArrayList<>();
        // Eight attempts, each reseeded from seed and attempt.
        for (int attempt = 0; attempt < 8; attempt++) {
            Random r = new Random(seed * -7046029254386353131L + attempt * 7368787L + 101);
            use(palette);
            // No shields, four pads, twelve cargo, gravity, and unarmed, which leaves out the
            // tactical station.
            extras = new Extras(0, 4, 12, true, true);
            try {
                return worldship(r);
            }
            catch (IllegalStateException e) {
                misses.add(e.getMessage());
            }
            finally {
                use(Palette.STANDARD);
                extras = null;
            }
        }
        throw new IllegalStateException(String.join("; ", misses));
    }

    private static Design worldship(Random r) {
        // A much longer grid to hold the spine.
        Grid g = new Grid(-4, 390, -4, 78, -60, 60, 2);
        g.add(new Hull(14, 100, 14, 0, 18, 12, 14));
        g.add(new Box(70, 92, 24, 36, -8, 8, 0.2));
        g.add(new Saucer(112, 60, 34, 36, 7, 4, 3));
        // The spine, the bridge dome and a row of domes along the spine's back.
        int rz = 18 + r.nextInt(5);
        // The spine's z radius is 18–22.
        g.add(new Hull(120, 322, 62, 0, 36, 9, rz));
        g.add(new Ellipsoid(HULL, 132, 47, 0, 9, 6, 9, false));
        int domes = 3 + r.nextInt(2);
        for (int i = 0; i < domes; i++) {
            // Domes are spaced 150 / domes apart from x 180: three sit at 180, 230 and 280, four
            // at 180, 217, 254 and 291.
            int x = 180 + i * (150 / domes);
            // Each dome is 60% as wide as the spine.
            g.add(new Ellipsoid(HULL, x, 44, 0, 14 + r.nextInt(5), 5 + r.nextInt(2), rz * 0.6, false));
        }
        g.add(new Box(46, 56, 32, 40, -16, 16, 0.0));
        for (int s : new int[] {-1, 1}) {
            g.add(new Box(8, 34, 12, 24, s > 0 ? 13 : -21, s > 0 ? 21 : -13, 0.0));
        }
        g.add(new Box(60, 64, 13, 18, -15, 15, 0.0).dark());
        // Two nacelle pairs, one high and one at the keel.
        int d = 11;
        int wide = 41;
        for (int bottom : new int[] {42, 0}) {
            for (int s : new int[] {-1, 1}) {
                int side = s > 0 ? wide : -wide - d + 1;
                g.add(new Nacelle(6, 70, bottom, side, d, 1));
                g.add(new Ellipsoid(BUSSARD_ROLE, 71, bottom + 5.5, side + 5, 5.5, 5.5, 5.5, true));
                if (bottom == 0) {
                    g.add(new Pylon(30, 42, 6.5, s * 6, bottom + 5.5, s * (wide + 3), 1.6, 10));
                }
                else {
                    g.add(new Pylon(30, 42, 28, s * 9, bottom + 5.5, s * (wide + 3), 2, 10));
                }
            }
        }
        // Rings around the spine, each held by four struts.
        int rings = 2 + r.nextInt(2);
        for (int i = 0; i < rings; i++) {
            // Two rings sit at x 220 and 285, three at 220, 263 and 306.
            int x = 200 + i * (130 / rings) + 20;
            // The ring clears the spine by 12 blocks.
            double major = rz + 12;
            g.add(new Torus(x, 36, major, 2));
            // Struts at 45°, 135°, 225° and 315° run from radius 6 out to the ring's radius.
            for (double a = Math.PI / 4; a < Math.PI * 2; a += Math.PI / 2) {
                g.add(new Pylon(x - 1, x + 1, 36 + Math.sin(a) * 6, Math.cos(a) * 6,
                        36 + Math.sin(a) * major, Math.cos(a) * major, 1, 0));
            }
        }
        // A long swept dorsal fin along the spine.
        g.add(new Pylon(230, 300, 45, 0, 56, 0.01, 1.5, 20));
        g.add(new Box(4, 40, 9, 27, -12, 12, 0.0).hangar());
        // Three shuttles, no fighters.
        List<int[]> craft = List.of(new int[] {14, -6, 0}, new int[] {14, 0, 0}, new int[] {14, 6, 0});
        Armament more = new Armament(List.of(new int[] {7, 18, 17, 2, 2}, new int[] {7, 18, -17, 2, 2},
                new int[] {45, 36, 8, 1, 2}, new int[] {45, 36, -8, 1, 2}),
                List.of(), craft, 3);
        // No lasers, torpedoes or ion cannons, and no cloak.
        return finish(g, Size.WORLDSHIP, new Layout(46, 134, 14, 62, 10, 18, 76,
                new int[] {80, 126}, 0, 0, 0, new int[0], 0, 0, false, List.of(), List.of(),
                new int[] {14, 18, 10}, 62, more));
    }

    /** Keep each option with p=1/2, topped up in order to at least `least` options. */
    private static <T> List<T> some(Random r, List<T> options, int least) {
        // One coin flip per option, always, so later draws do not depend on which options were
        // kept. If too few were kept, the earliest unkept options are appended in order: with five
        // options, keeping only the fourth and least 2 gives [fourth, first].
        List<T> chosen = new java.util.ArrayList<>();
        for (T option : options) {
            if (r.nextBoolean()) {
                chosen.add(option);
            }
        }
        for (int i = 0; chosen.size() < least && i < options.size(); i++) {
            // contains compares by equals, which for int[] slots means the same array instance.
            if (!chosen.contains(options.get(i))) {
                chosen.add(options.get(i));
            }
        }
        return chosen;
    }

    /** A seeded variant of the scout. */
    private static Design alienScout(Random r) {
        // Decks at every fourth row from y 1.
        Grid g = new Grid(-6, 38, -4, 22, -18, 18, 1);
        g.add(new Hull(4, 20, 12, 3, 7.5, 6, 6.5));
        // Dome semi-axes: x 5–7, y 2.5–3.5, z 3.5–4.5.
        g.add(new Ellipsoid(HULL, 21, 12.5, 0, 5 + r.nextInt(3), 2.5 + r.nextDouble(), 3.5 + r.nextDouble(), false));
        // Three nacelle placements.
        int d = 5;
        int place = r.nextInt(3); // 0: mid-height and closer in, 1: low, 2: high
        int bottom = place == 0 ? 8 : place == 1 ? 1 : 14;
        // Mid-height nacelles sit one block closer in than low or high ones.
        int wide = place == 0 ? 9 : 10;
        // The nacelles start at x -2, 0 or 2.
        int xa = -2 + r.nextInt(3) * 2;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? wide : -wide - d + 1;
            g.add(new Nacelle(xa, xa + 15, bottom, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, xa + 16, bottom + 2.5, side + 2, 2.5, 2.5, 2.5, true));
            // Pylon root height follows the nacelle placement.
            double rootY = place == 0 ? 8.5 : place == 1 ? 4.5 : 12;
            g.add(new Pylon(6, 11, rootY, s * 4, bottom + 2.5, s * (wide + 1), 1.3, 3));
        }
        if (r.nextBoolean()) {
            g.add(new Pylon(8, 14, 13, 0, 17, 0.01, 1, 4)); // dorsal mast
        }
        // A ventral fin, except with low nacelles.
        if (place != 1 && r.nextInt(3) == 0) {
            g.add(new Pylon(8, 13, 2, 0, -2, 0.01, 1, 3));
        }
        // Sometimes a pair of forward prongs.
        if (r.nextInt(5) < 2) {
            for (int s : new int[] {-1, 1}) {
                g.add(new Pylon(24, 33, 5, s * 3, 5, s * 3.5, 1, 0));
            }
        }
        // Laser slots are (x, z) columns; surface() tries a mount on the top and on the bottom of
        // each.
        List<int[]> lasers = some(r, List.of(new int[] {26, 0}, new int[] {18, 0}, new int[] {12, 0}), 1);
        List<int[]> torpedoes = r.nextBoolean() ? List.of(new int[] {5, 2}, new int[] {5, -2}) : List.of();
        // The fixed scout's interior layout with random armament and a cloak one time in four.
        return finish(g, Size.ALIEN, new Layout(9, 21, 5, 10, 5, 5, 15, new int[] {16},
                4, 7, 1, new int[0], 0, 0, r.nextInt(4) == 0, lasers, torpedoes, new int[] {5}, 14));
    }

    /** A seeded variant of the frigate, with its nacelles above or below the saucer. */
    private static Design alienFrigate(Random r) {
        Grid g = new Grid(-6, 52, -2, 32, -26, 26, 2);
        g.add(new Saucer(30, 19, 19, 13, 5, 2.5, 2));
        g.add(new Ellipsoid(HULL, 31, 19.5, 0, 6, 3.5, 6, false));
        g.add(new Box(8, 15, 9, 17, -7, 7, 0.0));
        int d = 7;
        // The nacelles sit above the saucer (bottom 21) or below it (bottom 1).
        boolean over = r.nextBoolean();
        int xa = r.nextBoolean() ? 0 : -2;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 11 : -11 - d + 1;
            int bottom = over ? 21 : 1;
            g.add(new Nacelle(xa, xa + 26, bottom, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, xa + 27, bottom + 3.5, side + 3, 3.5, 3.5, 3.5, true));
            // The pylon rises to high nacelles or drops to low ones.
            g.add(over ? new Pylon(12, 18, 15, s * 6, 24.5, s * 14, 1.5, 3)
                    : new Pylon(12, 18, 11, s * 6, 6.5, s * 14, 1.5, 3));
        }
        if (r.nextBoolean()) {
            for (int s : new int[] {-1, 1}) {
                // Optional small struts from the aft block.
                g.add(new Pylon(9, 12, 16, s * 3, over ? 19 : 21, s * 5, 0.8, 2));
            }
        }
        if (r.nextInt(5) < 2) {
            // A SOLID bulge under the saucer.
            g.add(new Ellipsoid(SOLID, 36, 8.5, 0, 4, 2, 3.5, false)); // ventral bulge
        }
        List<int[]> lasers = some(r, List.of(new int[] {38, 7}, new int[] {38, -7},
                new int[] {24, 10}, new int[] {24, -10}, new int[] {44, 0}), 2);
        List<int[]> torpedoes = r.nextBoolean() ? List.of(new int[] {13, 2}, new int[] {13, -2})
                : List.of(new int[] {13, 0});
        // The fixed frigate's layout with random weapons and a cloak one time in four.
        return finish(g, Size.ALIEN, new Layout(18, 32, 10, 22, 10, 14, 34, new int[] {27},
                8, 13, 2, new int[0], 0, 0, r.nextInt(4) == 0, lasers, torpedoes, new int[] {10, 14}, 11));
    }

    /** A seeded variant of the escort. */
    private static Design alienEscort(Random r) {
        // Decks at every fourth row from y 3.
        Grid g = new Grid(-6, 36, -4, 16, -20, 20, 3);
        g.add(new Hull(4, 16, 12, 0, 5, 3.2, 8));
        // A body over the hull and a smaller one forward.
        g.add(new Ellipsoid(HULL, 11, 7, 0, 7, 3.5, 4, false));
        // The forward body's x semi-axis is 4–6.
        g.add(new Ellipsoid(HULL, 22, 7, 0, 4 + r.nextInt(3), 2.5, 3, false));
        int d = 5;
        int wide = r.nextBoolean() ? 10 : 12; // spacing: close pairs, wide pairs
        // The nacelles start at x 2 or 0.
        int xa = r.nextBoolean() ? 2 : 0;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? wide : -wide - d + 1;
            g.add(new Nacelle(xa, xa + 14, 2, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, xa + 15, 4.5, side + 2, 2, 2, 2, true));
            // Two short struts per side, at x 7–8 and 13–14.
            g.add(new Pylon(7, 8, 4.5, s * 6, 4.5, s * (wide + 1), 1, 0));
            g.add(new Pylon(13, 14, 4.5, s * 6, 4.5, s * (wide + 1), 1, 0));
        }
        if (r.nextBoolean()) {
            g.add(new Pylon(5, 9, 9, 0, 12, 0.01, 0.8, 2)); // dorsal mast
        }
        if (r.nextInt(5) < 2) {
            for (int s : new int[] {-1, 1}) {
                g.add(new Pylon(20, 31, 4.5, s * 6, 4.5, s * 6.5, 0.9, 0)); // forward prongs
            }
        }
        List<int[]> lasers = some(r, List.of(new int[] {24, 3}, new int[] {24, -3},
                new int[] {20, 5}, new int[] {20, -5}), 2);
        List<int[]> torpedoes = r.nextBoolean() ? List.of(new int[] {4, 3}, new int[] {4, -3})
                : List.of(new int[] {4, 0});
        // A cloak one time in three, and a windowTop of 6 for taller bridge glass.
        return finish(g, Size.ALIEN, new Layout(3, 21, 3, 11, 3, 3, 7, new int[0],
                4, 4, 1, new int[0], 0, 0, r.nextInt(3) == 0, lasers, torpedoes, new int[] {3}, 19,
                new Armament(List.of(), List.of(), List.of(), 6)));
    }

    /**
     * Decks at every fourth row from y 3; the hull is the same as the alien escort's with fixed
     * numbers.
     */
    private static Design escort() {
        Grid g = new Grid(-4, 34, -2, 14, -18, 18, 3);
        g.add(new Hull(4, 16, 12, 0, 5, 3.2, 8));
        g.add(new Ellipsoid(HULL, 11, 7, 0, 7, 3.5, 4, false));
        g.add(new Ellipsoid(HULL, 22, 7, 0, 5, 2.5, 3, false));
        int d = 5;
        // The nacelles, each on two short struts.
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 10 : -10 - d + 1;
            g.add(new Nacelle(2, 16, 2, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, 17, 4.5, side + 2, 2, 2, 2, true));
            g.add(new Pylon(7, 8, 4.5, s * 6, 4.5, s * 11, 1, 0));
            g.add(new Pylon(13, 14, 4.5, s * 6, 4.5, s * 11, 1, 0));
        }
        // Cloaked, four lasers and two torpedo tubes, doors searched on deck 3 near x 19.
        return finish(g, Size.ESCORT, new Layout(3, 21, 3, 11, 3, 3, 7, new int[0],
                4, 4, 1, new int[0], 0, 0, true, List.of(
                        new int[] {24, 3}, new int[] {24, -3}, new int[] {20, 5}, new int[] {20, -5}),
                List.of(new int[] {4, 3}, new int[] {4, -3}), new int[] {3}, 19,
                new Armament(List.of(), List.of(), List.of(), 6)));
    }

    private static Design battleship() {
        // Decks at every fourth row from y 2.
        Grid g = new Grid(-4, 186, -2, 60, -54, 54, 2);
        g.add(new Hull(14, 100, 14, 0, 18, 12, 14));
        g.add(new Box(70, 92, 24, 36, -8, 8, 0.2));
        g.add(new Saucer(112, 60, 34, 36, 7, 4, 3));
        g.add(new Ellipsoid(HULL, 132, 47, 0, 9, 6, 9, false));
        g.add(new Box(46, 56, 32, 40, -16, 16, 0.0));
        for (int s : new int[] {-1, 1}) {
            g.add(new Box(8, 34, 12, 24, s > 0 ? 13 : -21, s > 0 ? 21 : -13, 0.0));
        }
        g.add(new Box(60, 64, 13, 18, -15, 15, 0.0).dark());
        // One nacelle pair, high on swept pylons.
        int d = 11;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 37 : -37 - d + 1;
            g.add(new Nacelle(6, 70, 26, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, 71, 31.5, side + 5, 5.5, 5.5, 5.5, true));
            g.add(new Pylon(30, 42, 21, s * 9, 28.5, s * 40, 2, 10));
        }
        g.add(new Box(4, 40, 9, 27, -12, 12, 0.0).hangar());
        List<int[]> lasers = new java.util.ArrayList<>();
        // Twenty outer mounts at 48 along x and 27.2 along z from the saucer centre.
        for (int k = 0; k < 20; k++) {
            double a = 2 * Math.PI * k / 20;
            lasers.add(new int[] {(int) Math.round(112 + 48 * Math.cos(a)),
                    (int) Math.round(34 * 0.8 * Math.sin(a))});
        }
        // Ten inner mounts at 27 along x and 15.3 along z.
        for (int k = 0; k < 10; k++) {
            double a = 2 * Math.PI * k / 10;
            lasers.add(new int[] {(int) Math.round(112 + 27 * Math.cos(a)), (int) Math.round(17 * 0.9 * Math.sin(a))});
        }
        // Two mounts along the neck's centreline.
        lasers.add(new int[] {60, 0});
        lasers.add(new int[] {80, 0});
        // Five bow tubes at y 35 and two lower tubes at y 10.
        List<int[]> torpedoes = List.of(new int[] {35, -6}, new int[] {35, -3}, new int[] {35, 0},
                new int[] {35, 3}, new int[] {35, 6}, new int[] {10, -3}, new int[] {10, 3});
        List<int[]> ions = new java.util.ArrayList<>();
        for (int x = 44; x <= 96; x += 8) {
            ions.add(new int[] {x, 18});
        }
        Armament more = new Armament(List.of(new int[] {7, 18, 17, 2, 2}, new int[] {7, 18, -17, 2, 2},
                new int[] {45, 36, 8, 1, 2}, new int[] {45, 36, -8, 1, 2}),
                ions, List.of(new int[] {14, -6, 1}, new int[] {14, 0, 0}, new int[] {14, 6, 1}), 3);
        // The same interior layout as the alien battleship, uncloaked.
        return finish(g, Size.BATTLESHIP, new Layout(46, 134, 14, 62, 10, 18, 76,
                new int[] {80, 126}, 0, 0, 0, new int[0], 0, 0, false, lasers, torpedoes,
                new int[] {14, 18, 10}, 62, more));
    }

    private static Design scout() {
        // Decks at every fourth row from y 1.
        Grid g = new Grid(-6, 36, -2, 18, -16, 16, 1);
        g.add(new Hull(4, 20, 12, 3, 7.5, 6, 6.5));
        g.add(new Ellipsoid(HULL, 21, 12.5, 0, 7, 3, 4, false)); // the bridge dome
        int d = 5;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 9 : -9 - d + 1;
            g.add(new Nacelle(0, 15, 8, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, 16, 10.5, side + 2, 2.5, 2.5, 2.5, true));
            g.add(new Pylon(6, 11, 8.5, s * 4, 9.5, s * 10, 1.3, 3));
        }
        // A 3×3 stern engine just aft of x 4 at y 7, cloaked, one laser column and no torpedoes.
        return finish(g, Size.SMALL, new Layout(9, 21, 5, 10, 5, 5, 15, new int[] {16},
                4, 7, 1, new int[0], 0, 0, true, List.of(new int[] {26, 0}),
                List.of(), new int[] {5}, 14));
    }

    private static Design frigate() {
        // Decks at every fourth row from y 2.
        Grid g = new Grid(-4, 52, -2, 26, -24, 24, 2);
        g.add(new Saucer(30, 19, 19, 13, 5, 2.5, 2));
        g.add(new Ellipsoid(HULL, 31, 19.5, 0, 6, 3.5, 6, false));
        g.add(new Box(8, 15, 9, 17, -7, 7, 0.0)); // the aft block
        int d = 7;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 11 : -11 - d + 1;
            g.add(new Nacelle(0, 26, 1, side, d, 1));
            g.add(new Ellipsoid(BUSSARD_ROLE, 27, 4.5, side + 3, 3.5, 3.5, 3.5, true));
            g.add(new Pylon(12, 18, 11, s * 6, 6.5, s * 14, 1.5, 3));
        }
        // A 5×5 stern engine just aft of x 8 at y 13, two torpedo tubes, doors searched on decks
        // 10 and 14.
        return finish(g, Size.MEDIUM, new Layout(18, 32, 10, 22, 10, 14, 34, new int[] {27},
                8, 13, 2, new int[0], 0, 0, false, List.of(new int[] {38, 7}, new int[] {38, -7},
                        new int[] {24, 10}, new int[] {24, -10}),
                List.of(new int[] {13, 2}, new int[] {13, -2}), new int[] {10, 14}, 11));
    }

    private static Design cruiser() {
        // Decks at every fourth row from y 2.
        Grid g = new Grid(-4, 86, -2, 42, -28, 28, 2);
        g.add(new Hull(6, 40, 7, 4, 8.5, 6.5, 7));
        g.add(new Box(35, 46, 12, 25, -3, 3, 0.45)); // the neck, leaning forward as it climbs
        g.add(new Saucer(60, 24, 24, 27, 5, 3, 2));
        g.add(new Ellipsoid(HULL, 61, 33.5, 0, 6.5, 5, 6.5, false));
        g.add(new Box(34, 40, 25, 30, -7, 7, 0.0));
        g.add(new Box(24, 28, 5, 10, -8, 8, 0.0).dark());
        int d = 7;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 14 : -14 - d + 1;
            g.add(new Nacelle(2, 38, 25, side, d, 3));
            g.add(new Ellipsoid(BUSSARD_ROLE, 39, 28.5, side + 3, 3.5, 3.5, 3.5, true));
            g.add(new Pylon(14, 20, 13.5, s * 3, 26, s * 17, 1.4, 6));
        }
        // A stern engine just aft of x 6, plus two impulse engines at z ±4, y 27, just aft of x
        // 34, each three engine blocks tall and one wide.
        return finish(g, Size.LARGE, new Layout(34, 62, 6, 22, 6, 10, 28, new int[] {42, 57},
                6, 8, 1, new int[] {-4, 4}, 27, 34, false, List.of(new int[] {68, 10}, new int[] {68, -10},
                        new int[] {52, 13}, new int[] {52, -13}),
                List.of(new int[] {27, 2}, new int[] {27, -2}), new int[] {6, 10}, 26));
    }

    private static Design explorer() {
        // Decks at every fourth row from y 2.
        Grid g = new Grid(-4, 132, -2, 58, -44, 44, 2);
        g.add(new Hull(8, 66, 12, 6, 13.5, 10.5, 12));
        g.add(new Box(55, 72, 18, 37, -6, 6, 0.3));
        g.add(new Saucer(90, 40, 36, 40, 6, 3.5, 2.5));
        g.add(new Ellipsoid(HULL, 92, 48.5, 0, 8, 6, 8, false));
        g.add(new Box(48, 56, 37, 43, -10, 10, 0.0));
        int d = 9;
        for (int s : new int[] {-1, 1}) {
            int side = s > 0 ? 27 : -27 - d + 1;
            g.add(new Nacelle(6, 58, 24, side, d, 3));
            g.add(new Ellipsoid(BUSSARD_ROLE, 59, 28.5, side + 4, 4.5, 4.5, 4.5, true));
            g.add(new Pylon(20, 30, 15.5, s * 7, 25.5, s * 29, 1.7, 9));
        }
        // A stern engine just aft of x 8, impulse engines at z ±6, y 40, just aft of x 48, and
        // doors searched on decks 10, 14 and 6.
        return finish(g, Size.HUGE, new Layout(50, 94, 10, 34, 10, 14, 44, new int[] {64, 88},
                8, 13, 2, new int[] {-6, 6}, 40, 48, false, List.of(new int[] {100, 16}, new int[] {100, -16},
                        new int[] {78, 24}, new int[] {78, -24}, new int[] {116, 8}, new int[] {116, -8}),
                List.of(new int[] {40, 3}, new int[] {40, -3}), new int[] {10, 14, 6}, 40));
    }

    /** Paints the grid, fits out the interior, wires it and collects the result into a design. */
    private static Design finish(Grid g, Size size, Layout l) {
        // last is set before painting, so section() can show this grid even if the build then
        // fails.
        last = g;
        g.paint();
        // Wiring targets are recorded as the fittings go in and cabled in one pass at the end.
        Wiring wiring = new Wiring();
        Map<BlockPos, BlockState> extra = new LinkedHashMap<>();
        // The deflector goes in first, so its glass and glow cells are reserved before anything
        // else looks for room.
        deflector(g);

        // Engines sit outside the hull, against the aft face of its shell.
        List<List<BlockPos>> engines = new ArrayList<>();
        // sternX 0 means no stern engine. Otherwise the engine sits at sternX - 1, against the
        // hull face at sternX.
        if (l.sternX() != 0) {
            engines.add(engine(g, extra, l.sternX() - 1, l.engineY(), 0,
                    l.engineHalf(), l.engineHalf(),
                    ModBlocks.SUBLIGHT_ENGINE, ModBlocks.SUBLIGHT_ENGINE_PERIMETER));
        }
        for (int z : l.impulse()) {
            engines.add(engine(g, extra, l.impulseX() - 1, l.impulseY(), z, 1, 0,
                    ModBlocks.SUBLIGHT_ENGINE, ModBlocks.SUBLIGHT_ENGINE_PERIMETER));
        }
        for (int[] cluster : l.more().engines()) {
            engines.add(engine(g, extra, cluster[0], cluster[1], cluster[2],
                    cluster[3], cluster[4], ModBlocks.SUBLIGHT_ENGINE,
                    ModBlocks.SUBLIGHT_ENGINE_PERIMETER));
        }
        // Thrust counts engine blocks only, not the frame: a 3×3 stern engine counts 9.
        int thrust = engines.stream().mapToInt(List::size).sum();

        // Ladders go in before any fitting so their cells are reserved and shaft cells are not
        // taken.
        for (int x : l.shafts()) {
            ladder(g, x, 0);
        }

        // The hangar is fitted before doors and weapons so its force field, lamps and craft are
        // reserved first.
        List<BlockPos> shuttleConsoles = hangar(g, l.more().craft());
        // Doors come after the engines because doorway() rejects clearance cells that hold engine
        // blocks or sit right behind an engine.
        List<BlockPos> doors = doors(g, extra, l.doorFloors(), l.doorX());

        // Weapons count towards the tactical power demand.
        int tacticalDemand = 0;
        List<BlockPos> weapons = new ArrayList<>();
        for (int[] slot : l.lasers()) {
            // Each laser column gets a top and a bottom mount where the outermost cell is plain
            // hull; a side where it is not simply gets no mount.
            for (boolean top : new boolean[] {true, false}) {
                // A mount on the top and on the bottom surface, wherever there is plain hull.
                BlockPos laser = surface(g, slot[0], slot[1], top);
                if (laser != null) {
                    g.set(laser.getX(), laser.getY(), laser.getZ(), ModBlocks.LASER_EMITTER.defaultBlockState());
                    // Reserved so the cable search goes around the emitter rather than through it;
                    // it is still a wiring target.
                    g.reserved[g.idx(laser.getX(), laser.getY(), laser.getZ())] = true;
                    weapons.add(laser);
                    tacticalDemand += WeaponType.LASER.energyPerTick;
                }
            }
        }
        for (int[] slot : l.more().ions()) {
            for (int s : new int[] {1, -1}) {
                // flank() throws if either side has no plain hull at that station and height.
                BlockPos ion = flank(g, slot[0], slot[1], s);
                g.set(ion.getX(), ion.getY(), ion.getZ(), ModBlocks.ION_CANNON.defaultBlockState());
                g.reserved[g.idx(ion.getX(), ion.getY(), ion.getZ())] = true;
                weapons.add(ion);
                tacticalDemand += WeaponType.ION_CANNON.energyPerTick;
            }
        }
        for (int[] slot : l.torpedoes()) {
            BlockPos tube = front(g, slot[0], slot[1]);
            g.set(tube.getX(), tube.getY(), tube.getZ(), ModBlocks.PHOTON_TORPEDO_LAUNCHER.defaultBlockState());
            g.reserved[g.idx(tube.getX(), tube.getY(), tube.getZ())] = true;
            weapons.add(tube);
            tacticalDemand += WeaponType.PHOTON_TORPEDO.energyPerTick;
        }

        // Counts planned blocks before the interior fittings go in. The external engine blocks in
        // extra are included.
        int blocks = extra.size();
        for (BlockState state : g.block) {
            if (state != null) {
                blocks++;
            }
        }
        // Class defaults, unless extras override them.
        int shields = extras != null ? extras.shields() : (size == Size.ESCORT ? 2 : size.ordinal() + 1);

        // Scout and escort get 1 pad, explorer 3, the rest 2.
        int pads = extras != null ? extras.pads() : (size == Size.SMALL || size == Size.ESCORT ? 1
                : size == Size.HUGE ? 3 : 2);
        // One cloak generator per BLOCKS_PER_CLOAK_GENERATOR planned blocks, plus two, counted
        // from blocks rather than the estimate.
        int cloakGenerators = l.cloak() ? blocks / ShipSystems.BLOCKS_PER_CLOAK_GENERATOR + 2 : 0;
        tacticalDemand += shields * PowerBudget.SHIELD_FE_PER_GENERATOR;
        int estimate = blocks + 200; // room for the fittings placed after this count
        // Tactical demand is whichever is larger: weapons plus shields, or the cloak.
        int tactical = Math.max(tacticalDemand, PowerBudget.cloakDemand(cloakGenerators, estimate));
        // Gravity is on by default and only extras can turn it off.
        boolean gravity = extras == null || extras.gravity();
        int auxiliary = (gravity ? PowerBudget.GRAVITY_FE_PER_GENERATOR : 0)
                + pads * PowerBudget.TRANSPORTER_FE_PER_PAD;

        // Warp demand follows the nacelle blocks actually placed.
        int[] nacelleCount = nacelleBlocks(g);

        // The core bank: one core on every other cell around the engineering x.
        int ef = l.engFloor();
        int ex = l.engX();
        int cf = l.coreFloor();
        // Field count is measured at engX on the core deck; every core is assumed to get that
        // many.
        int coreCount = coresNeeded(estimate, thrust, nacelleCount[0], nacelleCount[1],
                tactical, auxiliary, coreFields(g, cf, ex));
        List<BlockPos> cores = new ArrayList<>();
        // The bank is centred on engX with a core every other cell: three cores at engX 22 stand
        // at x 20, 22 and 24.
        int bankStart = ex - (coreCount - 1);
        int bankEnd = ex + (coreCount - 1);
        for (int x = bankStart; x <= bankEnd; x += 2) {
            cores.addAll(core(g, cf, x, 0));
        }

        int bf = l.bridgeFloor();
        int bx = l.bridgeX();
        // Dome glass is cut before the bridge fittings; it touches only dome plating, never a deck
        // spot.
        bridgeWindows(g, bf, bx, l.more().windowTop());
        // The central console is the first wiring group, so a plain cell beside it seeds the cable
        // network every later group joins.
        BlockPos central = g.console(ModBlocks.CENTRAL_CONSOLE_UNIT, bf, bx + 1, 0, Direction.WEST);
        wiring.add(central);
        // The captain's seat faces the console's screen across the cleared cell.
        g.seat(bf, bx - 1, 0, Direction.EAST);
        wiring.add(g.station(ModBlocks.PLOTTING_CONSOLE, bf, bx + 2, -2, Direction.WEST));
        // Unarmed ships get no tactical station.
        if (extras == null || !extras.unarmed()) {
            wiring.add(g.station(ModBlocks.TACTICAL_CONSOLE, bf, bx + 2, 2, Direction.WEST));
        }
        weapons.forEach(wiring::add);

        // The engineering consoles stand three cells west of the core bank, at z 0, 3 and -3.
        wiring.add(g.console(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, ef, bankStart - 3, 0, Direction.WEST));
        // Each core adds two groups, its lower and upper base, so both are cabled.
        for (int i = 0; i < cores.size(); i++) {
            wiring.add(cores.get(i));
        }
        wiring.add(g.console(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE, ef, bankStart - 3, 3, Direction.WEST));
        wiring.add(g.place(ModBlocks.COMPUTER_CORE.defaultBlockState(), ef, bankStart - 6, 3, null));
        wiring.add(g.console(ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE, ef,
                bankStart - 3, -3, Direction.WEST));
        engines.forEach(wiring::add);
        // Life support, gravity and shields crowd around two spots east of the bank; place()
        // spirals outward as they fill.
        wiring.add(g.place(ModBlocks.LIFE_SUPPORT_UNIT.defaultBlockState(), ef, bankEnd + 3, 4, null));
        wiring.add(g.place(ModBlocks.LIFE_SUPPORT_UNIT.defaultBlockState(), ef, bankEnd + 3, -4, null));
        if (gravity) {
            wiring.add(g.place(ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR.defaultBlockState(), ef, bankEnd + 5, 4, null));
        }
        for (int i = 0; i < shields; i++) {
            // Every shield generator asks for the same spot and lands on the next free cell around
            // it.
            wiring.add(g.place(ModBlocks.SHIELD_GENERATOR.defaultBlockState(), ef, bankEnd + 5, -4, null));
        }
        // One warp generator per side is enough to join each nacelle to the network.
        for (BlockPos generator : generators(g)) {
            wiring.add(generator);
        }

        int lf = l.lowerFloor();
        int lx = l.lowerX();
        for (int i = 0; i < pads; i++) {
            // Pads are asked for every two cells east from lowerX.
            wiring.add(g.place(ModBlocks.TRANSPORTER_PAD.defaultBlockState(), lf, lx + 2 * i, 0, null));
        }
        // Cargo grows with the class.
        int cargo = extras != null ? extras.cargo()
                : (size == Size.ESCORT ? 2 : 2 + size.ordinal() * 2);
        for (int i = 0; i < cargo; i++) {
            // Containers alternate between z 3 and -3 and step one west per pair. They are not
            // wiring targets.
            g.place(ModBlocks.CARGO_CONTAINER.defaultBlockState(),
                    lf, lx - 4 - i / 2, i % 2 == 0 ? 3 : -3, null);
        }
        // Sensor arrays alternate between z 4 and -4 around one spot west of lowerX.
        int sensors = switch (size) {
            case SMALL, ESCORT -> 2;
            case MEDIUM -> 4;
            case LARGE, ALIEN -> 6;
            case HUGE -> 8;
            case BATTLESHIP, ALIEN_BATTLESHIP -> 10;
            case WORLDSHIP -> 40;
        };
        for (int i = 0; i < sensors; i++) {
            wiring.add(g.place(ModBlocks.SENSOR_ARRAY.defaultBlockState(), lf, lx - 2, i % 2 == 0 ? 4 : -4, null));
        }

        if (l.cloak()) {
            // The cloaking console goes on the bridge and its generators on the lower deck east of
            // lowerX, alternating z ±2.
            wiring.add(g.console(ModBlocks.CLOAKING_CONSOLE, bf, bx - 2, 2, Direction.WEST));
            for (int i = 0; i < cloakGenerators; i++) {
                wiring.add(g.place(ModBlocks.CLOAKING_FIELD_GENERATOR.defaultBlockState(), lf,
                        lx + 4 + i / 2, i % 2 == 0 ? 2 : -2, null));
            }
        }
        // Wiring runs last, once every fitting and reservation is in place.
        wire(g, wiring);

        // Insertion order follows the x, y, z scan, so blocks are placed in that order.
        Map<BlockPos, BlockState> out = new LinkedHashMap<>();
        Map<BlockPos, BlockState> camouflage = new HashMap<>();
        for (int x = g.minX; x < g.minX + g.sx; x++) {
            for (int y = g.minY; y < g.minY + g.sy; y++) {
                for (int z = g.minZ; z < g.minZ + g.sz; z++) {
                    int i = g.idx(x, y, z);
                    BlockState state = g.block[i];
                    if (state == null) {
                        continue;
                    }
                    BlockPos pos = new BlockPos(x, y, z);
                    // The planned block is kept as camouflage and the cell becomes a camouflaged
                    // cable.
                    if (g.cable[i]) {
                        camouflage.put(pos, state);
                        state = ModBlocks.POWER_CABLE.defaultBlockState()
                                .setValue(PowerCableBlock.CAMOUFLAGED, true);
                    }
                    out.put(pos, state);
                }
            }
        }
        // Engine blocks outside the hull are added after the grid cells.
        out.putAll(extra);
        // Bounds come from the blocks actually emitted, external engines included; place() clears
        // around them.
        int minX = Integer.MAX_VALUE;
        int minY = Integer.MAX_VALUE;
        int minZ = Integer.MAX_VALUE;
        int maxX = Integer.MIN_VALUE;
        int maxY = Integer.MIN_VALUE;
        int maxZ = Integer.MIN_VALUE;
        for (BlockPos pos : out.keySet()) {
            minX = Math.min(minX, pos.getX());
            minY = Math.min(minY, pos.getY());
            minZ = Math.min(minZ, pos.getZ());
            maxX = Math.max(maxX, pos.getX());
            maxY = Math.max(maxY, pos.getY());
            maxZ = Math.max(maxZ, pos.getZ());
        }
        return new Design(size, out, camouflage, central, doors,
                new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ),
                shuttleConsoles);
    }

    /** The last grid built by {@link #finish}, for {@link #section}. */
    private static @Nullable Grid last;

    /** Glass into a dome, for ships whose bridge sits in one. */
    private static void bridgeWindows(Grid g, int floorY, int bridgeX, int top) {
        // The dome is the last hull ellipsoid whose bounds span the bridge's x.
        Shape dome = null;
        // Scans every shape so that a later dome overrides an earlier one.
        for (Shape shape : g.shapes) {
            if (shape instanceof Ellipsoid e && e.role == HULL
                    && bridgeX >= e.x0 && bridgeX <= e.x1) {
                dome = shape;
            }
        }
        if (dome == null) {
            return;
        }
        for (int x = dome.x0; x <= dome.x1; x++) {
            for (int y = floorY + 2; y <= floorY + top; y++) {
                for (int z = dome.z0; z <= dome.z1; z++) {
                    // Only dome plating from two above the bridge floor up to top gets glass,
                    // skipping reserved cells and cells where |z| + x is a multiple of 5, which
                    // stay as frame.
                    if (g.in(x, y, z) && g.owner[g.idx(x, y, z)] == dome
                            && g.isShell(x, y, z) && !g.reserved[g.idx(x, y, z)]
                            && Math.floorMod(Math.abs(z) + x, 5) != 0) {
                        g.set(x, y, z, BRIDGE_WINDOW);
                        g.reserved[g.idx(x, y, z)] = true;
                    }
                }
            }
        }
    }

    /**
     * The navigational deflector: a disc of deflector glass on the bow of the first
     * hull, lit from the cells behind it.
     */
    private static void deflector(Grid g) {
        Hull hull = null;
        for (Shape shape : g.shapes) {
            // The first Hull added is the one that gets the deflector.
            if (shape instanceof Hull h) {
                hull = h;
                break;
            }
        }
        if (hull == null) {
            return;
        }
        // 45% of the smaller section radius, at least 1.5: the battleship hull (ry 12, rz 14) gets
        // 5.4.
        double radius = Math.max(1.5, Math.min(hull.ry, hull.rz) * 0.45);
        // The scan starts at xb truncated and runs one past the nose.
        int from = (int) hull.xb;
        for (int x = from; x <= hull.xb + hull.nose + 1; x++) {
            for (int y = g.minY; y < g.minY + g.sy; y++) {
                for (int z = -(int) radius - 1; z <= radius + 1; z++) {
                    double dy = y + 0.5 - hull.cy;
                    // A disc about the hull's centre height on z = 0 in the y–z plane.
                    if (dy * dy + z * z > radius * radius) {
                        continue;
                    }
                    if (!g.in(x, y, z) || g.owner[g.idx(x, y, z)] != hull) {
                        continue;
                    }
                    int i = g.idx(x, y, z);
                    // Only plating whose forward neighbour is open space, so the glass lies on the
                    // bow-facing surface.
                    if (!g.shell[i] || g.inV(x + 1, y, z)) {
                        continue;
                    }
                    g.block[i] = DEFLECTOR;
                    g.reserved[i] = true;
                    // Glow from the interior cell behind.
                    if (g.role(x - 1, y, z) == HULL && !g.isShell(x - 1, y, z)) {
                        g.set(x - 1, y, z, DEFLECTOR_GLOW);
                        g.reserved[g.idx(x - 1, y, z)] = true;
                    }
                }
            }
        }
    }

    /**
     * One sublight engine: a rectangle of engine blocks framed by perimeter blocks,
     * set outside the hull against a shell face at x + 1. Returns the engine blocks.
     */
    private static List<BlockPos> engine(Grid g, Map<BlockPos, BlockState> extra,
            int x, int y, int z, int halfY, int halfZ, Block core, Block frame) {
        List<BlockPos> cores = new ArrayList<>();
        for (int dy = -halfY - 1; dy <= halfY + 1; dy++) {
            for (int dz = -halfZ - 1; dz <= halfZ + 1; dz++) {
                boolean fixture = Math.abs(dy) <= halfY && Math.abs(dz) <= halfZ;
                BlockPos pos = new BlockPos(x, y + dy, z + dz);
                // Every frame and engine cell must be open space with hull plating directly
                // forward at x + 1. Otherwise the build fails, which the seeded builders treat as
                // a miss.
                if (g.inV(x, y + dy, z + dz) || !g.isShell(x + 1, y + dy, z + dz)) {
                    throw new IllegalStateException("Engine at " + pos + " isn't on a flat hull face");
                }
                // Engine blocks go into extra, not the grid, because they stand outside the
                // shapes.
                extra.put(pos, (fixture ? core : frame).defaultBlockState());
                if (fixture) {
                    cores.add(pos);
                }
            }
        }
        return cores;
    }

    private static void ladder(Grid g, int x, int z) {
        // Starts from the lowest deck in the column just east, where the ladder runs.
        int low = g.floors(x + 1, z)[0];
        // A pillar at x with a ladder on its east side, from the lowest deck up to the
        // highest deck the shaft reaches.
        int high = low;
        int y = low + 1;
        // Climbs while the pillar and ladder cells are interior hull and the two cells above the
        // ladder are open or deck, remembering the last deck row passed. A ceiling or any fitting
        // in the way ends the shaft.
        while (g.role(x, y, z) == HULL && !g.isShell(x, y, z)
                && g.role(x + 1, y, z) == HULL && !g.isShell(x + 1, y, z)
                && g.interiorAirOrFloor(x + 1, y + 1, z) && g.interiorAirOrFloor(x + 1, y + 2, z)) {
            if (g.isFloorLevel(y)) {
                high = y;
            }
            y++;
        }
        if (high == low) {
            // A shaft that reaches no second deck fails the build.
            throw new IllegalStateException(
                    "Turbolift shaft at " + x + ", " + z + " doesn't reach another deck");
        }
        // Pillar and ladder run from just above the lowest deck up to and including the highest
        // one reached, replacing the deck cells in between. The ladder is reserved; the plain
        // pillar is not, so cable may run up it.
        for (int shaft = low + 1; shaft <= high; shaft++) {
            g.set(x, shaft, z, PILLAR);
            g.set(x + 1, shaft, z, Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.EAST));
            g.reserved[g.idx(x + 1, shaft, z)] = true;
        }
    }

    /**
     * The topmost or bottommost cell of the ship in the column at (x, z), if it is
     * plain hull, so an emitter there faces open space.
     */
    private static @Nullable BlockPos surface(Grid g, int x, int z, boolean top) {
        // Takes the first ship cell found from the top or bottom. If it is glass, a nacelle or a
        // fitting, the column gets no mount on that side and the search goes no further.
        if (top) {
            for (int y = g.minY + g.sy - 1; y >= g.minY; y--) {
                if (g.inV(x, y, z)) {
                    return g.role(x, y, z) == HULL && cableable(g.get(x, y, z))
                            ? new BlockPos(x, y, z) : null;
                }
            }
        }
        else {
            for (int y = g.minY; y < g.minY + g.sy; y++) {
                if (g.inV(x, y, z)) {
                    return g.role(x, y, z) == HULL && cableable(g.get(x, y, z))
                            ? new BlockPos(x, y, z) : null;
                }
            }
        }
        return null;
    }

    /** The foremost cell of the ship in a row, if plain hull, for a torpedo tube. */
    private static BlockPos front(Grid g, int y, int z) {
        // Scans from the grid's forward edge aft and considers only the first ship cell; if that
        // is not plain hull, the build fails.
        for (int x = g.minX + g.sx - 1; x >= g.minX; x--) {
            if (g.inV(x, y, z)) {
                if (g.role(x, y, z) == HULL && cableable(g.get(x, y, z))) {
                    return new BlockPos(x, y, z);
                }
                break;
            }
        }
        throw new IllegalStateException("No hull for a torpedo tube at y " + y + ", z " + z);
    }

    /**
     * A mirrored pair of doors through the side walls, or failing that the stern,
     * searched outward from nearX on each listed deck.
     */
    private static List<BlockPos> doors(Grid g, Map<BlockPos, BlockState> extra,
            int[] floors, int nearX) {
        // Side doors are tried on every listed deck before any stern door.
        for (boolean stern : new boolean[] {false, true}) {
            for (int floorY : floors) {
                int y = floorY + 1;
                // Stations are tried outward from nearX; r = 0 tries nearX twice.
                for (int r = 0; r < 60; r++) {
                    for (int x : new int[] {nearX + r, nearX - r}) {
                        // z rises from 1 for side doors and from 2 for stern doors. The mirrored
                        // -z cell must qualify too, so the pair is symmetric about the centreline.
                        for (int z = stern ? 2 : 1; z < g.minZ + g.sz; z++) {
                            // Side doors face SOUTH (+z) on the positive side and NORTH (-z) on
                            // the negative side, outward in both cases. Both stern doors face
                            // WEST, towards -x.
                            Direction a = stern ? Direction.WEST : Direction.SOUTH;
                            Direction b = stern ? Direction.WEST : Direction.NORTH;
                            if (doorway(g, extra, x, y, z, a) && doorway(g, extra, x, y, -z, b)) {
                                List<BlockPos> doors = new ArrayList<>();
                                for (int s : new int[] {1, -1}) {
                                    int dz = s * z;
                                    Direction out = s > 0 ? a : b;
                                    // The waxed copper door, which does not oxidise.
                                    BlockState door = Blocks.COPPER_DOOR.waxed().unaffected().defaultBlockState()
                                            .setValue(DoorBlock.FACING, out);
                                    g.set(x, y, dz, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
                                    g.set(x, y + 1, dz, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
                                    g.reserved[g.idx(x, y, dz)] = true;
                                    g.reserved[g.idx(x, y + 1, dz)] = true;
                                    // Keep the cell inside the door clear.
                                    g.reserved[g.idx(x - out.getStepX(), y, dz - out.getStepZ())] = true;
                                    doors.add(new BlockPos(x, y, dz));
                                }
                                return doors;
                            }
                        }
                    }
                }
            }
        }
        throw new IllegalStateException("No straight wall for a door");
    }

    private static boolean doorway(Grid g, Map<BlockPos, BlockState> extra, int x, int y, int z,
            Direction out) {
        // The step along the wall, perpendicular to out.
        int ox = out.getStepX();
        int oz = out.getStepZ();
        // For SOUTH (0, 1) the step along the wall is (1, 0), along x; for WEST (-1, 0) it is (0,
        // -1), along z.
        int ax = oz;
        int az = ox;
        for (int dy = 0; dy <= 1; dy++) {
            // Both door rows must be hull plating.
            if (g.role(x, y + dy, z) != HULL || !g.isShell(x, y + dy, z)) {
                return false;
            }
            // Both rows need open space outside and open interior air inside.
            if (g.inV(x + ox, y + dy, z + oz) || !g.interiorAir(x - ox, y + dy, z - oz)) {
                return false;
            }
            // The wall cell must be a window or unreserved plain hull.
            {
                BlockState here = g.get(x, y + dy, z);
                if (here != WINDOW && (g.reserved[g.idx(x, y + dy, z)] || !cableable(here))) {
                    return false;
                }
            }
            // Both neighbours along the wall must be plating too, so the door sits in a straight
            // run of wall rather than at a corner.
            if (!g.isShell(x - ax, y + dy, z - az) || !g.isShell(x + ax, y + dy, z + az)) {
                return false;
            }
        }
        // The cell under the inside approach must be deck or plain plating to stand on.
        BlockState step = g.get(x - ox, y - 1, z - oz);
        if (step != FLOOR && !cableable(step)) {
            return false;
        }
        // Three cells of open space outside, clear of engines.
        for (int k = 1; k <= 3; k++) {
            for (int dy = 0; dy <= 1; dy++) {
                BlockPos pos = new BlockPos(x + ox * k, y + dy, z + oz * k);
                if (g.inV(pos.getX(), pos.getY(), pos.getZ())) {
                    return false;
                }
                // Clearance outside may not overlap an engine block, nor sit just west of a
                // sublight engine block.
                if (extra.containsKey(pos)) {
                    return false;
                }
                BlockState behind = extra.get(pos.east());
                if (behind != null && behind.is(ModBlocks.SUBLIGHT_ENGINE)) {
                    return false;
                }
            }
        }
        return true;
    }

    private static BlockPos flank(Grid g, int x, int y, int s) {
        // Scans inward from the grid's outer z edge on side s and stops at z = 0. The first ship
        // cell is taken only if it is plain, unreserved hull.
        for (int z = s > 0 ? g.minZ + g.sz - 1 : g.minZ; z * s >= 0; z -= s) {
            if (g.inV(x, y, z)) {
                if (g.role(x, y, z) == HULL && cableable(g.get(x, y, z))
                        && !g.reserved[g.idx(x, y, z)]) {
                    return new BlockPos(x, y, z);
                }
                break;
            }
        }
        throw new IllegalStateException("No hull for an ion cannon at x " + x + ", y " + y);
    }

    /**
     * Fits out the hangar bay, if there is one: a force field across the aft face,
     * lamps, a door forward into the ship and the carried craft. Returns the craft's
     * consoles.
     */
    private static List<BlockPos> hangar(Grid g, List<int[]> craft) {
        Box box = null;
        // If more than one hangar box exists, the last added is fitted.
        for (Shape shape : g.shapes) {
            if (shape instanceof Box b && b.hangar) {
                box = b;
            }
        }
        if (box == null) {
            return List.of();
        }
        // A force field across the aft face, inside a two-block frame.
        for (int y = box.by0 + 2; y <= box.by1 - 2; y++) {
            for (int z = box.bz0 + 2; z <= box.bz1 - 2; z++) {
                if (g.isShell(box.bx0, y, z) && g.owner[g.idx(box.bx0, y, z)] == box) {
                    g.set(box.bx0, y, z, BAY_DOOR);
                    g.reserved[g.idx(box.bx0, y, z)] = true;
                }
            }
        }
        // Lamps on a grid in the ceiling and in rows along the side walls.
        List<BlockPos> lamps = new ArrayList<>();
        // Ceiling lamps every three cells along x and z from two in, wall lamps every five rows up
        // from by0 + 4.
        for (int x = box.bx0 + 2; x < box.bx1; x += 3) {
            for (int z = box.bz0 + 2; z < box.bz1; z += 3) {
                lamps.add(new BlockPos(x, box.by1, z));
            }
            for (int y = box.by0 + 4; y < box.by1; y += 5) {
                lamps.add(new BlockPos(x, y, box.bz0));
                lamps.add(new BlockPos(x, y, box.bz1));
            }
        }
        for (BlockPos lamp : lamps) {
            // A lamp replaces a face cell only where that face is buried inside the ship rather
            // than plating, and the cell still belongs to the box.
            if (g.isShell(lamp.getX(), lamp.getY(), lamp.getZ())
                    || g.owner[g.idx(lamp.getX(), lamp.getY(), lamp.getZ())] != box) {
                continue;
            }
            g.set(lamp.getX(), lamp.getY(), lamp.getZ(), LAMP);
            g.reserved[g.idx(lamp.getX(), lamp.getY(), lamp.getZ())] = true;
        }
        // A door in the forward wall, onto the deck beyond.
        int y = box.by0 + 2;
        // The row beyond the forward wall must have a deck at by0 + 1. For the battleship bay,
        // with by0 9, that is row 10, a deck since decks run 2, 6, 10.
        if (g.get(box.bx1 + 1, y - 1, 0) == FLOOR
                && g.interiorAir(box.bx1 + 1, y, 0) && g.interiorAir(box.bx1 + 1, y + 1, 0)) {
            BlockState door = Blocks.COPPER_DOOR.waxed().unaffected().defaultBlockState()
                    .setValue(DoorBlock.FACING, Direction.WEST);
            g.set(box.bx1, y, 0, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
            g.set(box.bx1, y + 1, 0, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));
            // Room around the door: the door itself and a cell on either side of it.
            for (BlockPos pos : List.of(new BlockPos(box.bx1, y, 0), new BlockPos(box.bx1, y + 1, 0),
                    new BlockPos(box.bx1 + 1, y, 0), new BlockPos(box.bx1 - 1, y, 0))) {
                g.reserved[g.idx(pos.getX(), pos.getY(), pos.getZ())] = true;
            }
            List<BlockPos> consoles = new ArrayList<>();
            for (int[] c : craft) {
                // Craft stand on the bay floor in the door's row, each at its (noseX, z) with the
                // third value picking a fighter.
                consoles.add(craft(g, c[0], y, c[1], c[2] == 1));
            }
            return consoles;
        }
        throw new IllegalStateException("No deck beyond the hangar's front wall at y " + y);
    }

    /**
     * A small craft built in the hangar with its nose at noseX, standing on the bay
     * floor. Fighters get red trim, fighter thrusters and micro lasers. Returns the
     * position of its console.
     */
    private static BlockPos craft(Grid g, int noseX, int y0, int zc, boolean fighter) {
        BlockState body = SKIN;
        BlockState trim = fighter ? STRIPE_RED : STRIPE_BLUE;
        BlockState glass = BRIDGE_WINDOW;
        // Hull cells relative to the nose, leaving a two-high cabin down the middle.
        Map<BlockPos, BlockState> parts = new LinkedHashMap<>();
        // A 5 × 4 × 3 body from dx 1 to 5, dy 0 to 3 and dz -1 to 1, minus a 3 × 2 cabin at dz 0.
        // The bottom row is dark, the roof panelled and the middle rows plated.
        for (int dx = 1; dx <= 5; dx++) {
            for (int dy = 0; dy <= 3; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean cabin = dx >= 2 && dx <= 4 && dz == 0 && dy >= 1 && dy <= 2;
                    if (cabin) {
                        continue;
                    }
                    BlockState state = dy == 3 ? SKIN_PANEL : dy == 0 ? SKIN_DARK : body;
                    // A windscreen at the cabin's front on the upper row, and side windows at dx
                    // 2–3 on that row.
                    if (dy == 2 && (dx == 1 && dz == 0 || dz != 0 && dx >= 2 && dx <= 3)) {
                        state = glass;
                    }
                    parts.put(new BlockPos(dx, dy, dz), state);
                }
            }
        }
        // The nose tip sits at dx 0, so the craft points towards -x, the bay's force field.
        parts.put(new BlockPos(0, 1, 0), trim); // nose tip
        // A thruster replaces the body cell at the tail of the cabin row.
        parts.put(new BlockPos(5, 1, 0),
                (fighter ? ModBlocks.FIGHTER_THRUSTER : ModBlocks.SHUTTLE_THRUSTER).defaultBlockState());
        for (int s : new int[] {-1, 1}) {
            for (int dx = 2; dx <= 5; dx++) {
                parts.put(new BlockPos(dx, 1, 2 * s), trim); // stripe down the wing
            }
            // A thruster at the end of each wing.
            parts.put(new BlockPos(6, 1, 2 * s),
                    (fighter ? ModBlocks.FIGHTER_THRUSTER : ModBlocks.SHUTTLE_THRUSTER).defaultBlockState());
            if (fighter) {
                // A micro laser at the front of each wing, ahead of the stripe.
                parts.put(new BlockPos(1, 1, 2 * s), ModBlocks.MICRO_LASER_EMITTER.defaultBlockState());
            }
        }
        // The console fills the cabin's front cell, its screen facing east towards the free cabin
        // cells at dx 3–4.
        BlockPos console = new BlockPos(2, 1, 0);
        parts.put(console, ModBlocks.SHUTTLE_CONSOLE.defaultBlockState()
                .setValue(ConsoleBlock.FACING, Direction.EAST));
        for (Map.Entry<BlockPos, BlockState> part : parts.entrySet()) {
            int x = noseX + part.getKey().getX();
            int y = y0 + part.getKey().getY();
            int z = zc + part.getKey().getZ();
            // Every part must land on empty hull interior; any overlap fails the build.
            if (!g.in(x, y, z) || g.get(x, y, z) != null || g.role(x, y, z) != HULL) {
                throw new IllegalStateException("No room in the hangar for a craft at " + noseX + ", " + zc);
            }
            g.set(x, y, z, part.getValue());
            g.reserved[g.idx(x, y, z)] = true;
        }
        // Keep the rest of the cabin free of fittings and cable.
        for (int dx = 3; dx <= 4; dx++) {
            for (int dy = 1; dy <= 2; dy++) {
                g.reserved[g.idx(noseX + dx, y0 + dy, zc)] = true;
            }
        }
        // The console's grid position, which place() later uses to fuel the craft.
        return new BlockPos(noseX + console.getX(), y0 + console.getY(), zc + console.getZ());
    }

    /** Counts of the warp field generators and amplifiers placed. */
    private static int[] nacelleBlocks(Grid g) {
        // Counts across the whole grid after painting, so the warp demand matches what the
        // nacelles actually hold.
        int generators = 0;
        int amplifiers = 0;
        for (BlockState state : g.block) {
            if (state != null && state.is(ModBlocks.WARP_FIELD_GENERATOR)) {
                generators++;
            }
            else if (state != null && state.is(ModBlocks.WARP_FIELD_AMPLIFIER)) {
                amplifiers++;
            }
        }
        return new int[] {generators, amplifiers};
    }

    /** The middle warp field generator on each side, as wiring targets. */
    private static List<BlockPos> generators(Grid g) {
        List<BlockPos> all = new ArrayList<>();
        for (int x = g.minX; x < g.minX + g.sx; x++) {
            for (int y = g.minY; y < g.minY + g.sy; y++) {
                for (int z = g.minZ; z < g.minZ + g.sz; z++) {
                    BlockState state = g.get(x, y, z);
                    if (state != null && state.is(ModBlocks.WARP_FIELD_GENERATOR)) {
                        all.add(new BlockPos(x, y, z));
                    }
                }
            }
        }
        // Entries come in x, y, z scan order. The middle one per side is index size / 2, for
        // example index 31 of 63. z = 0 is never a nacelle, so it is not counted.
        List<BlockPos> left = all.stream().filter(p -> p.getZ() < 0).toList();
        List<BlockPos> right = all.stream().filter(p -> p.getZ() > 0).toList();
        List<BlockPos> picks = new ArrayList<>();
        if (!left.isEmpty()) {
            picks.add(left.get(left.size() / 2));
        }
        if (!right.isEmpty()) {
            picks.add(right.get(right.size() / 2));
        }
        return picks;
    }

    // How many containment field cells a core standing on this deck at x gets.
    private static int coreFields(Grid g, int floorY, int x) {
        int top = floorY + 1;
        // Climbs at z = 0 while the next row up is open hull, ignoring reservations. Minus the two
        // bases this gives the field count: with the floor at 10 and interior up to 17, top is 17
        // and there are 5 fields.
        while (g.role(x, top + 1, 0) == HULL && !g.isShell(x, top + 1, 0)) {
            top++;
        }
        return top - floorY - 2;
    }

    /** A core column at (x, z): a containment base at each end and fields between, up to the ceiling. */
    private static List<BlockPos> core(Grid g, int floorY, int x, int z) {
        int y = floorY + 1;
        // The core's bottom cell must be free interior air; a fitting or ladder there fails the
        // build.
        if (!g.interiorAir(x, y, z) || g.reserved[g.idx(x, y, z)]) {
            throw new IllegalStateException("No room for a core at " + x + ", " + z);
        }
        int top = y;
        // Growth stops at plating or at any reserved cell, so a core never runs through a window,
        // ladder or another fitting.
        while (g.role(x, top + 1, z) == HULL && !g.isShell(x, top + 1, z) && !g.reserved[g.idx(x, top + 1, z)]) {
            top++;
        }
        // Fewer than three cells would leave no room for a field between the two bases.
        if (top - y < 2) {
            throw new IllegalStateException("Core at " + x + ", " + z + " is too short");
        }
        for (int cy = y; cy <= top; cy++) {
            BlockState state = cy == y || cy == top
                    ? ModBlocks.CONTAINMENT_FIELD_BASE.defaultBlockState()
                    : ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD.defaultBlockState();
            g.set(x, cy, z, state);
            g.reserved[g.idx(x, cy, z)] = true;
        }
        // Both bases are returned, and finish wires each one as its own group.
        return List.of(new BlockPos(x, y, z), new BlockPos(x, top, z));
    }
}
