/*
 * Exercises the Tactical Console on sample ships: lasers and torpedoes firing on asteroids and on
 * another captain's ship, cloaking, and the cutting beam boring a shaft into the cargo hold,
 * beside the player's own mining of bauxite. Ships come either from Bridge.sampleShip or from a
 * stamped sample whose blocks, hold or power shares are edited before ShipAssembler.build. Helpers
 * open the console from its seat, press a weapon's Enable row, lock a rock from the targeting
 * list, and count a rock's remaining blocks or the items in the holds. Results are read from ship
 * state, level blocks and the chat text returned by Bridge.told().
 */
package com.calrerel.combat;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.Bridge;
import com.calrerel.TestHost;
import com.calrerel.block.entity.ComputerConsoleBlockEntity;
import com.calrerel.client.AsteroidTargetScreen;
import com.calrerel.client.PlottingScreen;
import com.calrerel.client.TacticalScreen;
import com.calrerel.entity.Cloak;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.ShipCargo;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.entity.Tactical;
import com.calrerel.entity.TractorBeam;
import com.calrerel.network.TacticalActionPayload;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;
import com.calrerel.ship.PowerSystem;
import com.calrerel.ship.SampleShip;
import com.calrerel.space.AsteroidField;
import com.calrerel.space.SpaceBody;

import java.util.List;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.gui.Gui;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The Tactical Console's jobs seen on the ships: weapons on asteroids and on hostile ships, and the cutting beam
 * (beside it, the same ore broken by the player).
 */
class TacticalTest {
    private final ServerLevel overworld = TestHost.overworld();
    /**
     * The asteroid belt's orbit level; the rock tests place their ship in it.
     */
    private final ServerLevel belt = TestHost.server().getLevel(SpaceBody.ASTEROID_BELT.orbit());
    /**
     * The shared client gui; clicks, typing and describe() all go through it.
     */
    private final Gui gui = Bridge.mc().gui;

    @AfterEach
    void home() {
        Bridge.home();
    }

    private void tactical(StarshipEntity ship) {
        // Bridge.use opens the console from the tactical seat and returns the screen shown; any
        // other screen fails the test.
        assertInstanceOf(TacticalScreen.class, Bridge.use(ship, SampleShip.TACTICAL_CONSOLE, Bridge.AT_TACTICAL));
    }

    /** The weapon type's Enable button on the open Tactical Console (its rows follow WeaponType). */
    private static void enable(WeaponType type) {
        // The row index is the enum ordinal, so the screen's rows must stay in WeaponType's order
        // for this to hit the right button.
        assertTrue(Bridge.press(type.ordinal(), "Enable"::equals));
    }

    /** Blocks of the rock still in the level. */
    private static int rockLeft(ServerLevel level, AsteroidField.Asteroid rock) {
        // Scans the cube of side 2r+1 around the centre and counts only cells AsteroidField.inside
        // puts in the rock that are not air; reach 3 checks 7 by 7 by 7, 343 cells.
        int r = rock.reach();
        int n = 0;
        for (BlockPos p : BlockPos.betweenClosed(rock.center().offset(-r, -r, -r), rock.center().offset(r, r, r)))
            if (AsteroidField.inside(rock, p.getX(), p.getY(), p.getZ()) && !level.getBlockState(p).isAir()) n++;
        return n;
    }

    /** Items in the ship's cargo holds. */
    private static int held(StarshipEntity ship) {
        // Empty slots pass the predicate too but add nothing, as an empty stack's count is 0.
        return held(ship, stack -> true);
    }

    /** Items of the stacks that pass {@code which} in the ship's cargo holds. */
    private static int held(StarshipEntity ship, Predicate<ItemStack> which) {
        int held = 0;
        for (Container hold : ShipCargo.all(ship))
            for (int i = 0; i < hold.getContainerSize(); i++) if (which.test(hold.getItem(i))) held += hold.getItem(i).getCount();
        return held;
    }

