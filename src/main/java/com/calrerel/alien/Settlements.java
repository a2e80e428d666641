package com.calrerel.alien;

import com.mojang.serialization.Codec;
import com.calrerel.Starships;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.level.saveddata.SavedDataType;

import org.jspecify.annotations.Nullable;

/**
 * The ambient alien population: a settled body is inhabited by its {@link Civilization}, driven by
 * simple proximity checks once a second.
 *
 * <p><strong>Surface</strong> — the sensors report the civilization when a player arrives, and as
 * the player comes within {@link #BUILD_DISTANCE} its settlement is raised (see
 * {@link SettlementBuilder}). <strong>Orbit</strong> — civilizations of the
 * {@link Civilization.Era#INTERSTELLAR} era keep a space station ({@link OrbitalStation}), and those
 * of the {@link Civilization.Era#FUTURE} era a gateway ring ({@link FutureOrbit}).
 * What's built is remembered in a {@link SavedData} so it's never raised twice.
 */
public final class Settlements {

    /** Horizontal surface distance within which the settlement raises. */
    public static final int BUILD_DISTANCE = 176;
    /** Distance within which a space station raises around you. */
    public static final int STATION_DISTANCE = 320;
    /** Distance within which a future gateway ring raises around you. */
    public static final int FUTURE_DISTANCE = 480;

    /**
     * Keyed by player UUID. The stored dimension is compared on the next pass to detect arrival.
     * Entries for players no longer online are pruned at the end of each pass.
     */
    private static final Map<UUID, ResourceKey<Level>> LAST_DIMENSION = new HashMap<>(); // last seen per player

    private Settlements() {}

    /** The civilization that inhabits {@code level}'s body, or {@code null} if none. */
    public static @Nullable Civilization at(ServerLevel level) {
        Galaxy galaxy = Galaxy.forDimension(level.dimension());
        Body body = galaxy == null ? null : galaxy.bodyOf(level.dimension());
        return body == null ? null : Civilization.of(galaxy.seed(), body);
    }

    /**
     * Runs only on every 20th server tick, about once a second at 20 ticks per second. All
     * proximity checks and builds happen at that rate.
     */
    public static void tick(MinecraftServer server) {
        if ((server.getTickCount() % 20) != 0) {
            return;
        }
        // Iterates a copy, so a change to the player list during the pass does not disturb the
        // loop.
        for (ServerPlayer player : new ArrayList<>(server.getPlayerList().getPlayers())) {
            ServerLevel level = player.level();
            // put returns the previous dimension, or null on first sight. A player seen for the
            // first time, or who changed dimension, therefore counts as arrived. This is updated
            // before the civilization check, so leaving an uninhabited dimension still counts.
            boolean arrived = !level.dimension().equals(LAST_DIMENSION.put(player.getUUID(), level.dimension()));

            Galaxy galaxy = Galaxy.forDimension(level.dimension());
            Body body = galaxy == null ? null : galaxy.bodyOf(level.dimension());
            Civilization civ = body == null ? null : Civilization.of(galaxy.seed(), body);
            if (civ == null) {
                continue;
            }
            // Only the surface and orbit dimensions of the body act. Any other dimension of an
            // inhabited body falls through both branches with no effect.
            boolean onSurface = level.dimension().equals(body.surface());

            if (onSurface) {
                // Ground: report the settlement on arrival and raise it underfoot.
                if (arrived) {
                    player.sendSystemMessage(Component.literal(sensorReport(civ, player.blockPosition())));
                }
                // The key is recorded before building. A second player close by in the same pass
                // then sees it as built and does not raise it again.
                if (!built(server).contains(civ.bodyId())
                        && horizontalDistance(player.blockPosition(), civ.centre()) < BUILD_DISTANCE) {
                    built(server).add(civ.bodyId());
                    built(server).setDirty();
                    SettlementBuilder.build(level, civ);
                }
                continue;
            }

            // Orbit: a high-tech civilization may run an orbital presence overhead.
            if (civ.era() == Civilization.Era.INTERSTELLAR && level.dimension().equals(body.orbit())) {
                BlockPos station = OrbitalStation.centre(body);
                if (arrived) {
                    player.sendSystemMessage(Component.literal("Sensors: a space station of the " + civ.name()
                            + " (" + civ.era().displayName + " civilization) is in orbit, at "
                            + station.getX() + ", " + station.getY() + ", " + station.getZ()
                            + (civ.hasBattleship() ? ", with a battleship on guard" : "")));
                }
                // The suffixes keep the surface, station and ring keys of one body apart in the
                // single shared set.
                String station_key = civ.bodyId() + "#station";
                // Unlike the surface check, this distance is 3D and squared: 320 × 320 = 102,400
                // blocks².
                if (!built(server).contains(station_key)
                        && player.blockPosition().distSqr(station) < (long) STATION_DISTANCE * STATION_DISTANCE) {
                    // Raise the station as we come alongside.
                    built(server).add(station_key);
                    built(server).setDirty();
                    OrbitalStation.build(level, civ, station);
                }
            } else if (civ.era() == Civilization.Era.FUTURE && level.dimension().equals(body.orbit())) {
                BlockPos ring = FutureOrbit.ringCentre(body);
                if (arrived) {
                    player.sendSystemMessage(Component.literal("Sensors: a gateway ring of the " + civ.name()
                            + " (" + civ.era().displayName + " civilization) stands in orbit at "
                            + ring.getX() + ", " + ring.getY() + ", " + ring.getZ()
                            + ". Their worldship lies alongside where you came in: it can cross to other galaxies"));
                }
                String ring_key = civ.bodyId() + "#future";
                if (!built(server).contains(ring_key)
                        && player.blockPosition().distSqr(ring) < (long) FUTURE_DISTANCE * FUTURE_DISTANCE) {
                    built(server).add(ring_key);
                    built(server).setDirty();
                    FutureOrbit.build(level, civ, body);
                }
            }
        }
        // Dropping players who are gone means a reconnecting player counts as arrived and gets the
        // sensor report again.
        LAST_DIMENSION.keySet().removeIf(id -> server.getPlayerList().getPlayer(id) == null);
    }

