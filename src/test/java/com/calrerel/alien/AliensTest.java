/*
 * Checks alien life through a server and client run in one process: wild aliens appearing around a
 * player on a living world, group spawns refused on hull and allowed on bare ground, trading with
 * a citizen through the merchant screen, and a town turning hostile after one citizen is hurt. The
 * static helpers build a species from one seeded Random, a civilization around that species, and
 * wandering or citizen aliens standing at block centres. count sums the player's stacks of one
 * item. The after-each hook sends the player home and ticks once.
 */
package com.calrerel.alien;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModEntities;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.GalaxyLevels;

import java.util.List;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class AliensTest {
    /**
     * The server-side player whose inventory, game mode and open container the tests set and read.
     */
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();

    private static AlienLife.Species species(long seed) {
        // One Random feeds the name first and then the genome, so swapping the two calls changes
        // which values each of them gets.
        Random random = new Random(seed);
        return new AlienLife.Species(AlienLife.speciesName(random), AlienGenome.random(random, null), 3);
    }

    private static Civilization civilization(String id, BlockPos centre) {
        // Every civilization built here has the species from seed 7, so two of them differ only by
        // id and centre, which is all the fight test uses to tell the towns apart.
        AlienLife.Species species = species(7);
        return new Civilization(id, species.name(), species, Civilization.Era.STONE, 11L, centre);
    }

    private static AlienEntity alien(ServerLevel level, BlockPos feet, AlienLife.Species species) {
        AlienEntity alien = ModEntities.ALIEN.create(level, EntitySpawnReason.COMMAND);
        alien.setSpecies(species.genome(), species.name());
        // Adding 0.5 to x and z stands the alien in the middle of the block; yaw and pitch start
        // at 0.
        alien.snapTo(feet.getX() + 0.5, feet.getY(), feet.getZ() + 0.5, 0, 0);
        level.addFreshEntity(alien);
        return alien;
    }

    private static AlienEntity citizen(ServerLevel level, BlockPos feet, Civilization civ) {
        AlienEntity alien = alien(level, feet, civ.species());
        // The citizen's home is its own feet position, also passed in packed long form; the 16 is
        // passed as given.
        alien.makeCitizen(civ, feet, 16, feet.asLong());
        return alien;
    }

    private int count(Item item) {
        int n = 0;
        // Every slot is visited, so split stacks add up, and the result is 0 when the player holds
        // none of the item.
        for (int i = 0; i < player.getInventory().getContainerSize(); i++) {
            ItemStack stack = player.getInventory().getItem(i);
            if (stack.is(item)) n += stack.getCount();
        }
        return n;
    }

    @AfterEach
    void home() {
        TestHost.home();
        TestHost.tick(1); // the overworld's gravity again
    }

    @Test
    void aliensOfTheWorldsSpeciesAppearAroundAPlayerOnALivingWorld() {
        MinecraftServer server = TestHost.server();
        Galaxy galaxy = Galaxy.current();
        // The body must have native species, no civilization, and levels not yet ready, so the
        // request below opens the world fresh.
        Body body = galaxy.systems().stream().flatMap(s -> s.bodies().stream())
                .filter(b -> !AlienLife.species(galaxy.seed(), b).isEmpty() && Civilization.of(galaxy.seed(), b) == null
                        && !GalaxyLevels.ready(server, b))
                .findFirst().orElseThrow();
        GalaxyLevels.request(server, body);
        TestHost.tick(1);
        ServerLevel surface = server.getLevel(body.surface());
        player.setGameMode(GameType.CREATIVE); // no air here, and some species hunt
        // Puts the player on the highest motion-blocking non-leaf block of column (0, 0).
        TestHost.send(surface, new Vec3(0.5, surface.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, 0, 0), 0.5));

        List<AlienEntity> aliens = List.of();
        // Polls for up to 1000 ticks and stops at the first tick with any alien inside a box 64
        // blocks around the player.
        for (int t = 0; t < 1000 && aliens.isEmpty(); t++) {
            TestHost.tick(1);
            aliens = surface.getEntitiesOfClass(AlienEntity.class, player.getBoundingBox().inflate(64));
        }
        assertFalse(aliens.isEmpty());
        List<String> names = AlienLife.species(galaxy.seed(), body).stream().map(AlienLife.Species::name).toList();
        for (AlienEntity alien : aliens) {
            assertTrue(names.contains(alien.speciesName()), alien.speciesName());
            assertFalse(alien.isCitizen());
            // The spawned aliens must stand at the player's height to within 1e-6 blocks.
            assertEquals(player.getY(), alien.getY(), 1e-6);
        }
        // The orbit level of the same body must report no species.
        assertTrue(AlienLife.speciesAt(server.getLevel(body.orbit())).isEmpty());
        aliens.forEach(AlienEntity::discard);
    }

    @Test
    void noAlienSpawnsOnAShipsHullButOnBareGroundTheyDo() {
        ServerLevel level = TestHost.overworld();
        BlockPos hull = TestHost.site().offset(8, 3, 8);
        for (int x = -3; x <= 3; x++)
            for (int z = -3; z <= 3; z++)
                level.setBlock(hull.offset(x, 0, z), ModBlocks.METAL_HULL.defaultBlockState(), 3);
        // The same species seed and Random(1) are used for both spawn calls, so the ground beneath
        // is what differs between them.
        assertEquals(0, AlienLife.spawnGroup(level, hull, species(3), new Random(1)));

        BlockPos bare = TestHost.site().offset(8, 3, 8);
        // Shifting a block coordinate right by 4 gives its chunk coordinate, e.g. 37 >> 4 = 2;
        // this loads that chunk before spawning.
        level.getChunk(bare.getX() >> 4, bare.getZ() >> 4);
        assertTrue(AlienLife.spawnGroup(level, bare, species(3), new Random(1)) > 0);
    }

    @Test
    void aCitizenTradesThroughTheMerchantScreenAndAWandererDoesNot() {
        ServerLevel level = TestHost.overworld();
        BlockPos feet = TestHost.site().offset(8, 3, 8);
        Civilization civ = civilization("trade_town", feet);
        AlienEntity wanderer = alien(level, feet.offset(-2, 0, 0), civ.species());
        AlienEntity trader = citizen(level, feet.offset(2, 0, 0), civ);
        TestHost.send(level, Vec3.atBottomCenterOf(feet));
        MerchantOffer offer = trader.getOffers().get(0);
        ItemStack cost = offer.getItemCostA().itemStack();
        ItemStack result = offer.getResult();
        // Exactly twice the price sits in slot 1, enough for two trades and no more, which the
        // counts after closing depend on.
        player.getInventory().setItem(1, cost.copyWithCount(cost.getCount() * 2));

        mc.useAt(wanderer.getEyePosition());
        // A wanderer is not a citizen, so using it must not open a merchant menu.
        assertFalse(player.containerMenu instanceof MerchantMenu);

        mc.useAt(trader.getEyePosition());
        assertInstanceOf(MerchantScreen.class, mc.gui.screen());
        // The offer button is found by its label: a cost of 3 and a result of 1 reads "3 <cost
        // name> -> 1 <result name>".
        assertTrue(mc.gui.click(cost.getCount() + " " + cost.getHoverName().getString() + " -> "
                + result.getCount() + " " + result.getHoverName().getString()), mc.gui.describe());
        assertTrue(mc.gui.quickMove(2)); // shift-click the result: trades while the payment lasts
        player.closeContainer();
        // Two trades give twice the result and use up the whole payment.
        assertEquals(2 * result.getCount(), count(result.getItem()));
        assertEquals(0, count(cost.getItem()));
        // Closing the container must also clear the trader's trading player.
        assertNull(trader.getTradingPlayer());
        wanderer.discard();
        trader.discard();
    }

    @Test
    void aHurtCitizensTownTurnsOnThePlayerAndStopsTradingButAnotherTownStaysOut() {
        ServerLevel level = TestHost.overworld();
        BlockPos feet = TestHost.site().offset(8, 3, 8);
        Civilization town = civilization("fight_town", feet);
        // Same species and centre as town, so only the civilization id separates the two groups.
        Civilization neighbours = civilization("fight_neighbours", feet);
        AlienEntity hurt = citizen(level, feet.offset(2, 0, 0), town);
        // Six blocks north of the attack, to check that the anger reaches kin who were not hit.
        AlienEntity kin = citizen(level, feet.offset(0, 0, -6), town);
        AlienEntity other = citizen(level, feet.offset(0, 0, 5), neighbours);
        TestHost.send(level, Vec3.atBottomCenterOf(feet));
        TestHost.tick(2);

        // The client player aims at the eyes of the citizen to hurt, picks what it aims at, then
        // attacks it.
        TestHost.localPlayer().lookAt(hurt.getEyePosition());
        mc.pick();
        mc.startAttack();
        assertTrue(hurt.getHealth() < hurt.getMaxHealth());
        // Three ticks let the town choose its targets before they are checked.
        TestHost.tick(3);
        assertSame(player, hurt.getTarget());
        assertSame(player, kin.getTarget());
        assertNull(other.getTarget());

        // Once hurt, the citizen must refuse to open a merchant menu.
        mc.useAt(hurt.getEyePosition());
        assertFalse(player.containerMenu instanceof MerchantMenu);
        List.of(hurt, kin, other).forEach(AlienEntity::discard);
    }
}
