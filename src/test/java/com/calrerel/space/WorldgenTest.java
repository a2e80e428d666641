/*
 * Checks world generation in two ways. It counts blocks in a 32 × 32 column of the overworld for
 * each of the mod's four ores. It also opens generated bodies of the current galaxy and probes
 * their orbit globes, rings and surface terrain at fixed coordinates. open takes the first
 * generated body whose levels are not ready and that matches, requests it, and ticks once, so a
 * body opened earlier is passed over.
 */
package com.calrerel.space;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.registry.ModBlocks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.levelgen.Heightmap;

import org.junit.jupiter.api.Test;

/** What fills new chunks: the mod's ores in the overworld, globes in orbits, terrain on surfaces. */
class WorldgenTest {
    private final MinecraftServer server = TestHost.server();

    /** The first unopened generated body that {@code kind} accepts, opened as a ship's request opens it. */
    private Body open(Predicate<Body> kind) {
        // Bodies are searched system by system in galaxy order. orElseThrow fails the test when no
        // unopened body of the wanted kind is left.
        Body body = Galaxy.current().systems().stream().flatMap(s -> s.bodies().stream())
                .filter(b -> b.generated() && !GalaxyLevels.ready(server, b) && kind.test(b))
                .findFirst().orElseThrow();
        GalaxyLevels.request(server, body);
        TestHost.tick(1);
        return body;
    }

    private static boolean air(ServerLevel level, int x, int y, int z) {
        return level.getBlockState(new BlockPos(x, y, z)).isAir();
    }

    @Test
    void theModsOresAreInFreshOverworldChunks() {
        ServerLevel level = TestHost.overworld();
        BlockPos site = TestHost.site();
        Map<Block, Integer> found = new HashMap<>();
        // Covers every column from the site to 31 blocks east and south, from the world's minimum
        // Y up to 2 above the site; merge counts each block type found.
        for (BlockPos p : BlockPos.betweenClosed(site.offset(0, level.getMinY() - site.getY(), 0), site.offset(31, 2, 31))) {
            found.merge(level.getBlockState(p).getBlock(), 1, Integer::sum);
        }
        for (Block ore : List.of(ModBlocks.BAUXITE_ORE, ModBlocks.ILMENITE_ORE, ModBlocks.COLUMBITE_ORE,
                ModBlocks.MONAZITE_ORE)) {
            assertTrue(found.getOrDefault(ore, 0) > 0, ore.toString());
        }
    }

    @Test
    void aRequestedPlanetsOrbitHoldsAHollowGlobeOfItsTerrainWithWhitePoles() {
        Body body = open(b -> b.landable() && b.terrain() != Terrain.VOLCANIC);
        ServerLevel orbit = server.getLevel(body.orbit());
        int r = body.radius();
        // inner is the shell's inner radius: the globe is solid from inner out to r and hollow
        // within.
        int inner = r - GlobeChunkGenerator.SHELL;
        Terrain terrain = body.terrain();

        // At the pole, y = r, the top block must be white concrete, with air just above it.
        assertTrue(orbit.getBlockState(new BlockPos(0, r, 0)).is(Blocks.CONCRETE.pick(DyeColor.WHITE)));
        assertTrue(air(orbit, 0, r + 1, 0));
        // The bottom of the shell at -inner is solid, while inner - 1 below the top and the centre
        // are air, which shows the globe is hollow.
        assertFalse(air(orbit, 0, -inner, 0));
        assertTrue(air(orbit, 0, inner - 1, 0));
        assertTrue(air(orbit, 0, 0, 0));
        Block equator = orbit.getBlockState(new BlockPos(r, 0, 0)).getBlock();
        // The equator point at (r, 0, 0) must be one of the terrain's three blocks, not polar
        // white.
        assertTrue(List.of(terrain.main, terrain.second, terrain.third).contains(equator), equator.toString());
        assertTrue(air(orbit, r + 1, 0, 0));
    }

    @Test
    void aRingedGiantsRingIsOneBlockThickInItsEquatorWithAGap() {
        Body body = open(Body::hasRings);
        ServerLevel orbit = server.getLevel(body.orbit());
        int r = body.radius();
        // Probes the ring in multiples of r, truncated by the casts. For r = 40 the probes fall at
        // x = 48 (air), x = 58 (ring, with air above), x = 65 (gap, from 65.2), z = -72 (ring) and
        // z = -79 (air past the edge).
        assertTrue(air(orbit, (int) (r * 1.2), 0, 0)); // between the globe and the ring
        assertFalse(air(orbit, (int) (r * 1.45), 0, 0));
        assertTrue(air(orbit, (int) (r * 1.45), 1, 0));
        assertTrue(air(orbit, (int) (r * 1.63), 0, 0)); // the gap
        assertFalse(air(orbit, 0, 0, -(int) (r * 1.8)));
        assertTrue(air(orbit, 0, 0, -(int) (r * 1.95) - 1));
    }

    @Test
    void aRequestedPlanetsSurfaceIsGroundOfItsTerrain() {
        Body body = open(Body::landable);
        ServerLevel surface = server.getLevel(body.surface());
        // Loads chunk (2, -3), which holds block (40, -40): 40 >> 4 = 2 and -40 >> 4 = -3. This
        // way the heightmap read below is taken from a generated chunk.
        surface.getChunk(2, -3);
        int top = surface.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 40, -40);
        // top is the first free y above the ground, so the block just below it is the surface's
        // top ground block.
        assertTrue(surface.getBlockState(new BlockPos(40, top - 1, -40)).is(body.terrain().main));
        assertTrue(air(surface, 40, top, -40));
    }
}
