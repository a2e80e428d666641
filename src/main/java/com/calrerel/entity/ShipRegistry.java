package com.calrerel.entity;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import net.minecraft.world.level.Level;

/**
 * Every starship registered in a level, so systems can ask for "the ships"
 * with a list walk instead of scanning every entity in the level.
 */
public final class ShipRegistry {
    private static final Map<Level, List<StarshipEntity>> SHIPS =
            Collections.synchronizedMap(new WeakHashMap<>());

    private ShipRegistry() {}

    public static void add(StarshipEntity ship) {
        // CopyOnWriteArrayList lets callers iterate while ships are added or removed. Adding the
        // same ship twice lists it twice.
        SHIPS.computeIfAbsent(ship.level(), level -> new CopyOnWriteArrayList<>()).add(ship);
    }

    public static void remove(StarshipEntity ship) {
        // Uses the ship's level at removal time, which must be the level it was added under.
        List<StarshipEntity> ships = SHIPS.get(ship.level());
        if (ships != null) ships.remove(ship);
    }

    public static List<StarshipEntity> ships(Level level) {
        List<StarshipEntity> ships = SHIPS.get(level);
        // Returns the live list, not a copy.
        return ships == null ? List.of() : ships;
    }
}
