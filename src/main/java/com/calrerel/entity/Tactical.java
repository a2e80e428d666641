/*
 * Builds the tactical console's view of a ship and carries out the operator's commands on it.
 * payload collects per-weapon counts and enabled flags, shield state, the cutting beam's depth or
 * refusal reason, free cargo, and up to eight asteroids in mining range that still have a solid
 * block. Each asteroid is described by type, distance and estimated size. action changes the ship
 * for one command, tells the crew or the player the result, and then usually resends a fresh
 * payload. Rocks are matched between the two methods by an "x,y,z" string of their center.
 */
package com.calrerel.entity;

import com.calrerel.combat.AsteroidMining;
import com.calrerel.combat.WeaponType;
import com.calrerel.network.PlottingPayload;
import com.calrerel.network.TacticalActionPayload;
import com.calrerel.network.TacticalPayload;
import com.calrerel.ship.ShipSystems;
import com.calrerel.space.AsteroidField;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** The tactical console's brain: payload building and the operator's commands. */
public final class Tactical {
    private Tactical() {}

    /** Opens the tactical console for {@code player}. */
    public static void open(ServerPlayer player, StarshipEntity ship) {
        ServerPlayNetworking.send(player, payload(ship));
    }

    public static TacticalPayload payload(StarshipEntity ship) {
        ShipSystems systems = ship.systems();
        List<Integer> counts = new ArrayList<>();
        List<Boolean> enabled = new ArrayList<>();
        // Both lists follow WeaponType.values() order, so entry i is the weapon with ordinal i;
        // TOGGLE_WEAPON indexes back the same way.
        for (WeaponType type : WeaponType.values()) {
            counts.add((int) systems.weaponCount(type));
            enabled.add(ship.enabledWeapons().contains(type));
        }
        // A running dig gives an empty reason; otherwise problem may return null, which is turned
        // into "" when the payload is built.
        String cuttingDeniedBy =
                ship.dig != null ? "" : CuttingBeam.problem(ship);
        // -1 means no dig is running; otherwise this is the number of rows from the hull's floor
        // down to the dig's next row, e.g. minY 64.3 floors to 64, and nextY 60 gives 4.
        int cuttingDepth =
                ship.dig == null
                        ? -1
                        : (int) Math.floor(ship.getBoundingBox().minY)
                                - ship.dig.nextY();
        List<PlottingPayload.Option> rocks = new ArrayList<>();
        String rockTarget = "";
        // When mining is refused, no rocks are listed and rockTarget stays "".
        if (AsteroidMining.problem(ship) == null) {
            Vec3 here = ship.getBoundingBox().getCenter();
            for (AsteroidField.Asteroid rock : AsteroidMining.inRange(ship)) {
                String description = describe(rock, here, systems);
                // The target's description is kept even when the rock falls past the eight-entry
                // cap or has no solid block left, so the console can still name it.
                if (rock.center().equals(ship.asteroidTarget())) {
                    rockTarget = description;
                }
                // inRange's order decides which eight rocks are listed; rocks with no solid block
                // left are skipped.
                if (rocks.size() < 8
                        && TractorBeam.seedOf(ship.level(), rock) != null) {
                    rocks.add(new PlottingPayload.Option(id(rock.center()), description));
                }
            }
        }
        return new TacticalPayload(
                ship.getId(),
                counts,
                enabled,
                ship.shield(),
                systems.maxShield(),
                ship.shieldsUp(),
                systems.tacticalPowered(),
                systems.cuttingBeam().isEmpty() ? 0 : systems.cuttingRadius(),
                cuttingDepth,
                cuttingDeniedBy == null ? "" : cuttingDeniedBy,
                ShipCargo.freeSlots(ship),
                rockTarget,
                rocks);
    }

    private static String describe(
            AsteroidField.Asteroid rock, Vec3 here, ShipSystems systems) {
        int blocks = AsteroidMining.estimatedBlocks(rock);
        // A ship with no tractor gets no suffix; with capacity 200, a 150-block estimate reads "
        // (fits the tractor)" and a 250-block one reads " (too big to tow)".
        String fits =
                systems.tractorCapacity() == 0
                        ? ""
                        : blocks <= systems.tractorCapacity()
                                ? " (fits the tractor)"
                                : " (too big to tow)";
        return String.format(
                "%s, %.0f m, ~%d blocks%s",
                rock.type().displayName,
                Vec3.atCenterOf(rock.center()).distanceTo(here),
                blocks,
                fits);
    }

    /**
     * The key, e.g. "10,-3,42", is sent with each option and compared with action.asteroid() to
     * find the chosen rock.
     */
    private static String id(BlockPos pos) {
        return pos.getX() + "," + pos.getY() + "," + pos.getZ();
    }

    /** Handles a tactical console action. */
    public static void action(
            StarshipEntity ship,
            TacticalActionPayload action,
            @Nullable ServerPlayer player) {
        switch (action.action()) {
            case TOGGLE_WEAPON -> {
                // A bad index returns at once, so this is the one case that skips the console
                // refresh at the end.
                if (action.weapon() < 0 || action.weapon() >= WeaponType.values().length) return;
                WeaponType type = WeaponType.values()[action.weapon()];
                // remove returns false when the weapon was off, and then it is added, so one call
                // flips it.
                if (!ship.enabledWeapons().remove(type)) ship.enabledWeapons().add(type);
                ship.tellCrew(
                        Component.translatable(
                                ship.enabledWeapons().contains(type)
                                        ? "message.starships.tactical.weapon_on"
                                        : "message.starships.tactical.weapon_off",
                                type.displayName));
            }
            case TOGGLE_SHIELDS -> {
                ship.setShieldsUp(!ship.shieldsUp());
                ship.tellCrew(
                        Component.translatable(
                                ship.shieldsUp()
                                        ? "message.starships.tactical.shields_up"
                                        : "message.starships.tactical.shields_down"));
            }
            case TARGET_ASTEROID -> {
                // An empty asteroid id clears the target instead of choosing one.
                if (action.asteroid().isEmpty()) {
                    ship.setAsteroidTarget(null);
                    ship.tellCrew(Component.translatable("message.starships.asteroid.cleared"));
                    break;
                }
                String refusal = AsteroidMining.problem(ship);
                // rock is null both when mining is refused and when no rock in range has this id;
                // the message gives the refusal if there is one, else the out-of-range text.
                AsteroidField.Asteroid rock =
                        refusal != null
                                ? null
                                : AsteroidMining.inRange(ship).stream()
                                        .filter(r -> id(r.center()).equals(action.asteroid()))
                                        .findFirst()
                                        .orElse(null);
                if (rock == null) {
                    // Without a player the refusal is silent and the ship is left unchanged.
                    if (player != null) {
                        player.sendSystemMessage(
                                Component.translatable(
                                        "message.starships.asteroid.refused",
                                        refusal != null
                                                ? refusal
                                                : "That asteroid is out of range"));
                    }
                    break;
                }
                ship.setAsteroidTarget(rock.center());
                ship.tellCrew(
                        Component.translatable(
                                ship.enabledWeapons().isEmpty()
                                        ? "message.starships.asteroid.targeted_no_weapons"
                                        : "message.starships.asteroid.targeted"));
            }
            case CUTTING_BEAM -> {
                // The same command toggles the beam: a running dig is stopped, otherwise a start
                // is tried for the player.
                if (ship.dig != null) CuttingBeam.stop(ship, null);
                else CuttingBeam.start(ship, player);
            }
            default -> {
            }
        }
        // Every case that breaks out, including default, ends here and resends the updated
        // payload.
        if (player != null) open(player, ship);
    }
}
