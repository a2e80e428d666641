/*
 * Stamps the first shuttle of the shuttles exhibit, either alone on a bay floor or inside a
 * carrier lifted into a ship, and flies it through client input. Tests fuel it with deuterium
 * cells at its console, launch it by using the console with an empty hand, steer by scroll wheel
 * and keys, and let it go at its central console. fly runs a client tick before each server tick;
 * consoleOver then finds where the console settled, and its fuel shows what the flight burned.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.block.entity.CargoContainerBlockEntity;
import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;
import com.calrerel.ship.PreviewStructures;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The shuttle of the mod's shuttles exhibit: its nose tip is at (0, 1, 2), its console faces east onto the seat. */
class ShuttleTest {
    /**
     * Offsets in the shuttle's own plan; each test adds the base it stamped the shuttle at.
     */
    private static final BlockPos CONSOLE = new BlockPos(2, 1, 2);
    private static final BlockPos SEAT = CONSOLE.east();
    /** A cargo container on the carrier's deck, off the shuttle. */
    private static final BlockPos CARGO = new BlockPos(0, 1, 4);

    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();

    /** Stamps the exhibit's first shuttle (x 0..6, z 0..4 of its plan) at {@code base}; returns its blocks. */
    private List<BlockPos> shuttle(BlockPos base) {
        List<BlockPos> placed = new ArrayList<>();
        // Only plan cells with x up to 6 and z up to 4 are copied, which leaves the exhibit's
        // other shuttles out.
        PreviewStructures.plan(PreviewStructures.Exhibit.SHUTTLES).blocks.forEach((pos, state) -> {
            if (pos.getX() <= 6 && pos.getZ() <= 4) placed.add(set(base.offset(pos), state));
        });
        return placed;
    }

    private BlockPos set(BlockPos pos, BlockState state) {
        level.setBlock(pos, state, 3);
        return pos;
    }

    /** Shuttle Bay Floor under x 0..12, z 0..8 of {@code corner}'s layer; returns its blocks. */
    private List<BlockPos> bay(BlockPos corner) {
        List<BlockPos> placed = new ArrayList<>();
        // A 13 by 9 floor, 117 blocks, matching the box carrier lifts.
        for (int x = 0; x <= 12; x++)
            for (int z = 0; z <= 8; z++) placed.add(set(corner.offset(x, 0, z), ModBlocks.SHUTTLE_BAY_FLOOR.defaultBlockState()));
        return placed;
    }

    /**
     * A carrier lifted into a ship: the bay with hull pillars at its corners, a cargo container and the
     * shuttle parked on it from (3, 1, 2), with {@code fuel} in its console.
     */
    private StarshipEntity carrier(BlockPos corner, int fuel) {
        List<BlockPos> blocks = bay(corner);
        // Hull pillars five high stand at the four corners; their tops at y 5 set the height of
        // the lifted box.
        for (int x : new int[] {0, 12})
            for (int z : new int[] {0, 8})
                for (int y = 1; y <= 5; y++) blocks.add(set(corner.offset(x, y, z), ModBlocks.METAL_HULL.defaultBlockState()));
        // The container sits at x 0 while the shuttle spans x 3 to 9 of the bay, so it stays
        // outside the shuttle.
        blocks.add(set(corner.offset(CARGO), ModBlocks.CARGO_CONTAINER.defaultBlockState()));
        blocks.addAll(shuttle(corner.offset(3, 1, 2)));
        ((ShuttleConsoleBlockEntity) level.getBlockEntity(corner.offset(3, 1, 2).offset(CONSOLE))).setFuel(fuel);
        // Fuel has already been set on the console standing in the level; lift then takes the
        // placed blocks within corner to corner + (12, 5, 8).
        return ShipAssembler.lift(level, blocks, corner, corner.offset(12, 5, 8));
    }

    /** The player stands in the cabin of the shuttle stamped at {@code base}. */
    private void board(BlockPos base) {
        // Stands on the seat cell east of the console, which faces onto it.
        player.snapTo(Vec3.atBottomCenterOf(base.offset(SEAT)), 0, 0);
    }

