/*
 * Checks mod start-up against the shared test host. Each block in ModBlocks.ALL must have a block
 * item registered under the same key. Each galaxy's interstellar level must exist once the server
 * is up. Requesting a body's levels must open them only at the next tick. unopenedBody supplies a
 * landable generated body whose levels are not ready yet, so the last test can see the change
 * happen.
 */
package com.calrerel;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.registry.ModBlocks;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxyLevels;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;

import org.junit.jupiter.api.Test;

class StartTest {
    /** A generated body with a surface whose levels nobody has opened yet. */
    private static Body unopenedBody(MinecraftServer server) {
        // orElseThrow fails the test if no landable generated body is left unopened.
        return Galaxy.current().systems().stream().flatMap(s -> s.bodies().stream())
                .filter(b -> b.generated() && b.landable() && !GalaxyLevels.ready(server, b))
                .findFirst().orElseThrow();
    }

    @Test
    void everyBlockIsRegisteredWithItsItem() {
        TestHost.server();
        // An empty list would let the loop below pass without checking anything.
        assertFalse(ModBlocks.ALL.isEmpty());
        for (Block block : ModBlocks.ALL) {
            Item item = Item.BY_BLOCK.get(block);
            assertInstanceOf(BlockItem.class, item, block.toString());
            assertSame(block, ((BlockItem) item).getBlock());
            assertEquals(BuiltInRegistries.BLOCK.getKey(block), BuiltInRegistries.ITEM.getKey(item));
        }
    }

    @Test
    void theInterstellarLevelsOfEveryGalaxyAreOpenOnceTheServerHasStarted() {
        MinecraftServer server = TestHost.server();
        // The bound is inclusive, so OTHER_GALAXIES + 1 levels are checked, e.g. 4 when
        // OTHER_GALAXIES is 3.
        for (int i = 0; i <= Galaxy.OTHER_GALAXIES; i++)
            assertNotNull(server.getLevel(Galaxy.interstellar(i)), "galaxy " + i);
    }

    @Test
    void aRequestedBodyOpensItsOrbitAndSurfaceAtTheNextTick() {
        MinecraftServer server = TestHost.server();
        Body body = unopenedBody(server);
        GalaxyLevels.request(server, body);
        // The request alone does not open the orbit level; it must still be absent before the
        // tick.
        assertNull(server.getLevel(body.orbit()));

        TestHost.tick(1);
        assertTrue(GalaxyLevels.ready(server, body));
        assertNotNull(server.getLevel(body.surface()));
    }
}
