/*
 * Builds the sample ship or places lone seat blocks, then drives the player through the client's
 * use action and checks seating, facing and the door. The helpers take world positions but read
 * ship blocks through toLocal, so each assertion sees the ship's own structure rather than the
 * level. A ship built by a test is kept in built so home() can discard it after that test, whether
 * it passed or failed.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.block.SeatBlock;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.SampleShip;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SeatsAndDoorsTest {
    /** Free deck cells of the sample's cabin: the one inside the door, and the one west of it. */
    private static final BlockPos BY_THE_DOOR = SampleShip.DOOR.north();
    /**
     * Both positions are offsets from the sample's origin, so every use adds them to the origin a
     * test chose.
     */
    private static final BlockPos SEAT = BY_THE_DOOR.relative(Direction.WEST);

    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();
    /**
     * Set only by sampleShip; JUnit makes a fresh instance per test, so it stays null in the
     * lone-seat tests and home() then skips the discard.
     */
    private StarshipEntity built;

    /** The sample ship at {@code origin}, with a seat facing east if {@code seat}, built; the player stands by its door. */
    private StarshipEntity sampleShip(BlockPos origin, boolean seat) {
        BlockPos console = origin.offset(TestHost.sample(level, origin).console());
        // The seat has to be in the level before build runs, or it would not become part of the
        // ship.
        if (seat) level.setBlock(origin.offset(SEAT),
                ModBlocks.SEAT.defaultBlockState().setValue(SeatBlock.FACING, Direction.EAST), 3);
        built = ShipAssembler.build(level, console, null);
        assertNotNull(built);
        player.snapTo(Vec3.atBottomCenterOf(origin.offset(BY_THE_DOOR)), 0, 0);
        return built;
    }

    /** The middle of what the door block at world {@code pos} shows now, where a player aims to use it. */
    private static Vec3 panel(StarshipEntity ship, BlockPos pos) {
        // Flooring the local image of the block centre picks the ship cell of that door half, even
        // when the ship sits off the block grid.
        BlockPos local = BlockPos.containing(ship.toLocal(Vec3.atCenterOf(pos)));
        // The first box of the current shape is used because an open door's panel lies along a
        // different side than a closed one's, so aiming at the block centre could miss it.
        AABB box = ship.structure().stateAt(local).getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO).toAabbs().get(0);
        return ship.toWorld(Vec3.atLowerCornerOf(local).add(box.getCenter()));
    }

    private boolean open(StarshipEntity ship, BlockPos pos) {
        return ship.structure().stateAt(BlockPos.containing(ship.toLocal(Vec3.atCenterOf(pos))))
                .getValue(BlockStateProperties.OPEN);
    }

    @AfterEach
    void home() {
        // A failed assertion in the door test could leave sneaking on, which would change how the
        // next test's uses behave.
        player.setShiftKeyDown(false);
        TestHost.home();
        if (built != null) built.discard();
    }

    @Test
    void aSeatPlacedInTheWorldFacesItsPlacerAndSeatsWhoeverUsesIt() {
        BlockPos seat = TestHost.site().above(3);
        // Yaw 0 faces south; the placer stands two blocks south of the seat, so the seat is
        // expected to face south, toward them.
        player.snapTo(Vec3.atBottomCenterOf(seat.relative(Direction.SOUTH, 2)), 0, 0);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), new ItemStack(ModBlocks.SEAT));
        mc.useAt(Vec3.atBottomCenterOf(seat));
        assertEquals(Direction.SOUTH, level.getBlockState(seat).getValue(SeatBlock.FACING));

        // With the hand empty, the second use sits on the seat instead of placing another.
        player.getInventory().clearContent();
        mc.useAt(Vec3.atCenterOf(seat));
        SeatEntity ridden = assertInstanceOf(SeatEntity.class, player.getVehicle());
        assertEquals(SeatEntity.cushion(seat), ridden.position());
        assertEquals(Direction.SOUTH.toYRot(), player.getYRot(), 1e-4);
    }

    @Test
    void aSeatWhoseBlockIsGoneLetsItsRiderUp() {
        BlockPos seat = TestHost.site().above(3);
        level.setBlock(seat, ModBlocks.SEAT.defaultBlockState(), 3);
        player.snapTo(Vec3.atBottomCenterOf(seat.relative(Direction.SOUTH, 2)), 0, 0);
        mc.useAt(Vec3.atCenterOf(seat));
        SeatEntity ridden = assertInstanceOf(SeatEntity.class, player.getVehicle());

        level.setBlock(seat, Blocks.AIR.defaultBlockState(), 3);
        // One tick is enough for the seat entity to notice its block gone, drop the rider and
        // remove itself.
        TestHost.tick(1);
        assertNull(player.getVehicle());
        assertTrue(ridden.isRemoved());
    }

    @Test
    void aSeatOnAShipSeatsThePlayerAndCarriesThemWithTheShip() {
        BlockPos origin = TestHost.site();
        StarshipEntity ship = sampleShip(origin, true);
        mc.useAt(Vec3.atCenterOf(origin.offset(SEAT)));
        assertInstanceOf(SeatEntity.class, player.getVehicle());
        // East's yaw of 270 wraps to -90, the range the player's yaw is compared in.
        assertEquals(Mth.wrapDegrees(Direction.EAST.toYRot()), player.getYRot(), 1e-4);

        // Moving the ship 5 east and ticking once must move the seat entity, and the rider with
        // it, by the same 5.
        ship.setPos(ship.position().add(5, 0, 0));
        TestHost.tick(1);
        assertEquals(SeatEntity.cushion(origin.offset(SEAT)).add(5, 0, 0), player.getVehicle().position());
        assertEquals(player.getVehicle().position(), player.position());
    }

    @Test
    void aShipsDoorOpensAndClosesWholeButNotForASneakingPlayer() {
        BlockPos origin = TestHost.site();
        StarshipEntity ship = sampleShip(origin, false);
        BlockPos door = origin.offset(SampleShip.DOOR);
        mc.useAt(panel(ship, door));
        assertTrue(open(ship, door));
        // Both halves read open, so one use toggles the whole door.
        assertTrue(open(ship, door.above()));

        player.setShiftKeyDown(true);
        mc.useAt(panel(ship, door));
        // Still open: the sneaking use left the door as it was.
        assertTrue(open(ship, door));

        player.setShiftKeyDown(false);
        mc.useAt(panel(ship, door));
        assertFalse(open(ship, door));
        assertFalse(open(ship, door.above()));
    }
}
