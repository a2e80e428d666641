package com.calrerel.ship;

import com.calrerel.block.ConsoleBlock;
import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/**
 * A small reference starship: a nacelle at the bow, a boxed cabin holding the consoles, core and
 * systems, a sublight engine at the stern, all wired with power cables.
 *
 * <p>The geometry is given in a local frame; {@link #build} stamps it through a {@link Setter} and
 * records where cables were laid, and {@link #finish} camouflages and connects those cables once the
 * blocks are in the world.
 */
public final class SampleShip {
  private SampleShip() {}

  /** A place to put a block in the construction frame. */
  @FunctionalInterface
  public interface Setter {
    void set(BlockPos pos, BlockState state);

    /**
     * Places the block's default state; use the BlockState overload when a property such as facing
     * must be set.
     */
    default void set(BlockPos pos, Block block) {
      set(pos, block.defaultBlockState());
    }
  }

  /**
   * Several literals in build (engine rows 12..14, emitter row 13) are this value plus an offset
   * with Y = 10, so they must change along with it.
   */
  public static final int Y = 10; // Hull floor height
  /**
   * Every section maps face cell (u, v) to y = Y + u, z = 1 + v, so with 7 the centre line is z =
   * 4, where the engine core and its cable sit.
   */
  public static final int DIAMETER = 7; // Outer diameter of the nacelle and cabin sections
  /**
   * Frame bounds around everything build places: x 0..13, y Y..Y+6, z 1..7.
   */
  public static final BlockPos BOX_MIN = new BlockPos(0, Y, 0);
  public static final BlockPos BOX_MAX = new BlockPos(14, Y + 8, 8);

  // Cabin coordinates
  public static final BlockPos CONSOLE = new BlockPos(7, Y + 1, 2);
  public static final BlockPos LIFE_SUPPORT = new BlockPos(7, Y + 1, 6);
  public static final BlockPos CORE_BOTTOM = new BlockPos(8, Y + 1, 2);
  public static final BlockPos POWER_CONSOLE = new BlockPos(9, Y + 1, 2);
  public static final BlockPos COMPUTER_CONSOLE = new BlockPos(11, Y + 1, 2);
  public static final BlockPos PLOTTING_CONSOLE = new BlockPos(10, Y + 1, 6);
  public static final BlockPos DOOR = new BlockPos(9, Y + 1, 7);
  public static final BlockPos ROOF_BLOCK = new BlockPos(9, Y + 6, 4);

  /**
   * Lies in the stern wall at x = 12. It's set after the cabin shell, so it replaces the hull
   * block there, and CAMOUFLAGE makes it look like hull again.
   */
  public static final BlockPos ENGINE_CABLE =
      new BlockPos(12, Y + 3, 4); // Directly behind the sublight engine core

  // Power-cable coordinates
  public static final BlockPos GENERATOR_CABLE = new BlockPos(6, Y + 1, 4);
  public static final BlockPos TOP_BASE_CABLE = new BlockPos(9, Y + 3, 2);
  public static final BlockPos COMPUTER_BUS_CABLE = new BlockPos(11, Y + 1, 3);
  public static final BlockPos LIFE_SUPPORT_CABLE = new BlockPos(7, Y + 1, 5);
  public static final BlockPos TACTICAL_CONSOLE = new BlockPos(8, Y + 3, 5);
  public static final BlockPos TRACTOR_CONSOLE = new BlockPos(8, Y + 4, 5);
  public static final BlockPos LASER = new BlockPos(9, Y + 6, 5); // In the roof

  public static final BlockPos SHIELD_GENERATOR = new BlockPos(8, Y + 2, 3);

  public static final BlockPos TRANSPORTER_PAD = new BlockPos(9, Y + 1, 4);
  public static final BlockPos CARGO = new BlockPos(8, Y + 1, 4);

  public static final BlockPos GRAVITY_GENERATOR = new BlockPos(10, Y + 3, 5);

  public static final BlockPos CLOAKING_CONSOLE = new BlockPos(8, Y + 5, 5);
  public static final BlockPos CLOAKING_GENERATOR = new BlockPos(10, Y + 5, 5);

  public static final BlockPos CUTTING_BEAM =
      new BlockPos(9, Y, 5); // Emitter in the centre of the floor frame
  public static final BlockPos TRACTOR_BEAM =
      new BlockPos(11, Y + 3, 1); // Emitter in the centre of the frame in the z = 1 wall

  /** Cables to disguise after placement, and what each one looks like. */
  private static final Map<BlockPos, BlockState> CAMOUFLAGE =
      Map.of(ENGINE_CABLE, ModBlocks.METAL_HULL.defaultBlockState());

