/*
 * Swaps the camouflage block shown by power cables, either across one ship or within a cube around
 * the command source. The two execution paths only gather candidate cable positions: the ship path
 * scans outward from a ship block the player points at or stands on, and the radius path walks the
 * block entities of nearby chunks. Both hand their list to replace, which checks the target block
 * once, rewrites each still-camouflaged cable whose camouflage matches the from argument, and
 * carries over shared block properties. Each path returns the number of cables changed, or 0 when
 * it reports a failure.
 */
package com.calrerel.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.builder.RequiredArgumentBuilder;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;
import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.ShipScan;
import com.calrerel.ship.ShipScanner;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.blocks.BlockInput;
import net.minecraft.commands.arguments.blocks.BlockStateArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Bulk-recolours camouflaged power cables: every cable showing
 * {@code from} is redrawn as {@code to}.
 *
 * <pre>
 * camouflage replace &lt;from&gt; &lt;to&gt; [radius]
 * </pre>
 *
 * With no radius the ship the source player stands on or points at is
 * re-dressed (the player must not be aboard an assembled ship); with a
 * radius this re-dresses every camouflaged cable within that many blocks.
 */
public final class CamouflageCommand {

    /** Largest allowed radius. */
    public static final int MAX_RADIUS = 64;

    /** How far a player can point to pick which ship to re-dress. */
    private static final double REACH = 8.0D;

    /**
     * Thrown by the ship path when the player is aboard any ship that is not an asteroid.
     */
    private static final SimpleCommandExceptionType ASSEMBLED =
            new SimpleCommandExceptionType(
                    Component.translatable("commands.starships.camouflage.assembled"));

    /**
     * Thrown when neither the block under the crosshair nor the block underfoot is a ship block.
     */
    private static final SimpleCommandExceptionType NO_SHIP =
            new SimpleCommandExceptionType(
                    Component.translatable("commands.starships.camouflage.no_ship"));

    private CamouflageCommand() {
    }

    /**
     * The two-argument form runs replaceInShip, and adding a radius (limited by Brigadier to
     * 1..MAX_RADIUS) runs replaceInRadius. replace reads "from" and "to" back by name, so renaming
     * an argument here must be matched there.
     */
    public static LiteralArgumentBuilder<CommandSourceStack> build(CommandBuildContext buildContext) {
        return Commands.literal("camouflage")
                .then(Commands.literal("replace")
                        .then(Commands.argument("from", BlockStateArgument.block(buildContext))
                                .then(Commands.argument("to", BlockStateArgument.block(buildContext))
                                        .executes(ctx -> replaceInShip(ctx))
                                        .then(Commands.argument("radius",
                                                        IntegerArgumentType.integer(1, MAX_RADIUS))
                                                .executes(ctx -> replaceInRadius(ctx,
                                                        IntegerArgumentType.getInteger(ctx, "radius")))))));
    }

    /**
     * Needs a player source, because getPlayerOrException throws for any other source.
     */
    private static int replaceInShip(CommandContext<CommandSourceStack> ctx) throws CommandSyntaxException {
        ServerPlayer player = ctx.getSource().getPlayerOrException();
        ServerLevel level = ctx.getSource().getLevel();
        for (StarshipEntity ship : ShipRegistry.ships(level)) {
            // Asteroid ships are skipped, so being on one does not block the command.
            if (!ship.isAsteroid() && ship.isAboard(player)) {
                throw ASSEMBLED.create();
            }
        }
        BlockPos start = shipBlockNear(player, level);
        if (start == null) {
            throw NO_SHIP.create();
        }
        // A failed scan is reported with its reason and returns 0 before any cable is touched.
        ShipScan scan = ShipScanner.scan(level, start);
        if (scan.failed()) {
            ctx.getSource().sendFailure(
                    Component.translatable("commands.starships.camouflage.scan_failed", scan.failure()));
            return 0;
        }
        // Only the scanned positions holding POWER_CABLE blocks become candidates.
        return replace(ctx, level, scan.positionsOf(ModBlocks.POWER_CABLE),
                "commands.starships.camouflage.ship");
    }

    private static int replaceInRadius(CommandContext<CommandSourceStack> ctx, int radius)
            throws CommandSyntaxException {
        ServerLevel level = ctx.getSource().getLevel();
        // The centre is the block containing the source position, so the cube is measured from
        // wherever the command was run.
        BlockPos center = BlockPos.containing(ctx.getSource().getPosition());
        List<BlockPos> cables = new ArrayList<>();
        // Walk only chunks intersecting the box.
        for (int cx = SectionPos.blockToSectionCoord(center.getX() - radius);
             cx <= SectionPos.blockToSectionCoord(center.getX() + radius); cx++) {
            for (int cz = SectionPos.blockToSectionCoord(center.getZ() - radius);
                 cz <= SectionPos.blockToSectionCoord(center.getZ() + radius); cz++) {
                // Each chunk overlapping the horizontal span is visited. For centre x = 10 and
                // radius 20 the span is blocks -10..30, which gives chunk columns -1..1 because
                // blockToSectionCoord shifts right by 4.
                LevelChunk chunk = level.getChunk(cx, cz);
                for (BlockEntity blockEntity : chunk.getBlockEntities().values()) {
                    BlockPos pos = blockEntity.getBlockPos();
                    // Chunk bounds are coarser than the cube and chunks span the full height, so
                    // every axis, Y included, is checked against the radius. The position is
                    // stored immutable so later reads see a fixed value.
                    if (blockEntity instanceof CableBlockEntity
                            && Math.abs(pos.getX() - center.getX()) <= radius
                            && Math.abs(pos.getY() - center.getY()) <= radius
                            && Math.abs(pos.getZ() - center.getZ()) <= radius) {
                        cables.add(pos.immutable());
                    }
                }
            }
        }
        return replace(ctx, level, cables, "commands.starships.camouflage.radius");
    }

