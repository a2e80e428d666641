package com.calrerel.entity;

import com.calrerel.network.CloakPayload;
import com.calrerel.ship.PowerBudget;
import com.calrerel.ship.ShipStructure;
import com.calrerel.ship.ShipSystems;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The ship's cloak: whether it is up, how far along the transition is, and when the
 * cloak fails. Supervised every server tick while the fade runs between the two states.
 */
public final class Cloak {
    /** Ticks for the full cloak/uncloak fade (~3 s). */
    public static final int TRANSITION_TICKS = 60;
    /** How close passers-by have to be to see a cloaked ship shimmer. */
    public static final double SHIMMER_RANGE = 24.0;

    private Cloak() {}

    /** Why the cloak cannot (be kept) up, or null. */
    public static @Nullable String problem(StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        ShipStructure structure = ship.structure();
        // Checks run in this order and only the first failing one is reported. The same text is
        // shown on refusal, on failure while cloaked, and in the console.
        if (systems.cloakGenerators().isEmpty()) {
            return "No working Cloaking Field Generators: cable some to the Cloaking Console, then land and rebuild the ship";
        }
        // With no structure the ship counts as 0 blocks, so any coverage passes the size check.
        int blocks = structure == null ? 0 : structure.blockCount();
        if (systems.cloakCoverage() < blocks) {
            return "Too few Cloaking Field Generators: they hide " + systems.cloakCoverage()
                    + " blocks, the ship has " + blocks;
        }
        if (!systems.cloakPowered()) {
            return "Not enough power: the cloak needs " + PowerBudget.cloakDemand(systems.cloakGenerators().size(), blocks)
                    + " FE/t from the Tactical share. Give Tactical a bigger share, then land and rebuild the ship";
        }
        return null;
    }

    /** Whether a player sees through the cloak: the owner, anyone aboard, or a rider. */
    public static boolean seesThrough(StarshipEntity ship, Player player) {
        // A rider counts even when not owner or aboard.
        return ship.ownedBy(player) || ship.isAboard(player) || player.getVehicle() == ship;
    }

    /** Opens the cloak console for a player. */
    public static void open(ServerPlayer player, StarshipEntity ship) {
        ServerPlayNetworking.send(player, payload(ship));
    }

    public static CloakPayload payload(StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        int blocks = ship.structure() == null ? 0 : ship.structure().blockCount();
        List<String> lines = new ArrayList<>();
        lines.add(systems.cloakGenerators().size() + " Cloaking Field Generator(s): hide up to "
                + systems.cloakCoverage() + " blocks (ship: " + blocks + ")");
        lines.add("Draw while cloaked: " + PowerBudget.cloakDemand(systems.cloakGenerators().size(), blocks)
                + " FE/t from the Tactical share");
        lines.add("While cloaked, weapons and shields are offline");
        String problem = problem(ship);
        return new CloakPayload(ship.getId(), ship.cloakEngaged(),
                ship.cloakLevel() * 100 / TRANSITION_TICKS, lines, problem == null ? "" : problem);
    }

    /** The ship's switch: shimmer out of sight, or back into it. */
    public static void toggle(StarshipEntity ship, @Nullable ServerPlayer player) {
        if (ship.cloakEngaged()) {
            disengage(ship, Component.translatable("message.starships.cloak.decloaking"));
        } else {
            String problem = problem(ship);
            if (problem != null) {
                if (player != null) {
                    player.sendSystemMessage(Component.translatable("message.starships.cloak.refused", problem));
                }
                return;
            }
            ship.setCloakEngaged(true);
            // Shields are zeroed at the moment of engaging. While cloaked, weapons and shields are
            // offline.
            ship.setShield(0);
            // 60 ticks / 20 ticks per second = 3 seconds.
            ship.tellCrew(Component.translatable("message.starships.cloak.cloaking", TRANSITION_TICKS / 20));
            sound(ship, true);
        }
    }