  /** Stacks the given blocks upwards from {@code bottom}. */
  public static void pillar(Setter set, BlockPos bottom, Block... blocks) {
    // Block i goes i blocks above bottom, so the first argument is the lowest.
    for (int i = 0; i < blocks.length; i++) set.set(bottom.above(i), blocks[i]);
  }

  /** {@code (u, v)} cell on a construction section of diameter {@code d}'s circular face? */
  private static boolean inDisc(int u, int v, int d) {
    // For d = 7 the centre is 3 and the radius 3.5: edge cell (3, 0) is inside (9 ≤ 12.25), corner
    // (0, 0) is outside (18 > 12.25).
    double c = (d - 1) / 2.0;
    double r = d / 2.0;
    return (u - c) * (u - c) + (v - c) * (v - c) <= r * r;
  }

  /** Cell on the face's outer ring — inside the disc with an exposed neighbour? */
  private static boolean onRing(int u, int v, int d) {
    // A neighbour outside the disc, including one past the grid edge, makes this a ring cell;
    // nacelle leaves the rest of the disc hollow.
    return inDisc(u, v, d)
        && (!inDisc(u + 1, v, d) || !inDisc(u - 1, v, d)
            || !inDisc(u, v + 1, d) || !inDisc(u, v - 1, d));
  }

  /**
   * Builds one nacelle along +X: a hull ring of diameter {@code d} per slice with a warp-field
   * generator core, optionally a stripe of amplifiers along one side and a two-block pylon on top.
   */
  public static void nacelle(Setter set, int fromX, int length, int d,
                             boolean amplifiers, boolean pylon) {
    // Centre row and column of the face; 3 for d = 7.
    final int mid = (d - 1) / 2;

    for (int x = fromX; x < fromX + length; x++) {
      for (int u = 0; u < d; u++) {
        for (int v = 0; v < d; v++) {
          if (onRing(u, v, d)) {
            // v = 0 is the z = 1 side and u == mid its half height, so the stripe runs along that
            // side at y = Y + mid.
            boolean stripe = amplifiers && u == mid && v == 0;
            set.set(new BlockPos(x, Y + u, 1 + v),
                stripe ? ModBlocks.WARP_FIELD_AMPLIFIER : ModBlocks.METAL_HULL);
          }
        }
      }
      // Set after the ring, one above the floor on the centre line; for d = 7 that cell is
      // interior, so it replaces no hull.
      set.set(new BlockPos(x, Y + 1, 1 + mid), ModBlocks.WARP_FIELD_GENERATOR);
    }
    if (pylon) {
      // Two blocks above the top ring cell (y = Y + d - 1) at the third slice; length must exceed
      // 2 for the pylon to stand on the nacelle.
      set.set(new BlockPos(fromX + 2, Y + d, 1 + mid), ModBlocks.METAL_HULL);
      set.set(new BlockPos(fromX + 2, Y + d + 1, 1 + mid), ModBlocks.METAL_HULL);
    }
  }

  /** A solid disc of reinforced hull closing a nacelle end at {@code x}. */
  public static void nacelleCap(Setter set, int x, int d) {
    for (int u = 0; u < d; u++) {
      for (int v = 0; v < d; v++) {
        if (inDisc(u, v, d)) {
          set.set(new BlockPos(x, Y + u, 1 + v), ModBlocks.REINFORCED_METAL_HULL);
        }
      }
    }
  }

  /** What {@link #build} produced: the console position and every cable laid, in frame coordinates. */
  public record Built(BlockPos console, List<BlockPos> cables) {}

