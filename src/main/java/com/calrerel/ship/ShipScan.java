package com.calrerel.ship;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.Block;

/**
 * The blocks of one starship, as gathered from its console by {@link ShipScanner}, with the mod's
 * own blocks indexed by type, the hull count and the bounding box. A failed scan carries a reason.
 */
public record ShipScan(
    Set<BlockPos> blocks,
    Map<Block, List<BlockPos>> byBlock,
    int hullCount,
    BlockPos min,
    BlockPos max,
    String failure) {

  /** True when the scan failed and {@link #failure} holds the reason. */
  public boolean failed() {
    return failure != null;
  }

  /** Every gathered block of the given type (empty when there is none). */
  public List<BlockPos> positionsOf(Block block) {
    return byBlock.getOrDefault(block, List.of());
  }

  public boolean contains(BlockPos pos) {
    return blocks.contains(pos);
  }

  public int sizeX() {
    // Bounds are inclusive, so a one-block scan has size 1.
    return max.getX() - min.getX() + 1;
  }

  /** Vertical extent. */
  public int sizeY() {
    return max.getY() - min.getY() + 1;
  }

  /** Depth extent. */
  public int sizeZ() {
    return max.getZ() - min.getZ() + 1;
  }

  /** Twice the bounding box centre on the given axis (min + max), kept as an integer. */
  public int doubledCenter(Direction.Axis axis) {
    // min 0 and max 13 give 13, a centre of 6.5 kept exact without a fraction.
    return this.min.get(axis) + this.max.get(axis);
  }

  static ShipScan failure(String message, BlockPos console) {
    // No blocks and no hull, with both corners at the console, so every size reads 1.
    return new ShipScan(new HashSet<>(), new HashMap<>(), 0,
        console, console, message);
  }
}
