/*
 * Checks power cables through real client clicks: how faces link on placement, camouflage put on
 * with a held block and taken off sneaking empty-handed, a sneaking cable use that turns a block
 * into a cable camouflaged as it, refusal of coverings that are not plain full blocks, no refund
 * in creative, drops on breaking, and the covering kept through save and load; one more test
 * doubles a hull slab. hold empties the inventory and fills only the selected slot, and use moves
 * the player two blocks north of the target before clicking. sneak presses or releases the sneak
 * key and ticks the client; the after-each hook releases it before sending the player home.
 */
package com.calrerel.block;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.registry.ModBlocks;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.SlabType;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Power cables: how their faces link, and camouflage put on, taken off and placed; and a hull slab doubled in place. */
class CablesTest {
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();

    @AfterEach
    void home() {
        sneak(false);
        TestHost.home();
    }

    private void sneak(boolean down) {
        // The key state is set and then one client tick runs.
        mc.options.key("sneak").setDown(down);
        mc.tick();
    }

    /** The player holds {@code count} of {@code item} (an empty hand for 0) and nothing else. */
    private ItemStack hold(Item item, int count) {
        player.getInventory().clearContent();
        // A count of 0 gives the empty stack, which leaves the hand empty.
        ItemStack stack = count == 0 ? ItemStack.EMPTY : new ItemStack(item, count);
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        return stack;
    }

    /** Standing 2 blocks north of {@code block} (on the ground), the player right-clicks {@code point}. */
    private void use(BlockPos block, Vec3 point) {
        // Negative z is north, so the player stands two blocks north of the block, facing it
        // across open ground.
        TestHost.send(level, Vec3.atBottomCenterOf(block.offset(0, 0, -2)));
        mc.useAt(point);
    }

    private static BlockState cable() {
        return ModBlocks.POWER_CABLE.defaultBlockState();
    }

    private CableBlockEntity entity(BlockPos pos) {
        return (CableBlockEntity) level.getBlockEntity(pos);
    }

    @Test
    void placedCablesLinkToCablesAndConnectableBlocksOnly() {
        BlockPos at = TestHost.site().above(3);
        // A life support unit to the east and stone to the west: the cable must link east only.
        level.setBlock(at.east(), ModBlocks.LIFE_SUPPORT_UNIT.defaultBlockState(), 3);
        level.setBlock(at.offset(-1, 0, 0), Blocks.STONE.defaultBlockState(), 3);
        hold(ModBlocks.POWER_CABLE.asItem(), 2);
        // The player stands three blocks north of the first cable spot.
        TestHost.send(level, Vec3.atBottomCenterOf(at.offset(0, 0, -3)));
        mc.useAt(Vec3.atBottomCenterOf(at));
        // The second cable goes one block north of the first, so the two must link to each other.
        mc.useAt(Vec3.atBottomCenterOf(at.north()));

        BlockState first = level.getBlockState(at);
        assertTrue(first.is(ModBlocks.POWER_CABLE));
        assertTrue(first.getValue(PowerCableBlock.EAST));
        assertTrue(first.getValue(PowerCableBlock.NORTH));
        assertFalse(first.getValue(PowerCableBlock.WEST));
        assertFalse(first.getValue(PowerCableBlock.DOWN));
        assertTrue(level.getBlockState(at.north()).getValue(PowerCableBlock.SOUTH));
        // Both cables held were placed.
        assertEquals(0, TestHost.carried(ModBlocks.POWER_CABLE.asItem()));
    }

