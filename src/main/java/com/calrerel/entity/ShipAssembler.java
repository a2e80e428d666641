package com.calrerel.entity;

import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.network.PlotCoursePayload;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.ShipReportPayload;
import com.calrerel.registry.ModEntities;
import com.calrerel.ship.PowerBudget;
import com.calrerel.ship.PowerSystem;
import com.calrerel.ship.ShipAnalyzer;
import com.calrerel.ship.ShipNavigation;
import com.calrerel.ship.ShipReport;
import com.calrerel.ship.ShipScan;
import com.calrerel.ship.ShipScanner;
import com.calrerel.ship.ShipStructure;
import com.calrerel.ship.ShipSystems;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxySystem;
import com.calrerel.space.ShipWarp;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Turns a structure of real blocks into a ship entity, and back again. The
 * block entities ride along as freshly serialized copies and are loaded onto
 * the placed blocks when the ship comes back down.
 */
public final class ShipAssembler {
    /** clear to air without spawning block drops */
    private static final int REMOVE_FLAGS = 306;
    private static final int PLACE_FLAGS = 18;
    /** flags for placing the ship's blocks back into the world */
    private static final int FIRST_PASS_FLAGS = 530;
    /** how many obstructing blocks the failure message lists by position */
    private static final int MAX_LISTED_OBSTRUCTIONS = 3;
    public static final String SCAN = "scan:";

    private ShipAssembler() {}

    /**
     * Scans the structure around a console, checks it, and lifts it off the
     * ground.
     */
    public static @Nullable StarshipEntity build(ServerLevel level, BlockPos console, @Nullable ServerPlayer player) {
        // The scan and analysis always run, so a refused build has still cost a full scan of the
        // structure.
        ShipScan scan = ShipScanner.scan(level, console);
        ShipAnalyzer.Analysis analysis = ShipAnalyzer.analyzeForBuild(level, scan);

        // Returns null when the checks fail; with a null player the reason is never reported
        // anywhere.
        if (!analysis.report().readyToBuild()) {
            message(player, Component.translatable("message.starships.build.not_ready"));
            return null;
        }

        StarshipEntity ship = assemble(level, scan, analysis);
        // A ship built with no player gets no owner.
        if (player != null) ship.setOwner(player.getUUID());
        message(player, Component.translatable("message.starships.build.success", ship.structure().blockCount()));
        return ship;
    }

    /** Lifts the structure built around a console, skipping all the checks. */
    public static StarshipEntity assemble(ServerLevel level, ShipScan scan) {
        // The analysis still configures speed, warp and systems, but its readiness verdict is
        // ignored.
        return assemble(level, scan, ShipAnalyzer.analyzeForBuild(level, scan));
    }

    /**
     * Lifts a structure whose build checks already ran, configuring the ship
     * from the given analysis.
     */
    private static StarshipEntity assemble(ServerLevel level, ShipScan scan, ShipAnalyzer.Analysis analysis) {
        // Block positions become offsets from the corner of the scanned box.
        BlockPos origin = scan.min();
        PowerBudget budget = analysis.budget();
        // Cruise speed depends on both the power budget and how many blocks the scan found.
        double cruise = ShipNavigation.cruiseSpeed(budget, scan.blocks().size());
        Vec3 forward = analysis.forward();

        // Warp-ready = has a warp drive that is fully powered.
        boolean warpReady = budget.demand(PowerSystem.WARP_DRIVE) > 0
                && budget.fullyPowered(PowerSystem.WARP_DRIVE);

        // Convert the system positions (collected in world coordinates, like the
        // scan) into ship-local offsets from the corner.
        ShipSystems systems = analysis.systems().relativeTo(origin);

        StarshipEntity ship = lift(level, scan.blocks(), scan.min(), scan.max());
        ship.setCruiseSpeed(cruise);
        ship.setForward(forward);
        ship.setWarpReady(warpReady);
        ship.setWarpRange(analysis.warpRange());
        ship.setSensors(analysis.sensors());
        ship.setSystems(systems);
        // Shields are set after the systems because their maximum comes from the ship-local
        // systems.
        ship.setShield(systems.maxShield()); // a fresh build starts with full shields
        return ship;
    }