    /** The rocks the targeting screen shows (six rows fit), nearest first: in weapons range, with rock left. */
    private List<AsteroidField.Asteroid> offered(StarshipEntity ship) {
        // Dropping rocks for which seedOf gives null and keeping six matches the screen's rows, so
        // the index in target lines up with a button; a rock past the sixth gives -1.
        return AsteroidMining.inRange(ship).stream().filter(r -> TractorBeam.seedOf(belt, r) != null).limit(6).toList();
    }

    /** Locks the open Tactical Console on {@code rock}, picked from the targeting list. */
    private void target(StarshipEntity ship, AsteroidField.Asteroid rock) {
        assertTrue(gui.click("Target Asteroid..."), gui.describe());
        assertInstanceOf(AsteroidTargetScreen.class, gui.screen());
        // The index counts only buttons whose label is not Back, which skips that button.
        assertTrue(Bridge.press(offered(ship).indexOf(rock), label -> !label.equals("Back")));
        // The lock is confirmed by the ship's target being the rock's centre, the value later
        // tests compare against.
        assertEquals(rock.center(), ship.asteroidTarget());
    }

    @Test
    void aLaserLockedOnAnAsteroidCarvesItsRock() {
        // In the belt's rock-free column, below and east of a rock too big for the tractor to take.
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(belt, new BlockPos(-39, -66, 5)));
        // Taking a rock estimated at more than twice the tractor capacity keeps the lock from
        // being let go as tractorable; orElseThrow fails if none is in range.
        AsteroidField.Asteroid rock = offered(ship).stream()
                .filter(r -> AsteroidMining.estimatedBlocks(r) > 2 * ship.systems().tractorCapacity())
                .findFirst().orElseThrow();
        // The rock's lowest reach must be above the ship's box, so ship and rock are apart and the
        // shots go upward.
        assertTrue(rock.center().getY() - rock.reach() > ship.getBoundingBox().maxY, rock.toString());
        int before = rockLeft(belt, rock);

