/*
 * Turns a ShipScan into a status report, a power budget, a forward heading and a summary of the
 * working systems. Each public entry point first checks scan.failed() and returns a fixed empty
 * result in that case. Otherwise it builds a Ship, whose constructor runs the core, engine,
 * nacelle and beam detectors and keeps only the blocks the CableNetwork links to the right
 * console. The constructor computes the PowerBudget last, because the budget depends on those
 * filtered lists. The per-system report methods then only read this shared state, and
 * analyzeForBuild serves every result from a single Ship instead of rebuilding it for each query.
 */
package com.calrerel.ship;

import com.calrerel.block.entity.CargoContainerBlockEntity;
import com.calrerel.block.entity.ComputerConsoleBlockEntity;
import com.calrerel.block.entity.PowerConsoleBlockEntity;
import com.calrerel.combat.WeaponType;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.detect.PowerCoreDetector;
import com.calrerel.ship.detect.SublightEngineDetector;
import com.calrerel.ship.detect.WarpNacelleDetector;
import com.calrerel.space.ShipWarp;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Evaluates a scanned ship: which core systems are present, which are wired to the
 * Central Console Unit, and how much power the Computer Core is routing where.
 */
public final class ShipAnalyzer {
    // System names as they appear in the report.
    public static final String HULL = "Hull";
    /**
     * Display name of the bridge row; report() marks that row online only when exactly one Central
     * Console Unit was scanned.
     */
    public static final String BRIDGE = "Central Console Unit";
    public static final String POWER = "Power Core";
    public static final String COMPUTER = "Computer Core";
    public static final String ENGINES = "Sublight Engines";
    public static final String WARP = "Warp Nacelles";
    public static final String LIFE_SUPPORT = "Life Support";
    public static final String NAVIGATION = "Navigation";
    public static final String TACTICAL = "Tactical";
    public static final String TRACTOR = "Tractor Beam";
    public static final String TRANSPORTER = "Transporter";
    public static final String CARGO = "Cargo Hold";
    public static final String GRAVITY = "Artificial Gravity";
    public static final String CLOAK = "Cloaking Device";
    public static final String SENSORS = "Sensors";
    /**
     * Upper bound on the list wiringProblems returns; longer lists keep the first 64 entries in
     * check order, so console-to-Central cabling problems always come before core, engine, weapon
     * and cloak problems.
     */
    public static final int MAX_WIRING_PROBLEMS = 64;

    /**
     * Holds only static entry points and is never instantiated.
     */
    private ShipAnalyzer() {}

    /**
     * Scans outward from the given console position and reports on the result; a failed scan still
     * yields a report, carrying the failure text in the Hull row.
     */
    public static ShipReport analyze(BlockGetter level, BlockPos console) {
        return analyze(level, ShipScanner.scan(level, console));
    }

    /** Power allocation for the ship at pos, or {@link PowerBudget#NONE} if it can't be scanned. */
    public static PowerBudget budget(BlockGetter level, BlockPos pos) {
        // Scans from pos and then delegates to the ShipScan overload, so a failed scan gives
        // PowerBudget.NONE.
        return budget(level, ShipScanner.scan(level, pos));
    }

    /**
     * Builds a whole Ship just to read its budget field, which reruns every detector and cable
     * check; callers that need several results should use analyzeForBuild instead.
     */
    public static PowerBudget budget(BlockGetter level, ShipScan scan) {
        return scan.failed() ? PowerBudget.NONE : new Ship(level, scan).budget;
    }

    /** A block that is missing a cable or placement, and how to fix it. */
    public record WiringProblem(BlockPos pos, String fix) {}

    /**
     * Empty on a failed scan, and also empty when the ship has no Central Console Unit, because
     * Ship.wiringProblems returns early in that case.
     */
    public static List<WiringProblem> wiringProblems(BlockGetter level, ShipScan scan) {
        return scan.failed() ? List.of() : new Ship(level, scan).wiringProblems();
    }

    /** The ship's working systems, or {@link ShipSystems#NONE}. */
    public static ShipSystems systems(BlockGetter level, ShipScan scan) {
        // Builds a fresh Ship, so the weapons, shields, beams and power flags reflect the world at
        // the moment of this call.
        return scan.failed() ? ShipSystems.NONE : new Ship(level, scan).systems();
    }

    /** Unit vector the ship points along (opposite the sublight engine exhaust). */
    public static @Nullable Vec3 forward(BlockGetter level, ShipScan scan) {
        // Null both for a failed scan and when Ship.forward finds no net horizontal thrust, so
        // callers cannot tell those two cases apart from the result alone.
        return scan.failed() ? null : new Ship(level, scan).forward();
    }

    /**
     * Report, budget, forward direction, systems, warp range and sensor count,
     * computed from a single analysis where {@link #analyze}, {@link #budget},
     * {@link #forward} and {@link #systems} would each build their own.
     */
    public record Analysis(ShipReport report, PowerBudget budget, @Nullable Vec3 forward,
            ShipSystems systems, double warpRange, int sensors) {}

    /**
     * A failed scan still yields a full report carrying the failure text, while budget, systems,
     * warp range and sensor count stay empty or zero. Otherwise one Ship feeds every field: the
     * warp range counts only wired nacelles, and sensors counts only arrays cabled to the Central
     * Console Unit.
     */
    public static Analysis analyzeForBuild(BlockGetter level, ShipScan scan) {
        if (scan.failed()) {
            return new Analysis(analyze(level, scan), PowerBudget.NONE, null, ShipSystems.NONE, 0, 0);
        }
        Ship ship = new Ship(level, scan);
        return new Analysis(report(level, scan, ship), ship.budget, ship.forward(),
                ship.systems(), ShipWarp.range(ship.wiredNacelles), ship.sensorArrays.size());
    }

    /**
     * For a failed scan the report has a block count of 0, a size of "-", and a single Hull row
     * that is not ok and holds scan.failure() as its only detail.
     */
    public static ShipReport analyze(BlockGetter level, ShipScan scan) {
        if (scan.failed()) {
            return new ShipReport(0, "-", List.of(new ShipReport.SystemStatus(
                    HULL, false, List.of(scan.failure()))));
        }
        return report(level, scan, new Ship(level, scan));
    }