    /** A sensor report on a civilization: what it is, where it lies, and the bearing from where you stand. */
    public static String sensorReport(Civilization civ, BlockPos from) {
        int dx = civ.centre().getX() - from.getX();
        int dz = civ.centre().getZ() - from.getZ();
        // Squares are taken in double, so large offsets cannot overflow int.
        int distance = (int) Math.round(Math.sqrt((double) dx * dx + (double) dz * dz));
        // 8-point compass bearing (0 = east, increasing toward south).
        String[] dirs = {"east", "south-east", "south", "south-west", "west", "north-west", "north", "north-east"};
        // Rounding the angle to the nearest eighth of a turn picks the octant, and +Z is south.
        // For example, dx = 10, dz = 10 gives π/4, octant 1, "south-east". floorMod folds the
        // negative angles: -π and +π both become 4, "west".
        int octant = Math.floorMod((int) Math.round(Math.atan2(dz, dx) / (Math.PI / 4)), 8);
        String flavour = civ.era() == Civilization.Era.INTERSTELLAR ? ". Their spaceport has starships on its pads"
                : civ.era() == Civilization.Era.FUTURE ? ". A vast city: towers, sky-gardens and an arcology spire" : "";
        // Only an uppercase vowel as the first letter of the era name selects "an".
        String article = "AEIOU".indexOf(civ.era().displayName.charAt(0)) >= 0 ? "an " : "a ";
        return "Sensors: " + article + civ.era().displayName + " civilization of the " + civ.name()
                + ", " + distance + " blocks " + dirs[octant] + ", around "
                + civ.centre().getX() + ", " + civ.centre().getZ() + flavour;
    }

    private static double horizontalDistance(BlockPos a, BlockPos b) {
        double dx = a.getX() - b.getX();
        double dz = a.getZ() - b.getZ();
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Which settlements, stations and rings have been raised — persisted so nothing is built twice. */
    static final class Built extends SavedData {
        /**
         * Saved as a plain list of keys. Duplicates in a loaded list collapse into the set, and
         * the LinkedHashSet keeps insertion order when saving.
         */
        static final Codec<Built> CODEC =
                Codec.STRING.listOf().xmap(list -> { Built b = new Built(); b.keys.addAll(list); return b; },
                        b -> new ArrayList<>(b.keys));
        static final SavedDataType<Built> TYPE =
                new SavedDataType<>(Starships.id("settlements"), Built::new, CODEC.fieldOf("built").codec(),
                        DataFixTypes.SAVED_DATA_COMMAND_STORAGE);
        final java.util.Set<String> keys = new java.util.LinkedHashSet<>();

        boolean contains(String key) {
            return keys.contains(key);
        }

        void add(String key) {
            keys.add(key);
        }
    }

    /**
     * Looked up from the server's data storage on every use rather than held in a field.
     * computeIfAbsent creates an empty record the first time.
     */
    private static Built built(MinecraftServer server) {
        return server.getDataStorage().computeIfAbsent(Built.TYPE);
    }
}
