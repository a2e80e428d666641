/*
 * Tests that check changed game behaviour in a live server: air supply in orbit, item gravity,
 * collision and climbing on ship blocks, planet seeds, and ship doors. ship() places a map of
 * offsets and block states at an origin and lifts those positions into a StarshipEntity. The lift
 * bounds are the component-wise minimum and maximum of the positions. Tests discard the ships and
 * items they create, and a player added to the server is removed in a finally block.
 */
package com.calrerel.mixineffects;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.ShipDoors;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxyLevels;
import com.calrerel.space.PlayerEnvironment;
import com.calrerel.space.SpaceBody;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.LadderBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;

import org.junit.jupiter.api.Test;

/**
 * What each common mixin changes, seen through the mod's code. Not in com.calrerel.mixin: Mixin refuses to load
 * any other class from a mixin package.
 */
class MixinEffectsTest {
    /** The blocks set at {@code origin} plus their offsets, lifted into a ship (no build checks). */
    private static StarshipEntity ship(ServerLevel level, BlockPos origin, Map<BlockPos, BlockState> blocks) {
        // BlockPos.min and max work per axis, so the two reductions give the bounding corners. For
        // example, offsets (0,0,0) and (1,0,1) give origin and origin + (1,0,1). An empty map
        // throws from orElseThrow.
        blocks.forEach((offset, state) -> level.setBlock(origin.offset(offset), state, 3));
        var positions = blocks.keySet().stream().map(origin::offset).toList();
        return ShipAssembler.lift(level, positions, positions.stream().reduce(BlockPos::min).orElseThrow(),
                positions.stream().reduce(BlockPos::max).orElseThrow());
    }

    @Test
    void theAirSupplyDoesNotRefillWhileTheEnvironmentControlsIt() {
        MinecraftServer server = TestHost.server();
        // The player is built directly in Earth's orbit level and placed through the player list,
        // so the server ticks it along with the level.
        ServerPlayer walker = new ServerPlayer(server, server.getLevel(SpaceBody.EARTH.orbit()), "Spacewalker");
        walker.setPos(4000.5, 0, 4000.5);
        server.getPlayerList().placeNewPlayer(walker);
        try {
            TestHost.tick(1);
            assertTrue(PlayerEnvironment.controlsAir(walker));
            assertEquals(0, walker.getAirSupply());
            // Calling tick() directly after the server tick still leaves the air at 0, so the
            // normal refill during the player's own tick does not add any air.
            walker.tick();
            assertEquals(0, walker.getAirSupply());
        } finally {
            server.getPlayerList().remove(walker);
        }
    }

    @Test
    void aDroppedItemFloatsInOrbitButFallsOnEarth() {
        ServerLevel orbit = TestHost.server().getLevel(SpaceBody.EARTH.orbit());
        // The item starts at y 0 in orbit with no velocity; after ten ticks it must still be
        // exactly at 0.0, while the one dropped from y 80 on Earth has fallen below 79.
        ItemEntity floating = new ItemEntity(orbit, 4000.5, 0, 4010.5, new ItemStack(Items.COAL), 0, 0, 0);
        BlockPos site = TestHost.site();
        ItemEntity falling = new ItemEntity(TestHost.overworld(), site.getX() + 0.5, 80, site.getZ() + 0.5,
                new ItemStack(Items.COAL), 0, 0, 0);
        orbit.addFreshEntity(floating);
        TestHost.overworld().addFreshEntity(falling);
        TestHost.tick(10);
        assertEquals(0.0, floating.getY());
        assertTrue(falling.getY() < 79, "y " + falling.getY());
        floating.discard();
        falling.discard();
    }