    /**
     * Row order is fixed: Hull, bridge, then the Ship's rows. Every Ship row reads state computed
     * in its constructor, so reordering the adds here changes only what is displayed.
     */
    private static ShipReport report(BlockGetter level, ShipScan scan, Ship ship) {
        // Dimensions as text, for example "5 x 3 x 9"; the same string appears in the report
        // header and in the first Hull detail line.
        String size = scan.sizeX() + " x " + scan.sizeY() + " x " + scan.sizeZ();
        List<ShipReport.SystemStatus> systems = new ArrayList<>();
        systems.add(hull(level, scan, size));

        // Exactly one Central Console Unit is allowed.
        systems.add(new ShipReport.SystemStatus(BRIDGE, ship.centrals.size() == 1,
                List.of(ship.centrals.size() == 1
                        ? "Online"
                        : "Only one Central Console Unit allowed (found " + ship.centrals.size() + ")")));

        // From here on, each row is produced by the Ship that was passed in, so report and budget
        // always agree for a single analysis.
        systems.add(ship.power());
        systems.add(ship.computer());
        systems.add(ship.engines());
        systems.add(ship.warp());
        systems.add(ship.lifeSupport());
        systems.add(ship.navigation());
        systems.add(ship.tactical());
        systems.add(ship.tractor());
        systems.add(ship.transporter());
        systems.add(ship.cargo());
        systems.add(ship.gravity());
        systems.add(ship.cloak());
        systems.add(ship.sensors());
        // The first argument is the total number of scanned blocks, not the hull count.
        return new ShipReport(scan.blocks().size(), size, systems);
    }

    /**
     * Hull row: it shows the total block count, the size and the hull block count, and then either
     * the sealed message or the listed breaches from HullIntegrity.check.
     */
    private static ShipReport.SystemStatus hull(BlockGetter level, ShipScan scan, String size) {
        HullIntegrity.Result integrity = HullIntegrity.check(level, scan);
        List<String> details = new ArrayList<>();
        details.add(scan.blocks().size() + " blocks, " + size);
        details.add(scan.hullCount() + " hull blocks");
        if (integrity.sealed()) {
            details.add("Sealed: all systems are enclosed by the hull");
        } else {
            details.add("Hull breach! Every system must be fully enclosed by hull blocks:");
            details.addAll(integrity.breaches());
            // The breach list can be shorter than exposedCount; for example, 12 exposed positions
            // with 5 listed breaches adds "...and 7 more".
            if (integrity.exposedCount() > integrity.breaches().size()) {
                details.add("...and " + (integrity.exposedCount() - integrity.breaches().size()) + " more");
            }
        }
        // The hull is ok only if at least one hull block exists and the integrity check reports it
        // sealed; a sealed result with zero hull blocks still fails.
        return new ShipReport.SystemStatus(HULL, scan.hullCount() > 0 && integrity.sealed(), details);
    }

    /** A scan with every detector run and every cable flooded, answering report and budget. */
    private static final class Ship {
        /**
         * Each field is assigned once in the constructor and never changed afterwards; the derived
         * lists and the budget are therefore fixed at construction, while the stored block
         * entities are still read live by power() and the like.
         */
        final BlockGetter level;
        final ShipScan scan;
        /**
         * Every connectivity test in this class goes through this network, either as linked for
         * one pair of positions or as linkedToAny between two lists.
         */
        final CableNetwork network;
        /**
         * All Central Console Unit positions. Only the first is used as the hub in wired(), so
         * with two or more the bridge row fails, but the wiring is still judged against that first
         * one.
         */
        final List<BlockPos> centrals;
        final @Nullable BlockPos central;
        /**
         * All detected cores, valid or not; the invalid ones are shown in power() with their
         * problem and are skipped everywhere else.
         */
        final List<PowerCoreDetector.PowerCore> cores;
        final SublightEngineDetector.Result engines;
        final List<WarpNacelleDetector.Nacelle> nacelles;
        /**
         * This and the other lists filled by wired() hold only positions cabled to the Central
         * Console Unit, so they are all empty when the ship has none.
         */
        final List<BlockPos> powerConsoles;
        final List<BlockPos> computerConsoles;
        final List<BlockPos> engineConsoles;
        final List<BlockPos> plottingConsoles;
        /**
         * Computer Core blocks that count: those cabled to a console that is itself cabled to the
         * Central Console Unit.
         */
        final List<BlockPos> computerCores;
        final List<BlockPos> lifeSupportUnits;

        /**
         * onlineCores and coreConsoles are parallel lists; index i of coreConsoles is the console
         * entity that powers onlineCores.get(i). Both computeBudget and power() read them by the
         * same index, so they must always be appended together.
         */
        final List<PowerCoreDetector.PowerCore> onlineCores = new ArrayList<>();
        final List<PowerConsoleBlockEntity> coreConsoles = new ArrayList<>();
        /**
         * Valid engines with at least one block cabled to a wired Sublight Engine Control Console;
         * only these produce thrust, forward direction and engine demand.
         */
        final List<SublightEngineDetector.Engine> wiredEngines;
        /**
         * Valid nacelles whose Warp Field Generators reach a wired Power Core Oversight Console;
         * these drive warp demand and warp range.
         */
        final List<WarpNacelleDetector.Nacelle> wiredNacelles;
        /**
         * Entity whose allocation the budget uses; when it is null, every allocation is zero and
         * budget.computerOnline() is false.
         */
        final @Nullable ComputerConsoleBlockEntity computer;
        final List<BlockPos> tacticalConsoles;
        final List<BlockPos> tractorConsoles;
        final List<BlockPos> transporterPads;
        final List<BlockPos> gravityGenerators;
        final List<BlockPos> sensorArrays;
        final List<BlockPos> cloakConsoles;
        final List<BlockPos> cloakGenerators;
        /**
         * Weapons that have an open face and are cabled to a wired Tactical Console, filled by the
         * constructor loop.
         */
        final List<ShipSystems.Weapon> weapons = new ArrayList<>();
        final List<BlockPos> shieldGenerators;
        /**
         * Every detected cutting-beam array, including invalid ones and ones facing the wrong way;
         * cuttingBeam is the single one chosen from them.
         */
        final List<SublightEngineDetector.Engine> cuttingBeams;
        final List<SublightEngineDetector.Engine> tractorBeams;
        final List<SublightEngineDetector.Engine> wiredTractors;
        final SublightEngineDetector.@Nullable Engine cuttingBeam;

        /**
         * Computed once, as the last step of the constructor; every report row and systems() reads
         * this same budget.
         */
        final PowerBudget budget;