  /**
   * Stamps the sample ship through the given {@link Setter}, in frame coordinates, and records every
   * power cable placed.
   */
  public static Built build(Setter target) {
    // Filled in placement order; a position set twice with a cable appears twice.
    List<BlockPos> cables = new ArrayList<>();
    Setter set = (pos, state) -> {
      target.set(pos, state);
      // Checked on every call, so cables are recorded whichever helper places them. A cable later
      // overwritten stays listed, and finish skips it.
      if (state.getBlock() instanceof PowerCableBlock) cables.add(pos);
    };

    final int d = DIAMETER;

    // Bow nacelle with its cap
    nacelleCap(set, 0, d);
    // Runs x = 1..5, between the cap at x = 0 and the cabin's bow wall at x = 6.
    nacelle(set, 1, 5, d, true, false);

    // Cabin box (x = 6..12); the bow wall is open where it meets the nacelle's interior
    for (int x = 6; x <= 12; x++) {
      for (int u = 0; u < d; u++) {
        for (int v = 0; v < d; v++) {
          // Shell is any face of the box x 6..12, u 0..d-1, v 0..d-1.
          boolean shell = x == 6 || x == 12 || u == 0 || u == d - 1
              || v == 0 || v == d - 1;
          // Opens the disc interior of the bow wall so it lines up with the nacelle's hollow; the
          // ring and the square corners stay closed. GENERATOR_CABLE sits in this opening next to
          // the nacelle generator at x = 5.
          boolean tunnel = x == 6 && inDisc(u, v, d) && !onRing(u, v, d);
          if (shell && !tunnel) {
            boolean bottom = u == 0;
            set.set(new BlockPos(x, Y + u, 1 + v),
                bottom ? ModBlocks.REINFORCED_METAL_HULL : ModBlocks.METAL_HULL);
          }
        }
      }
    }

    // Entrance door
    BlockState door = Blocks.COPPER_DOOR.waxed().unaffected().defaultBlockState()
        .setValue(DoorBlock.FACING, Direction.SOUTH);
    // Both halves share one facing. The door replaces the z = 7 wall, so it must come after the
    // shell.
    set.set(DOOR, door.setValue(DoorBlock.HALF, DoubleBlockHalf.LOWER));
    set.set(DOOR.above(), door.setValue(DoorBlock.HALF, DoubleBlockHalf.UPPER));

    // Sublight engine at the stern: core in the middle of a 3x3 perimeter
    for (int y = 12; y <= 14; y++)
      for (int z = 3; z <= 5; z++) {
        // y = 13 is Y + 3, the centre of the 3x3 face at x = 13 just outside the stern wall.
        boolean core = y == 13 && z == 4;
        set.set(new BlockPos(13, y, z), core ? ModBlocks.SUBLIGHT_ENGINE : ModBlocks.SUBLIGHT_ENGINE_PERIMETER);
      }

    // The central console
    set.set(CONSOLE, console(ModBlocks.CENTRAL_CONSOLE_UNIT, Direction.SOUTH));

    // The power core - a containment-field pillar, and its oversight console
    pillar(set, CORE_BOTTOM,
        ModBlocks.CONTAINMENT_FIELD_BASE, ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD,
        ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD, ModBlocks.CONTAINMENT_FIELD_BASE);
    set.set(POWER_CONSOLE, console(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, Direction.SOUTH));

    // The computer core and its console, and the sublight engine console
    set.set(new BlockPos(10, Y + 1, 2), ModBlocks.COMPUTER_CORE);
    set.set(COMPUTER_CONSOLE, console(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE, Direction.SOUTH));
    set.set(new BlockPos(11, Y + 1, 6),
        console(ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE, Direction.NORTH));

    // The life support unit and the plotting console
    set.set(LIFE_SUPPORT, ModBlocks.LIFE_SUPPORT_UNIT);
    set.set(PLOTTING_CONSOLE, console(ModBlocks.PLOTTING_CONSOLE, Direction.NORTH));

    // The main power bus along z = 3, with legs to life support, the generator and the plotting console
    for (int x = 7; x <= 11; x++) set.set(new BlockPos(x, Y + 1, 3), ModBlocks.POWER_CABLE);
    set.set(new BlockPos(7, Y + 1, 4), ModBlocks.POWER_CABLE);
    set.set(new BlockPos(7, Y + 1, 5), ModBlocks.POWER_CABLE);
    set.set(GENERATOR_CABLE, ModBlocks.POWER_CABLE);
    set.set(new BlockPos(11, Y + 1, 4), ModBlocks.POWER_CABLE);
    set.set(new BlockPos(11, Y + 1, 5), ModBlocks.POWER_CABLE);
    // North is −Z, so this is (10, Y + 1, 5), beside the laser's vertical run at x = 9.
    set.set(PLOTTING_CONSOLE.north(), ModBlocks.POWER_CABLE);

    // Vertical run above the power console
    for (int y = Y + 2; y <= Y + 4; y++) set.set(new BlockPos(9, y, 2), ModBlocks.POWER_CABLE);

    // Run from the sublight engine console up and back to the engine
    set.set(new BlockPos(11, Y + 2, 6), ModBlocks.POWER_CABLE);
    set.set(new BlockPos(11, Y + 3, 6), ModBlocks.POWER_CABLE);
    set.set(new BlockPos(11, Y + 3, 5), ModBlocks.POWER_CABLE);
    // Ends next to ENGINE_CABLE at x = 12.
    set.set(new BlockPos(11, Y + 3, 4), ModBlocks.POWER_CABLE);

    // The cable that reaches the engine, camouflaged
    set.set(ENGINE_CABLE, ModBlocks.POWER_CABLE.defaultBlockState()
        .setValue(PowerCableBlock.CAMOUFLAGED, true));

    set.set(TACTICAL_CONSOLE, console(ModBlocks.TACTICAL_CONSOLE, Direction.SOUTH));

    set.set(TRACTOR_CONSOLE, console(ModBlocks.TRACTOR_BEAM_CONSOLE, Direction.SOUTH));

    // Vertical run from the deck up to the laser
    for (int y = Y + 1; y <= Y + 5; y++) set.set(new BlockPos(9, y, 5), ModBlocks.POWER_CABLE);

    // Replaces a roof block (Y + 6 is the top shell row) above the cable run that ends at Y + 5.
    set.set(LASER, ModBlocks.LASER_EMITTER);

    // Cutting beam: emitter in a 3x3 frame in the floor
    for (int x = 8; x <= 10; x++)
      for (int z = 4; z <= 6; z++) {
        // The frame replaces floor hull; the centre cell is CUTTING_BEAM.
        set.set(new BlockPos(x, Y, z),
            x == 9 && z == 5 ? ModBlocks.CUTTING_BEAM_EMITTER : ModBlocks.CUTTING_BEAM_FRAME);
      }

    // Tractor beam: emitter in a 3x3 frame in the z = 1 wall
    for (int y = Y + 2; y <= Y + 4; y++)
      for (int x = 10; x <= 12; x++) {
        // y == 13 is Y + 3 with Y = 10, so the emitter lands on TRACTOR_BEAM; the frame replaces
        // part of the z = 1 wall.
        set.set(new BlockPos(x, y, 1),
            x == 11 && y == 13 ? ModBlocks.TRACTOR_BEAM_EMITTER : ModBlocks.TRACTOR_BEAM_FRAME);
      }

    // Feed from the bus to the tractor beam
    set.set(TRACTOR_BEAM.south(), ModBlocks.POWER_CABLE);

    // Drops from the feed at (11, Y + 3, 2) to the bus at (11, Y + 1, 3).
    for (int z = 2; z <= 3; z++) set.set(new BlockPos(11, Y + 2, z), ModBlocks.POWER_CABLE);

    set.set(SHIELD_GENERATOR, ModBlocks.SHIELD_GENERATOR);

    set.set(TRANSPORTER_PAD, ModBlocks.TRANSPORTER_PAD);

    set.set(CARGO, ModBlocks.CARGO_CONTAINER);

    set.set(GRAVITY_GENERATOR, ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR);

    set.set(CLOAKING_CONSOLE, console(ModBlocks.CLOAKING_CONSOLE, Direction.SOUTH));
    set.set(CLOAKING_GENERATOR, ModBlocks.CLOAKING_FIELD_GENERATOR);

    // Unmodifiable copy of the recorded positions.
    return new Built(CONSOLE, List.copyOf(cables));
  }

