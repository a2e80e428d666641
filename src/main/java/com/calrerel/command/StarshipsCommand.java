/*
 * Registers the /starships Brigadier command tree and implements the handler behind each
 * subcommand. register wires fixed literals and two generated branches: one literal per preview
 * exhibit and one per civilization era, built in loops over their enums. Each executes lambda
 * hands the command source to a private static handler. The handler does its world work through
 * the ship and alien classes, reports through sendSuccess or sendFailure, and returns the
 * command's integer result. The preview and sample handlers turn the player's horizontal facing
 * into a Rotation, and the sample builder maps every block through toWorld.
 */
package com.calrerel.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.calrerel.Starships;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.ship.HullIntegrity;
import com.calrerel.ship.PreviewStructures;
import com.calrerel.ship.SampleShip;
import com.calrerel.ship.ShipAnalyzer;
import com.calrerel.ship.ShipScan;
import com.calrerel.ship.ShipScanner;
import com.calrerel.ship.detect.WarpNacelleDetector;

import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Rotation;

/** The /starships command tree. Everything except instructions needs cheats. */
public final class StarshipsCommand {

    /**
     * Private so the class cannot be instantiated; every member is static.
     */
    private StarshipsCommand() {
    }

    /**
     * Only the instructions branch lacks the permission predicate, so any source may run it, but
     * its handler still needs a player.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher,
            CommandBuildContext buildContext) {
        // One predicate object, the gamemaster permission level, is shared by every gated branch.
        var cheats = Commands.hasPermission(Commands.LEVEL_GAMEMASTERS);
        dispatcher.register(Commands.literal("starships")
                .then(Commands.literal("instructions")
                        .executes(ctx -> giveInstructions(ctx.getSource())))
                .then(previewCommand().requires(cheats))
                .then(civilizationCommand().requires(cheats))
                .then(Commands.literal("sample").requires(cheats)
                        .executes(ctx -> buildSample(ctx.getSource())))
                .then(CamouflageCommand.build(buildContext).requires(cheats))
                .then(Commands.literal("profile").requires(cheats)
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> profile(ctx.getSource(),
                                        BlockPosArgument.getBlockPos(ctx, "pos")))))
                .then(Commands.literal("hull").requires(cheats)
                        .then(Commands.argument("pos", BlockPosArgument.blockPos())
                                .executes(ctx -> hull(ctx.getSource(),
                                        BlockPosArgument.getBlockPos(ctx, "pos"))))));
    }

    /**
     * Gives the player the Starship Builder's Guide (the written book), dropping it at their
     * feet when the inventory is full.
     */
    private static int giveInstructions(CommandSourceStack source) throws CommandSyntaxException {
        // Throws CommandSyntaxException when the source is not a player, for example the server
        // console, and Brigadier reports that as a command error.
        ServerPlayer player = source.getPlayerOrException();
        ItemStack book = ShipManual.create();
        // add returns false when the book could not be stored, so it is dropped into the world at
        // the player's position instead of being lost.
        if (!player.getInventory().add(book)) {
            player.drop(book, false);
        }
        // The false flag keeps the message from being broadcast to other operators.
        source.sendSuccess(() -> Component.literal("You received the Starship Builder's Guide. "
                + "Open it to read how to build a starship."), false);
        return 1;
    }

    /**
     * Spawns a future-era species' gateway ring and its worldship near the player.
     */
    private static int futureOrbit(CommandSourceStack source)
            throws CommandSyntaxException {
        var player = source.getPlayerOrException();
        // An unseeded Random makes every run produce a different species, genome and civilization
        // id.
        var rng = new java.util.Random();
        String species = com.calrerel.alien.AlienLife.speciesName(rng);
        var sp = new com.calrerel.alien.AlienLife.Species(species,
                com.calrerel.alien.AlienGenome.random(rng, null),
                3);
        // The gateway ring stands 160 blocks south and 60 blocks up.
        var anchor = player.blockPosition();
        // The id is "command_" plus a random long in hex, so repeated runs get distinct ids.
        var civ = new com.calrerel.alien.Civilization("command_"
                + Long.toHexString(rng.nextLong()), species, sp,
                com.calrerel.alien.Civilization.Era.FUTURE, rng.nextLong(), anchor);
        com.calrerel.alien.FutureOrbit.ring(source.getLevel(), civ,
                anchor.offset(0, 60, 160));
        // The worldship parks to the east, vertically centred on the ring's height.
        var design = civ.worldshipDesign();
        // Aligns the design's minimum X with 20 blocks east of the anchor and its Y and Z
        // midpoints with anchor+60 and anchor+40. With min (-10,-4,-30) and max (10,8,30), the
        // offset is (30, 58, 40). Integer division truncates odd sums toward zero.
        var at = anchor.offset(20 - design.min().getX(),
                60 - (design.min().getY() + design.max().getY()) / 2,
                40 - (design.min().getZ() + design.max().getZ()) / 2);
        var worldship = com.calrerel.alien.FutureOrbit.worldship(source.getLevel(), design, at);
        // worldship may be null, and the message then reports the assembly failure instead of a
        // block count.
        source.sendSuccess(() -> Component.literal("Built the " + species + " gateway ring "
                + "160 blocks south, and their worldship "
                + (worldship == null ? "(it failed to assemble)"
                        : "of " + worldship.structure().blockCount() + " blocks")
                + " to the east. Its Plotting Console can jump to other galaxies."), true);
        return 1;
    }