        /**
         * Assignment order matters: wired() needs central and network, computerCores needs
         * computerConsoles, computer needs computerCores, the weapons, shields and cutting beam
         * need tacticalConsoles, and computeBudget needs all of these.
         */
        Ship(BlockGetter level, ShipScan scan) {
            this.level = level;
            this.scan = scan;
            this.network = new CableNetwork(scan);
            this.centrals = scan.positionsOf(ModBlocks.CENTRAL_CONSOLE_UNIT);
            // With no Central Console Unit this is null, which makes every wired() call return an
            // empty list.
            this.central = centrals.isEmpty() ? null : centrals.get(0);
            this.cores = PowerCoreDetector.detect(level, scan);
            this.engines = SublightEngineDetector.detect(level, scan);
            this.nacelles = WarpNacelleDetector.detect(level, scan);
            // Each console list keeps only consoles cabled to the Central Console Unit; the
            // devices behind them are then checked against these filtered lists.
            this.powerConsoles = wired(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE);
            this.computerConsoles = wired(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE);
            this.engineConsoles = wired(ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE);
            this.plottingConsoles = wired(ModBlocks.PLOTTING_CONSOLE);
            // Only Computer Core blocks cabled to a wired oversight console count.
            this.computerCores = scan.positionsOf(ModBlocks.COMPUTER_CORE).stream()
                    .filter(core -> network.linkedToAny(List.of(core), computerConsoles)).toList();
            this.lifeSupportUnits = wired(ModBlocks.LIFE_SUPPORT_UNIT);

            // A core is online if both bases cable to the same power console.
            for (PowerCoreDetector.PowerCore core : cores) {
                // Invalid cores are never brought online, whatever their cabling.
                if (!core.valid()) {
                    continue;
                }
                // A core is brought online by the first console, in scan order, that links both
                // bases and holds a PowerConsoleBlockEntity; the break keeps a core from being
                // added twice when several consoles qualify.
                for (BlockPos console : powerConsoles) {
                    if (network.linked(core.bottom(), console) && network.linked(core.top(), console)
                            && level.getBlockEntity(console) instanceof PowerConsoleBlockEntity entity) {
                        onlineCores.add(core);
                        coreConsoles.add(entity);
                        break;
                    }
                }
            }

            // A valid engine counts once any one of its blocks reaches a wired engine console.
            this.wiredEngines = engines.engines().stream()
                    .filter(e -> e.valid() && network.linkedToAny(e.blocks(), engineConsoles)).toList();
            // Nacelles are powered through their generators from a Power Core Oversight Console,
            // not from the engine console.
            this.wiredNacelles = nacelles.stream()
                    .filter(n -> n.valid() && network.linkedToAny(n.generators(), powerConsoles)).toList();

            // The first oversight console cabled to a Computer Core supplies the allocation.
            this.computer = computerCores.isEmpty() ? null
                    : computerConsoles.stream().filter(pos -> network.linkedToAny(computerCores, List.of(pos)))
                            .map(pos -> level.getBlockEntity(pos) instanceof ComputerConsoleBlockEntity entity ? entity : null)
                            .filter(java.util.Objects::nonNull).findFirst().orElse(null);

            // The remaining console and device lists are all filtered through wired() against the
            // Central Console Unit.
            this.tacticalConsoles = wired(ModBlocks.TACTICAL_CONSOLE);
            this.tractorConsoles = wired(ModBlocks.TRACTOR_BEAM_CONSOLE);
            this.transporterPads = wired(ModBlocks.TRANSPORTER_PAD);
            this.gravityGenerators = wired(ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR);
            this.sensorArrays = wired(ModBlocks.SENSOR_ARRAY);
            this.cloakConsoles = wired(ModBlocks.CLOAKING_CONSOLE);
            // Generators do not need their own link to the Central Console Unit; a link to a
            // Cloaking Console that itself reaches the Central Console Unit is enough.
            this.cloakGenerators = scan.positionsOf(ModBlocks.CLOAKING_FIELD_GENERATOR).stream()
                    .filter(pos -> network.linkedToAny(List.of(pos), cloakConsoles)).toList();
            // Weapons count when they face open space and are cabled to the Tactical Console.
            for (WeaponType type : WeaponType.values()) {
                for (BlockPos pos : scan.positionsOf(type.block())) {
                    // The muzzle is the first air-filled neighbour face; a weapon with no such
                    // face is left out even if it is cabled.
                    Direction muzzle = muzzle(level, pos);
                    if (muzzle != null && network.linkedToAny(List.of(pos), tacticalConsoles)) {
                        weapons.add(new ShipSystems.Weapon(pos, type, muzzle));
                    }
                }
            }
            // Shield generators, like weapons, count through the Tactical Console rather than the
            // Central Console Unit.
            this.shieldGenerators = scan.positionsOf(ModBlocks.SHIELD_GENERATOR).stream()
                    .filter(pos -> network.linkedToAny(List.of(pos), tacticalConsoles)).toList();
            // Only the strongest cabled cutting beam facing straight down is used.
            this.cuttingBeams = SublightEngineDetector.detectArrays(
                    level, scan, ModBlocks.CUTTING_BEAM_EMITTER, ModBlocks.CUTTING_BEAM_FRAME);
            // Only valid, downward-facing, cabled arrays qualify; among them the highest strength
            // wins, and on a tie Stream.max keeps the earlier one in detection order. With none
            // qualifying the field is null.
            this.cuttingBeam = cuttingBeams.stream()
                    .filter(beam -> beam.valid() && beam.exhaust() == Direction.DOWN
                            && network.linkedToAny(beam.blocks(), tacticalConsoles))
                    .max(Comparator.comparingInt(SublightEngineDetector.Engine::strength)).orElse(null);
            this.tractorBeams = SublightEngineDetector.detectArrays(
                    level, scan, ModBlocks.TRACTOR_BEAM_EMITTER, ModBlocks.TRACTOR_BEAM_FRAME);
            // Every valid tractor array cabled to a wired Tractor Beam Console counts, and their
            // strengths are summed in systems() and in the Auxiliary demand.
            this.wiredTractors = tractorBeams.stream()
                    .filter(beam -> beam.valid() && network.linkedToAny(beam.blocks(), tractorConsoles)).toList();

            // Must run last, because it reads onlineCores, coreConsoles, computer and all the
            // wired device lists above.
            this.budget = computeBudget();
        }

