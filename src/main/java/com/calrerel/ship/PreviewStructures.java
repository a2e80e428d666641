package com.calrerel.ship;

import com.calrerel.block.ConsoleBlock;
import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.entity.Shuttle;
import com.calrerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Display;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The System Preview's "models".
 *
 * Each subsystem is a small structure generated in code from the mod's own blocks.
 * {@link #place} builds one or more of them in a row in front of the player, each standing on
 * its platform, and labels every system with a floating name tag.
 *
 * Each plan is laid out in local coordinates; {@link #place} rotates it by the given rotation
 * and offsets it from the player's feet.
 */
public final class PreviewStructures {

    /** Tag put on the label displays so they can be cleared without touching anything else. */
    public static final String LABEL_TAG = "starships_preview";

    private static final int GAP = 3;

    /** Which model to build. */
    public enum Exhibit {
        CENTRAL_CONSOLE("central_console"),
        POWER_CORE("power_core"),
        ENGINES("engines"),
        WARP("warp"),
        LIFE_SUPPORT("life_support"),
        WEAPONARY("weaponary"),
        TRACTOR_BEAM("tractor_beam"),
        SHUTTLES("shuttles");

        public final String id;

        Exhibit(String id) {
            this.id = id;
        }
    }

    /** A floating name tag with a line of further explanation. */
    public record Label(Vec3 pos, String title, String text) {
    }

    /** A model ready to build: every block, its camouflage and its labels, in local coordinates. */
    public static final class Plan {
        public final Exhibit exhibit;
        public final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
        /** Camouflage for hidden cables; applied through {@link CableBlockEntity#setCamouflage} once placed. */
        public final Map<BlockPos, BlockState> camouflage = new LinkedHashMap<>();
        public final List<Label> labels = new ArrayList<>();
        /** Shuttle consoles that get fuel once placed. */
        public final List<BlockPos> shuttleConsoles = new ArrayList<>();
        /** What to stand the model on. */
        BlockState platform = net.minecraft.world.level.block.Blocks.SMOOTH_STONE.defaultBlockState();
        /** Max local X / Y / Z this model occupies. */
        int maxX, maxY, maxZ;

        Plan(Exhibit exhibit) {
            this.exhibit = exhibit;
        }

        /** Depth, width and height of the model's bounding box. */
        public int depth() {
            return maxX + 1;
        }

        public int width() {
            // Because every plan starts at local 0, the size is the maximum plus 1. For example,
            // the central console's bus ends at z = 33, giving width 34.
            return maxZ + 1;
        }

        public int height() {
            return maxY + 1;
        }

        void set(int x, int y, int z, BlockState state) {
            // A later set at the same position replaces the state but keeps the position's first
            // place in the LinkedHashMap, so build places it in that earlier order. Hidden cables,
            // weapons, emitter frames, the door and the tail thruster all overwrite earlier blocks
            // this way.
            blocks.put(new BlockPos(x, y, z), state);
            // The maxima start at 0 and only grow. Plans must therefore use coordinates of 0 or
            // more, because build clears only from -1 outward. An empty plan still reports 1 by 1
            // by 1.
            maxX = Math.max(maxX, x);
            maxY = Math.max(maxY, y);
            maxZ = Math.max(maxZ, z);
        }

        void set(int x, int y, int z, Block block) {
            set(x, y, z, block.defaultBlockState());
        }

        void cable(int x, int y, int z) {
            set(x, y, z, ModBlocks.POWER_CABLE);
        }

        /** A cable set into a wall, disguised as it. */
        void hiddenCable(int x, int y, int z, Block wall) {
            set(x, y, z, ModBlocks.POWER_CABLE.defaultBlockState().setValue(PowerCableBlock.CAMOUFLAGED, true));
            camouflage.put(new BlockPos(x, y, z), wall.defaultBlockState());
        }

        void console(int x, int y, int z, Block block, Direction facing) {
            set(x, y, z, block.defaultBlockState().setValue(ConsoleBlock.FACING, facing));
        }

        void label(double x, double y, double z, String title, String text) {
            labels.add(new Label(new Vec3(x, y, z), title, text));
        }
    }

    private PreviewStructures() {
    }

    // The models, each in its own local coordinates.

    public static Plan plan(Exhibit exhibit) {
        Plan p = new Plan(exhibit);
        switch (exhibit) {
            case CENTRAL_CONSOLE -> centralConsole(p);
            case POWER_CORE -> powerCore(p);
            case ENGINES -> engines(p);
            case WARP -> warp(p);
            case LIFE_SUPPORT -> lifeSupport(p);
            case WEAPONARY -> weapons(p);
            case TRACTOR_BEAM -> tractorBeam(p);
            case SHUTTLES -> shuttles(p);
        }
        return p;
    }

    /** The Central Console Unit on one cable bus with every console and system, each with a note. */
    private static void centralConsole(Plan p) {
        List<Block> systems = List.of(
                ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE,
                ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE,
                ModBlocks.COMPUTER_CORE,
                ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE,
                ModBlocks.PLOTTING_CONSOLE,
                ModBlocks.LIFE_SUPPORT_UNIT,
                ModBlocks.TACTICAL_CONSOLE,
                ModBlocks.TRACTOR_BEAM_CONSOLE,
                ModBlocks.CLOAKING_CONSOLE,
                ModBlocks.TRANSPORTER_PAD,
                ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR,
                ModBlocks.SENSOR_ARRAY);
        // notes is read with the same index as systems, so both need the same length or the label
        // loop throws.
        String[] notes = {"Runs the power cores", "Shares out the power",
                "Cabled to its Oversight Console (this bus does that)", "Runs the sublight engines", "Plots courses and warps",
                "Air aboard", "Optional: weapons, shields", "Optional", "Optional", "Optional",
                "Optional: 1 g aboard", "Optional: scans star systems for life"};
        int spacing = 3;
        // With 12 systems and spacing 3, the bus runs from z = 0 to 33, and the Central Console
        // sits at z = 18, beside the seventh system.
        int last = (systems.size() - 1) * spacing;
        int centre = (systems.size() / 2) * spacing;

        // A single bus cable down the column at x=1: the Central Console stands beside it at x=0
        // and every system at x=2, each touching the bus.
        for (int z = 0; z <= last; z++) {
            p.cable(1, 0, z);
        }
        p.console(0, 0, centre, ModBlocks.CENTRAL_CONSOLE_UNIT, Direction.WEST);
        p.label(0.5, 2, centre + 0.5, "Central Console Unit",
                "Exactly one per ship. Right-click it to check every system and to Build Ship");

        for (int i = 0; i < systems.size(); i++) {
            Block block = systems.get(i);
            int z = i * spacing;
            if (block instanceof ConsoleBlock) {
                p.console(2, 0, z, block, Direction.WEST);
            } else {
                p.set(2, 0, z, block);
            }
            // High and low labels, so neighbours never sit in the same row.
            p.label(2.5, i % 2 == 0 ? 1.6 : 2.6, z + 0.5, block.getName().getString(), notes[i]);
        }

        p.label(1.5, 4.4, centre + 0.5, "Central Console & Wiring",
                "Every console and system shares one cable network with the Central Console. " +
                        "The cable must touch each block: machines don't pass power on");
    }

    private static void powerCore(Plan p) {
        Block[] fields = {ModBlocks.FUSION_CONTAINMENT_FIELD,
                ModBlocks.MATTER_ANTIMATTER_CONTAINMENT_FIELD, ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD};
        // text is indexed alongside fields, so both need the same length.
        String[][] text = {{"Fusion core", "100 FE/t per field. Burns Deuterium Cells"},
                {"Matter-Antimatter core", "250 FE/t per field. Burns Antimatter Pods"},
                {"Quantum Singularity core", "500 FE/t per field. Needs no fuel"}};

        // Oversight console: its cable spine runs so that both the top and the bottom base of
        // every core touch it.
        for (int z = 0; z <= 10; z++) {
            p.cable(1, 0, z);
        }
        for (int i = 0; i < fields.length; i++) {
            // The cores stand at z = 1, 5 and 9. Their side cables at z = 2, 6 and 10 all rise
            // from the spine, and the console at z = 5 touches the spine beside the middle core.
            int z = 1 + 4 * i;
            p.set(2, 0, z, ModBlocks.CONTAINMENT_FIELD_BASE);
            for (int y = 1; y <= 3; y++) {
                p.set(2, y, z, fields[i]);
            }
            p.set(2, 4, z, ModBlocks.CONTAINMENT_FIELD_BASE);
            // Cables up the side of each core, from the spine to level with its top base.
            for (int y = 0; y <= 4; y++) {
                // At y = 0 this cable touches the spine at x = 1. At y = 4 it touches the core's
                // top base at (2, 4, z).
                p.cable(2, y, z + 1);
            }
            p.label(2.5, 5.6, z + 0.5, text[i][0], text[i][1]);
        }

        p.console(0, 0, 5, ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, Direction.WEST);
        p.label(0.5, 1.5, 5.5, "Power Core Oversight Console",
                "Cabled to the top AND bottom base of every core. Takes the fuel and sets the output");
        p.label(2.5, 7.3, 5.5, "Power Core", "A standing pillar: Containment Field Base, containment " +
                "fields of one type, Containment Field Base. More fields, more power");
    }

    private static void engines(Plan p) {
        Block wall = ModBlocks.METAL_HULL;
        // The wall the exhausts poke through. Exhaust faces open air, the back is covered by hull.
        for (int y = 0; y <= 5; y++) {
            for (int z = 0; z <= 14; z++) {
                p.set(2, y, z, wall);
            }
        }
        // Three engines of thrust 4, 1 and 4; the centre one sits on the centre line.
        engine(p, 2, 2, 2);
        engine(p, 7, 2, 1);
        engine(p, 11, 2, 2);
        // Each engine's cable passes through the wall disguised as hull, down to a bus by the console.
        for (int z : new int[] {3, 7, 11}) {
            p.hiddenCable(2, 2, z, wall);
            p.cable(3, 2, z);
            p.cable(3, 1, z);
        }
        for (int z = 3; z <= 11; z++) {
            p.cable(3, 0, z);
        }
        p.console(4, 0, 7, ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE, Direction.EAST);

        p.label(0.5, 5.4, 3, "Engine: thrust 4", "4 Sublight Engine blocks ringed by Sublight Engine Perimeter");
        p.label(-0.5, 4.6, 7.5, "Engine: thrust 1", "On the centre line, so it is its own twin");
        p.label(0.5, 5.4, 12, "Engine: thrust 4", "The twin of the left engine, mirrored across the centre line");
        p.label(0.5, 7.6, 7.5, "Sublight Engines",
                "Exhaust faces open air, the back is covered by hull. Engines must be symmetric");
        p.label(4.5, 1.6, 7.5, "Sublight Engine Control Console",
                "Cabled to every engine. Cables pass through the wall disguised as hull");
    }

    /**
     * For engine(p, 2, 2, 2), the core fills y and z 2..3 and the perimeter ring covers y and z
     * 1..4. All of it sits at x = 1, in front of the wall at x = 2.
     */
    private static void engine(Plan p, int z0, int y0, int size) {
        // The engine fills its footprint; the perimeter is that same footprint grown by a block each way.
        for (int y = y0 - 1; y <= y0 + size; y++) {
            for (int z = z0 - 1; z <= z0 + size; z++) {
                boolean core = y >= y0 && y < y0 + size && z >= z0 && z < z0 + size;
                p.set(1, y, z, core ? ModBlocks.SUBLIGHT_ENGINE : ModBlocks.SUBLIGHT_ENGINE_PERIMETER);
            }
        }
    }

    private static void warp(Plan p) {
        int d = 7, length = 7, bottom = 1;
        // For d = 7, mid is 3, so the stripes sit at u = 3 on the two sides, v = 0 and v = 6.
        int mid = (d - 1) / 2;
        // A hollow ring in cross-section, the length of the nacelle. An amplifier stripe runs
        // along each side of the ring, and a line of generators along the inside, just above the bottom.
        Block shell = ModBlocks.COLORED_METAL_HULL.get(DyeColor.LIGHT_GRAY);

        for (int x = 0; x < length; x++) {
            for (int u = 0; u < d; u++) {
                for (int v = 0; v < d; v++) {
                    if (!onRing(u, v, d)) {
                        continue;
                    }
                    boolean stripe = u == mid && (v == 0 || v == d - 1);
                    p.set(x, bottom + u, v, stripe ? ModBlocks.WARP_FIELD_AMPLIFIER : shell);
                }
            }
            // (u = 1, v = mid) is inside the disc with all four neighbours inside, so it is never
            // shell. The generator therefore never overwrites the ring.
            p.set(x, bottom + 1, mid, ModBlocks.WARP_FIELD_GENERATOR);
        }

        // The oversight console stands past the end, cabled to the generators.
        p.cable(length, bottom + 1, mid);
        p.cable(length, bottom, mid);
        p.cable(length, 0, mid);
        p.console(length + 1, 0, mid, ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, Direction.EAST);

        p.label(-0.6, bottom + 2.2, mid + 0.5, "Warp Field Generators",
                "A straight line of 3 or more along the inside");
        p.label(3.5, bottom + mid + 0.5, -1.4, "Warp Field Amplifiers", "A stripe along the outside, the whole length");
        p.label(3.5, bottom + d + 1.6, mid + 0.5, "Warp Nacelle",
                "A perfect circle (5+ across), any hull. Keep it clear of the ship's hull. " +
                        "Range: 12 ly per generator + 3 per amplifier");
        p.label(length + 1.5, 1.6, mid + 0.5, "Power Core Oversight Console",
                "Cabled to the Warp Field Generators");
    }

    /** True for the points inside the nacelle's cross-section: a disc of radius d/2. */
    private static boolean inDisc(int u, int v, int d) {
        // For d = 7, c = 3 and r = 3.5, so a point is inside when its squared distance is at most
        // 12.25. For example, (0, 2) gives 9 + 1 = 10.
        double c = (d - 1) / 2.0, r = d / 2.0;
        return (u - c) * (u - c) + (v - c) * (v - c) <= r * r;
    }

    /** The shell: inside the disc, with at least one of its neighbours out. */
    private static boolean onRing(int u, int v, int d) {
        // For d = 7, the bottom row u = 0 holds v = 2..4. (3, 0) is shell because its neighbour
        // (3, -1) lies at 16.
        return inDisc(u, v, d)
                && (!inDisc(u + 1, v, d) || !inDisc(u - 1, v, d) || !inDisc(u, v + 1, d) || !inDisc(u, v - 1, d));
    }

    private static void lifeSupport(Plan p) {
        // The shell spans x 0..5, y 0..4 and z 0..6, leaving an interior of x 1..4, y 1..3 and z
        // 1..5.
        int len = 5, wide = 6, tall = 4;
        // A hollow room sealed with blocks that count as hull (plain glass, stone or wood would
        // leak): a Reinforced Glass wall at x=0, a Reinforced Metal Hull floor, Metal Hull elsewhere.
        for (int x = 0; x <= len; x++) {
            for (int y = 0; y <= tall; y++) {
                for (int z = 0; z <= wide; z++) {
                    boolean shell = x == 0 || x == len || y == 0 || y == tall || z == 0 || z == wide;
                    if (!shell) {
                        continue;
                    }
                    // The order of the conditions matters. The x = 0 wall is glass only between
                    // floor and ceiling; its bottom row stays Reinforced Metal Hull and its top
                    // row Metal Hull.
                    p.set(x, y, z, x == 0 && y > 0 && y < tall ? ModBlocks.REINFORCED_GLASS
                            : y == 0 ? ModBlocks.REINFORCED_METAL_HULL : ModBlocks.METAL_HULL);
                }
            }
        }

        // A waxed copper door in the z=6 wall; doors count as hull too.
        BlockState door = Blocks.COPPER_DOOR.waxed().unaffected().defaultBlockState()
                .setValue(DoorBlock.FACING, Direction.SOUTH);
        // Both halves are written because each set stores exactly one state. They overwrite the
        // shell blocks at (2, 1, 6) and (2, 2, 6).
        p.set(2, 1, 6, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
        p.set(2, 2, 6, door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));

        // The Central Console inside the room, cabled to the Life Support Unit and the
        // Artificial Gravity Generator.
        p.console(4, 1, 3, ModBlocks.CENTRAL_CONSOLE_UNIT, Direction.WEST);
        // Cables at z = 4 and z = 2 flank the console at z = 3. The generator at (3, 1, 1) touches
        // the cable at (4, 1, 1), which continues the run from z = 2.
        p.cable(4, 1, 4);
        p.set(4, 1, 5, ModBlocks.LIFE_SUPPORT_UNIT);
        p.cable(4, 1, 2);
        p.set(3, 1, 1, ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR);
        p.cable(4, 1, 1);

        p.label(-0.6, 2.4, 5.5, "Life Support Unit",
                "Cabled to the Central Console. Needs 1 FE/t per 10 blocks of ship");
        p.label(-0.6, 2.4, 1, "Artificial Gravity Generator",
                "Optional: 1 g aboard. Space is weightless otherwise");
        p.label(2.5, 6.4, 3.5, "Life Support & the Hull",
                "Seal every system in: hull blocks, Reinforced Glass, hull stairs and slabs, " +
                        "doors. Plain glass, stone or wood leak!");
    }

    private static void weapons(Plan p) {
        Block wall = ModBlocks.METAL_HULL;
        // The wall the weapons stand in.
        for (int y = 0; y <= 4; y++) {
            for (int z = 0; z <= 8; z++) {
                p.set(2, y, z, wall);
            }
        }
        Block[] guns = {ModBlocks.LASER_EMITTER, ModBlocks.ION_CANNON, ModBlocks.PHOTON_TORPEDO_LAUNCHER};
        String[] notes = {"Fast and accurate. Range 96", "Strips shields. Range 64", "The biggest blast. Range 160"};
        for (int i = 0; i < guns.length; i++) {
            // The weapons stand at z = 1, 4 and 7, each replacing the wall block at y = 2.
            int z = 1 + 3 * i;
            p.set(2, 2, z, guns[i]);
            // Each weapon is cabled from behind the wall down to a bus that the console and the
            // Shield Generator sit beside.
            p.cable(3, 2, z);
            p.cable(3, 1, z);
            p.label(0.5, 3.6, z + 0.5, guns[i].getName().getString(), notes[i]);
        }
        for (int z = 0; z <= 8; z++) {
            p.cable(3, 0, z);
        }
        p.console(4, 0, 4, ModBlocks.TACTICAL_CONSOLE, Direction.EAST);
        // The console and the Shield Generator both stand at y = 0 beside the bus at x = 3.
        p.set(4, 0, 1, ModBlocks.SHIELD_GENERATOR);
        // And the Cutting Beam: an emitter ringed by frames, cabled to the wall behind the weapons.
        for (int x = 4; x <= 6; x++) {
            for (int z = 6; z <= 8; z++) {
                p.set(x, 3, z, x == 5 && z == 7 ? ModBlocks.CUTTING_BEAM_EMITTER : ModBlocks.CUTTING_BEAM_FRAME);
            }
        }
        // This chain runs from above the emitter to (3, 3, 7). That block sits on the cable behind
        // the weapon at z = 7, so the chain reaches the bus.
        p.cable(5, 4, 7);
        p.cable(4, 4, 7);
        p.cable(3, 4, 7);
        p.cable(3, 3, 7);

        p.label(0.5, 8.2, 4.5, "Weapons",
                "Set in the hull, one side open to space, cabled to the Tactical Console. " +
                        "Enabled weapons fire by themselves at other players' ships");
        p.label(4.5, 1.6, 4.5, "Tactical Console", "Cabled to every weapon, Shield Generator and Cutting Beam");
        p.label(4.5, 1.4, 1.5, "Shield Generator", "100 shield points each");
        p.label(5.5, 5.4, 7.5, "Cutting Beam", "Emitters ringed by frames on the underside, facing straight down. Cuts a hole to bedrock");
    }

    private static void tractorBeam(Plan p) {
        Block wall = ModBlocks.METAL_HULL;
        // Two emitters side by side, ringed by frames, set in a hull wall.
        for (int y = 0; y <= 4; y++) {
            for (int z = 0; z <= 5; z++) {
                p.set(2, y, z, wall);
            }
        }
        for (int y = 1; y <= 3; y++) {
            for (int z = 1; z <= 4; z++) {
                // The frames overwrite the wall over y 1..3 and z 1..4. The two emitters are at
                // (2, 2, 2) and (2, 2, 3).
                boolean emitter = y == 2 && (z == 2 || z == 3);
                p.set(2, y, z, emitter ? ModBlocks.TRACTOR_BEAM_EMITTER : ModBlocks.TRACTOR_BEAM_FRAME);
            }
        }
        // Behind the emitters: hull behind one, a cable down to the console behind the other.
        p.set(3, 2, 2, wall);
        p.cable(3, 2, 3);
        p.cable(3, 1, 3);
        p.cable(3, 0, 3);
        p.console(4, 0, 3, ModBlocks.TRACTOR_BEAM_CONSOLE, Direction.EAST);

        p.label(0.5, 5.6, 3, "Tractor Beam", "Tractor Beam Emitters ringed by Tractor Beam Frames, open " +
                "to space on one side. These 2 emitters reach 192 blocks and hold 1200 blocks of asteroid");
        p.label(4.5, 1.6, 3.5, "Tractor Beam Console",
                "Cabled to the emitters and to the Central Console. Pick an asteroid to pull in");
    }

    private static void shuttles(Plan p) {
        // Shuttles park on the Shuttle Bay Floor, so they aren't part of the big ship.
        p.platform = ModBlocks.SHUTTLE_BAY_FLOOR.defaultBlockState();
        // Crafts centred at z = 2 and z = 9 span z 0..4 and 7..11, the same 0..11 range as the
        // hangar door.
        p.shuttleConsoles.add(craft(p, 0, 2, false));
        p.shuttleConsoles.add(craft(p, 0, 9, true));

        // A hangar door past the shuttles' tails: a Force Field framed in hull.
        int len = 12, tall = 5, wall = 9;
        for (int y = 0; y <= tall; y++) {
            for (int z = 0; z <= len - 1; z++) {
                // Only the top row and the two end columns are hull. The bottom row is Force Field
                // standing on the platform.
                boolean frame = y == tall || z == 0 || z == len - 1;
                p.set(wall, y, z, frame ? ModBlocks.METAL_HULL : ModBlocks.FORCE_FIELD);
            }
        }

        p.label(-0.6, 4.6, 2.5, "Shuttle",
                "Shuttle Console, Shuttle Thrusters, hull. 12 blocks across at most, sealed cockpit " +
                        "behind the console. Right-click the console to fly (it's fuelled)");
        p.label(-0.6, 4.6, 9.5, "Fighter", "Fighter Thrusters push 3x harder. Space fires its Micro Laser Emitters");
        p.label(wall + 0.5, tall + 1.6, 6, "Force Field",
                "A hangar door: keeps the air in, lets you and shuttles through");
        p.label(wall - 5.5, tall + 2.4, 6, "Shuttles",
                "Parked on Shuttle Bay Floor, so they aren't part of the big ship");
    }

    /** A small craft with the Shuttle Console on its centre line. Returns where that console stands. */
    private static BlockPos craft(Plan p, int noseX, int zc, boolean fighter) {
        BlockState body = ModBlocks.COLORED_METAL_HULL.get(DyeColor.WHITE).defaultBlockState();
        BlockState top = ModBlocks.COLORED_METAL_HULL.get(DyeColor.LIGHT_GRAY).defaultBlockState();
        BlockState belly = ModBlocks.COLORED_METAL_HULL.get(DyeColor.GRAY).defaultBlockState();
        BlockState trim = ModBlocks.COLORED_METAL_HULL.get(fighter ? DyeColor.RED : DyeColor.BLUE).defaultBlockState();
        BlockState glass = ModBlocks.REINFORCED_TINTED_GLASS.defaultBlockState();
        Block thruster = fighter ? ModBlocks.FIGHTER_THRUSTER : ModBlocks.SHUTTLE_THRUSTER;

        // The shell: a box three across, five long and four high, hollow where the cabin is.
        for (int dx = 1; dx <= 5; dx++) {
            for (int dy = 0; dy <= 3; dy++) {
                for (int dz = -1; dz <= 1; dz++) {
                    boolean cabin = dx >= 2 && dx <= 4 && dz == 0 && dy >= 1 && dy <= 2;
                    if (cabin) {
                        continue;
                    }
                    BlockState state = dy == 3 ? top : dy == 0 ? belly : body;
                    // Viewports in the sides and a nose window, all Reinforced Tinted Glass.
                    if (dy == 2 && (dx == 1 && dz == 0 || (dz != 0 && dx >= 2 && dx <= 3))) {
                        state = glass;
                    }
                    p.set(noseX + dx, dy, zc + dz, state);
                }
            }
        }
        // Trim on the nose.
        p.set(noseX, 1, zc, trim);
        // A thruster at the tail, and one at the end of each side stripe.
        p.set(noseX + 5, 1, zc, thruster);
        for (int s = -1; s <= 1; s += 2) {
            for (int dx = 2; dx <= 5; dx++) {
                p.set(noseX + dx, 1, zc + 2 * s, trim);
            }
            p.set(noseX + 6, 1, zc + 2 * s, thruster);
            if (fighter) {
                p.set(noseX + 1, 1, zc + 2 * s, ModBlocks.MICRO_LASER_EMITTER);
            }
        }

        // The console stands at the front of the hollow cabin (dx 2..4). The returned position
        // must stay equal to this one, because build looks up the block entity there to fuel it.
        p.console(noseX + 2, 1, zc, ModBlocks.SHUTTLE_CONSOLE, Direction.EAST);
        return new BlockPos(noseX + 2, 1, zc);
    }

    // Placement into the world.

    /** A model placed in the world. */
    public record Placed(Exhibit exhibit, Plan plan, BlockPos origin) {
    }

    /**
     * Build {@code exhibits} in a row centred in front of the player, each on its platform and
     * with its labels. Old preview labels in the row's area are removed first.
     *
     * @return the models placed
     */
    public static List<Placed> place(ServerLevel level, List<Exhibit> exhibits, BlockPos feet, Rotation rotation) {
        List<Plan> plans = exhibits.stream().map(PreviewStructures::plan).toList();
        // The total is the sum of the widths plus one GAP between neighbours. Widths 34 and 7 give
        // 34 + 7 + 3 = 44. An empty list gives -3: nothing is built, but labels in a small area
        // are still cleared.
        int total = plans.stream().mapToInt(Plan::width).sum() + GAP * (plans.size() - 1);
        // The row is laid along the player's left-right axis.
        List<Placed> placed = new ArrayList<>();
        // Starting at -total / 2 centres the row on the player. A lone central console (width 34)
        // runs from z = -17 to 16.
        int z = -total / 2;
        int depth = plans.stream().mapToInt(Plan::depth).max().orElse(0);
        int height = plans.stream().mapToInt(Plan::height).max().orElse(0);
        // The area the row and its labels take up, with a margin around it.
        BlockPos cornerA = feet.offset(new BlockPos(0, -2, z - GAP).rotate(rotation));
        BlockPos cornerB = feet.offset(new BlockPos(GAP + depth + GAP, height + 6, z + total + GAP).rotate(rotation));
        AABB area = new AABB(Vec3.atLowerCornerOf(BlockPos.min(cornerA, cornerB)),
                Vec3.atLowerCornerOf(BlockPos.max(cornerA, cornerB)).add(1, 1, 1));
        // Clear the previous preview's labels first, so repeating a command never stacks copies.
        for (Display.TextDisplay old : level.getEntitiesOfClass(Display.TextDisplay.class, area,
                e -> e.entityTags().contains(LABEL_TAG))) {
            old.discard();
        }
        for (Plan plan : plans) {
            // Each plan starts GAP blocks in front of the player, the next one GAP blocks along.
            BlockPos origin = new BlockPos(GAP, 0, z);
            // Local positions are first shifted by the plan's origin and then rotated about the
            // player's feet, so the whole row turns as one.
            build(level, plan, local -> feet.offset(local.offset(origin).rotate(rotation)), rotation, feet, origin);
            // The recorded origin is the unrotated, feet-relative one.
            placed.add(new Placed(plan.exhibit, plan, origin));
            // Advancing by width plus GAP leaves 3 empty blocks between neighbours. The one-block
            // margin that build clears around a plan therefore never reaches the next plan.
            z += plan.width() + GAP;
        }
        return placed;
    }

    private static void build(ServerLevel level, Plan plan, UnaryOperator<BlockPos> toWorld,
                              Rotation rotation, BlockPos feet, BlockPos origin) {
        // Clear the footprint, one block around, to air above a layer of platform.
        for (int x = -1; x <= plan.depth(); x++) {
            for (int y = -1; y <= plan.height() + 3; y++) {
                for (int z = -1; z <= plan.width(); z++) {
                    BlockState state = y == -1 ? plan.platform : Blocks.AIR.defaultBlockState();
                    // UPDATE_CLIENTS only sends the change to clients, so neighbours are not
                    // notified while clearing. The model's own blocks go in with UPDATE_ALL.
                    level.setBlock(toWorld.apply(new BlockPos(x, y, z)), state, Block.UPDATE_CLIENTS);
                }
            }
        }
        // Blocks, then camouflage, then shuttle fuel: a block's block entity is added by setBlock.
        for (Map.Entry<BlockPos, BlockState> block : plan.blocks.entrySet()) {
            // Each state is rotated along with its position, so facings such as
            // ConsoleBlock.FACING and the door's follow the turn.
            level.setBlock(toWorld.apply(block.getKey()), block.getValue().rotate(rotation), Block.UPDATE_ALL);
        }
        // Reconnect every placed cable, applying its camouflage first, and send the result to clients.
        for (BlockPos local : plan.blocks.keySet()) {
            BlockPos pos = toWorld.apply(local);
            BlockState state = level.getBlockState(pos);
            // The state is read back from the level, so only positions that really hold a cable
            // are reconnected.
            if (!(state.getBlock() instanceof PowerCableBlock cable)) {
                continue;
            }
            BlockState camouflage = plan.camouflage.get(local);
            if (camouflage != null && level.getBlockEntity(pos) instanceof CableBlockEntity entity) {
                // The camouflage gets the same rotation as the blocks it sits among.
                entity.setCamouflage(camouflage.rotate(rotation), false);
            }
            BlockState connected = cable.withConnections(state, level, pos);
            level.setBlock(pos, connected, Block.UPDATE_ALL);
            level.sendBlockUpdated(pos, state, connected, Block.UPDATE_ALL);
        }
        for (BlockPos local : plan.shuttleConsoles) {
            // A position without a ShuttleConsoleBlockEntity gets no fuel.
            if (level.getBlockEntity(toWorld.apply(local)) instanceof ShuttleConsoleBlockEntity console) {
                console.setFuel(Shuttle.TANK);
            }
        }

        for (Label label : plan.labels) {
            // Label positions are local like the blocks; rotate them about the block centre the
            // same way the blocks are rotated.
            Vec3 local = label.pos().add(origin.getX() - 0.5, origin.getY() - 0.5, origin.getZ() - 0.5);
            Vec3 turned = switch (rotation) {
                // These are the same mappings as BlockPos.rotate. Clockwise sends (x, z) to (-z,
                // x), counter-clockwise sends it to (z, -x), and NONE falls through to default
                // unchanged.
                case CLOCKWISE_90 -> new Vec3(-local.z, local.y, local.x);
                case CLOCKWISE_180 -> new Vec3(-local.x, local.y, -local.z);
                case COUNTERCLOCKWISE_90 -> new Vec3(local.z, local.y, -local.x);
                default -> local;
            };
            Vec3 world = Vec3.atLowerCornerOf(feet).add(turned).add(0.5, 0.5, 0.5);
            Display.TextDisplay display = new Display.TextDisplay(EntityTypes.TEXT_DISPLAY, level);
            display.setPos(world.x, world.y, world.z);
            var text = Component.literal(label.title()).withStyle(ChatFormatting.GOLD, ChatFormatting.BOLD);
            // An empty text gives a title-only label with no second line.
            if (!label.text().isEmpty()) {
                text.append(Component.literal("\n" + label.text()).withStyle(
                        style -> style.withBold(false).withColor(ChatFormatting.WHITE)));
            }
            display.setText(text);
            display.setLineWidth(140);
            display.setBillboardConstraints(Display.BillboardConstraints.CENTER);
            display.addTag(LABEL_TAG);
            level.addFreshEntity(display);
        }
    }
}
