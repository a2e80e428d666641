package com.calrerel.entity;

import com.calrerel.item.RecallDeviceItem;
import com.calrerel.network.TransporterPayload;
import com.calrerel.registry.ModItems;
import com.calrerel.space.ShipWarp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.portal.TeleportTransition;

import org.jspecify.annotations.Nullable;

/**
 * Beaming a player from a ship's transporter pad down to the surface of the
 * world it orbits, and back to the pad again with a recall device.
 */
public final class Transporter {

    private Transporter() {}

    /** Ticks to wait for a ship to load before its recall device gives up. */
    private static final int RECALL_TIMEOUT = 100;
    /** The pad block's top surface, in block units. */
    private static final double PAD_TOP = 3.0 / 16.0;

    /** A recall whose ship entity is unloaded, mid-forced-load. */
    private record Pending(ServerPlayer player, RecallDeviceItem.Link link, ServerLevel level, ChunkPos chunk, int[] ticks) {}
    /**
     * Every entry here has a chunk forced by recall. Only tick removes entries, and it unforces
     * that chunk once no other entry still needs it.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    // ---- Activation ----

    /** Why the transporter will not fire, or null if it can. */
    public static @Nullable String problem(StarshipEntity ship, BlockPos pad) {
        // Checks run in a fixed order, and the player sees only the first one that fails.
        if (!ship.systems().transporterPads().contains(pad)) {
            return "This pad isn't cabled to the Central Console Unit";
        }
        if (!ship.systems().auxiliaryPowered()) {
            return "The transporter needs its full power share (Tractor & Transporter)";
        }
        var here = ShipWarp.locate(ship.level().dimension());
        // body() is tested for null before landable() is called on it.
        if (here == null || here.kind() != ShipWarp.Kind.ORBIT || here.body() == null || !here.body().landable()) {
            return "The transporter only works in orbit of a rocky world";
        }
        return null;
    }

    /** From the pad block: ask the client for coordinates. */
    public static void open(ServerPlayer player, StarshipEntity ship, BlockPos pad) {
        var problem = problem(ship, pad);
        if (problem != null) {
            player.sendSystemMessage(Component.translatable("message.starships.transporter.refused", problem));
            return;
        }
        // problem() returned null, so locate() is known to give an orbit with a body here.
        var body = ShipWarp.locate(ship.level().dimension()).body();
        // World block position of the pad — the client measures range from it.
        BlockPos world = BlockPos.containing(ship.toWorld(net.minecraft.world.phys.Vec3.atBottomCenterOf(pad)));
        ServerPlayNetworking.send(player, new TransporterPayload(ship.getId(), pad, body.displayName(), world));
    }

    // ---- Beaming ----

    /** From the client, once the player has chosen coordinates. */
    public static void beamDown(ServerPlayer player, StarshipEntity ship, BlockPos pad, int x, int z) {
        // Re-validate: the ship may have changed since the screen was opened.
        var problem = problem(ship, pad);
        // The body is looked up only when validation passed. A surface level the server does not
        // have is reported as a world-border problem.
        var body = problem == null ? ShipWarp.locate(ship.level().dimension()).body() : null;
        var surface = body == null ? null : player.level().getServer().getLevel(body.surface());
        // The border is tested at the centre of the chosen block, where the player will be placed.
        if (problem == null && (surface == null || !surface.getWorldBorder().isWithinBounds(x + 0.5, z + 0.5))) {
            problem = "Those coordinates are outside the world border";
        }
        if (problem != null) {
            player.sendSystemMessage(Component.translatable("message.starships.transporter.refused", problem));
            return;
        }

        // Retune any recall devices they're carrying, to this pad.
        var link = new RecallDeviceItem.Link(
                ship.getUUID(),
                ship.level().dimension().identifier(),
                pad,
                ship.blockPosition());
        // Every recall device in these slots is overwritten with this pad's link, so a device
        // tuned to another ship is retuned too.
        int devices = 0;
        for (ItemStack stack : player.getInventory().getNonEquipmentItems()) {
            if (stack.is(ModItems.RECALL_DEVICE)) {
                RecallDeviceItem.setLink(stack, link);
                devices++;
            }
        }

        // Capture the pad's world position before the player leaves.
        var padSpot = ship.toWorld(net.minecraft.world.phys.Vec3.atBottomCenterOf(pad).add(0, PAD_TOP, 0));
        BlockPos column = new BlockPos(x, 0, z);
        // The shift gives the chunk coordinate and rounds toward negative infinity, so x = -1
        // falls in chunk -1. Loading the chunk first means getHeight reads a generated column.
        surface.getChunk(column.getX() >> 4, column.getZ() >> 4); // make sure it is generated
        // Leaves are ignored, so under a tree the player lands on the ground rather than on the
        // canopy.
        int ground = surface.getHeight(
                net.minecraft.world.level.levelgen.Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                column.getX(),
                column.getZ());

        // The dematerialize effect has to play in the ship's level before the player leaves it.
        sparkle((ServerLevel) ship.level(), padSpot);
        // A zero velocity means no momentum carries over into the landing.
        player.teleport(new TeleportTransition(
                surface,
                new net.minecraft.world.phys.Vec3(column.getX() + 0.5, ground, column.getZ() + 0.5),
                net.minecraft.world.phys.Vec3.ZERO,
                player.getYRot(),
                player.getXRot(),
                TeleportTransition.DO_NOTHING));
        // The materialize flash, at the destination.
        sparkle(surface, player.position());

        player.sendSystemMessage(Component.translatable("message.starships.transporter.arrived", body.displayName()));
        if (devices == 0) {
            player.sendSystemMessage(Component.translatable("message.starships.transporter.no_recall"));
        }
    }

