package com.calrerel.ship;

/**
 * The power-consuming systems on board a starship, and the bucket each draws from.
 */
public enum PowerSystem {
  /**
   * Listing order is the order values() returns, so adding or reordering constants changes any
   * iteration over the systems.
   */
  LIFE_SUPPORT("life_support", "Life Support", 30),
  SUBLIGHT_ENGINES("sublight_engines", "Sublight Engines", 25),
  WARP_DRIVE("warp_drive", "Warp Drive", 25),
  TACTICAL("tactical", "Tactical", 10),
  AUXILIARY("auxiliary", "Tractor & Transporter", 10); // Tractor beam + transporter

  public final String key; // Internal id
  public final String displayName; // UI label
  public final int defaultAllocation; // Starting share (the defaults add up to 100)

  PowerSystem(String key, String displayName, int defaultAllocation) {
    this.key = key;
    this.displayName = displayName;
    this.defaultAllocation = defaultAllocation;
  }
}