    /** Drops the cloak and tells the crew why. */
    private static void disengage(StarshipEntity ship, Component why) {
        ship.setCloakEngaged(false);
        ship.tellCrew(why);
        sound(ship, false);
    }

    private static void sound(StarshipEntity ship, boolean cloaking) {
        Vec3 center = ship.getBoundingBox().getCenter();
        // Cloaking plays the deactivate sound at the lower pitch, uncloaking the activate sound.
        ship.level().playSound(null, center.x, center.y, center.z,
                cloaking ? SoundEvents.BEACON_DEACTIVATE : SoundEvents.BEACON_ACTIVATE,
                SoundSource.BLOCKS, 2.0f, cloaking ? 0.6f : 0.8f);
    }

    /** Per-tick supervision: failure, fade progress, and shimmer particles. */
    public static void tick(StarshipEntity ship) {
        // Runs only server-side and only for a ship with a structure. shimmer relies on the
        // structure being non-null.
        if (!(ship.level() instanceof ServerLevel level) || ship.structure() == null) {
            return;
        }
        if (ship.cloakEngaged()) {
            // Drop the cloak as soon as it can no longer be kept up.
            String problem = problem(ship);
            if (problem != null) {
                disengage(ship, Component.translatable("message.starships.cloak.failed", problem));
            }
        }

        // cloakLevel runs from 0 to TRANSITION_TICKS, one step per tick toward the engaged state.
        // Toggling mid-fade reverses from the current level rather than restarting. Crew messages
        // are sent only on reaching either end.
        int cloak = ship.cloakLevel();
        if (ship.cloakEngaged() && cloak < TRANSITION_TICKS) {
            cloak++;
            ship.setCloakLevel(cloak);
            if (cloak == TRANSITION_TICKS) {
                ship.tellCrew(Component.translatable("message.starships.cloak.cloaked"));
            }
        } else if (!ship.cloakEngaged() && cloak > 0) {
            cloak--;
            ship.setCloakLevel(cloak);
            if (cloak == 0) {
                ship.tellCrew(Component.translatable("message.starships.cloak.visible"));
            }
        }

        // Uses the level after this tick's step. During the fade, shimmer goes to everyone; fully
        // cloaked, it goes only every 10 ticks to players who cannot see through the cloak.
        if (cloak > 0 && cloak < TRANSITION_TICKS) {
            shimmer(ship, level, null, 3);
        } else if (cloak == TRANSITION_TICKS && level.getGameTime() % 10 == 0) {
            // Fully cloaked: only nearby players who cannot see through it catch a shimmer.
            for (ServerPlayer player : level.players()) {
                // The range is an axis-aligned box grown by 24 blocks on every side, not a sphere.
                if (!seesThrough(ship, player) && ship.getBoundingBox().inflate(SHIMMER_RANGE).contains(player.position())) {
                    shimmer(ship, level, player, 1);
                }
            }
        }
    }

    private static void shimmer(StarshipEntity ship, ServerLevel level,
                                @Nullable ServerPlayer viewer, int count) {
        List<ShipStructure.Entry> entries = ship.structure().entries();
        // Guards nextInt, which throws for a bound of 0.
        if (entries.isEmpty()) {
            return;
        }
        for (int i = 0; i < count; i++) {
            ShipStructure.Entry entry = entries.get(level.getRandom().nextInt(entries.size()));
            // Entry positions are ship-local and converted to world coordinates here.
            Vec3 point = ship.toWorld(Vec3.atCenterOf(entry.pos()));
            if (viewer == null) {
                // No single viewer: the shimmer is sent to everyone nearby.
                level.sendParticles(ParticleTypes.REVERSE_PORTAL, point.x, point.y, point.z,
                        4, 0.5, 0.5, 0.5, 0.02);
            } else {
                // Sent only to this viewer, so crew who see through the cloak get no shimmer.
                level.sendParticles(viewer, ParticleTypes.REVERSE_PORTAL, false, false,
                        point.x, point.y, point.z, 2, 0.5, 0.5, 0.5, 0.01);
            }
        }
    }
}