        /** Blocks missing a cable or facing no open space, at most {@link #MAX_WIRING_PROBLEMS}. */
        List<WiringProblem> wiringProblems() {
            // Problems are appended in a fixed order: console-to-Central cabling first, then
            // cores, Computer Cores, engines, nacelles, weapons, shields, cutting beams, tractor
            // beams and cloak generators.
            List<WiringProblem> problems = new ArrayList<>();
            // Without a Central Console Unit nothing is reported here; the bridge row of the
            // report already says that none was found.
            if (central == null) {
                return problems;
            }
            String toCentral = "Cable to the Central Console Unit";
            // For each block type listed, every scanned position that wired() did not keep is
            // reported; wired() is recomputed for each type.
            for (Block block : List.of(
                    ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE,
                    ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE, ModBlocks.PLOTTING_CONSOLE,
                    ModBlocks.LIFE_SUPPORT_UNIT, ModBlocks.TACTICAL_CONSOLE, ModBlocks.TRACTOR_BEAM_CONSOLE,
                    ModBlocks.TRANSPORTER_PAD, ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR, ModBlocks.CLOAKING_CONSOLE,
                    ModBlocks.SENSOR_ARRAY)) {
                List<BlockPos> wired = wired(block);
                for (BlockPos pos : scan.positionsOf(block)) {
                    if (!wired.contains(pos)) {
                        problems.add(new WiringProblem(pos, toCentral));
                    }
                }
            }
            // Cores, engines and weapons must be cabled to their own consoles.
            List<BlockPos> anyPowerConsole = scan.positionsOf(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE);
            List<BlockPos> anyEngineConsole = scan.positionsOf(ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE);
            List<BlockPos> anyTactical = scan.positionsOf(ModBlocks.TACTICAL_CONSOLE);
            List<BlockPos> anyTractorConsole = scan.positionsOf(ModBlocks.TRACTOR_BEAM_CONSOLE);
            String toPower = "Cable to the Power Core Oversight Console";

            // Each base of a valid core is checked on its own, so one core can add two entries.
            for (PowerCoreDetector.PowerCore core : cores) {
                if (core.valid()) {
                    for (BlockPos base : List.of(core.bottom(), core.top())) {
                        if (!network.linkedToAny(List.of(base), anyPowerConsole)) {
                            problems.add(new WiringProblem(base, toPower));
                        }
                    }
                }
            }
            // The console list is fetched again for each Computer Core block and includes consoles
            // that lack a Central Console Unit link.
            for (BlockPos pos : scan.positionsOf(ModBlocks.COMPUTER_CORE)) {
                if (!network.linkedToAny(List.of(pos), scan.positionsOf(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE))) {
                    problems.add(new WiringProblem(pos, "Cable to the Computer Core Oversight Console"));
                }
            }
            // Every block of an unwired engine is listed, so a single large engine can take up
            // much of the MAX_WIRING_PROBLEMS cap.
            for (SublightEngineDetector.Engine engine : engines.engines()) {
                if (engine.valid() && !network.linkedToAny(engine.blocks(), anyEngineConsole)) {
                    engine.blocks().forEach(pos -> problems.add(
                            new WiringProblem(pos, "Cable to the Sublight Engine Control Console")));
                }
            }
            // As with engines, each generator of an unwired nacelle gets its own entry.
            for (WarpNacelleDetector.Nacelle nacelle : nacelles) {
                if (nacelle.valid() && !network.linkedToAny(nacelle.generators(), anyPowerConsole)) {
                    nacelle.generators().forEach(pos -> problems.add(new WiringProblem(pos, toPower)));
                }
            }
            String toTactical = "Cable to the Tactical Console";
            // A weapon with no open face is reported only for that; its cabling is checked once it
            // has a muzzle.
            for (WeaponType type : WeaponType.values()) {
                for (BlockPos pos : scan.positionsOf(type.block())) {
                    if (muzzle(level, pos) == null) {
                        problems.add(new WiringProblem(pos, "Must face open space"));
                    } else if (!network.linkedToAny(List.of(pos), anyTactical)) {
                        problems.add(new WiringProblem(pos, toTactical));
                    }
                }
            }
            for (BlockPos pos : scan.positionsOf(ModBlocks.SHIELD_GENERATOR)) {
                if (!network.linkedToAny(List.of(pos), anyTactical)) {
                    problems.add(new WiringProblem(pos, toTactical));
                }
            }
            // Only the cabling of cutting beams is checked here; a wrong facing or an invalid
            // shape is reported by tactical() instead.
            for (SublightEngineDetector.Engine beam : cuttingBeams) {
                if (beam.valid() && !network.linkedToAny(beam.blocks(), anyTactical)) {
                    beam.blocks().forEach(pos -> problems.add(new WiringProblem(pos, toTactical)));
                }
            }
            for (SublightEngineDetector.Engine beam : tractorBeams) {
                if (beam.valid() && !network.linkedToAny(beam.blocks(), anyTractorConsole)) {
                    beam.blocks().forEach(pos -> problems.add(
                            new WiringProblem(pos, "Cable to the Tractor Beam Console")));
                }
            }
            // A generator passes when it reaches any Cloaking Console, even one that is not cabled
            // to the Central Console Unit.
            List<BlockPos> anyCloakConsole = scan.positionsOf(ModBlocks.CLOAKING_CONSOLE);
            for (BlockPos pos : scan.positionsOf(ModBlocks.CLOAKING_FIELD_GENERATOR)) {
                if (!network.linkedToAny(List.of(pos), anyCloakConsole)) {
                    problems.add(new WiringProblem(pos, "Cable to the Cloaking Console"));
                }
            }
            // For example, 70 problems become an unmodifiable copy of the first 64; at or below
            // the cap, the mutable list itself is returned.
            return problems.size() > MAX_WIRING_PROBLEMS
                    ? List.copyOf(problems.subList(0, MAX_WIRING_PROBLEMS)) : problems;
        }

        /** The open face a weapon fires from, or null if it is walled in. */
        private static @Nullable Direction muzzle(BlockGetter level, BlockPos pos) {
            // Faces are tried in Direction.values() order and the first air neighbour is returned,
            // so with several open faces the earliest enum constant wins.
            for (Direction direction : Direction.values()) {
                if (level.getBlockState(pos.relative(direction)).isAir()) {
                    return direction;
                }
            }
            return null;
        }

        /**
         * Sums, over the wired engines, minus the exhaust step times the strength, ignoring Y. One
         * engine of strength 4 exhausting toward +Z gives z = -4, normalized to (0, 0, -1); two
         * equal engines exhausting in opposite directions cancel out and give null.
         */
        @Nullable Vec3 forward() {
            double x = 0;
            double z = 0;
            for (SublightEngineDetector.Engine engine : wiredEngines) {
                x -= engine.exhaust().getStepX() * engine.strength();
                z -= engine.exhaust().getStepZ() * engine.strength();
            }
            return x == 0 && z == 0 ? null : new Vec3(x, 0, z).normalize();
        }