    private void hold(ItemStack stack) {
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
    }

    /** Client and server ticks together, as the game runs them. */
    private void fly(int ticks) {
        // Each round runs the client tick before the server tick, so what the client sent is
        // handled in the same round.
        for (int i = 0; i < ticks; i++) {
            mc.tick();
            TestHost.tick(1);
        }
    }

    /** Where the one shuttle console within the bay above {@code corner} stands now. */
    private BlockPos consoleOver(BlockPos corner) {
        List<BlockPos> found = new ArrayList<>();
        // Scans the whole lifted box, 13 by 6 by 9 cells, copying each hit because betweenClosed
        // reuses one mutable position.
        for (BlockPos pos : BlockPos.betweenClosed(corner, corner.offset(12, 5, 8)))
            if (level.getBlockState(pos).is(ModBlocks.SHUTTLE_CONSOLE)) found.add(pos.immutable());
        // Exactly one console must be found: none means the shuttle did not settle here, two would
        // mean a copy was left behind.
        assertEquals(1, found.size(), found.toString());
        return found.get(0);
    }

    private static String lastOverlay(Player player) {
        return player.overlayMessages().get(player.overlayMessages().size() - 1).getString();
    }

    @AfterEach
    void home() {
        // A failed assertion while turning could leave the key held into the next test.
        mc.options.keyRight.setDown(false);
        TestHost.home();
    }

    @Test
    void aShuttleIsFuelledLaunchedFlownWithWheelAndKeysAndLandsWhereItIsLetGo() {
        BlockPos corner = TestHost.site().above(3);
        bay(corner);
        BlockPos base = corner.offset(6, 1, 2);
        shuttle(base);
        Vec3 console = Vec3.atCenterOf(base.offset(CONSOLE));
        board(base);
        hold(new ItemStack(ModItems.DEUTERIUM_CELL, 3));
        mc.useAt(console);
        assertEquals("Shuttle fuel: 10% (10,000 of 100,000)", lastOverlay(player));
        // One of the three cells is used: fuel reads 10,000 and the stack drops from 3 to 2.
        assertEquals(2, player.getItemInHand(InteractionHand.MAIN_HAND).getCount());

        // An empty hand on the fuelled console launches the shuttle with the player aboard.
        hold(ItemStack.EMPTY);
        mc.useAt(console);
        StarshipEntity shuttle = assertInstanceOf(StarshipEntity.class, player.getVehicle());
        assertTrue(shuttle.isShuttle());
        Vec3 start = shuttle.position();
        fly(1); // the client takes the helm: a fresh throttle
        mc.mouseHandler.onScroll(0L, 0, 1);
        assertEquals("Throttle: Forward", lastOverlay(TestHost.localPlayer())); // the client's own overlay
        fly(10);
        // Forward throttle moves the shuttle toward -x; more than one block in ten ticks shows it
        // flies.
        assertTrue(shuttle.getX() < start.x - 1, "x " + shuttle.getX() + " from " + start.x);
        mc.options.keyRight.setDown(true);
        fly(4);
        mc.options.keyRight.setDown(false);
        // Four ticks of the right key leave the yaw more than half a degree from 0.
        assertNotEquals(0, shuttle.yaw(), 0.5);

        // Using the central console, located through the ship's frame, lets the shuttle go.
        mc.useAt(shuttle.toWorld(Vec3.atCenterOf(shuttle.centralConsoleOffset())));
        assertNull(player.getVehicle());
        // Up to 100 ticks for it to land and turn back into blocks.
        for (int i = 0; i < 100 && !shuttle.isRemoved(); i++) TestHost.tick(1);
        assertTrue(shuttle.isRemoved());
        assertEquals("Shuttle landed", lastOverlay(player));
        BlockPos landed = consoleOver(corner);
        assertTrue(landed.getX() < base.offset(CONSOLE).getX() - 1, landed + " from " + base.offset(CONSOLE));
        ShuttleConsoleBlockEntity landedConsole = (ShuttleConsoleBlockEntity) level.getBlockEntity(landed);
        // The flight burned some fuel, but less than 100 of the 10,000.
        assertTrue(landedConsole.fuel() > 9_900 && landedConsole.fuel() < 10_000, "fuel " + landedConsole.fuel());
    }

