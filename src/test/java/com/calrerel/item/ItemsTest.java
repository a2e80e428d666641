/*
 * Tests that drive the hand-held items through a running game. Each test puts a stack in the
 * player's selected slot with hold, moves the player with TestHost.send and acts through the
 * client (useItem, useAt). It then advances time with TestHost.tick and checks the held stack, the
 * blocks or the nearby entities. The three fields are shared by every test, and home() runs after
 * each one, so each test starts from whatever TestHost.home restores. Assertions read durability
 * and counts from the stack that hold returns.
 */
package com.calrerel.item;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.alien.AlienEntity;
import com.calrerel.combat.AntimatterChargeEntity;
import com.calrerel.entity.ShipAssembler;
import com.calrerel.entity.StarshipEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModItems;
import com.calrerel.space.SpaceBody;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The hand-held items: laser, Penning trap, oxygen canister and suit, antimatter charge, aluminium ingot on glass. */
class ItemsTest {
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();

    @AfterEach
    void home() {
        TestHost.home();
    }

    /**
     * Replaces whatever the selected hotbar slot held, so a test never sees leftovers from earlier
     * steps in that slot.
     */
    private ItemStack hold(Item item, int count) {
        ItemStack stack = new ItemStack(item, count);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        return stack;
    }

    /** The player, standing at {@code feet}, looks at {@code target} and uses the held item in the air. */
    private void useToward(BlockPos feet, Vec3 target) {
        // The player is moved first and then aimed, because the client's look direction at the
        // moment of use decides where the item acts.
        TestHost.send(level, Vec3.atBottomCenterOf(feet));
        TestHost.localPlayer().lookAt(target);
        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
    }

    private AlienEntity alien(BlockPos at) {
        // Aliens are spawned on the bottom centre of the given block and added to the live level;
        // each test that makes one discards it at the end.
        AlienEntity alien = ModEntities.ALIEN.create(level, EntitySpawnReason.COMMAND);
        alien.setPos(Vec3.atBottomCenterOf(at));
        level.addFreshEntity(alien);
        return alien;
    }

    @Test
    void theHandLaserBurnsAndHurtsTheCreatureItIsAimedAt() {
        // The shooter stands three blocks above the site, and the targets and walls are placed
        // along +Z from that spot.
        BlockPos feet = TestHost.site().above(3);
        AlienEntity alien = alien(feet.offset(0, 0, 8));
        ItemStack laser = hold(ModItems.HAND_LASER, 1);
        useToward(feet, alien.getBoundingBox().getCenter());
        // Health must fall by exactly HandLaserItem.DAMAGE; the 1e-4 tolerance only absorbs float
        // rounding in entity health.
        assertEquals(alien.getMaxHealth() - HandLaserItem.DAMAGE, alien.getHealth(), 1e-4);
        assertTrue(alien.isOnFire());
        // One shot costs one point of durability.
        assertEquals(1, laser.getDamageValue());
        alien.discard();
    }

    @Test
    void aWallStopsTheLaser() {
        BlockPos feet = TestHost.site().above(3);
        AlienEntity alien = alien(feet.offset(0, 0, 8));
        // A three-high stone column four blocks out, halfway to the alien at eight, covers the
        // line of sight at every height the player could aim through; flag 3 also sends the change
        // to clients.
        for (int y = 0; y < 3; y++) level.setBlock(feet.offset(0, 0, 4).above(y), Blocks.STONE.defaultBlockState(), 3);
        hold(ModItems.HAND_LASER, 1);
        useToward(feet, alien.getBoundingBox().getCenter());
        // An exact equality here means the alien took no damage at all, not just less damage.
        assertEquals(alien.getMaxHealth(), alien.getHealth());
        alien.discard();
    }

    @Test
    void theLaserFiresAgainOnlyOnceItHasCooled() {
        BlockPos feet = TestHost.site().above(3);
        ItemStack laser = hold(ModItems.HAND_LASER, 1);
        Vec3 ahead = Vec3.atCenterOf(feet.offset(0, 0, 8).above());
        useToward(feet, ahead);
        // The second use comes straight after the first, so it is refused and the durability stays
        // at 1; only after COOLDOWN ticks does the third use register and raise it to 2.
        useToward(feet, ahead);
        assertEquals(1, laser.getDamageValue());
        TestHost.tick(HandLaserItem.COOLDOWN);
        useToward(feet, ahead);
        assertEquals(2, laser.getDamageValue());
    }