        /**
         * Creates a new ShipSystems on each call. Tactical and Auxiliary count as powered only
         * when their demand is above zero and fully allocated, and life support additionally needs
         * the Computer Core online.
         */
        ShipSystems systems() {
            return new ShipSystems(
                    List.copyOf(weapons), shieldGenerators,
                    cuttingBeam == null ? List.of() : List.copyOf(cuttingBeam.blocks()),
                    cuttingBeam == null ? 0 : ShipSystems.cuttingRadius(cuttingBeam.strength()),
                    wiredTractors.stream().mapToInt(SublightEngineDetector.Engine::strength).sum(),
                    transporterPads,
                    scan.positionsOf(ModBlocks.CARGO_CONTAINER),
                    budget.demand(PowerSystem.TACTICAL) > 0 && budget.fullyPowered(PowerSystem.TACTICAL),
                    budget.demand(PowerSystem.AUXILIARY) > 0 && budget.fullyPowered(PowerSystem.AUXILIARY),
                    lifeSupportUnits,
                    budget.computerOnline() && budget.fullyPowered(PowerSystem.LIFE_SUPPORT),
                    gravityGenerators, cloakGenerators, cloakPowered());
        }

        /** FE/tick cloaking draws from the Tactical share while active. */
        int cloakDemand() {
            // Depends on the number of cabled generators and the total scanned block count; this
            // demand is not part of the Tactical entry in computeBudget.
            return PowerBudget.cloakDemand(cloakGenerators.size(), scan.blocks().size());
        }

        /**
         * Compares the cloak's demand against the whole Tactical allocation on its own, without
         * adding weapon or shield demand, and also requires at least one cabled generator and a
         * Computer Core online.
         */
        boolean cloakPowered() {
            return !cloakGenerators.isEmpty()
                    && budget.computerOnline()
                    && budget.allocated(PowerSystem.TACTICAL) >= cloakDemand();
        }

        /**
         * Returns an empty list when there is no Central Console Unit, so every list built from
         * this method is empty too.
         */
        private List<BlockPos> wired(Block block) {
            if (central == null) {
                return List.of();
            }
            return scan.positionsOf(block).stream()
                    .filter(pos -> network.linked(pos, central))
                    .toList();
        }

        /**
         * max adds fields times outputPerField for each online core, so 3 fields at 100 per field
         * add 300. output adds what the paired console reports for that core, which can be lower,
         * for example with no fuel or a reduced setting.
         */
        private PowerBudget computeBudget() {
            int max = 0;
            int output = 0;
            for (int i = 0; i < onlineCores.size(); i++) {
                PowerCoreDetector.PowerCore core = onlineCores.get(i);
                max += core.fields() * core.type().outputPerField;
                output += coreConsoles.get(i).outputOf(core);
            }

            // Demand and allocation arrays are indexed by PowerSystem ordinal; systems with no
            // entry below, such as Computer, stay at 0.
            int[] demand = new int[PowerSystem.values().length];
            demand[PowerSystem.LIFE_SUPPORT.ordinal()] = PowerBudget.lifeSupportDemand(scan.blocks().size());
            // Total strength of the wired engines times ENGINE_FE_PER_THRUST, which is the draw at
            // full thrust.
            demand[PowerSystem.SUBLIGHT_ENGINES.ordinal()] =
                    wiredEngines.stream().mapToInt(SublightEngineDetector.Engine::strength).sum()
                            * PowerBudget.ENGINE_FE_PER_THRUST;
            // Per nacelle, generators times WARP_FE_PER_GENERATOR plus amplifiers times
            // WARP_FE_PER_AMPLIFIER; a nacelle with 2 generators and 3 amplifiers adds 2·G + 3·A.
            demand[PowerSystem.WARP_DRIVE.ordinal()] = wiredNacelles.stream()
                    .mapToInt(n -> n.generators().size() * PowerBudget.WARP_FE_PER_GENERATOR
                            + n.amplifiers() * PowerBudget.WARP_FE_PER_AMPLIFIER)
                    .sum();
            // Sums the energyPerTick of the ready weapons, the cabled shield generators and only
            // the chosen cutting beam; extra beams add no demand.
            demand[PowerSystem.TACTICAL.ordinal()] =
                    weapons.stream().mapToInt(w -> w.type().energyPerTick).sum()
                            + shieldGenerators.size() * PowerBudget.SHIELD_FE_PER_GENERATOR
                            + (cuttingBeam == null ? 0
                                    : cuttingBeam.strength() * PowerBudget.CUTTING_FE_PER_EMITTER);
            // Tractor beams, transporter pads and gravity generators all draw from the Auxiliary
            // share, so adding pads can leave the tractor underpowered.
            demand[PowerSystem.AUXILIARY.ordinal()] =
                    wiredTractors.stream().mapToInt(SublightEngineDetector.Engine::strength).sum()
                            * PowerBudget.TRACTOR_FE_PER_EMITTER
                            + transporterPads.size() * PowerBudget.TRANSPORTER_FE_PER_PAD
                            + gravityGenerators.size() * PowerBudget.GRAVITY_FE_PER_GENERATOR;

            // Allocations stay 0 without a Computer Core console, which leaves every system with
            // nonzero demand unpowered.
            int[] allocation = new int[PowerSystem.values().length];
            if (computer != null) {
                for (PowerSystem system : PowerSystem.values()) {
                    allocation[system.ordinal()] = computer.allocation(system);
                }
            }
            // The final flag is what budget.computerOnline() later reports to every row.
            return new PowerBudget(max, output, demand, allocation, computer != null);
        }

        /**
         * Adds at most one line: "Missing" when no such console was scanned, or "Not connected"
         * when none of them reach the Central Console Unit; otherwise it adds nothing.
         */
        private void explainConsole(Block console, List<BlockPos> wired, List<String> details) {
            String name = console.getName().getString();
            if (scan.positionsOf(console).isEmpty()) {
                details.add("Missing: " + name);
            } else if (wired.isEmpty()) {
                details.add("Not connected: cable the " + name + " to the Central Console Unit");
            }
        }

        /**
         * Produces "<name>: allocated / demand FE/t (percent% of output)", with the values taken
         * from the shared budget.
         */
        private String powerLine(PowerSystem system) {
            return system.displayName + ": " + budget.allocated(system) + " / "
                    + budget.demand(system) + " FE/t (" + budget.allocationPercent(system) + "% of output)";
        }

