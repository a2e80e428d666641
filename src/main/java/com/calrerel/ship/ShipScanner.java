package com.calrerel.ship;

import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.registry.ModTags;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Flood-fills a starship from its console through all 26 neighbours of each block. The scan fails
 * when it exceeds the block limit or reaches too far from the console, which usually means the
 * ship touches terrain.
 */
public final class ShipScanner {
  private ShipScanner() {}

  /** The most blocks a scan may gather. */
  public static final int MAX_BLOCKS = 200000;
  /** The farthest from the console that a ship block may be, in blocks, per axis. */
  public static final int MAX_DISTANCE = 256;
  public static final String TOO_LARGE = "Ship too large or touching terrain";

  /**
   * The 26 offsets around a block: faces, edges and corners. immutable() is needed because
   * betweenClosedStream reuses one mutable position.
   */
  private static final List<BlockPos> NEIGHBOURS =
      BlockPos.betweenClosedStream(-1, -1, -1, 1, 1, 1)
          .filter(p -> !p.equals(BlockPos.ZERO))
          .map(BlockPos::immutable)
          .toList();

  public static ShipScan scan(BlockGetter level, BlockPos console) {
    return scan(level, console, MAX_BLOCKS, MAX_DISTANCE);
  }

  public static ShipScan scan(BlockGetter level, BlockPos console, int maxBlocks, int maxDistance) {
    Set<BlockPos> shipBlocks = new HashSet<>();
    Map<Block, List<BlockPos>> byBlock = new HashMap<>();
    ArrayDeque<BlockPos> queue = new ArrayDeque<>(); // Flood-fill via the neighbouring blocks
    int hullCount = 0;
    int minX = console.getX(), minY = console.getY(), minZ = console.getZ();
    int maxX = minX, maxY = minY, maxZ = minZ;

    // The console joins without an isShipBlock check. Positions are marked when queued, so each is
    // queued only once.
    BlockPos immutableConsole = console.immutable();
    shipBlocks.add(immutableConsole);
    queue.add(immutableConsole);

    while (!queue.isEmpty()) {
      BlockPos pos = queue.poll();
      BlockState state = level.getBlockState(pos);
      // Counted as each position leaves the queue, so every gathered block counts once.
      if (isHull(level, pos, state)) hullCount++;
      // Only the mod's own blocks are indexed by type; other blocks still count in shipBlocks and
      // the bounds.
      if (BuiltInRegistries.BLOCK.getKey(state.getBlock()).getNamespace().equals("starships"))
        byBlock.computeIfAbsent(state.getBlock(), b -> new ArrayList<>()).add(pos);

      minX = Math.min(minX, pos.getX());
      minY = Math.min(minY, pos.getY());
      minZ = Math.min(minZ, pos.getZ());
      maxX = Math.max(maxX, pos.getX());
      maxY = Math.max(maxY, pos.getY());
      maxZ = Math.max(maxZ, pos.getZ());

      for (BlockPos offset : NEIGHBOURS) {
        BlockPos next = pos.offset(offset);
        // Visited positions are skipped before their state is read.
        if (shipBlocks.contains(next) || !isShipBlock(level.getBlockState(next))) continue;
        // Checked before adding, so a scan may hold exactly maxBlocks. One more ship block, or one
        // farther than maxDistance from the console on any axis (a cube 513 wide by default),
        // fails the whole scan and drops what was gathered.
        if (shipBlocks.size() >= maxBlocks
            || Math.abs(next.getX() - console.getX()) > maxDistance
            || Math.abs(next.getY() - console.getY()) > maxDistance
            || Math.abs(next.getZ() - console.getZ()) > maxDistance)
          return ShipScan.failure(TOO_LARGE, console);
        shipBlocks.add(next);
        queue.add(next);
      }
    }

    return new ShipScan(
        shipBlocks, byBlock, hullCount, new BlockPos(minX, minY, minZ), new BlockPos(maxX, maxY, maxZ), null);
  }

  /** Anything bearing the hull tag, plus power cables camouflaged as hull. */
  public static boolean isHull(BlockGetter level, BlockPos pos, BlockState state) {
    if (state.is(ModTags.HULL)) return true;
    // CAMOUFLAGED is read only after the instanceof check, so the state has it. Without a cable
    // block entity or camouflage, the cable isn't hull.
    if (state.getBlock() instanceof PowerCableBlock && state.getValue(PowerCableBlock.CAMOUFLAGED)
        && level.getBlockEntity(pos) instanceof CableBlockEntity cable) {
      BlockState camo = cable.getCamouflage();
      return camo != null && camo.is(ModTags.HULL);
    }
    return false;
  }

  /** Anything that is part of a ship rather than part of the world around it. */
  public static boolean isShipBlock(BlockState state) {
    // Air and anything tagged NOT_SHIP end the flood fill.
    return !state.isAir() && !state.is(ModTags.NOT_SHIP);
  }
}