    @Test
    void aShuttleRefuelledAboardItsShipLaunchesFromItAndDocksBackWhereItSettles() {
        BlockPos corner = TestHost.site().above(10);
        StarshipEntity carrier = carrier(corner, 0);
        BlockPos base = corner.offset(3, 1, 2);
        Vec3 console = Vec3.atCenterOf(base.offset(CONSOLE));
        board(base);
        mc.useAt(console);
        // A carrier built with fuel 0 refuses the launch with a system message rather than an
        // overlay.
        assertTrue(player.systemMessages().get(player.systemMessages().size() - 1).getString()
                .startsWith("The shuttle has no fuel"));
        hold(new ItemStack(ModItems.DEUTERIUM_CELL));
        mc.useAt(console);
        assertEquals("Shuttle fuel: 10% (10,000 of 100,000)", lastOverlay(player));

        mc.useAt(console);
        StarshipEntity shuttle = assertInstanceOf(StarshipEntity.class, player.getVehicle());
        // Launching takes the console out of the carrier's structure.
        assertEquals(0, carrier.structure().count(ModBlocks.SHUTTLE_CONSOLE));
        fly(1);
        mc.mouseHandler.onScroll(0L, 0, 1);
        fly(10);
        mc.useAt(shuttle.toWorld(Vec3.atCenterOf(shuttle.centralConsoleOffset())));
        for (int i = 0; i < 100 && !shuttle.isRemoved(); i++) TestHost.tick(1);

        assertEquals("Shuttle docked", lastOverlay(player));
        // Landing the carrier puts its blocks, the docked shuttle's among them, back in the level,
        // where consoleOver can find the console.
        assertTrue(ShipAssembler.land(carrier, null));
        BlockPos docked = consoleOver(corner);
        assertTrue(docked.getX() < base.offset(CONSOLE).getX() - 1, docked + " from " + base.offset(CONSOLE));
        int fuel = ((ShuttleConsoleBlockEntity) level.getBlockEntity(docked)).fuel();
        assertTrue(fuel > 9_900 && fuel < 10_000, "fuel " + fuel);
    }

    @Test
    void cargoStowedJustBeforeAShuttleLeavesItsShipStaysInTheShip() {
        BlockPos corner = TestHost.site().above(10);
        StarshipEntity carrier = carrier(corner, 10_000);
        player.snapTo(Vec3.atBottomCenterOf(corner.offset(CARGO).east()), 0, 0);
        hold(new ItemStack(Items.DIAMOND, 7));
        // The player stands east of the container, so the aim goes to its east face.
        mc.useAt(Vec3.atCenterOf(corner.offset(CARGO)).add(0.5, 0, 0));
        // The index adds the selected hotbar slot to a fixed offset, naming the held diamonds in
        // the open menu; the quick move stows all seven.
        assertTrue(mc.gui.quickMove(54 + 27 + player.getInventory().getSelectedSlot()));
        mc.gui.screen().onClose();

        BlockPos base = corner.offset(3, 1, 2);
        board(base);
        mc.useAt(Vec3.atCenterOf(base.offset(CONSOLE)));
        StarshipEntity shuttle = assertInstanceOf(StarshipEntity.class, player.getVehicle());
        // Dismounting and discarding the shuttle leaves only the carrier; the diamonds must still
        // be in its container once it lands.
        player.stopRiding();
        shuttle.discard();
        assertTrue(ShipAssembler.land(carrier, null));
        ItemStack kept = ((CargoContainerBlockEntity) level.getBlockEntity(corner.offset(CARGO))).getItem(0);
        assertEquals(7, kept.getCount());
    }
}