    /** Removes blocks from the world and makes them into a ship entity, without the build checks. */
    public static StarshipEntity lift(ServerLevel level, Collection<BlockPos> blocks, BlockPos min, BlockPos max) {
        BlockPos origin = min; // offsets are relative to the corner

        // Capture must come before the clearing loop; reading afterwards would record air and no
        // block entities.
        ShipStructure structure = capture(level, blocks, min, max);

        // remove the blocks without spawning drops
        for (BlockPos pos : blocks) {
            level.setBlock(pos, Blocks.AIR.defaultBlockState(), REMOVE_FLAGS);
        }

        StarshipEntity ship = new StarshipEntity(ModEntities.STARSHIP, level);
        ship.setStructure(structure);
        Vec3 lower = Vec3.atLowerCornerOf(origin);
        // The entity sits at the box's lower corner plus the structure's local center, so the hull
        // overlaps the cells it was lifted from.
        ship.setPos(lower.add(ship.localCenter()));
        level.addFreshEntity(ship);
        return ship;
    }

    /**
     * Like {@link #lift} without the destruction: the real blocks, with their
     * block entities carried along as fresh copies, become the structure.
     */
    public static ShipStructure capture(ServerLevel level, Collection<BlockPos> blocks, BlockPos min, BlockPos max) {
        List<ShipStructure.Entry> entries = new ArrayList<>(blocks.size());
        for (BlockPos pos : blocks) {
            BlockState state = level.getBlockState(pos);
            BlockEntity blockEntity = level.getBlockEntity(pos);
            // Blocks with no block entity carry a null tag.
            CompoundTag tag = blockEntity == null ? null : blockEntity.saveWithoutMetadata(level.registryAccess());
            entries.add(new ShipStructure.Entry(pos.subtract(min), state, tag));
        }
        // The size is inclusive of both corners: min (0,0,0) and max (2,4,1) give 3 x 5 x 2.
        return new ShipStructure(entries, max.subtract(min).offset(1, 1, 1));
    }

    /**
     * Places the ship's blocks back into the world, rotated the way the hull
     * turned, and discards it. Refused for permanent ships, while under way,
     * while not aligned, and while any block is in the way.
     */
    public static boolean land(StarshipEntity ship, @Nullable ServerPlayer player) {
        // The checks run in order, and each refusal returns before anything in the world changes.
        if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) return false;
        if (ship.permanent()) {
            message(player, Component.literal("This ship was built to stay a ship: it can't be landed as blocks"));
            return false;
        }
        if (ship.underWay()) {
            message(player, Component.translatable("message.starships.land.under_way"));
            return false;
        }
        if (!ship.isAligned()) {
            message(player, Component.translatable("message.starships.land.not_aligned"));
            return false;
        }

        // The blocks must fit back exactly where the ship is: any block in
        // the way holds the whole ship in the air, rather than partially
        // flooring over whatever happens to be there.
        List<BlockPos> blocked = new ArrayList<>();
        // Every cell is checked before any block is placed, so a refusal leaves the world
        // untouched.
        for (ShipStructure.Entry entry : ship.structure().entries()) {
            BlockPos cell = ship.blockCell(entry.pos());
            BlockState there = level.getBlockState(cell);
            // Air and replaceable blocks such as grass do not count as obstructions.
            if (!there.isAir() && !there.canBeReplaced()) blocked.add(cell);
        }
        if (!blocked.isEmpty()) {
            StringBuilder at = new StringBuilder();
            // The message gives the full count but lists at most three positions: five
            // obstructions report "5" with the first three cells.
            for (int i = 0; i < Math.min(MAX_LISTED_OBSTRUCTIONS, blocked.size()); i++) {
                at.append(i == 0 ? "" : ", ").append(blocked.get(i).toShortString());
            }
            message(player, Component.translatable("message.starships.land.blocked", blocked.size(), at.toString()));
            return false;
        }

        // let go of anything the beams still hold before it all becomes blocks
        TractorBeam.release(ship);
        // The beams are released here because the entity they refer to is discarded once the
        // blocks are placed.
        CuttingBeam.stop(ship, null);