        /**
         * Power row: one line per core, then totals. It is ok only when the budget's output is
         * above zero, so online cores that produce nothing still fail.
         */
        ShipReport.SystemStatus power() {
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE, powerConsoles, details);
            for (PowerCoreDetector.PowerCore core : cores) {
                // type can be null only on invalid cores, which take the next branch; valid cores
                // below dereference type() freely.
                String name = core.type() == null ? "Core" : core.type().displayName + " core";
                if (!core.valid()) {
                    details.add(name + " at " + core.bottom().toShortString() + ": " + core.problem());
                    continue;
                }
                // indexOf both tests whether the core is online and finds its paired console in
                // coreConsoles.
                int index = onlineCores.indexOf(core);
                if (index < 0) {
                    // A valid core not linked to a power console: say which base still needs a cable.
                    if (!powerConsoles.isEmpty()) {
                        boolean bottom = network.linkedToAny(List.of(core.bottom()), powerConsoles);
                        boolean top = network.linkedToAny(List.of(core.top()), powerConsoles);
                        // If only the bottom base is linked, the message asks for the top one; if
                        // only the top is linked, for the bottom; if neither is linked, for both.
                        details.add(name + " not connected: cable its "
                                + (bottom ? "top" : top ? "bottom" : "top and bottom")
                                + " Containment Field Base to the Power Core Oversight Console");
                    }
                    continue;
                }
                PowerConsoleBlockEntity console = coreConsoles.get(index);
                // Recomputed here from the live console entity, so the value can differ from the
                // budget taken at construction if the console has changed since.
                int output = console.outputOf(core);
                int max = core.fields() * core.type().outputPerField;
                String line = name + ": " + core.fields() + " fields, " + output + " / " + max + " FE/t ("
                        + console.outputPercent() + "%)";
                // Fuel is shown in tenths: fuelTenths of 25 is displayed as 2.5 of the fuel item.
                if (core.type().needsFuel()) {
                    line += console.hasFuel(core.type())
                            ? ", fuel " + (console.fuelTenths(core.type()) / 10.0) + " "
                                    + core.type().fuelItem().getDefaultInstance().getHoverName().getString()
                            : ", OUT OF FUEL: put "
                                    + core.type().fuelItem().getDefaultInstance().getHoverName().getString()
                                    + "s in the Power Core Oversight Console";
                }
                details.add(line);
            }
            if (cores.isEmpty()) {
                details.add("Missing: power core (base, containment fields, base)");
            }
            // The total line appears only when some core is online; a ship whose cores are all
            // offline shows only the per-core lines.
            boolean producing = budget.output() > 0;
            if (!onlineCores.isEmpty()) {
                details.add("Total output: " + budget.output() + " / " + budget.maxOutput() + " FE/t");
                if (!producing) {
                    details.add("No power is being produced");
                }
            }
            return new ShipReport.SystemStatus(POWER, producing, details);
        }

