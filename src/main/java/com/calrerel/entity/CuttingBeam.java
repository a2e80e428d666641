package com.calrerel.entity;

import com.calrerel.Starships;
import com.calrerel.ship.ShipSystems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The cutting beam: a stopped ship bores a shaft into the ground beneath it, and each
 * cut block's drops go into the cargo containers aboard. The run ends at bedrock, the
 * bottom of the world, a full hold, or when the ship moves or loses tactical power.
 */
public final class CuttingBeam {
    /** Layers cut per server tick. */
    public static final int LAYERS_PER_TICK = 2;

    /** The virtual tool the cuts are mined with. */
    private static final ItemStack TOOL = new ItemStack(Items.NETHERITE_PICKAXE);

    /** Per-ship state of a drill run; null on the entity when the beam is off. */
    public static final class Dig {
        final int centerX;
        final int centerZ;
        final int radius;
        /**
         * The Y of the next layer to cut. It only decreases as the shaft deepens.
         */
        int nextY;
        int blocksCut;
        int itemsStored;

        Dig(int centerX, int centerZ, int radius, int topY) {
            this.centerX = centerX;
            this.centerZ = centerZ;
            this.radius = radius;
            this.nextY = topY;
        }

        /** Depth cut below {@code topY}, in blocks. */
        public int depth(int topY) {
            // For example, topY 64 with nextY 60 means four layers cut.
            return topY - nextY;
        }

        public int blocksCut() {
            return blocksCut;
        }

        public int nextY() {
            return nextY;
        }
    }

    private CuttingBeam() {}

    /** Why the beam cannot fire, or null. */
    public static @Nullable String problem(StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        if (systems.cuttingBeam().isEmpty()) {
            return "This ship has no working Cutting Beam";
        }
        if (!systems.tacticalPowered()) {
            return "Tactical systems need their full power share";
        }
        if (systems.cargo().isEmpty()) {
            return "There is no Cargo Container aboard to hold what the beam cuts";
        }
        if (ship.underWay() || !ship.isAligned()) {
            return "The ship must be stopped (and facing a compass direction) to cut";
        }
        return null;
    }

    /** Fires the beam: the bore starts under the cutting-beam blocks. */
    public static void start(StarshipEntity ship, @Nullable ServerPlayer player) {
        String problem = problem(ship);
        if (problem != null) {
            message(player, Component.translatable("message.starships.cutting.refused", problem));
            return;
        }
        ShipSystems systems = ship.systems();
        // The bore mouth: the centre of the cutting-beam blocks, just below the lowest one.
        double x = 0;
        double z = 0;
        int lowest = Integer.MAX_VALUE;
        for (BlockPos local : systems.cuttingBeam()) {
            BlockPos world = ship.blockCell(local);
            x += world.getX() + 0.5;
            z += world.getZ() + 0.5;
            lowest = Math.min(lowest, world.getY());
        }
        int n = systems.cuttingBeam().size();
        ship.dig = new Dig((int) Math.floor(x / n), (int) Math.floor(z / n),
                systems.cuttingRadius(), lowest - 1);
        ship.tellCrew(Component.translatable("message.starships.cutting.started", systems.cuttingRadius()));
    }

    /** Switches the beam off, telling the crew the reason (or a summary when none). */
    public static void stop(StarshipEntity ship, @Nullable Component reason) {
        Dig dig = ship.dig;
        if (dig == null) {
            return;
        }
        // Cleared first, so any further stop call returns early.
        ship.dig = null;
        ShipCargo.flush(ship);
        Starships.LOGGER.debug("Cutting beam stopped at y {} after {} blocks: {}",
                dig.nextY, dig.blocksCut, reason == null ? "switched off" : reason.getString());
        // Without a reason, the crew gets the cut/stored summary.
        ship.tellCrew(reason != null ? reason : Component.translatable("message.starships.cutting.stopped",
                dig.blocksCut, dig.itemsStored));
    }