        // The count is read before placing, since placeBlocks discards the ship.
        int count = ship.structure().blockCount();
        placeBlocks(ship, level, false);
        message(player, Component.translatable("message.starships.land.success", count));
        return true;
    }

    /**
     * Scatters a ship's hull: blocks come back where the ship is now but only
     * where they don't overlap existing blocks, whatever the ship was
     * overlapping stays whole.
     */
    public static void breakUp(StarshipEntity ship) {
        // The isRemoved check makes a second call after the ship was discarded do nothing.
        if (ship.level() instanceof ServerLevel level && ship.structure() != null
                && !ship.isRemoved() && !ship.permanent()) {
            TractorBeam.release(ship);
            CuttingBeam.stop(ship, null);
            placeBlocks(ship, level, true);
        }
    }

    /**
     * With onlyInAir false, every entry is placed; land has already made sure none of the cells is
     * obstructed.
     */
    private static void placeBlocks(StarshipEntity ship, ServerLevel level, boolean onlyInAir) {
        // The flush must come before the entries are read below: it replaces the structure with
        // one holding the current cargo, so reading first would place stale holds.
        ShipCargo.flush(ship); // the holds become blocks: place what's in them

        // quarter turns map blockstates and cable camouflage into the world
        Rotation turn = ship.blockRotation();

        // several passes: blocks first; block entities next; cable connection
        // shapes once everything is in place; finally each block's onPlace
        List<BlockPos> reporters = new ArrayList<>();
        // Only entries actually placed go into loads, so a skipped cell gets neither block-entity
        // data nor onPlace.
        List<ShipStructure.Entry> loads = new ArrayList<>();
        for (ShipStructure.Entry entry : ship.structure().entries()) {
            BlockPos cell = ship.blockCell(entry.pos());
            BlockState there = level.getBlockState(cell);
            if (onlyInAir && !there.isAir() && !there.canBeReplaced()) continue;
            loads.add(entry);
            // States are rotated by the hull's quarter turns, so stairs, doors and similar blocks
            // face the way the ship now faces.
            level.setBlock(cell, entry.state().rotate(turn), FIRST_PASS_FLAGS);
            if (entry.state().getBlock() instanceof PowerCableBlock) {
                reporters.add(cell);
            }
        }

        // Block entities are loaded only after every block exists, so the target cell already
        // holds the block that creates them.
        for (ShipStructure.Entry entry : loads) {
            if (entry.blockEntity() == null) continue;
            BlockPos cell = ship.blockCell(entry.pos());
            BlockEntity target = level.getBlockEntity(cell);
            // A null target means the placed block creates no block entity there, and the saved
            // tag is dropped.
            if (target != null) {
                target.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                        level.registryAccess(), entry.blockEntity()));
                // camouflage is stored in world terms: move it with the block
                if (target instanceof CableBlockEntity cable && cable.getCamouflage() != null) {
                    cable.setCamouflage(cable.getCamouflage().rotate(turn), cable.isRefundable());
                }
                target.setChanged();
                BlockState placed = level.getBlockState(cell);
                // Flag 2 sends the loaded data to clients without updating neighbours.
                level.sendBlockUpdated(cell, placed, placed, Block.UPDATE_CLIENTS);
            }
        }

        // Cable shapes are recomputed only now, when all neighbouring blocks are present; computed
        // during the first pass, they would miss cables placed later.
        for (BlockPos pos : reporters) {
            BlockState state = level.getBlockState(pos);
            if (state.getBlock() instanceof PowerCableBlock cable) {
                level.setBlock(pos, cable.withConnections(state, level, pos), FIRST_PASS_FLAGS);
            }
        }

        for (ShipStructure.Entry entry : loads) {
            BlockPos pos = ship.blockCell(entry.pos());
            // onPlace runs last, with air as the old state, so each block reacts to a fully
            // rebuilt structure.
            level.getBlockState(pos).onPlace(level, pos, Blocks.AIR.defaultBlockState(), false);
        }

        // The entity is discarded only after every pass, because the loops above still read its
        // structure and rotation.
        ship.discard();
    }

    /** Shows the console report for a ship that is already assembled. */
    public static void openAssembledConsole(ServerPlayer player, StarshipEntity ship, BlockPos relativeConsole) {
        // The size reads as "3 x 5 x 2" from the structure's box.
        ShipReport report = new ShipReport(ship.structure().blockCount(),
                ship.structure().size().getX() + " x " + ship.structure().size().getY() + " x "
                        + ship.structure().size().getZ(),
                List.of(ship.permanent()
                        ? new ShipReport.SystemStatus("Worldship", true, List.of(
                        ship.structure().blockCount() + " blocks, built to stay one ship",
                        "Its hull can't be harmed, and it can't be landed",
                        ship.intergalactic()
                                ? "Intergalactic drive: the Plotting Console can jump to other galaxies"
                                : "No intergalactic drive"))
                        : new ShipReport.SystemStatus("Starship assembled", true, List.of(
                        ship.structure().blockCount() + " blocks are now one ship",
                        "The ship is locked while assembled",
                        "Land Ship puts every block back where it is now"))));
        // The console's ship-local position is converted to the world cell it currently occupies.
        ServerPlayNetworking.send(player, new ShipReportPayload(
                ship.blockCell(relativeConsole), report, ship.getId()));
    }

    // -- flight consoles --------------------------------------------------------

    /** Sends the Plotting Console the ship's course and warp options. */
    public static void openPlottingConsole(ServerPlayer player, StarshipEntity ship) {
        BlockPos target = ship.courseTarget();
        ShipWarp.Location here = ShipWarp.locate(ship.level().dimension());
        String problem = ShipWarp.problem(ship);
        List<PlottingPayload.Option> options = ShipWarp.destinations(ship).stream()
                .map(d -> new PlottingPayload.Option(d.id(), d.label())).toList();
        Galaxy galaxy = Galaxy.forDimension(ship.level().dimension());
        GalaxySystem system = ShipWarp.systemOf(ship.level(), ship.position());
        // Charting needs a known location that is not a planet surface and a star system at the
        // ship's position.
        boolean canChart = here != null && here.kind() != ShipWarp.Kind.SURFACE && system != null;
        PlottingPayload.Warp warp = new PlottingPayload.Warp(
                here == null ? "Unknown space" : here.label(),
                problem == null ? "" : problem, options,
                galaxy == null ? 0L : galaxy.seed(),
                system == null ? "" : system.id(), ship.warpRange(), canChart,
                galaxy == null ? 0 : galaxy.index(),
                ship.scanRange(), List.copyOf(ship.scannedSystems()));
        // With no course set, the flag is false and the ship's own position fills the target slot.
        ServerPlayNetworking.send(player, new PlottingPayload(
                ship.getId(), ship.shipPosition(), ship.cruiseSpeed(),
                target != null, target == null ? ship.shipPosition() : target, warp));
    }

    /**
     * Scans a star system from the ship's position. The requested system is
     * checked here: it must be in this galaxy, within the arrays' reach of
     * where the ship is.
     */
    public static void scanSystem(StarshipEntity ship, String systemId, @Nullable ServerPlayer player) {
        Galaxy galaxy = Galaxy.forDimension(ship.level().dimension());
        GalaxySystem here = ShipWarp.systemOf(ship.level(), ship.position());
        GalaxySystem target = galaxy == null ? null : galaxy.system(systemId);
        String problem = scanProblem(ship, here, target);
        if (problem != null) {
            message(player, Component.literal("Scan failed: " + problem));
            return;
        }
        // target is non-null here: scanProblem returns a message whenever target is null.
        ship.markScanned(target.id());
    }

    /** Why a scan can't run (null when it can): no sensors, nothing to read, or out of reach. */
    public static @Nullable String scanProblem(StarshipEntity ship, @Nullable GalaxySystem here,
                                               @Nullable GalaxySystem target) {
        // Missing systems are reported before missing sensors.
        if (target == null || here == null) return "no star system to scan";
        if (ship.sensors() == 0) return "the ship has no Sensor Arrays";
        // The 1e-6 tolerance keeps a system exactly at the edge of range from failing on
        // floating-point error.
        if (target.distanceTo(here) > ship.scanRange() + 1e-6) {
            return "beyond sensor range (" + Math.round(ship.scanRange()) + " light-years)";
        }
        return null;
    }

    /** Starts a warp jump to the given destination, or reports why it can't. */
    public static void warp(StarshipEntity ship, String destination, @Nullable ServerPlayer player) {
        String problem = ship.startWarp(destination);
        if (problem != null) {
            message(player, Component.translatable("message.starships.warp.refused", problem));
            return;
        }
        // The destination is looked up only after startWarp accepted it.
        ShipWarp.Destination target = ShipWarp.find(ship, destination);
        message(player, Component.translatable("message.starships.warp.engaged",
                target.label(), 3));
    }

    /**
     * Applies a reading from the plotting console to the ship: a course or a
     * stop. Every validity decision is repeated here, server-side.
     */
    public static void plotCourse(StarshipEntity ship, PlotCoursePayload payload,
                                  @Nullable ServerPlayer player) {
        if (payload.stop()) {
            ship.stopCourse();
            message(player, Component.translatable("message.starships.course.stopped",
                    ship.shipPosition().toShortString()));
            return;
        }
        BlockPos target = ShipNavigation.target(payload.mode(), ship.shipPosition(),
                payload.a(), payload.b(), payload.c());
        String problem = ship.plotCourse(target);
        if (problem != null) {
            message(player, Component.translatable("message.starships.course.refused", problem));
            return;
        }
        // Straight-line distance; the time shown is distance over cruise speed, so 300 blocks at
        // speed 10 shows "30".
        double distance = Math.sqrt(ship.shipPosition().distSqr(target));
        message(player, Component.translatable("message.starships.course.set",
                target.toShortString(), String.format("%.0f", distance),
                String.format("%.0f", distance / ship.cruiseSpeed())));
    }

    // -- shared ----------------------------------------------------------------

    private static void message(@Nullable ServerPlayer player, Component text) {
        if (player != null) player.sendSystemMessage(text);
    }
}
