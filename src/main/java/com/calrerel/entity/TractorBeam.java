package com.calrerel.entity;

import com.calrerel.Starships;
import com.calrerel.combat.ShipCombat;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.TractorPayload;
import com.calrerel.ship.ShipSystems;
import com.calrerel.space.AsteroidField;
import com.calrerel.space.ShipWarp;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.TicketType;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The tractor beam: lifts an asteroid out of a belt as a ship entity and holds it in tow
 * beside the hull, pulling it along with plotted courses.
 */
public final class TractorBeam {
    private static final DustParticleOptions BEAM =
            new DustParticleOptions(0x6CFF8A, 1.2f);

    /** How often an existing tow is re-pulled onto the standard offset. */
    private static final int FOLLOW_INTERVAL = 20;

    private TractorBeam() {}

    /** Why the tractor can't fire right now, or null when it can. */
    public static @Nullable String problem(StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        // The checks run in this order, and the first failure is returned.
        if (systems.tractorStrength() == 0) return "This ship has no working tractor beam";
        if (!systems.auxiliaryPowered()) return "The tractor beam needs its full power share (Tractor & Transporter)";
        if (!ShipWarp.isBelt(ship.level().dimension())) return "No asteroids here: warp to the Asteroid Belt";
        return null;
    }

    public static void open(ServerPlayer player, StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        String problem = problem(ship);
        List<PlottingPayload.Option> rocks = new ArrayList<>();
        StarshipEntity held = held(ship);
        if (problem == null && held == null) {
            for (AsteroidField.Asteroid rock : inRange(ship)) {
                // This offers at most 10 rocks, nearest first, and skips any with no solid block
                // left. None are offered while a rock is held.
                if (rocks.size() >= 10) break;
                if (seed(ship.level(), rock) == null) continue; // carved away
                rocks.add(new PlottingPayload.Option(
                        id(rock.center()),
                        String.format(
                                "%s, %.0f blocks out, %d across",
                                rock.type().displayName,
                                hullDistance(ship, rock),
                                rock.radius() * 2 + 1)));
            }
        }
        String status = held != null
                ? "Holding an asteroid of " + held.structure().blockCount() + " blocks"
                : "Range " + systems.tractorRange() + " blocks from the hull, holds up to "
                        + systems.tractorCapacity() + " blocks";
        ServerPlayNetworking.send(player, new TractorPayload(
                ship.getId(), status, problem == null ? "" : problem, held != null, rocks));
    }

    /** The asteroids within tractor range of the hull. */
    public static List<AsteroidField.Asteroid> inRange(StarshipEntity ship) {
        AABB hull = ship.getBoundingBox();
        int range = ship.systems().tractorRange();
        // The hull lies inside a sphere of radius(hull) around its center, so every rock within
        // range of the box is also within range + radius(hull) of the center. The filter then
        // trims by distance from the box and sorts nearest first.
        return AsteroidField.near(hull.getCenter(), range + radius(hull)).stream()
                .filter(rock -> hullDistance(ship, rock) <= range)
                .sorted(Comparator.comparingDouble(rock -> hullDistance(ship, rock)))
                .toList();
    }

    /** Distance from the hull's bounding box to the asteroid's center. */
    static double hullDistance(StarshipEntity ship, AsteroidField.Asteroid rock) {
        // This is zero when the rock's center is inside the hull's box.
        return Math.sqrt(ship.getBoundingBox().distanceToSqr(Vec3.atCenterOf(rock.center())));
    }