    /** Bores the next layers of the shaft; called every server tick while the beam runs. */
    public static void tick(StarshipEntity ship) {
        Dig dig = ship.dig;
        if (dig == null) {
            return;
        }
        if (!(ship.level() instanceof ServerLevel level)) {
            return;
        }
        // Any motion, lost tactical power or a lost cutting beam ends the cut.
        if (ship.underWay() || !ship.systems().tacticalPowered() || ship.systems().cuttingBeam().isEmpty()) {
            stop(ship, Component.translatable("message.starships.cutting.interrupted",
                    dig.blocksCut, dig.itemsStored));
            return;
        }

        // Up to two layers per tick. Every stop below returns at once, so no layer is cut after
        // stopping.
        for (int layer = 0; layer < LAYERS_PER_TICK; layer++) {
            // Passing the world's bottom ends the run as finished.
            if (dig.nextY < level.getMinY()) {
                stop(ship, Component.translatable("message.starships.cutting.finished",
                        dig.blocksCut, dig.itemsStored));
                return;
            }
            boolean bedrock = false;
            boolean full = false;
            BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();
            for (int dx = -dig.radius; dx <= dig.radius && !full; dx++) {
                for (int dz = -dig.radius; dz <= dig.radius && !full; dz++) {
                    // Disc test with r*r + r instead of r*r. For example, at radius 2 the limit is
                    // 6, so (2,1) at 5 is cut but (2,2) at 8 is not. Radius 0 cuts only the centre
                    // column.
                    if (dx * dx + dz * dz > dig.radius * dig.radius + dig.radius) {
                        continue; // a little extra reach at the rim
                    }
                    pos.set(dig.centerX + dx, dig.nextY, dig.centerZ + dz);
                    BlockState state = level.getBlockState(pos);
                    if (state.isAir()) {
                        continue;
                    }
                    // A negative destroy speed means unbreakable. Such blocks are left standing;
                    // only bedrock ends the run, and only after the rest of this layer is cut.
                    if (state.getDestroySpeed(level, pos) < 0) {
                        // Unbreakable: bedrock is how the drill knows it has reached bottom.
                        bedrock |= state.is(Blocks.BEDROCK);
                        continue;
                    }
                    // Once the hold is full, the remaining blocks of this layer stay uncut.
                    if (!cut(ship, level, dig, pos.immutable(), state)) {
                        full = true;
                    }
                }
            }
            if (full) {
                stop(ship, Component.translatable("message.starships.cutting.full",
                        dig.blocksCut, dig.itemsStored));
                return;
            }
            // Effects are played once per tick, not per layer.
            if (layer == 0) {
                beamEffects(ship, level, dig);
            }
            if (bedrock) {
                stop(ship, Component.translatable("message.starships.cutting.finished",
                        dig.blocksCut, dig.itemsStored));
                return;
            }
            // Moves down only after a whole layer was cut without stopping.
            dig.nextY--;
        }
    }

    /**
     * Cuts one block: the drops (and a container's contents) go aboard; whatever the
     * hold cannot take is dropped into the world.
     *
     * @return false when the hold could not take everything.
     */
    private static boolean cut(StarshipEntity ship, ServerLevel level, Dig dig, BlockPos pos, BlockState state) {
        BlockEntity blockEntity = level.getBlockEntity(pos);
        List<ItemStack> drops = new ArrayList<>();
        if (blockEntity instanceof Container container) {
            for (int i = 0; i < container.getContainerSize(); i++) {
                // Container contents are taken out so they go aboard together with the block's
                // drops.
                drops.add(container.removeItemNoUpdate(i));
            }
        }
        // The drops are computed once the contents are out, so a dropped container item holds none.
        drops.addAll(0, Block.getDrops(state, level, pos, blockEntity, null, TOOL));
        boolean full = false;
        for (ItemStack drop : drops) {
            if (drop.isEmpty()) {
                continue;
            }
            ItemStack rest = ShipCargo.store(ship, drop);
            // Counts only what actually fit in the hold.
            dig.itemsStored += drop.getCount() - rest.getCount();
            if (!rest.isEmpty()) {
                // The hold is full: drop the rest into the world and end the run.
                ItemEntity item = new ItemEntity(
                        level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, rest);
                level.addFreshEntity(item);
                full = true;
            }
        }
        // The block is removed even when the hold is full. Flag 3 also notifies neighbours; flag 2
        // only updates clients.
        level.setBlock(pos, Blocks.AIR.defaultBlockState(), full ? Block.UPDATE_CLIENTS : Block.UPDATE_ALL);
        dig.blocksCut++;
        return !full;
    }

    /** The visible beam down the shaft, with its sound. */
    private static void beamEffects(StarshipEntity ship, ServerLevel level, Dig dig) {
        double top = ship.getBoundingBox().minY; // hull underside
        double x = dig.centerX + 0.5;
        double z = dig.centerZ + 0.5;
        // A particle every 1.5 blocks from the hull underside down to the current layer, spread
        // wider for a larger radius.
        for (double y = top; y > dig.nextY; y -= 1.5) {
            level.sendParticles(ParticleTypes.END_ROD, x, y, z, 1, dig.radius * 0.3, 0.0, dig.radius * 0.3, 0.0);
        }
        level.sendParticles(ParticleTypes.LAVA, x, dig.nextY + 1, z, 3, dig.radius * 0.5, 0.2, dig.radius * 0.5, 0.0);
        if (level.getGameTime() % 10 == 0) {
            // The sound sits at the cut, but never more than 16 blocks below the hull, so it stays
            // audible near the ship in deep shafts.
            Vec3 at = new Vec3(x, Math.max(dig.nextY, top - 16), z);
            level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_AMBIENT, SoundSource.BLOCKS, 1.5f, 1.6f);
        }
    }

    private static void message(@Nullable ServerPlayer player, Component text) {
        if (player != null) {
            player.sendSystemMessage(text);
        }
    }
}
