package com.calrerel.ship;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;

/**
 * Course plotting and cruise speed.
 *
 * <ul>
 *   <li><b>Global:</b> an absolute position.</li>
 *   <li><b>Relative:</b> an offset from the current position.</li>
 *   <li><b>Polar:</b> a horizontal bearing and distance, plus a height. Bearing is degrees, 0 = north
 *       (−Z), 90 = east (+X).</li>
 * </ul>
 *
 * Cruise speed scales with engine demand and its power share, falls with ship size, and is clamped.
 */
public final class ShipNavigation {
  private ShipNavigation() {}

  public static final double SPEED_PER_THRUST = 20.0;

  public static final double MAX_SPEED = 30.0;
  public static final double MIN_SPEED = 0.5;

  public static final int MAX_COURSE = 10000;

  public enum Mode {
    GLOBAL("Global", "X", "Y", "Z"),
    RELATIVE("Relative", "dX", "dY", "dZ"),
    POLAR("Polar", "Bearing", "Distance", "Height");

    public final String displayName;
    public final String[] fields; // Input field labels, in order
    Mode(String displayName, String... fields) {
      this.displayName = displayName;
      this.fields = fields;
    }
  }

  /** Cruise speed from the sublight engines' demand and power share, clamped to the speed limits. */
  public static double cruiseSpeed(PowerBudget budget, int shipBlocks) {
    int demand = budget.demand(PowerSystem.SUBLIGHT_ENGINES);
    if (demand <= 0) return 0.0; // No engine demand → no thrust
    // Demand 100, allocated 50, 400 blocks: thrust 2, power 0.5, speed 20 × 2 × 0.5 × 100 / 400 =
    // 5.0.
    double thrust = demand / (double) PowerBudget.ENGINE_FE_PER_THRUST;
    // Capped at 1, so allocating more than the demand adds no speed.
    double power = Math.min(1.0, budget.allocated(PowerSystem.SUBLIGHT_ENGINES) / (double) demand);
    if (power <= 0.0) return 0.0;
    // Ships under 100 blocks count as 100, so very small ships gain no extra speed.
    double speed = SPEED_PER_THRUST * thrust * power * 100.0 / Math.max(100, shipBlocks);
    // Reached only with positive power, so a running engine always gives at least MIN_SPEED; the
    // zero returns above bypass the clamp.
    return Mth.clamp(speed, MIN_SPEED, MAX_SPEED);
  }

  /** The flight target. */
  public static BlockPos target(Mode mode, BlockPos here, double a, double b, double c) {
    return switch (mode) {
      case GLOBAL -> BlockPos.containing(Math.round(a), Math.round(b), Math.round(c));
      case RELATIVE -> here.offset((int) Math.round(a), (int) Math.round(b), (int) Math.round(c));
      case POLAR -> {
        double radians = Math.toRadians(a);
        // Bearing 90, distance 10 gives dx = 10, dz = 0. Bearing 0 gives dz = −10, north.
        int dx = (int) Math.round(Math.sin(radians) * b);
        int dz = (int) Math.round(-Math.cos(radians) * b);
        yield here.offset(dx, (int) Math.round(c), dz);
      }
    };
  }
}