    // ---- Coming home ----

    /** From a recall device: bring the carrier back to the pad it was tuned to. */
    public static void recall(ServerPlayer player, RecallDeviceItem.Link link) {
        var server = player.level().getServer();
        // The link records the dimension the ship was orbiting when the device was tuned.
        var orbit = ResourceKey.create(Registries.DIMENSION, link.dimension());
        ServerLevel level = server.getLevel(orbit);
        var there = level == null ? null : ShipWarp.locate(level.dimension());
        if (level == null || there == null || there.body() == null) {
            player.sendSystemMessage(Component.translatable("message.starships.recall.lost"));
            return;
        }

        // A recall works only from that orbit level or from the surface of the body it circles.
        boolean inRange = player.level() == level
                || player.level().dimension().equals(there.body().surface());
        if (!inRange) {
            player.sendSystemMessage(Component.translatable("message.starships.recall.out_of_range", there.body().displayName()));
            return;
        }
        // getEntity finds only loaded entities, so an unloaded hull falls through to forced
        // loading.
        Entity entity = level.getEntity(link.ship());
        if (entity instanceof StarshipEntity ship) {
            finishRecall(player, ship, link);
            return;
        }
        // Unloaded: force the chunk the hull was in, and keep trying. The chunk
        // is always released (see {@link #tick}), success or not, so a lost
        // ship can never leave a chunk pinned forever.
        ChunkPos chunk = ChunkPos.containing(link.shipPosition());
        // The chunk comes from the ship's position at tuning time. If the ship has moved since,
        // the ship will not load, and the recall times out.
        level.setChunkForced(chunk.x(), chunk.z(), true);
        PENDING.add(new Pending(player, link, level, chunk, new int[] {0}));
        player.sendOverlayMessage(Component.translatable("message.starships.recall.locking"));
    }

    private static void finishRecall(ServerPlayer player, StarshipEntity ship, RecallDeviceItem.Link link) {
        // Cabling and power are checked again when the player arrives, but orbit is not.
        if (!ship.systems().transporterPads().contains(link.pad()) || !ship.systems().auxiliaryPowered()) {
            player.sendSystemMessage(Component.translatable("message.starships.recall.pad_offline"));
            return;
        }
        var padSpot = ship.toWorld(net.minecraft.world.phys.Vec3.atBottomCenterOf(link.pad())
                .add(0, PAD_TOP, 0));
        // The departure effect plays where the player stands before the teleport.
        if (player.level() instanceof ServerLevel from) {
            sparkle(from, player.position());
        }
        player.teleport(new TeleportTransition(
                (ServerLevel) ship.level(),
                padSpot,
                net.minecraft.world.phys.Vec3.ZERO,
                player.getYRot(),
                player.getXRot(),
                TeleportTransition.DO_NOTHING));
        sparkle((ServerLevel) ship.level(), padSpot);
        player.sendSystemMessage(Component.translatable("message.starships.recall.arrived"));
    }

    /**
     * This must run once per server tick. A recall gives up on its 101st call, when the count
     * passes RECALL_TIMEOUT (100).
     */
    public static void tick(MinecraftServer server) {
        Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            Pending pending = it.next();
            Entity entity = pending.level().getEntity(pending.link().ship());
            // Evaluation stops early, so the counter does not advance once the ship has loaded.
            boolean done = entity instanceof StarshipEntity
                    || ++pending.ticks()[0] > RECALL_TIMEOUT
                    || pending.player().isRemoved();
            if (!done) continue;
            it.remove();
            if (entity instanceof StarshipEntity ship && !pending.player().isRemoved()) {
                finishRecall(pending.player(), ship, pending.link());
            } else if (!pending.player().isRemoved()) {
                pending.player().sendSystemMessage(Component.translatable("message.starships.recall.lost"));
            }
            // The chunk is released on every path that removes the last entry for it, whatever the outcome.
            boolean shared = PENDING.stream().anyMatch(p -> p.level() == pending.level() && p.chunk().equals(pending.chunk()));
            if (!shared) pending.level().setChunkForced(pending.chunk().x(), pending.chunk().z(), false);
        }
    }

    private static void sparkle(ServerLevel level, net.minecraft.world.phys.Vec3 at) {
        // Forty particles spread 0.3 × 0.9 × 0.3 around a point one block up cover roughly a
        // standing player.
        level.sendParticles(ParticleTypes.END_ROD, at.x, at.y + 1.0, at.z, 40, 0.3, 0.9, 0.3, 0.02);
        level.playSound(null, at.x, at.y, at.z, SoundEvents.BEACON_POWER_SELECT, SoundSource.PLAYERS, 1f, 1.6f);
    }
}
