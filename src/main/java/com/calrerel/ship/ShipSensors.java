package com.calrerel.ship;

/**
 * Sensor range: a fixed reach per sensor array, capped at a maximum.
 */
public final class ShipSensors {
  private ShipSensors() {}

  public static final double LY_PER_ARRAY = 25.0;

  public static final double MAX_RANGE = 1000.0;

  public static double range(int arrays) {
    // 4 arrays give 100. From 40 arrays on, the range stays at 1000.
    return Math.min(MAX_RANGE, arrays * LY_PER_ARRAY);
  }
}