  /**
   * Run once the built blocks are in the world: camouflages the cables listed in {@link #CAMOUFLAGE},
   * then recomputes every recorded cable's connections and pushes the update.
   */
  public static void finish(
      Level level, Built built, UnaryOperator<BlockPos> toWorld) {
    // Recorded positions are in the frame; toWorld maps each into the level.
    for (var relative : built.cables()) {
      BlockPos pos = toWorld.apply(relative);
      BlockState state = level.getBlockState(pos);
      // Skips positions that no longer hold a cable.
      if (!(state.getBlock() instanceof PowerCableBlock cable)) continue;
      // CAMOUFLAGE is keyed by frame position, so the lookup uses relative, not pos.
      BlockState camouflage = CAMOUFLAGE.get(relative);
      // Camouflage is set before connections are recomputed. Without a cable block entity it is
      // skipped.
      if (camouflage != null && level.getBlockEntity(pos) instanceof CableBlockEntity entity)
        entity.setCamouflage(camouflage, false);
      BlockState connected = cable.withConnections(state, level, pos);
      level.setBlock(pos, connected, Block.UPDATE_ALL);
      // Reports the change from the original state to the connected one.
      level.sendBlockUpdated(pos, state, connected, Block.UPDATE_ALL);
    }
  }

  private static BlockState console(Block block, Direction facing) {
    // The block's states must have ConsoleBlock.FACING; setValue throws for a property the state
    // lacks.
    return block.defaultBlockState().setValue(ConsoleBlock.FACING, facing);
  }
}