        /**
         * Computer row: ok exactly when a console entity cabled to a Computer Core was found; it
         * then lists the allocation line for every PowerSystem.
         */
        ShipReport.SystemStatus computer() {
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE, computerConsoles, details);
            if (scan.positionsOf(ModBlocks.COMPUTER_CORE).isEmpty()) {
                details.add("Missing: Computer Core");
            } else if (!computerConsoles.isEmpty() && computerCores.isEmpty()) {
                details.add("Not connected: cable the Computer Core to the Computer Core Oversight Console");
            }
            if (computer != null) {
                details.add(computerCores.size() + " Computer Core block(s) online, routing "
                        + budget.output() + " FE/t:");
                for (PowerSystem system : PowerSystem.values()) {
                    details.add(powerLine(system));
                }
            }
            return new ShipReport.SystemStatus(COMPUTER, computer != null, details);
        }

        /**
         * Engines row: ok needs at least one valid engine, symmetric thrust, a wired control
         * console, and every valid engine wired; invalid engines are listed but do not by
         * themselves fail the row.
         */
        ShipReport.SystemStatus engines() {
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE, engineConsoles, details);
            boolean allWired = true;
            for (SublightEngineDetector.Engine engine : engines.engines()) {
                if (!engine.valid()) {
                    details.add("Engine at " + engine.min().toShortString() + ": " + engine.problem());
                    continue;
                }
                boolean wired = wiredEngines.contains(engine);
                allWired &= wired;
                details.add("Engine: strength " + engine.strength() + ", exhaust facing " + engine.exhaust().getName()
                        + (wired ? ""
                                : network.linkedToAny(engine.blocks(), scan.positionsOf(
                                        ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE))
                                        ? " - cabled to a Sublight Engine Control Console,"
                                                + " but that console isn't cabled to the Central Console Unit"
                                        : " - NOT connected to a Sublight Engine Control Console"));
            }
            if (engines.engines().isEmpty()) {
                details.add("Missing: sublight engine");
            }
            if (engines.validCount() > 0) {
                details.add("Total thrust: " + engines.totalThrust()
                        + (engines.symmetric() ? ", balanced" : ", NOT symmetric"));
            }
            if (!wiredEngines.isEmpty()) {
                details.add("Power at full thrust: " + powerLine(PowerSystem.SUBLIGHT_ENGINES));
            }
            boolean ok = engines.validCount() > 0 && engines.symmetric()
                    && !engineConsoles.isEmpty() && allWired;
            return new ShipReport.SystemStatus(ENGINES, ok, details);
        }

        /**
         * Warp row: ok when at least one nacelle is wired; invalid or unwired nacelles are listed
         * but do not fail it.
         */
        ShipReport.SystemStatus warp() {
            List<String> details = new ArrayList<>();
            for (WarpNacelleDetector.Nacelle nacelle : nacelles) {
                if (!nacelle.valid()) {
                    details.add("Nacelle at " + nacelle.start().toShortString() + ": " + nacelle.problem());
                    continue;
                }
                boolean wired = wiredNacelles.contains(nacelle);
                details.add("Nacelle: diameter " + nacelle.diameter() + ", length " + nacelle.length()
                        + ", " + nacelle.amplifiers() + " amplifiers"
                        + (wired ? "" : " - NOT connected: cable its Warp Field Generators"
                                + " to the Power Core Oversight Console"));
            }
            if (nacelles.isEmpty()) {
                details.add("Missing: warp nacelle");
            }
            if (!wiredNacelles.isEmpty()) {
                details.add("Power at full warp: " + powerLine(PowerSystem.WARP_DRIVE));
                // Range is rounded to whole light-years for display; analyzeForBuild passes on the
                // unrounded value.
                details.add("Warp range: " + Math.round(ShipWarp.range(wiredNacelles)) + " light-years per jump");
            }
            return new ShipReport.SystemStatus(WARP, !wiredNacelles.isEmpty(), details);
        }

        /**
         * Navigation row: ok whenever a plotting console reaches the Central Console Unit; the
         * cruise speed shown depends on the budget and the block count.
         */
        ShipReport.SystemStatus navigation() {
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.PLOTTING_CONSOLE, plottingConsoles, details);
            if (!plottingConsoles.isEmpty()) {
                details.add("Plotting Console online: plot a course once the ship is built");
                details.add("Cruise speed: "
                        + String.format("%.1f", ShipNavigation.cruiseSpeed(budget, scan.blocks().size()))
                        + " blocks/s");
            }
            return new ShipReport.SystemStatus(NAVIGATION, !plottingConsoles.isEmpty(), details);
        }

        /**
         * Life support row: it fails when no unit is present, when none is wired, when no Computer
         * Core is online, or when the allocation falls short of the demand, in that order of
         * checks.
         */
        ShipReport.SystemStatus lifeSupport() {
            List<String> details = new ArrayList<>();
            int units = scan.positionsOf(ModBlocks.LIFE_SUPPORT_UNIT).size();
            boolean ok = false;
            if (units == 0) {
                details.add("Missing: Life Support Unit");
            } else if (lifeSupportUnits.isEmpty()) {
                details.add("Not connected: cable a Life Support Unit to the Central Console Unit");
            } else {
                details.add(lifeSupportUnits.size() + " Life Support Unit(s), needs "
                        + budget.demand(PowerSystem.LIFE_SUPPORT) + " FE/t for a ship of "
                        + scan.blocks().size() + " blocks");
                // Without a Computer Core every allocation is zero, so the power line is replaced
                // by this explanation.
                if (!budget.computerOnline()) {
                    details.add("Unpowered: a Computer Core must route power to life support");
                } else {
                    details.add(powerLine(PowerSystem.LIFE_SUPPORT));
                    ok = budget.fullyPowered(PowerSystem.LIFE_SUPPORT);
                    if (!ok) {
                        details.add("Underpowered: raise output or give life support a bigger share");
                    }
                }
            }
            return new ShipReport.SystemStatus(LIFE_SUPPORT, ok, details);
        }

        /** Report row for a system the hull doesn't use at all. */
        private static ShipReport.SystemStatus notInstalled(String name) {
            // Always reported as not ok, with "Not installed" as the only detail.
            return new ShipReport.SystemStatus(name, false, List.of("Not installed"), true);
        }

        /**
         * Power check for optional systems: no demand is fine, otherwise the
         * Computer Core must be online and route the full demand.
         */
        private boolean optionalPower(PowerSystem system, List<String> details) {
            // Zero demand passes even without a Computer Core, so an optional system that draws
            // nothing is never failed for power.
            if (budget.demand(system) == 0) {
                return true;
            }
            if (!budget.computerOnline()) {
                details.add("Unpowered: a Computer Core must route power to " + system.displayName);
                return false;
            }
            details.add(powerLine(system));
            if (!budget.fullyPowered(system)) {
                details.add("Underpowered: give " + system.displayName
                        + " a bigger share in the Computer Core Oversight Console");
                return false;
            }
            return true;
        }

        /**
         * Counts every scanned tactical-related block, cabled or not, including invalid cutting
         * arrays; only when the total is zero is the row shown as not installed.
         */
        ShipReport.SystemStatus tactical() {
            int parts = scan.positionsOf(ModBlocks.TACTICAL_CONSOLE).size()
                    + scan.positionsOf(ModBlocks.SHIELD_GENERATOR).size()
                    + cuttingBeams.size();
            for (WeaponType type : WeaponType.values()) {
                parts += scan.positionsOf(type.block()).size();
            }
            if (parts == 0) {
                return notInstalled(TACTICAL);
            }
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.TACTICAL_CONSOLE, tacticalConsoles, details);
            // Starts true only if a Tactical Console reaches the Central Console Unit; each check
            // below can only clear it.
            boolean ok = !tacticalConsoles.isEmpty();

            for (WeaponType type : WeaponType.values()) {
                int all = scan.positionsOf(type.block()).size();
                // Counts weapons of this type that already passed the muzzle and cabling filters;
                // 5 phasers with 3 ready shows "2 not cabled..." and fails the row.
                long wired = weapons.stream().filter(w -> w.type() == type).count();
                if (all > 0) {
                    details.add(type.displayName + ": " + wired + " ready"
                            + (wired < all ? ", " + (all - wired)
                                    + " not cabled to the Tactical Console or not facing open space" : ""));
                    ok &= wired == all;
                }
            }
            int generators = scan.positionsOf(ModBlocks.SHIELD_GENERATOR).size();
            if (generators > 0) {
                details.add("Shields: " + shieldGenerators.size() + " generator(s), "
                        + shieldGenerators.size() * ShipSystems.SHIELD_PER_GENERATOR + " shield points"
                        + (shieldGenerators.size() < generators
                                ? " - some are NOT cabled to the Tactical Console" : ""));
                // Every scanned shield generator must be cabled to the Tactical Console for the
                // row to pass.
                ok &= shieldGenerators.size() == generators;
            }
            // Each cutting array gets one line: invalid shape, wrong facing, the chosen beam,
            // uncabled, or an extra that is cabled but unused.
            for (SublightEngineDetector.Engine beam : cuttingBeams) {
                if (!beam.valid()) {
                    details.add("Cutting Beam at " + beam.min().toShortString() + ": " + beam.problem());
                    ok = false;
                } else if (beam.exhaust() != Direction.DOWN) {
                    details.add("Cutting Beam at " + beam.min().toShortString()
                            + ": must be on the underside, facing straight down");
                    ok = false;
                } else if (beam == cuttingBeam) {
                    details.add("Cutting Beam: " + beam.strength() + " emitter(s), cuts a hole of radius "
                            + ShipSystems.cuttingRadius(beam.strength()));
                } else if (!network.linkedToAny(beam.blocks(), tacticalConsoles)) {
                    // The biggest cabled array is the one that counts, so the most
                    // useful thing here is naming the wiring problems for extras.
                    details.add("Cutting Beam at " + beam.min().toShortString()
                            + ": NOT cabled to the Tactical Console");
                    ok = false;
                } else {
                    details.add("Extra Cutting Beam at " + beam.min().toShortString()
                            + ": only the biggest one is used");
                }
            }
            // The cloak's demand is not checked here; cloak() checks it against the same Tactical
            // share.
            ok &= optionalPower(PowerSystem.TACTICAL, details);
            return new ShipReport.SystemStatus(TACTICAL, ok, details, true);
        }

        /**
         * Shown as installed when either beam arrays or a console exist; ok needs a wired console,
         * at least one wired beam and every scanned array wired.
         */
        ShipReport.SystemStatus tractor() {
            if (tractorBeams.isEmpty() && scan.positionsOf(ModBlocks.TRACTOR_BEAM_CONSOLE).isEmpty()) {
                return notInstalled(TRACTOR);
            }
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.TRACTOR_BEAM_CONSOLE, tractorConsoles, details);
            boolean ok = !tractorConsoles.isEmpty() && !wiredTractors.isEmpty();
            for (SublightEngineDetector.Engine beam : tractorBeams) {
                if (!beam.valid()) {
                    details.add("Tractor beam at " + beam.min().toShortString() + ": " + beam.problem());
                    ok = false;
                } else if (!wiredTractors.contains(beam)) {
                    details.add("Tractor beam at " + beam.min().toShortString()
                            + ": NOT cabled to the Tractor Beam Console");
                    ok = false;
                }
            }
            if (tractorBeams.isEmpty()) {
                details.add("Missing: Tractor Beam Emitters ringed by Tractor Beam Frames");
            }
            if (!wiredTractors.isEmpty()) {
                // A full ShipSystems is built here only to read the tractor strength, range and
                // capacity derived from the summed strength.
                ShipSystems systems = systems();
                details.add("Strength " + systems.tractorStrength() + ": reaches "
                        + systems.tractorRange() + " blocks from the hull, holds asteroids of up to "
                        + systems.tractorCapacity() + " blocks");
            }
            ok &= optionalPower(PowerSystem.AUXILIARY, details);
            return new ShipReport.SystemStatus(TRACTOR, ok, details, true);
        }

        /**
         * Transporter row: ok when every scanned pad reaches the Central Console Unit and
         * Auxiliary power covers the demand.
         */
        ShipReport.SystemStatus transporter() {
            int pads = scan.positionsOf(ModBlocks.TRANSPORTER_PAD).size();
            if (pads == 0) {
                return notInstalled(TRANSPORTER);
            }
            List<String> details = new ArrayList<>();
            details.add(transporterPads.size() + " pad(s) online"
                    + (transporterPads.size() < pads
                            ? ", " + (pads - transporterPads.size()) + " NOT cabled to the Central Console Unit" : ""));
            details.add("From orbit, right-click a pad to beam down. Take a Recall Device to come back!");
            boolean ok = transporterPads.size() == pads;
            ok &= optionalPower(PowerSystem.AUXILIARY, details);
            return new ShipReport.SystemStatus(TRANSPORTER, ok, details, true);
        }

        /**
         * Gravity row: same pattern as the transporter, with every generator wired and Auxiliary
         * fully powered.
         */
        ShipReport.SystemStatus gravity() {
            int generators = scan.positionsOf(ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR).size();
            if (generators == 0) {
                return notInstalled(GRAVITY);
            }
            List<String> details = new ArrayList<>();
            details.add(gravityGenerators.size() + " generator(s) online"
                    + (gravityGenerators.size() < generators
                            ? ", " + (generators - gravityGenerators.size()) + " NOT cabled to the Central Console Unit" : ""));
            details.add("1 g inside the sealed hull, wherever the ship goes");
            boolean ok = gravityGenerators.size() == generators;
            ok &= optionalPower(PowerSystem.AUXILIARY, details);
            return new ShipReport.SystemStatus(GRAVITY, ok, details, true);
        }

        /**
         * Sensors row: it has no power check and passes when every scanned array reaches the
         * Central Console Unit; the range shown uses only the cabled arrays.
         */
        ShipReport.SystemStatus sensors() {
            int arrays = scan.positionsOf(ModBlocks.SENSOR_ARRAY).size();
            if (arrays == 0) {
                return notInstalled(SENSORS);
            }
            List<String> details = new ArrayList<>();
            details.add(sensorArrays.size() + " Sensor Array(s) online"
                    + (sensorArrays.size() < arrays
                            ? ", " + (arrays - sensorArrays.size()) + " NOT cabled to the Central Console Unit" : ""));
            details.add("Scan range: " + Math.round(ShipSensors.range(sensorArrays.size())) + " light-years ("
                    + Math.round(ShipSensors.LY_PER_ARRAY) + " per array): Scan System on the galaxy map"
                    + " finds the life there");
            return new ShipReport.SystemStatus(SENSORS, sensorArrays.size() == arrays, details, true);
        }

        /**
         * Cloak row: it needs a wired console, every generator cabled, coverage of at least the
         * ship's block count, a Computer Core online, and enough Tactical allocation for the
         * cloak's demand.
         */
        ShipReport.SystemStatus cloak() {
            int generators = scan.positionsOf(ModBlocks.CLOAKING_FIELD_GENERATOR).size();
            if (generators == 0 && scan.positionsOf(ModBlocks.CLOAKING_CONSOLE).isEmpty()) {
                return notInstalled(CLOAK);
            }
            List<String> details = new ArrayList<>();
            explainConsole(ModBlocks.CLOAKING_CONSOLE, cloakConsoles, details);
            boolean ok = !cloakConsoles.isEmpty() && !cloakGenerators.isEmpty()
                    && cloakGenerators.size() == generators;
            if (generators == 0) {
                details.add("Missing: Cloaking Field Generator");
            } else {
                details.add(cloakGenerators.size() + " Cloaking Field Generator(s)"
                        + (cloakGenerators.size() < generators
                                ? ", " + (generators - cloakGenerators.size()) + " NOT cabled to the Cloaking Console" : ""));
            }
            int blocks = scan.blocks().size();
            int coverage = cloakGenerators.size() * ShipSystems.BLOCKS_PER_CLOAK_GENERATOR;
            if (!cloakGenerators.isEmpty()) {
                details.add("Hides up to " + coverage + " blocks; the ship has " + blocks
                        + (coverage < blocks
                                ? ": add " + ((blocks - coverage + ShipSystems.BLOCKS_PER_CLOAK_GENERATOR - 1)
                                        / ShipSystems.BLOCKS_PER_CLOAK_GENERATOR) + " more generator(s)" : ""));
                ok &= coverage >= blocks;
                // Without a Computer Core the Tactical allocation is zero, so cloakPowered could
                // not pass either.
                if (!budget.computerOnline()) {
                    details.add("Unpowered: a Computer Core must route power to Tactical");
                    ok = false;
                } else {
                    details.add("Draws " + cloakDemand() + " FE/t from the Tactical share ("
                            + budget.allocated(PowerSystem.TACTICAL) + " FE/t) while cloaked;"
                            + " weapons and shields are offline meanwhile");
                    if (!cloakPowered()) {
                        details.add("Underpowered: give Tactical a bigger share in the Computer Core Oversight Console");
                        ok = false;
                    }
                }
            }
            return new ShipReport.SystemStatus(CLOAK, ok, details, true);
        }

        /**
         * Cargo row: ok whenever at least one container exists, with no wiring or power check; the
         * slot count is the number of containers times CargoContainerBlockEntity.SIZE.
         */
        ShipReport.SystemStatus cargo() {
            int containers = scan.positionsOf(ModBlocks.CARGO_CONTAINER).size();
            if (containers == 0) {
                return notInstalled(CARGO);
            }
            return new ShipReport.SystemStatus(CARGO, true,
                    List.of(containers + " Cargo Container(s), "
                            + containers * CargoContainerBlockEntity.SIZE + " slots"),
                    true);
        }
    }
}