    private static String id(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /** Handles the console: grab the named rock, or release the held one. */
    public static void action(
            StarshipEntity ship,
            String asteroid,
            @Nullable ServerPlayer player) {
        if (asteroid.isEmpty()) {
            if (release(ship))
                message(player, Component.translatable("message.starships.tractor.released"));
            return;
        }
        String refusal = problem(ship);
        if (refusal == null && held(ship) != null)
            refusal = "The tractor beam is already holding an asteroid";
        AsteroidField.Asteroid rock = null;
        if (refusal == null) {
            rock = inRange(ship).stream()
                    .filter(r -> id(r.center()).equals(asteroid))
                    .findFirst()
                    .orElse(null);
            if (rock == null) refusal = "That asteroid is out of range";
        }
        if (refusal != null) {
            message(player, Component.translatable("message.starships.tractor.refused", refusal));
        } else {
            String error = grab(ship, rock);
            message(player, error == null
                    ? Component.translatable("message.starships.tractor.locked")
                    : Component.translatable("message.starships.tractor.refused", error));
        }
    }

    /** Lifts the rock's mass and locks it in tow; the error when it can't be held, else null. */
    public static @Nullable String grab(StarshipEntity ship, AsteroidField.Asteroid rock) {
        if (!(ship.level() instanceof ServerLevel level)) return "Not on a server";
        BlockPos seed = seed(level, rock);
        if (seed == null) return "There is nothing left of that asteroid";
        int capacity = ship.systems().tractorCapacity();
        // The fill stops once it passes capacity, so an oversized rock is caught without counting
        // all of it. The search cube spans twice the rock's reach around the seed.
        Set<BlockPos> blocks = flood(level, seed, rock.reach() * 2, capacity + 1);
        if (blocks.size() > capacity)
            return "That asteroid is too heavy for this tractor beam (it holds " + capacity + " blocks)";
        // Any block within one block of the hull refuses the grab.
        if (blocks.stream().anyMatch(
                pos -> ship.getBoundingBox().inflate(1).contains(Vec3.atCenterOf(pos))))
            return "That asteroid is touching the ship";
        // Both folds start from the seed, which is itself in the set, so the corners bound exactly
        // the lifted blocks.
        BlockPos min = blocks.stream().reduce(seed, BlockPos::min);
        BlockPos max = blocks.stream().reduce(seed, BlockPos::max);
        StarshipEntity ghost = ShipAssembler.lift(level, blocks, min, max);
        ghost.setAsteroid(true);
        // The pull-in speed scales with the distance to close, within fixed bounds.
        double stand = Math.sqrt(ship.getBoundingBox().distanceToSqr(ghost.getBoundingBox()));
        // At 120 blocks apart this gives 120 / 15 = 8. At 30 apart it gives 2, raised to 4. At 600
        // apart it gives 40, capped at 30.
        ghost.setCruiseSpeed(Mth.clamp(stand / PULL_TIME, PULL_SPEED, 30));
        // Links go both ways, and tickAsteroid drops a rock whose ship doesn't point back at it.
        ghost.setTractorLink(ship.getUUID());
        ship.setTractorLink(ghost.getUUID());
        keepLoaded(level, ghost);
        pullIn(ship, ghost);
        level.playSound(null, ghost.getX(), ghost.getY(), ghost.getZ(),
                SoundEvents.BEACON_ACTIVATE, SoundSource.BLOCKS, 2, 0.7f);
        return null;
    }

    /** The solid block nearest the asteroid's center: where the flood-fill can start. */
    public static @Nullable BlockPos seedOf(Level level, AsteroidField.Asteroid rock) {
        return seed(level, rock);
    }

    /** The rock's mass in blocks, stopping once the count passes {@code limit}. */
    public static int sizeOf(Level level, AsteroidField.Asteroid rock, BlockPos seed, int limit) {
        // Once the count passes limit it can exceed it by up to 26.
        return flood(level, seed, rock.reach() * 2, limit).size();
    }

    /** The solid block nearest the asteroid's center: where the flood-fill can start. */
    static @Nullable BlockPos seed(Level level, AsteroidField.Asteroid rock) {
        BlockPos center = rock.center();
        int reach = rock.reach();
        BlockPos best = null;
        double bestDistance = Double.MAX_VALUE;
        for (BlockPos pos : BlockPos.betweenClosed(
                center.offset(-reach, -reach, -reach), center.offset(reach, reach, reach))) {
            double distance = pos.distSqr(center);
            if (distance < bestDistance && !level.getBlockState(pos).isAir()) {
                bestDistance = distance;
                // betweenClosed reuses one mutable position, so the keeper is copied. Ties keep
                // the first position scanned.
                best = pos.immutable();
                if (distance == 0) break; // nothing is closer than the center itself
            }
        }
        return best;
    }

    /** The connected mass around the seed, abandoning the count past {@code limit}. */
    static Set<BlockPos> flood(Level level, BlockPos seed, int reach, int limit) {
        Set<BlockPos> found = new HashSet<>();
        ArrayDeque<BlockPos> frontier = new ArrayDeque<>();
        found.add(seed);
        frontier.add(seed);
        while (!frontier.isEmpty() && found.size() <= limit) {
            BlockPos pos = frontier.poll();
            for (int dx = -1; dx <= 1; dx++)
                for (int dy = -1; dy <= 1; dy++)
                    for (int dz = -1; dz <= 1; dz++) {
                        BlockPos next = pos.offset(dx, dy, dz);
                        if (found.contains(next)) continue;
                        if (Math.abs(next.getX() - seed.getX()) > reach
                                || Math.abs(next.getY() - seed.getY()) > reach
                                || Math.abs(next.getZ() - seed.getZ()) > reach) continue;
                        BlockState state = level.getBlockState(next);
                        if (state.isAir()) continue;
                        found.add(next);
                        frontier.add(next);
                    }
        }
        return found;
    }

    /** Lowest pull-in speed at the moment of capture. */
    public static final double PULL_SPEED = 4.0;

    /** Divisor turning the capture distance into the pull-in speed. */
    public static final double PULL_TIME = 15;

    /** The standard air gap between the hull and a towed rock. */
    public static final double GAP = 3;

    /**
     * Plots the tow to the standard offset beside the hull, on the side where the rock
     * currently sits.
     */
    static void pullIn(StarshipEntity ship, StarshipEntity ghost) {
        AABB hull = ship.getBoundingBox();
        AABB box = ghost.getBoundingBox();
        Vec3 hc = hull.getCenter();
        Vec3 gc = box.getCenter();
        Vec3 side = gc.subtract(hc);
        // A rock centered on the hull gives a zero vector with no direction, so it is pushed along
        // +X instead.
        if (side.lengthSqr() < 1.0e-4) side = new Vec3(1, 0, 0);
        side = side.normalize();
        // Enclosing spheres plus the gap keep the boxes apart. A hull radius of 10 and a rock
        // radius of 4 put the rock 17 blocks from the hull's center.
        double standoff = radius(hull) + radius(box) + TractorBeam.GAP;
        Vec3 targetCenter = hc.add(side.scale(standoff));
        if (targetCenter.distanceTo(gc) < 2) return; // already there
        // Courses are plotted for the console, so shift the target by its offset from the rock's center.
        Vec3 console = ghost.toWorld(Vec3.atCenterOf(ghost.centralConsoleOffset()));
        Vec3 targetConsole = targetCenter.add(console.subtract(gc));
        String refusal = ghost.plotCourse(BlockPos.containing(targetConsole));
        if (refusal != null)
            Starships.LOGGER.debug("Tractor beam could not pull asteroid: {}", refusal);
    }

    /** Half the box's diagonal: the radius of its enclosing sphere. */
    private static double radius(AABB box) {
        // A 6 x 4 x 12 box gives sqrt(36 + 16 + 144) = 14, so the radius is 7.
        return 0.5 * Math.sqrt(box.getXsize() * box.getXsize()
                + box.getYsize() * box.getYsize()
                + box.getZsize() * box.getZsize());
    }

    /** The rock currently in this ship's tow, if it is still alive to be held. */
    public static @Nullable StarshipEntity held(StarshipEntity ship) {
        if (ship.tractorLink() == null || !(ship.level() instanceof ServerLevel level)) return null;
        Entity entity = level.getEntity(ship.tractorLink());
        return entity instanceof StarshipEntity ghost
                        && ghost.isAsteroid() && ghost.isAlive() ? ghost : null;
    }

    /** Lets go of the held rock and stops its course. False when none was held. */
    public static boolean release(StarshipEntity ship) {
        // A rock's own link points at its ship, so rocks never release. The ship's link is cleared
        // even when the rock is gone, but then the result is false.
        if (ship.isAsteroid() || ship.tractorLink() == null) return false;
        StarshipEntity held = held(ship);
        ship.setTractorLink(null);
        if (held != null) {
            held.setTractorLink(null);
            held.stopCourse();
            return true;
        }
        return false;
    }

    /** The tow follows the hull: re-pulled onto the standard offset as it moves. */
    public static void tickShip(StarshipEntity ship) {
        if (ship.tractorLink() == null || !(ship.level() instanceof ServerLevel level)) return;
        StarshipEntity held = held(ship);
        if (held == null) {
            // A link to a missing rock is dropped only on a follow tick, not on the first tick it
            // goes missing.
            if (level.getGameTime() % FOLLOW_INTERVAL == 0) ship.setTractorLink(null);
            return;
        }
        if (!ship.systems().auxiliaryPowered()) {
            release(ship); // no power, no beam
            return;
        }
        if (level.getGameTime() % 4 == 0) {
            Vec3 from = ship.getBoundingBox().getCenter();
            Vec3 to = held.getBoundingBox().getCenter();
            ShipCombat.beam(level, from, to, BEAM, 1.2);
        }
        // Once the rock has stopped, pull it back to the standard offset.
        if (level.getGameTime() % FOLLOW_INTERVAL == 0) {
            // Refreshing the ticket on each follow tick keeps the rock's chunks loaded as it
            // moves.
            keepLoaded(level, held);
            if (!held.underWay()) pullIn(ship, held);
        }
    }

    /** Keeps the chunks around the towed rock loaded. */
    private static void keepLoaded(ServerLevel level, StarshipEntity held) {
        level.getChunkSource().addTicketWithRadius(
                TicketType.ENDER_PEARL, ChunkPos.containing(held.blockPosition()), 2);
    }

    /** Settles a rock that nothing holds any more; true when it was landed or broken up. */
    public static boolean tickAsteroid(StarshipEntity rock) {
        if (!(rock.level() instanceof ServerLevel level)) return false;
        // Only a live ship whose own link points back to this rock counts. A one-sided link is
        // treated as a lost tether.
        boolean linked = rock.tractorLink() != null
                && level.getEntity(rock.tractorLink()) instanceof StarshipEntity ship
                && ship.isAlive()
                && rock.getUUID().equals(ship.tractorLink());
        if (linked) return false;
        if (rock.tractorLink() != null) { // the tether lost its other half
            rock.setTractorLink(null);
            rock.stopCourse();
        }
        // A moving rock is settled on a later tick, once it is no longer under way.
        if (rock.underWay()) return false; // still moving
        // Land the rock where it is, or break it up when it can't land.
        if (!ShipAssembler.land(rock, null)) ShipAssembler.breakUp(rock);
        return true;
    }

    private static void message(@Nullable ServerPlayer player, Component text) {
        if (player != null) player.sendSystemMessage(text);
    }
}
