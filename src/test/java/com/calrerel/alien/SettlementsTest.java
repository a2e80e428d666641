/*
 * Checks what the galaxy's civilizations build as the player draws near: a stone-age settlement,
 * an interstellar station, a future gateway ring with its worldship, a future city's arcology, and
 * an interstellar spaceport built directly. open picks the first not-yet-opened body whose
 * civilization has the wanted era and requests its levels; arrive moves the player and returns
 * only the system messages that came during the next 20 ticks. ground loads a column and reads its
 * surface height, and citizens collects the civilization's citizens near its centre. The player
 * goes creative wherever the air cannot be breathed, and the after-each hook sends it home and
 * ticks once.
 */
package com.calrerel.alien;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.entity.ShipRegistry;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxyLevels;

import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** What the galaxy's civilizations raise as a player arrives: settlements, stations, gateway rings; a spaceport. */
class SettlementsTest {
    private final MinecraftServer server = TestHost.server();
    private final ServerPlayer player = TestHost.player();

    /** An unopened body whose civilization is of {@code era}, opened as a ship's request opens it. */
    private Body open(Civilization.Era era) {
        Galaxy galaxy = Galaxy.current();
        // The null check must come first, since era() is read from the civilization; a body whose
        // levels are already ready is skipped so the request below opens it fresh.
        Body body = galaxy.systems().stream().flatMap(s -> s.bodies().stream())
                .filter(b -> !GalaxyLevels.ready(server, b) && Civilization.of(galaxy.seed(), b) != null
                        && Civilization.of(galaxy.seed(), b).era() == era)
                .findFirst().orElseThrow();
        GalaxyLevels.request(server, body);
        // One tick lets the requested levels come up before the caller reads them through the
        // server.
        TestHost.tick(1);
        return body;
    }

    private static Civilization civ(Body body) {
        // Recomputed from the galaxy seed and the body on each call.
        return Civilization.of(Galaxy.current().seed(), body);
    }

    /** The player is put at {@code pos} in {@code level}; what the sensors said over the next Settlements pass. */
    private String arrive(ServerLevel level, Vec3 pos) {
        List<Component> messages = player.systemMessages();
        // The message count before moving marks where this arrival's messages begin, so earlier
        // reports are left out.
        int seen = messages.size();
        // Within the same level the player is teleported; another level needs a send.
        if (player.level() == level) player.teleportTo(pos.x, pos.y, pos.z);
        else TestHost.send(level, pos);
        TestHost.tick(20);
        // Joins the new messages with line breaks; the result is empty when no sensor spoke.
        return String.join("\n", messages.subList(seen, messages.size()).stream().map(Component::getString).toList());
    }

    private static Vec3 ground(ServerLevel level, int x, int z) {
        // Loads the column's chunk before its height is read.
        level.getChunk(x >> 4, z >> 4);
        return new Vec3(x + 0.5, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z + 0.5);
    }

    private static List<AlienEntity> citizens(ServerLevel level, Civilization civ) {
        // The search reaches 8 blocks past the era's settlement radius and 512 blocks above and
        // below the centre, so height does not matter.
        int r = SettlementBuilder.radius(civ.era()) + 8;
        return level.getEntitiesOfClass(AlienEntity.class, new AABB(civ.centre()).inflate(r, 512, r),
                a -> a.isCitizen() && a.civilization().equals(civ.bodyId()));
    }

    /** A civilization of {@code era} of its own, centred at {@code centre}. */
    private static Civilization civilization(Civilization.Era era, BlockPos centre) {
        // Random(7) gives the name, then the genome, then the civilization's seed, in that order.
        Random random = new Random(7);
        var species = new AlienLife.Species(AlienLife.speciesName(random), AlienGenome.random(random, null), 3);
        // The id is "test_" plus the era name, e.g. "test_INTERSTELLAR".
        return new Civilization("test_" + era.name(), species.name(), species, era, random.nextLong(), centre);
    }

    @AfterEach
    void home() {
        TestHost.home();
        TestHost.tick(1); // the overworld's gravity again
    }

    @Test
    void aSettlementIsReportedOnLandingAndRaisedOnceAsThePlayerComesNear() {
        Body body = open(Civilization.Era.STONE);
        Civilization civ = civ(body);
        ServerLevel surface = server.getLevel(body.surface());
        player.setGameMode(GameType.CREATIVE); // the air is not breathable
        BlockPos c = civ.centre();

        // Landing 300 blocks east of the centre puts the settlement to the west, which the report
        // must say.
        String far = arrive(surface, ground(surface, c.getX() + 300, c.getZ()));
        assertTrue(far.startsWith("Sensors: a Stone Age civilization of the " + civ.name() + ", 300 blocks west"), far);
        // At 300 blocks the settlement is only reported; no citizen exists yet.
        assertTrue(citizens(surface, civ).isEmpty());

        // At 100 blocks the settlement is raised.
        arrive(surface, ground(surface, c.getX() + 100, c.getZ()));
        int raised = citizens(surface, civ).size();
        assertTrue(raised > 0);

        // Gone and back: reported again on arrival, but nothing is raised twice.
        arrive(TestHost.overworld(), new Vec3(0.5, 63, 0.5));
        String again = arrive(surface, ground(surface, c.getX() + 100, c.getZ()));
        assertTrue(again.startsWith("Sensors: a Stone Age civilization"), again);
        assertEquals(raised, citizens(surface, civ).size());
        citizens(surface, civ).forEach(AlienEntity::discard);
    }