    @Test
    void anItemFallingOntoAnAssembledShipStopsOnItsDeck() {
        ServerLevel level = TestHost.overworld();
        BlockPos deck = TestHost.site().above(10);
        StarshipEntity ship = ship(level, deck, Map.of(
                BlockPos.ZERO, ModBlocks.METAL_HULL.defaultBlockState(),
                new BlockPos(1, 0, 0), ModBlocks.METAL_HULL.defaultBlockState(),
                new BlockPos(0, 0, 1), ModBlocks.METAL_HULL.defaultBlockState(),
                new BlockPos(1, 0, 1), ModBlocks.METAL_HULL.defaultBlockState()));
        // The item starts four blocks up over (1, 0, 1) from the deck origin, the shared corner of
        // the four hull blocks, so it comes down onto the corner where they meet.
        ItemEntity item = new ItemEntity(level, deck.getX() + 1, deck.getY() + 4, deck.getZ() + 1,
                new ItemStack(Items.COAL), 0, 0, 0);
        level.addFreshEntity(item);
        TestHost.tick(40);
        // The item comes to rest at deck.getY() + 1, the top face of the deck blocks.
        assertEquals(deck.getY() + 1, item.getY(), 1e-6);
        assertTrue(item.onGround());
        item.discard();
        ship.discard();
    }

    @Test
    void aLadderCarriedByAShipCanBeClimbed() {
        ServerLevel level = TestHost.overworld();
        BlockPos wall = TestHost.site().above(10);
        // The ladder sits one block north of the hull, facing north, so it rests against the
        // hull's north face.
        StarshipEntity ship = ship(level, wall, Map.of(
                BlockPos.ZERO, ModBlocks.METAL_HULL.defaultBlockState(),
                new BlockPos(0, 0, -1),
                Blocks.LADDER.defaultBlockState().setValue(LadderBlock.FACING, Direction.NORTH)));
        // The climber is never added to the level. It only stands in the ladder's column so that
        // onClimbable can be queried.
        ServerPlayer climber = new ServerPlayer(TestHost.server(), level, "Climber");
        climber.setPos(wall.getX() + 0.5, wall.getY(), wall.getZ() - 0.5);
        // Once lifted, the world block where the ladder was is air, so climbing can only come from
        // the ladder the ship carries.
        assertTrue(level.getBlockState(wall.north()).isAir());
        assertTrue(climber.onClimbable());
        ship.discard();
    }

    @Test
    void aGeneratedPlanetHasItsOwnSeed() {
        MinecraftServer server = TestHost.server();
        // This picks the first generated body whose levels are not yet ready; if there is none,
        // orElseThrow fails the test.
        Body body = Galaxy.current().systems().stream().flatMap(s -> s.bodies().stream())
                .filter(b -> b.generated() && !GalaxyLevels.ready(server, b)).findFirst().orElseThrow();
        GalaxyLevels.create(server, body);
        long worldSeed = server.overworld().getSeed();
        long seed = server.getLevel(body.orbit()).getSeed();
        assertNotEquals(worldSeed, seed);
        // The orbit level's seed must match planetSeed for the world seed and that orbit key, and
        // it must differ from the overworld's seed.
        assertEquals(GalaxyLevels.planetSeed(worldSeed, body.orbit()), seed);
    }

    @Test
    void aShipsTrapdoorAndFenceGateOpen() {
        ServerLevel level = TestHost.overworld();
        StarshipEntity ship = ship(level, TestHost.site().above(10), Map.of(
                BlockPos.ZERO, ModBlocks.METAL_HULL.defaultBlockState(),
                new BlockPos(1, 0, 0), Blocks.OAK_TRAPDOOR.defaultBlockState(),
                new BlockPos(2, 0, 0), Blocks.OAK_FENCE_GATE.defaultBlockState()));
        for (BlockPos door : new BlockPos[] {new BlockPos(1, 0, 0), new BlockPos(2, 0, 0)}) {
            // Doors are addressed by the same offsets used to build the ship. Each toggle must
            // succeed, and the ship's stored block state must then read open.
            assertTrue(ShipDoors.toggle(ship, door));
            assertTrue(ship.structure().stateAt(door).getValue(BlockStateProperties.OPEN));
        }
        ship.discard();
    }
}
