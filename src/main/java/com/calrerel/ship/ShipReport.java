package com.calrerel.ship;

import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;

/**
 * The result of a ship check: block count, size class and the status of each system.
 */
public record ShipReport(int blockCount, String size, List<SystemStatus> systems) {
  public record SystemStatus(String name, boolean ok, List<String> details, boolean optional) {
    // Optional systems don't block readiness when they aren't ok
    public SystemStatus(String name, boolean ok, List<String> details) {
      this(name, ok, details, false);
    }

    /**
     * Field order here is the wire order and must match on both ends; a new record component needs
     * adding here too.
     */
    public static final StreamCodec<RegistryFriendlyByteBuf, SystemStatus> STREAM_CODEC =
        StreamCodec.composite(
            ByteBufCodecs.STRING_UTF8, SystemStatus::name,
            ByteBufCodecs.BOOL, SystemStatus::ok,
            ByteBufCodecs.STRING_UTF8.apply(ByteBufCodecs.list()), SystemStatus::details,
            ByteBufCodecs.BOOL, SystemStatus::optional,
            SystemStatus::new);
  }

  /** Detail line for a system that isn't present. */
  public static final String NOT_INSTALLED = "Not installed";

  /**
   * blockCount is sent as a VarInt. The field order must stay in step with the record.
   */
  public static final StreamCodec<RegistryFriendlyByteBuf, ShipReport> STREAM_CODEC =
      StreamCodec.composite(
          ByteBufCodecs.VAR_INT, ShipReport::blockCount,
          ByteBufCodecs.STRING_UTF8, ShipReport::size,
          SystemStatus.STREAM_CODEC.apply(ByteBufCodecs.list()), ShipReport::systems,
          ShipReport::new);

  /** Every mandatory system is ok (and there is at least one system). */
  public boolean readyToBuild() {
    // An empty report is never ready. Optional systems pass even when not ok.
    return !systems.isEmpty() && systems.stream().allMatch(s -> s.ok() || s.optional());
  }

  /** One system's status by name; throws if the report has no such system. */
  public SystemStatus system(String name) {
    // The first match wins if names repeat. A missing name throws NoSuchElementException.
    return systems.stream().filter(s -> s.name().equals(name)).findFirst().orElseThrow();
  }
}