    @Test
    void aPenningTrapFillsInEarthOrbitAndBecomesAnAntimatterPod() {
        player.setGameMode(GameType.CREATIVE);
        hold(ModItems.PENNING_TRAP, 1);
        BlockPos site = TestHost.site();
        // Orbit is entered at y 0 over the same column as the site.
        TestHost.send(TestHost.server().getLevel(SpaceBody.EARTH.orbit()), new Vec3(site.getX() + 0.5, 0, site.getZ() + 0.5));
        // The trap gains one charge per tick in orbit: after FULL - 1 ticks it reads FULL - 1, and
        // one more tick both fills it and turns the held stack into an antimatter pod.
        TestHost.tick(PenningTrapItem.FULL - 1);
        assertEquals(PenningTrapItem.FULL - 1, PenningTrapItem.charge(player.getItemInHand(InteractionHand.MAIN_HAND)));
        TestHost.tick(1);
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).is(ModItems.ANTIMATTER_POD));
        // No trap is left in the inventory, so the pod replaced the trap instead of being added
        // beside it.
        assertEquals(0, TestHost.carried(ModItems.PENNING_TRAP));
    }

    @Test
    void aPenningTrapGainsNothingOnEarth() {
        ItemStack trap = hold(ModItems.PENNING_TRAP, 1);
        // The player stays in the level left by home(), and twenty ticks there add no charge.
        TestHost.tick(20);
        assertEquals(0, PenningTrapItem.charge(trap));
    }

    @Test
    void anOxygenCanisterRefillsTheSuitAndLeavesAnEmptyCanister() {
        ItemStack tank = new ItemStack(ModItems.SPACE_SUIT_CHESTPLATE);
        // The chest piece starts at 1000, and the test expects the whole OXYGEN amount to be added
        // on top of that.
        SuitItem.setOxygen(tank, 1000);
        player.setItemSlot(EquipmentSlot.CHEST, tank);
        hold(ModItems.OXYGEN_CANISTER, 1);
        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        assertEquals(1000 + OxygenCanisterItem.OXYGEN, SuitItem.oxygen(player.getItemBySlot(EquipmentSlot.CHEST)));
        assertEquals(0, TestHost.carried(ModItems.OXYGEN_CANISTER));
        // The spent canister comes back as exactly one empty gas canister.
        assertEquals(1, TestHost.carried(ModItems.GAS_CANISTER));
    }

    @Test
    void anOxygenCanisterIsKeptWithoutATankOrWhenTheTankIsFull() {
        hold(ModItems.OXYGEN_CANISTER, 1);
        // The first use has no chest piece to fill, and the second gets a fresh chest piece; the
        // canister survives both, and the last assertion shows a fresh chest piece already reads
        // CAPACITY.
        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.SPACE_SUIT_CHESTPLATE));
        mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        assertEquals(1, TestHost.carried(ModItems.OXYGEN_CANISTER));
        assertEquals(0, TestHost.carried(ModItems.GAS_CANISTER));
        assertEquals(SuitItem.CAPACITY, SuitItem.oxygen(player.getItemBySlot(EquipmentSlot.CHEST)));
    }

    @Test
    void aSuitPutOnByHandUsesItsOxygenInVacuumAndRefillsInAir() {
        for (Item piece : List.of(ModItems.SPACE_SUIT_HELMET, ModItems.SPACE_SUIT_CHESTPLATE,
                ModItems.SPACE_SUIT_LEGGINGS, ModItems.SPACE_SUIT_BOOTS)) {
            hold(piece, 1);
            // Each piece is put on by using it from the hand, the same way a player would equip
            // armour.
            mc.gameMode.useItem(TestHost.localPlayer(), InteractionHand.MAIN_HAND);
        }
        assertTrue(SuitItem.fullSpaceSuit(player));
        BlockPos site = TestHost.site();
        TestHost.send(TestHost.server().getLevel(SpaceBody.EARTH.orbit()), new Vec3(site.getX() + 0.5, 0, site.getZ() + 0.5));
        // In orbit a full suit spends one oxygen per tick, so 100 ticks leave CAPACITY - 100 and
        // the player's health stays unchanged.
        TestHost.tick(100);
        assertEquals(SuitItem.CAPACITY - 100, SuitItem.oxygen(player.getItemBySlot(EquipmentSlot.CHEST)));
        assertEquals(player.getMaxHealth(), player.getHealth());
        // The air bar mirrors the tank as maxAirSupply × remaining / CAPACITY, worked out in
        // integer division, so the result rounds down.
        assertEquals(player.getMaxAirSupply() * (SuitItem.CAPACITY - 100) / SuitItem.CAPACITY, player.getAirSupply());

        TestHost.send(level, Vec3.atBottomCenterOf(site.above(3)));
        TestHost.tick(1);
        // One tick back in breathable air adds REFILL to the tank.
        assertEquals(SuitItem.CAPACITY - 100 + SuitItem.REFILL, SuitItem.oxygen(player.getItemBySlot(EquipmentSlot.CHEST)));
    }

    @Test
    void aTankWithoutTheRestOfTheSuitIsNotUsedInVacuum() {
        player.setItemSlot(EquipmentSlot.CHEST, new ItemStack(ModItems.SPACE_SUIT_CHESTPLATE));
        BlockPos site = TestHost.site();
        TestHost.send(TestHost.server().getLevel(SpaceBody.EARTH.orbit()), new Vec3(site.getX() + 0.5, 0, site.getZ() + 0.5));
        TestHost.tick(5);
        // With only the chest piece worn, five ticks in orbit leave the tank untouched while the
        // player's air supply is already 0.
        assertEquals(SuitItem.CAPACITY, SuitItem.oxygen(player.getItemBySlot(EquipmentSlot.CHEST)));
        assertEquals(0, player.getAirSupply());
    }

    @Test
    void aThrownAntimatterChargeBlastsACraterWhereItLands() {
        BlockPos feet = TestHost.site().above(3);
        // Two charges are held so that a count of 1 afterwards shows exactly one was thrown.
        ItemStack charges = hold(ModItems.ANTIMATTER_CHARGE, 2);
        useToward(feet, Vec3.atBottomCenterOf(feet.offset(0, 0, 10)));
        assertEquals(1, charges.getCount());
        AABB around = new AABB(feet).inflate(20);
        assertEquals(1, level.getEntitiesOfClass(AntimatterChargeEntity.class, around).size());

        // Forty ticks give the charge time to land and explode, which removes the entity. Holes
        // are then counted in a box up to six blocks below the feet and out to sixteen blocks
        // along the throw.
        TestHost.tick(40);
        assertTrue(level.getEntitiesOfClass(AntimatterChargeEntity.class, around).isEmpty());
        int holes = 0;
        for (BlockPos p : BlockPos.betweenClosed(feet.offset(-6, -6, 0), feet.offset(6, -1, 16)))
            if (level.getBlockState(p).isAir()) holes++;
        assertTrue(holes > 10, "holes " + holes);
    }

    @Test
    void anAntimatterChargeTearsBlocksOutOfAShipItHits() {
        BlockPos feet = TestHost.site().above(3);
        List<BlockPos> wall = new ArrayList<>();
        // The wall is seven blocks wide and three high (21 hull blocks), five blocks in front of
        // the player, and it is lifted whole into one ship whose corners are the wall's ends.
        for (int x = -3; x <= 3; x++)
            for (int y = 0; y < 3; y++) wall.add(feet.offset(x, y, 5));
        wall.forEach(p -> level.setBlock(p, ModBlocks.METAL_HULL.defaultBlockState(), 3));
        StarshipEntity ship = ShipAssembler.lift(level, wall, feet.offset(-3, 0, 5), feet.offset(3, 2, 5));
        hold(ModItems.ANTIMATTER_CHARGE, 1);
        // The aim point is the centre of the wall's middle block, one block above the feet.
        useToward(feet, Vec3.atCenterOf(feet.offset(0, 1, 5)));
        TestHost.tick(10);
        assertTrue(level.getEntitiesOfClass(AntimatterChargeEntity.class, new AABB(feet).inflate(20)).isEmpty());
        // a torpedo's blast (radius 2.5) around the middle block: only the two end columns are left
        assertFalse(ship.isRemoved());
        // Of the 21 lifted blocks, 6 remain, so 15 were torn out.
        assertEquals(6, ship.structure().blockCount());
        ship.discard();
    }

    @Test
    void anAluminiumIngotReinforcesGlass() {
        BlockPos glass = TestHost.site().above(3);
        level.setBlock(glass, Blocks.GLASS.defaultBlockState(), 3);
        ItemStack ingots = hold(ModItems.ALUMINIUM_INGOT, 2);
        TestHost.send(level, Vec3.atBottomCenterOf(glass.offset(0, 0, -2)));
        // The player stands two blocks north of the glass and uses the ingot on its centre.
        mc.useAt(Vec3.atCenterOf(glass));
        assertTrue(level.getBlockState(glass).is(ModBlocks.REINFORCED_GLASS));
        // Reinforcing one block costs one ingot.
        assertEquals(1, ingots.getCount());
    }

    @Test
    void stainedGlassKeepsItsColourAndOtherBlocksAreLeftAlone() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, Blocks.STAINED_GLASS.pick(DyeColor.RED).defaultBlockState(), 3);
        level.setBlock(at.offset(2, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        ItemStack ingots = hold(ModItems.ALUMINIUM_INGOT, 2);
        TestHost.send(level, Vec3.atBottomCenterOf(at.offset(0, 0, -2)));
        mc.useAt(Vec3.atCenterOf(at));
        // The second use targets the stone; the count of 1 afterwards shows that only the glass
        // took an ingot.
        mc.useAt(Vec3.atCenterOf(at.offset(2, 0, 0)));
        assertTrue(level.getBlockState(at).is(ModBlocks.REINFORCED_STAINED_GLASS.get(DyeColor.RED)));
        assertTrue(level.getBlockState(at.offset(2, 0, 0)).is(Blocks.STONE));
        assertEquals(1, ingots.getCount());
    }
}