    @Test
    void aHeldBlockCamouflagesACableAndSneakingEmptyHandedTakesItBack() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, cable(), 3);
        hold(Blocks.STONE.asItem(), 2);
        use(at, Vec3.atCenterOf(at));
        assertTrue(level.getBlockState(at).getValue(PowerCableBlock.CAMOUFLAGED));
        assertEquals(Blocks.STONE.defaultBlockState(), entity(at).getCamouflage());
        // One stone is spent on the covering.
        assertEquals(1, TestHost.carried(Blocks.STONE.asItem()));

        // Slot 1 is selected for the empty-handed removal that follows.
        player.getInventory().setSelectedSlot(1);
        sneak(true);
        use(at, Vec3.atCenterOf(at));
        assertFalse(level.getBlockState(at).getValue(PowerCableBlock.CAMOUFLAGED));
        assertNull(entity(at).getCamouflage());
        // The stone spent on the covering comes back, restoring the count to 2.
        assertEquals(2, TestHost.carried(Blocks.STONE.asItem()));
    }

    @Test
    void theCableUsedSneakingOnABlockTurnsItIntoACableCamouflagedAsIt() {
        BlockPos wall = TestHost.site().above(3);
        level.setBlock(wall, Blocks.STONE.defaultBlockState(), 3);
        // A cable east of the wall, which the converted cable must link to.
        level.setBlock(wall.east(), cable(), 3);
        hold(ModBlocks.POWER_CABLE.asItem(), 2);
        sneak(true);
        use(wall, Vec3.atCenterOf(wall));

        BlockState state = level.getBlockState(wall);
        assertTrue(state.is(ModBlocks.POWER_CABLE));
        assertTrue(state.getValue(PowerCableBlock.CAMOUFLAGED));
        assertTrue(state.getValue(PowerCableBlock.EAST));
        assertEquals(Blocks.STONE.defaultBlockState(), entity(wall).getCamouflage());
        // The covering was paid for in survival, so it is marked to be given back.
        assertTrue(entity(wall).isRefundable());
        // One cable is spent on the conversion.
        assertEquals(1, TestHost.carried(ModBlocks.POWER_CABLE.asItem()));

        // Bedrock, which no player can break, is left as it is.
        BlockPos bedrock = wall.above(2);
        level.setBlock(bedrock, Blocks.BEDROCK.defaultBlockState(), 3);
        // Sneaking is still on and a cable is still held.
        use(bedrock, Vec3.atCenterOf(bedrock));
        assertTrue(level.getBlockState(bedrock).is(Blocks.BEDROCK));
    }

    @Test
    void onlyAPlainFullBlockCamouflagesACable() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, cable(), 3);
        // A machine block and a ladder are both tried; the item name in each message shows which
        // one failed.
        for (Item item : new Item[] {ModBlocks.ELECTROLYZER.asItem(), Blocks.LADDER.asItem()}) {
            hold(item, 1);
            use(at, Vec3.atCenterOf(at));
            assertFalse(level.getBlockState(at).getValue(PowerCableBlock.CAMOUFLAGED), item.toString());
            assertNull(entity(at).getCamouflage(), item.toString());
        }
    }

    @Test
    void aCoveringPutOnInCreativeIsNotGivenBack() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, cable(), 3);
        player.setGameMode(GameType.CREATIVE);
        hold(Blocks.STONE.asItem(), 1);
        use(at, Vec3.atCenterOf(at));
        assertTrue(level.getBlockState(at).getValue(PowerCableBlock.CAMOUFLAGED));
        // The covering placed in creative is not marked to be given back.
        assertFalse(entity(at).isRefundable());

        hold(Blocks.STONE.asItem(), 0);
        sneak(true);
        use(at, Vec3.atCenterOf(at));
        assertFalse(level.getBlockState(at).getValue(PowerCableBlock.CAMOUFLAGED));
        // Taking the covering off in creative returns no stone.
        assertEquals(0, TestHost.carried(Blocks.STONE.asItem()));
    }

    @Test
    void aCamouflagedCableThePlayerBreaksGivesBackTheCableAndItsCovering() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, cable(), 3);
        hold(Blocks.GLASS.asItem(), 1);
        use(at, Vec3.atCenterOf(at));
        // Breaking the cable in survival drops items near it.
        mc.attackAt(Vec3.atCenterOf(at));
        assertTrue(level.getBlockState(at).isAir());
        for (Item item : new Item[] {Blocks.GLASS.asItem(), ModBlocks.POWER_CABLE.asItem()}) {
            // Exactly one drop of each of the two items within 2 blocks of the cable.
            assertEquals(1, level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2),
                    e -> e.getItem().is(item)).size(), item.toString());
        }
    }

    @Test
    void twoHullSlabsPlacedInOneSpaceAndBrokenGiveBackTwo() {
        BlockPos at = TestHost.site().above(3);
        Item slab = ModBlocks.HULL_SLABS.get(ModBlocks.METAL_HULL).asItem();
        hold(slab, 2);
        // The first click, at the bottom of the space, places one slab; the second, at the middle,
        // makes it a double slab.
        use(at, Vec3.atBottomCenterOf(at));
        use(at, Vec3.atCenterOf(at));
        assertEquals(SlabType.DOUBLE, level.getBlockState(at).getValue(SlabBlock.TYPE));
        mc.attackAt(Vec3.atCenterOf(at));
        assertTrue(level.getBlockState(at).isAir());
        // Counts are summed over all dropped stacks, so two single slabs or one stack of two both
        // pass.
        assertEquals(2, level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(1), e -> e.getItem().is(slab))
                .stream().mapToInt(e -> e.getItem().getCount()).sum());
    }

    @Test
    void theCamouflageIsKeptThroughASave() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, cable(), 3);
        hold(Blocks.GLASS.asItem(), 1);
        use(at, Vec3.atCenterOf(at));
        // Saves the block entity without metadata and reads it back into a new one made for the
        // same position and state.
        var saved = entity(at).saveWithoutMetadata(level.registryAccess());
        CableBlockEntity loaded = new CableBlockEntity(at, level.getBlockState(at));
        // DISCARDING drops any problems reported while loading.
        loaded.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved));
        assertEquals(Blocks.GLASS.defaultBlockState(), loaded.getCamouflage());
        // The refund mark must also survive the save.
        assertTrue(loaded.isRefundable());
    }
}