    /**
     * Re-dresses every matching camouflaged cable among {@code cables}.
     */
    private static int replace(CommandContext<CommandSourceStack> ctx, ServerLevel level,
                               List<BlockPos> cables, String where) {
        BlockInput from = BlockStateArgument.getBlock(ctx, "from");
        BlockInput to = BlockStateArgument.getBlock(ctx, "to");
        String fromName = from.getState().getBlock().getName().getString();
        String toName = to.getState().getBlock().getName().getString();
        // Validate the target once up front.
        if (!PowerCableBlock.canCamouflageAs(to.getState(), level, BlockPos.ZERO)) {
            // The target is tested at BlockPos.ZERO rather than at each cable, so one check covers
            // the whole batch. A rejected target returns 0 before anything changes.
            ctx.getSource().sendFailure(
                    Component.translatable("commands.starships.camouflage.unsuitable", toName));
            return 0;
        }
        int changed = 0;
        for (BlockPos pos : cables) {
            // Candidates can be stale, so each position is skipped unless it still holds a
            // camouflaged PowerCableBlock with a CableBlockEntity.
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof PowerCableBlock)
                    || !state.getValue(PowerCableBlock.CAMOUFLAGED)
                    || !(level.getBlockEntity(pos) instanceof CableBlockEntity cable)) {
                continue;
            }
            BlockState camo = cable.getCamouflage();
            // Cables with no stored camouflage, or with camouflage that does not match from, are
            // left alone.
            if (camo == null || !matches(camo, from)) {
                continue;
            }
            BlockState replacement = carryOver(camo, to);
            cable.setCamouflage(replacement, false);
            // The cable's block state itself is unchanged and only its block entity's camouflage
            // moved, so the same state is passed as old and new to push the update to clients.
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_ALL);
            changed++;
        }
        // When nothing matched, the failure names the from block and returns 0, even if cables
        // were found.
        if (changed == 0) {
            ctx.getSource().sendFailure(
                    Component.translatable("commands.starships.camouflage.none", fromName));
            return 0;
        }
        // The count is copied into a separate local because the message lambda can only capture an
        // effectively final variable.
        int count = changed;
        // The where key receives the count, the from name and the to name, and the message is
        // broadcast to operators.
        ctx.getSource().sendSuccess(
                () -> Component.translatable(where, count, fromName, toName), true);
        return changed;
    }

    /** Does the camouflage block match {@code from}? Only the block itself and
     *  the properties {@code from} spells out count, so bare {@code oak_log}
     *  also matches vertical logs. */
    static boolean matches(BlockState camo, BlockInput from) {
        // For example, from oak_log[axis=y] only matches oak logs whose axis is y, while bare
        // oak_log defines no properties and matches every axis.
        if (!camo.is(from.getState().getBlock())) {
            return false;
        }
        for (Property<?> property : from.getDefinedProperties()) {
            if (!camo.getValue(property).equals(from.getState().getValue(property))) {
                return false;
            }
        }
        return true;
    }

    /** The new camouflage: {@code to} with every property of {@code old} that
     *  {@code to} also has (and that {@code to} doesn't spell out itself)
     *  copied over, so re-dressing {@code oak_log} as {@code birch_log}
     *  keeps each log's {@code axis}. */
    static BlockState carryOver(BlockState old, BlockInput to) {
        // The result starts from to as parsed, with unspecified properties at their defaults. With
        // old = oak_log[axis=x] and to = birch_log the result is birch_log[axis=x], but with to =
        // birch_log[axis=z] it stays z.
        BlockState result = to.getState();
        for (Property<?> property : old.getProperties()) {
            // Properties the target block lacks are dropped, and properties written in the to
            // argument win over the old values.
            if (result.hasProperty(property) && !to.getDefinedProperties().contains(property)) {
                result = copy(old, result, property);
            }
        }
        return result;
    }

    /** Copies one property value; splits the wildcard generics once, here. */
    private static <T extends Comparable<T>> BlockState copy(BlockState from, BlockState to,
                                                             Property<T> property) {
        // Binding T lets the value read from one state be set on the other without an unchecked
        // cast.
        return to.setValue(property, from.getValue(property));
    }

    /** The ship block under the player's crosshair, or — failing a clean ray
     *  hit — the block underfoot. */
    private static BlockPos shipBlockNear(ServerPlayer player, ServerLevel level) {
        // Casts a ray REACH (8) blocks from the eyes along the view direction, hitting block
        // outline shapes and ignoring fluids.
        Vec3 eye = player.getEyePosition();
        BlockHitResult hit = level.clip(new ClipContext(eye,
                eye.add(player.getViewVector(1.0F).scale(REACH)),
                ClipContext.Block.OUTLINE, ClipContext.Fluid.NONE, player));
        // A miss, or a hit on a non-ship block, falls through to checking the block underfoot.
        if (hit.getType() == HitResult.Type.BLOCK
                && ShipScanner.isShipBlock(level.getBlockState(hit.getBlockPos()))) {
            return hit.getBlockPos();
        }
        // Returns null when the block below is not a ship block either, which replaceInShip turns
        // into NO_SHIP.
        BlockPos below = player.blockPosition().below();
        return ShipScanner.isShipBlock(level.getBlockState(below)) ? below : null;
    }
}