        tactical(ship);
        enable(WeaponType.LASER);
        target(ship, rock);
        assertTrue(Bridge.told().contains("Asteroid targeted: the enabled weapons open fire"), Bridge.told());
        TestHost.tick(100);
        // Only a drop in remaining blocks is required, not a given number.
        assertTrue(rockLeft(belt, rock) < before, "rock " + before + " -> " + rockLeft(belt, rock));
        // The lock is still held after firing, unlike the small rock in the next test.
        assertEquals(rock.center(), ship.asteroidTarget());
    }

    @Test
    void aLockOnARockTheTractorCanHoldIsLetGo() {
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(belt, new BlockPos(-39, -66, 5)));
        // The opposite bound: twice the estimate stays under the tractor capacity, so the tractor
        // could take it.
        AsteroidField.Asteroid rock = offered(ship).stream()
                .filter(r -> AsteroidMining.estimatedBlocks(r) * 2 < ship.systems().tractorCapacity())
                .findFirst().orElseThrow();
        tactical(ship);
        enable(WeaponType.LASER);
        target(ship, rock);
        // Within 41 ticks the lock must be dropped and the chat must name the capacity.
        TestHost.tick(41);
        assertNull(ship.asteroidTarget());
        assertTrue(Bridge.told().contains("the tractor beam can hold it (up to " + ship.systems().tractorCapacity() + ")"),
                Bridge.told());
    }

    @Test
    void theCuttingBeamBoresAShaftUnderTheShipIntoItsHold() {
        BlockPos origin = TestHost.site();
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(overworld, origin));
        BlockPos emitter = origin.offset(SampleShip.CUTTING_BEAM);
        // The mouth is the emitter's column at y 62; the shaft is cut downward from there.
        BlockPos mouth = new BlockPos(emitter.getX(), 62, emitter.getZ());
        // A column of ore under the emitter: its raw ore goes aboard.
        for (int i = 0; i < 3; i++) overworld.setBlock(mouth.offset(0, -i, 0), ModBlocks.BAUXITE_ORE.defaultBlockState(), 3);
        // With the world's own bauxite about the shaft, which is cut too.
        List<BlockPos> ore = BlockPos.betweenClosedStream(mouth.getX() - 2, overworld.getMinY(), mouth.getZ() - 2,
                mouth.getX() + 2, mouth.getY(), mouth.getZ() + 2)
                .filter(pos -> overworld.getBlockState(pos).is(ModBlocks.BAUXITE_ORE)).map(BlockPos::immutable).toList();
        // The bauxite cells in the five-by-five column under the mouth are listed before firing,
        // so the cells turned to air can later be matched against raw bauxite aboard.
        tactical(ship);
        assertTrue(gui.click("Fire beam"), gui.describe());
        assertTrue(Bridge.told().contains("Cutting beam firing: a shaft of radius 2"), Bridge.told());
        TestHost.tick(10);
        tactical(ship);
        assertTrue(gui.click("Stop Cutting"), gui.describe());

        // Group 1 is the blocks cut and group 2 the items stored; find() searches the whole chat
        // text.
        Matcher m = Pattern.compile("Cutting beam stopped: (\\d+) blocks cut, (\\d+) items stored").matcher(Bridge.told());
        assertTrue(m.find(), Bridge.told());
        int stored = Integer.parseInt(m.group(2));
        assertTrue(Integer.parseInt(m.group(1)) > 0 && stored > 0, m.group());
        // Every stored item must be in the holds, and one raw bauxite per ore cell cut.
        assertEquals(stored, held(ship));
        assertEquals(ore.stream().filter(pos -> overworld.getBlockState(pos).isAir()).count(),
                held(ship, stack -> stack.is(ModItems.RAW_BAUXITE)));
        // The shaft goes down under the emitter, two blocks around it, and no wider.
        assertTrue(overworld.getBlockState(mouth).isAir() && overworld.getBlockState(mouth.offset(2, -3, 1)).isAir());
        // Three blocks east is outside the radius of 2, so that cell must still be stone.
        assertTrue(overworld.getBlockState(mouth.offset(3, 0, 0)).is(Blocks.STONE));
    }

    @Test
    void anOreThePlayerBreaksGivesItsRawOreOnlyToAPickaxe() {
        ServerPlayer player = TestHost.player();
        BlockPos at = TestHost.site().above(3);
        TestHost.send(overworld, Vec3.atBottomCenterOf(at.offset(0, 0, -2)));
        // The same break runs twice, bare hand then iron pickaxe, re-placing the ore each time;
        // the expected raw bauxite drops are 0 and then 1.
        for (ItemStack held : List.of(ItemStack.EMPTY, new ItemStack(Items.IRON_PICKAXE))) {
            overworld.setBlock(at, ModBlocks.BAUXITE_ORE.defaultBlockState(), 3);
            // The selected slot is what the attack uses, so this sets the tool for the break.
            player.getInventory().setItem(player.getInventory().getSelectedSlot(), held);
            // The player stands two blocks north of the ore, facing it for the attack.
            Bridge.mc().attackAt(Vec3.atCenterOf(at));
            assertTrue(overworld.getBlockState(at).isAir());
            // Counts raw bauxite item entities within one block of the broken cell.
            assertEquals(held.isEmpty() ? 0 : 1, overworld.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1),
                    e -> e.getItem().is(ModItems.RAW_BAUXITE)).size(), held.toString());
        }
    }

    @Test
    void aFullHoldStopsTheCuttingBeamAndWhatItCouldNotTakeIsDroppedInTheShaft() {
        BlockPos origin = TestHost.site();
        TestHost.sample(overworld, origin);
        // Loaded before the build: one slot of the hold left free.
        Container hold = (Container) overworld.getBlockEntity(origin.offset(SampleShip.CARGO));
        // Slot 0 is left empty and all later slots hold 64 coal, so the hold has exactly one free
        // slot.
        for (int i = 1; i < hold.getContainerSize(); i++) hold.setItem(i, new ItemStack(Items.COAL, 64));
        StarshipEntity ship = Bridge.keep(ShipAssembler.build(overworld, origin.offset(SampleShip.CONSOLE), TestHost.player()));
        tactical(ship);
        assertTrue(gui.click("Fire beam"));
        TestHost.tick(20);

        assertNull(ship.dig);
        // The one free slot takes 64 items, so of the 65 blocks cut one block's drop has nowhere
        // to go.
        assertTrue(Bridge.told().contains("Cargo hold full, cutting beam stopped: 65 blocks cut, 64 items stored"),
                Bridge.told());
        // No free slot remains in any hold, the condition that stopped the beam.
        assertEquals(0, ShipCargo.freeSlots(ship));
        BlockPos emitter = origin.offset(SampleShip.CUTTING_BEAM);
        // The box, seven wide around the emitter from y 50 to 63, covers the shaft; the one item
        // not stored lies there.
        assertEquals(1, overworld.getEntitiesOfClass(ItemEntity.class,
                new AABB(emitter.getX() - 3, 50, emitter.getZ() - 3, emitter.getX() + 4, 63, emitter.getZ() + 4)).size());
    }

    @Test
    void plottingACourseInterruptsTheCuttingBeamAndKeepsWhatItCut() {
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(overworld, TestHost.site()));
        tactical(ship);
        assertTrue(gui.click("Fire beam"));
        // Eight ticks of cutting leave something in the hold before the course is engaged.
        TestHost.tick(8);
        assertInstanceOf(PlottingScreen.class, Bridge.use(ship, SampleShip.PLOTTING_CONSOLE, Bridge.AT_PLOTTING));
        // && stops before Engage if typing into the first field fails.
        assertTrue(gui.type(0, "-10") && gui.click("Engage"));
        // One tick is enough for engaging the course to end the beam job.
        TestHost.tick(1);
        assertNull(ship.dig);
        Matcher m = Pattern.compile("Cutting beam interrupted: \\d+ blocks cut, (\\d+) items stored").matcher(Bridge.told());
        assertTrue(m.find(), Bridge.told());
        assertTrue(Integer.parseInt(m.group(1)) > 0);
        // The count the message reports as stored must match the items in the holds.
        assertEquals(Integer.parseInt(m.group(1)), held(ship));
    }

    /**
     * Moves ten points of life support's power share to tactical on the sample at {@code origin}, before it is
     * built (the Computer Console's -10 and +10).
     */
    private void shareTenMoreWithTactical(BlockPos origin) {
        var computer = (ComputerConsoleBlockEntity) overworld.getBlockEntity(origin.offset(SampleShip.COMPUTER_CONSOLE));
        // Ten taken from life support and ten given to tactical leaves the total share unchanged.
        computer.adjust(PowerSystem.LIFE_SUPPORT, -10);
        computer.adjust(PowerSystem.TACTICAL, 10);
    }

    /** The sample at {@code origin} with a photon torpedo launcher in its roof instead of the laser, and the power for it. */
    private StarshipEntity torpedoShip(BlockPos origin) {
        TestHost.sample(overworld, origin);
        // The launcher takes the laser's own cell, so the ship has a torpedo launcher and no
        // laser.
        overworld.setBlock(origin.offset(SampleShip.LASER), ModBlocks.PHOTON_TORPEDO_LAUNCHER.defaultBlockState(), 3);
        shareTenMoreWithTactical(origin);
        return Bridge.keep(ShipAssembler.build(overworld, origin.offset(SampleShip.CONSOLE), TestHost.player()));
    }

    /** Another captain's sample, built {@code above} blocks over {@code origin}. */
    private StarshipEntity rivalShip(BlockPos origin, int above, ServerPlayer rival) {
        BlockPos at = origin.above(above);
        TestHost.sample(overworld, at);
        // The rival is passed to the build, so this ship's captain is not the test's player.
        return Bridge.keep(ShipAssembler.build(overworld, at.offset(SampleShip.CONSOLE), rival));
    }

    @Test
    void photonTorpedoesDrainAHostileShipsShieldThenBreakItsHull() {
        BlockPos origin = TestHost.site();
        StarshipEntity ship = torpedoShip(origin);
        // A second ServerPlayer named Rival, used only as the hostile ship's captain and for its
        // actions.
        ServerPlayer rival = new ServerPlayer(TestHost.server(), overworld, "Rival");
        // The hostile sample is stamped twenty blocks above the attacker's origin.
        StarshipEntity hostile = rivalShip(origin, 20, rival);
        int hull = hostile.structure().blockCount();
        int shield = hostile.shield();

        tactical(ship);
        enable(WeaponType.PHOTON_TORPEDO);
        TestHost.tick(40);
        // Forty ticks take exactly one torpedo's shieldDamage off the shield and no hull blocks.
        assertEquals(shield - WeaponType.PHOTON_TORPEDO.shieldDamage, hostile.shield());
        assertEquals(hull, hostile.structure().blockCount());

        // Its captain lowers the shields: the next torpedo reaches the hull.
        Tactical.action(hostile, new TacticalActionPayload(hostile.getId(), TacticalActionPayload.Action.TOGGLE_SHIELDS, 0),
                rival);
        // One full torpedo cooldown allows the next launch after the shields are lowered.
        TestHost.tick(WeaponType.PHOTON_TORPEDO.cooldown);
        assertEquals(0, hostile.shield());
        assertTrue(hostile.structure().blockCount() < hull);
        // No torpedo entity is left within 200 blocks of the hostile ship after the hit.
        assertTrue(overworld.getEntitiesOfClass(PhotonTorpedoEntity.class, hostile.getBoundingBox().inflate(200)).isEmpty());
    }

    @Test
    void aReadyWeaponWithNothingToFireAtLeavesTheNextOneCoolingDown() {
        BlockPos origin = TestHost.site();
        TestHost.sample(overworld, origin);
        // A second laser beside the first, on a cable that joins the first one's.
        overworld.setBlock(origin.offset(SampleShip.ROOF_BLOCK), ModBlocks.LASER_EMITTER.defaultBlockState(), 3);
        overworld.setBlock(origin.offset(SampleShip.ROOF_BLOCK).below(), ModBlocks.POWER_CABLE.defaultBlockState(), 3);
        shareTenMoreWithTactical(origin);
        StarshipEntity ship = Bridge.keep(ShipAssembler.build(overworld, origin.offset(SampleShip.CONSOLE), TestHost.player()));
        // The roof laser and the sample's own laser make two weapons.
        assertEquals(2, ship.systems().weapons().size());
        tactical(ship);
        enable(WeaponType.LASER);
        // The test writes into this array and reads it after ticking, so it relies on it being the
        // ship's live cooldowns; slot 1 is set to a full laser cooldown by hand.
        int[] cooldowns = ship.weaponCooldowns();
        cooldowns[1] = WeaponType.LASER.cooldown;
        TestHost.tick(5);
        // With nothing to fire at, the ready slot stays at 0, while slot 1 drops one per tick:
        // cooldown minus 5 after five ticks.
        assertEquals(0, cooldowns[0]);
        assertEquals(WeaponType.LASER.cooldown - 5, cooldowns[1]);
    }

    @Test
    void aCloakedShipIsNotFiredOnUntilItFadesBackIn() {
        BlockPos origin = TestHost.site();
        StarshipEntity ship = Bridge.keep(Bridge.sampleShip(overworld, origin));
        ServerPlayer rival = new ServerPlayer(TestHost.server(), overworld, "Rival");
        StarshipEntity hostile = rivalShip(origin, 20, rival);
        int hull = hostile.structure().blockCount();
        Cloak.toggle(hostile, rival);
        // After TRANSITION_TICKS the first toggle has finished and the hostile ship counts as
        // cloaked.
        TestHost.tick(Cloak.TRANSITION_TICKS);
        assertTrue(hostile.isCloaked());

        tactical(ship);
        enable(WeaponType.LASER);
        TestHost.tick(40);
        // Forty ticks of laser fire leave the cloaked hull untouched.
        assertEquals(hull, hostile.structure().blockCount());

        Cloak.toggle(hostile, rival);
        TestHost.tick(20);
        assertTrue(hostile.cloakActive());
        // Twenty ticks after the second toggle cloakActive still reads true, yet the hull must
        // have lost blocks, so the laser hits the ship while it decloaks.
        assertTrue(hostile.structure().blockCount() < hull, "no hit on the decloaking ship");
    }
}