    @Test
    void anInterstellarCivilizationsStationRisesInOrbitAsThePlayerComesAlongside() {
        Body body = open(Civilization.Era.INTERSTELLAR);
        Civilization civ = civ(body);
        ServerLevel orbit = server.getLevel(body.orbit());
        player.setGameMode(GameType.CREATIVE); // vacuum
        BlockPos station = OrbitalStation.centre(body);

        // At 450 blocks north of the station it is reported but not built, so its centre is still
        // air.
        String far = arrive(orbit, Vec3.atCenterOf(station.offset(0, 0, -450)));
        assertTrue(far.startsWith("Sensors: a space station of the " + civ.name()), far);
        // The report must end with the battleship phrase exactly when the civilization has a
        // battleship.
        assertEquals(civ.hasBattleship(), far.endsWith("with a battleship on guard"), far);
        assertTrue(orbit.getBlockState(station).isAir());

        // At 250 blocks the station is built in the civilization's main hull colour.
        arrive(orbit, Vec3.atCenterOf(station.offset(0, 0, -250)));
        assertTrue(orbit.getBlockState(station).is(ModBlocks.COLORED_METAL_HULL.get(civ.mainColor())));
        // An end rod 19 blocks above the centre.
        assertTrue(orbit.getBlockState(station.above(19)).is(Blocks.END_ROD));
        // The upper door in the north wall keeps both its blocks beside the north spoke.
        assertTrue(orbit.getBlockState(station.offset(0, 1, -6)).is(ModBlocks.FORCE_FIELD));
        assertTrue(orbit.getBlockState(station.offset(0, 2, -6)).is(ModBlocks.FORCE_FIELD));
        assertTrue(orbit.getBlockState(FutureOrbit.ringCentre(body)).isAir()); // no gateway ring for this era
    }

    @Test
    void aFutureCivilizationsRingAndWorldshipRiseInOrbitAsThePlayerComesNear() {
        Body body = open(Civilization.Era.FUTURE);
        Civilization civ = civ(body);
        ServerLevel orbit = server.getLevel(body.orbit());
        player.setGameMode(GameType.CREATIVE);
        BlockPos ring = FutureOrbit.ringCentre(body);

        // At 600 blocks the ring is only reported; no ship exists in orbit.
        String far = arrive(orbit, Vec3.atCenterOf(ring.offset(0, 0, -600)));
        assertTrue(far.startsWith("Sensors: a gateway ring of the " + civ.name()), far);
        assertTrue(ShipRegistry.ships(orbit).isEmpty());

        arrive(orbit, Vec3.atCenterOf(ring.offset(0, 0, -300)));
        assertTrue(orbit.getBlockState(ring).is(Blocks.OCHRE_FROGLIGHT));
        // A block RING_RADIUS east and 5 south of the centre must be solid, a point on the ring
        // itself.
        assertFalse(orbit.getBlockState(ring.offset(FutureOrbit.RING_RADIUS, 0, 5)).isAir());
        List<StarshipEntity> ships = ShipRegistry.ships(orbit);
        // Exactly one ship is raised, permanent and intergalactic, with as many blocks as the
        // worldship design lists.
        assertEquals(1, ships.size());
        assertTrue(ships.get(0).permanent());
        assertTrue(ships.get(0).intergalactic());
        assertEquals(civ.worldshipDesign().blocks().size(), ships.get(0).structure().blockCount());
    }

    @Test
    void aFutureCivilizationRaisesACityWithItsArcologyOnItsSurface() {
        Body body = open(Civilization.Era.FUTURE);
        Civilization civ = civ(body);
        ServerLevel surface = server.getLevel(body.surface());
        player.setGameMode(GameType.CREATIVE);
        BlockPos c = civ.centre();
        // The ground height at the centre is read before the player arrives there.
        int floor = (int) ground(surface, c.getX(), c.getZ()).y;

        // Arrives 150 blocks south of the centre.
        String report = arrive(surface, ground(surface, c.getX(), c.getZ() + 150));
        assertTrue(report.contains("A vast city"), report);
        assertFalse(citizens(surface, civ).isEmpty());
        // The arcology's core is lit every sixth storey, up to 150 above the ground.
        assertTrue(surface.getBlockState(new BlockPos(c.getX(), floor + 150, c.getZ())).is(Blocks.SEA_LANTERN));
        citizens(surface, civ).forEach(AlienEntity::discard);
    }

    @Test
    void anInterstellarSettlementHasAStarshipWithItsConsoleOnItsSpaceport() {
        ServerLevel level = TestHost.overworld();
        // 2048 blocks south of the test site in the overworld, away from the other builds there.
        BlockPos centre = TestHost.site().offset(0, 0, 2048);
        // Built directly, with no player approaching; the result counts buildings and citizens and
        // lists ship console positions.
        var result = SettlementBuilder.build(level, civilization(Civilization.Era.INTERSTELLAR, centre));
        assertTrue(result.buildings() > 0);
        assertTrue(result.citizens() > 0);
        assertFalse(result.shipConsoles().isEmpty());
        // Every listed console position must hold a central console unit.
        for (BlockPos console : result.shipConsoles())
            assertTrue(level.getBlockState(console).is(ModBlocks.CENTRAL_CONSOLE_UNIT));
    }
}