    private static int civilization(CommandSourceStack source,
            com.calrerel.alien.Civilization.Era era) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        var rng = new java.util.Random();
        String species = com.calrerel.alien.AlienLife.speciesName(rng);
        var genome = com.calrerel.alien.AlienGenome.random(rng, null);
        var sp = new com.calrerel.alien.AlienLife.Species(species, genome, 3);
        // The settlement's radius plus 12 puts its centre far enough ahead that its edge stays
        // clear of the player.
        int distance = com.calrerel.alien.SettlementBuilder.radius(era) + 12;
        // relative steps along the player's horizontal facing, so the settlement is built straight
        // ahead.
        var centre = player.blockPosition().relative(player.getDirection(), distance);
        var civ = new com.calrerel.alien.Civilization("command_" + Long.toHexString(rng.nextLong()),
                species, sp, era, rng.nextLong(), centre);
        var result = com.calrerel.alien.SettlementBuilder.build(source.getLevel(), civ);
        // Broadcast to operators (true). The starship count is left out when the result lists no
        // ship consoles.
        source.sendSuccess(() -> Component.literal("Built " + civ.label() + " settlement at "
                + result.centre().toShortString() + ": " + result.buildings() + " buildings, "
                + result.citizens() + " citizens"
                + (result.shipConsoles().isEmpty() ? ""
                        : ", " + result.shipConsoles().size() + " starships")
                + ". Right-click a citizen to trade."), true);
        return 1;
    }

    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack>
            civilizationCommand() {
        var c = Commands.literal("civilization");
        // Each era gets a lowercase literal; Locale.ROOT keeps the lowercasing independent of the
        // server's default locale.
        for (var era : com.calrerel.alien.Civilization.Era.values()) {
            c.then(Commands.literal(era.name().toLowerCase(java.util.Locale.ROOT))
                    .executes(ctx -> civilization(ctx.getSource(), era)));
        }
        // future_orbit sits beside the era literals but runs the separate gateway-ring handler.
        c.then(Commands.literal("future_orbit")
                .executes(ctx -> futureOrbit(ctx.getSource())));
        return c;
    }

    /**
     * Builds preview structures of one exhibit or all of them, facing the player, in front
     * of them.
     */
    private static com.mojang.brigadier.builder.LiteralArgumentBuilder<CommandSourceStack> previewCommand() {
        var p = Commands.literal("preview");
        // One literal per exhibit, named by its id, plus "all" below, which passes every exhibit
        // in enum order.
        for (var exhibit : PreviewStructures.Exhibit.values()) {
            p.then(Commands.literal(exhibit.id).executes(ctx -> preview(ctx.getSource(), List.of(exhibit))));
        }
        p.then(Commands.literal("all").executes(ctx -> preview(ctx.getSource(),
                List.of(PreviewStructures.Exhibit.values()))));
        return p;
    }

    private static int preview(CommandSourceStack source, List<PreviewStructures.Exhibit> exhibits)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        // Maps the facing to a turn from east: EAST falls to the default NONE, SOUTH is a quarter
        // turn clockwise, WEST a half turn, NORTH a quarter turn counter-clockwise. getDirection
        // is horizontal only.
        var rotation = switch (player.getDirection()) {
            case SOUTH -> net.minecraft.world.level.block.Rotation.CLOCKWISE_90;
            case WEST -> net.minecraft.world.level.block.Rotation.CLOCKWISE_180;
            case NORTH -> net.minecraft.world.level.block.Rotation.COUNTERCLOCKWISE_90;
            default -> net.minecraft.world.level.block.Rotation.NONE;
        };
        PreviewStructures.place(source.getLevel(), exhibits, player.blockPosition(), rotation);
        // A single exhibit is named by its id with underscores as spaces, so "a_b" reads "a b";
        // two or more read "every ship part".
        String what = exhibits.size() == 1 ? exhibits.get(0).id.replace('_', ' ') : "every ship part";
        source.sendSuccess(() -> Component.literal("Built a preview of " + what
                + " in front of you. Walk around it and read the labels; /starships instructions"
                + " has the full guide."), true);
        return 1;
    }

    /**
     * Times each step of the stations on one ship, printing to the server log and to chat.
     */
    private static int profile(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        // Formats the time since t0 in milliseconds with one decimal, label padded to 28
        // characters. 2,500,000 ns prints as 2.5 ms.
        java.util.function.BiConsumer<String, Long> mark = (label, t0) -> {
            String line = String.format("profile: %-28s %8.1f ms", label,
                    (System.nanoTime() - t0) / 1e6);
            Starships.LOGGER.info(line);
            source.sendSuccess(() -> Component.literal(line), false);
        };
        // Each step resets t just before it runs, so every line times only that step.
        long t = System.nanoTime();
        ShipScan scan = ShipScanner.scan(level, pos);
        mark.accept("scan (" + scan.blocks().size() + " blocks)", t);

        t = System.nanoTime();
        ShipAnalyzer.analyze(level, scan);
        mark.accept("report (Central Console)", t);

        // The hull and nacelle steps are timed again on their own after the full report. Their
        // times are parts of the report figure and should not be added to it.
        t = System.nanoTime();
        HullIntegrity.check(level, scan);
        mark.accept("  of which hull check", t);

        t = System.nanoTime();
        WarpNacelleDetector.detect(level, scan);
        mark.accept("  of which nacelles", t);

        t = System.nanoTime();
        ShipAnalyzer.wiringProblems(level, scan);
        mark.accept("wiring check", t);

        t = System.nanoTime();
        HullIntegrity.breaches(level, scan);
        mark.accept("breach check", t);

        t = System.nanoTime();
        StarshipEntity ship = ShipAssembler.assemble(level, scan);
        mark.accept("assemble (Build Ship)", t);

        t = System.nanoTime();
        // The size is shown in whole KB by integer division, so 1,500 bytes prints as 1 KB.
        byte[] persisted = ship.structure().toBytes();
        mark.accept("structure to bytes (" + persisted.length / 1024 + " KB)", t);

        t = System.nanoTime();
        for (int i = 0; i < 20; i++) ship.tick();
        mark.accept("20 idle ticks", t);

        t = System.nanoTime();
        // The first obstruction query is timed alone because its label counts one-off setup as
        // well as the step.
        ship.obstructionAt(ship.position().add(0.3, 0, 0), ship.yaw());
        mark.accept("first flight step (+ setup)", t);

        t = System.nanoTime();
        for (int i = 0; i < 20; i++) {
            ship.obstructionAt(ship.position().add(0.3, 0.1, -0.2), ship.yaw());
        }
        mark.accept("20 flight steps", t);

        t = System.nanoTime();
        ship.obstructionAt(ship.position(), ship.yaw() + 10);
        mark.accept("one turning step obstruction", t);

        t = System.nanoTime();
        var into = new java.util.ArrayList<net.minecraft.world.phys.shapes.VoxelShape>();
        // Shrinks the box on X and Z by half its size minus 2 on each side, leaving a column 4
        // blocks wide around the centre at full height. A 30-wide box loses 13 per side. A box
        // narrower than 4 gets a negative amount, which widens it to 4.
        ship.addCollisions(ship.getBoundingBox().deflate(
                (ship.getBoundingBox().getXsize() / 2) - 2, 0,
                (ship.getBoundingBox().getZsize() / 2) - 2), into);
        mark.accept("player collision query", t);

        t = System.nanoTime();
        // The label records whether land succeeded or was refused.
        boolean landed = ShipAssembler.land(ship, null);
        mark.accept("land (" + (landed ? "ok" : "refused") + ")", t);
        return 1;
    }

    /**
     * The command result is the number of breaches: 0 both for a sealed hull and for a failed
     * scan.
     */
    private static int hull(CommandSourceStack source, BlockPos pos) {
        ServerLevel level = source.getLevel();
        ShipScan scan = ShipScanner.scan(level, pos);
        // A failed scan has no usable blocks, so the handler stops here with its failure text.
        if (scan.failed()) {
            source.sendFailure(Component.literal("Hull check: " + scan.failure()));
            return 0;
        }
        HullIntegrity.Result result = HullIntegrity.check(level, scan);
        List<HullIntegrity.Breach> breaches = HullIntegrity.breaches(level, scan);
        java.util.List<String> lines = new java.util.ArrayList<>();
        // A sealed hull prints only "sealed"; otherwise the line gives the exposed system block
        // count and the breach count.
        lines.add("Hull check: " + scan.blocks().size() + " blocks, "
                + scan.hullCount() + " hull; "
                + (result.sealed() ? "sealed"
                        : result.exposedCount() + " system block(s) exposed, "
                                + breaches.size() + " breach(es)"));
        for (HullIntegrity.Breach b : breaches) {
            // Each breach names its hole position and the block currently there, plus what it
            // reaches.
            lines.add("  breach at " + b.hole().toShortString() + " ("
                    + level.getBlockState(b.hole()).getBlock().getName().getString()
                    + ") reaches " + b.reaches());
        }
        // Summary and breach lines go to both the server log and the sender's chat, without
        // broadcasting.
        for (String line : lines) {
            Starships.LOGGER.info(line);
            source.sendSuccess(() -> Component.literal(line), false);
        }
        // Each breach's full leak path goes only to the server log.
        for (HullIntegrity.Breach b : breaches) {
            // Each path step prints as position=block name.
            StringBuilder path = new StringBuilder("  leak path from " + b.hole().toShortString() + ":");
            for (BlockPos p : b.path()) {
                path.append(' ').append(p.toShortString()).append('=')
                        .append(level.getBlockState(p).getBlock().getName().getString());
            }
            Starships.LOGGER.info(path.toString());
        }
        return breaches.size();
    }

    /**
     * Clears the sample ship's box and builds the sample ship there, turned to face the way
     * the player looks.
     */
    private static int buildSample(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // Same facing-to-rotation mapping as the preview, so both are turned the same way.
        var rotation = switch (player.getDirection()) {
            case SOUTH -> Rotation.CLOCKWISE_90;
            case WEST -> Rotation.CLOCKWISE_180;
            case NORTH -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
        BlockPos feet = player.blockPosition();
        // Offset from the sample's own coordinates to the player's feet, before rotation.
        BlockPos box = new BlockPos(2, -11, -4);
        // Clears the sample's box, bounds inclusive, first so leftover blocks cannot merge into
        // the new ship. Flag 2 sends the change to clients without neighbour updates.
        for (int x = SampleShip.BOX_MIN.getX(); x <= SampleShip.BOX_MAX.getX(); x++)
            for (int y = SampleShip.BOX_MIN.getY(); y <= SampleShip.BOX_MAX.getY(); y++)
                for (int z = SampleShip.BOX_MIN.getZ(); z <= SampleShip.BOX_MAX.getZ(); z++)
                    level.setBlock(toWorld(feet, box, rotation, new BlockPos(x, y, z)),
                            net.minecraft.world.level.block.Blocks.AIR.defaultBlockState(), 2);
        final Rotation finalRotation = rotation;
        // Each block is placed through toWorld and its state is rotated by the same rotation, so
        // directional blocks match the turned layout. Flag 3 also updates neighbours.
        SampleShip.Built built = SampleShip.build((relative, kind) -> level.setBlock(
                toWorld(feet, box, finalRotation, relative), kind.rotate(finalRotation), 3));
        // finish gets the same coordinate mapping, so its placements line up with the blocks just
        // built.
        SampleShip.finish(level, built, relative -> toWorld(feet, box, finalRotation, relative));

        // build returns the console in the sample's coordinates; it and the door are converted for
        // the success message.
        final BlockPos console = toWorld(feet, box, rotation, built.console());
        BlockPos doorWorld = toWorld(feet, box, rotation, SampleShip.DOOR);
        // The translation key takes the door's X, Y and Z followed by the console's X, Y and Z.
        source.sendSuccess(() -> Component.translatable("commands.starships.sample.success",
                        doorWorld.getX(), doorWorld.getY(), doorWorld.getZ(),
                        console.getX(), console.getY(), console.getZ()),
                true);
        return 1;
    }

    /** Where a position in the sample's own coordinates lands in the world. */
    private static BlockPos toWorld(BlockPos feet, BlockPos box, Rotation rotation,
            BlockPos relative) {
        // Adds the box offset, rotates about the player's feet, then adds the feet. With
        // CLOCKWISE_90, relative (0,11,4) becomes (2,0,0), then (0,0,2): two blocks south of the
        // feet.
        return feet.offset(relative.offset(box).rotate(rotation));
    }

}
