/*
 * Checks that items stowed in the sample ship's cargo container survive the ship being assembled
 * into an entity, saved and reloaded, and landed again, and that a container broken on its own
 * drops what it held. stow plays the whole client round: right-click the container, shift-click
 * the held stack in, close the screen. container reads the block entity at the same spot again,
 * and dropped gathers loose item entities around the ship's bounds.
 */
package com.calrerel.entity;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.block.entity.CargoContainerBlockEntity;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModEntities;
import com.calrerel.ship.SampleShip;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.storage.TagValueInput;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class CargoTest {
    private final ServerPlayer player = TestHost.player();
    private final Minecraft mc = Minecraft.getInstance();
    private final ServerLevel level = TestHost.overworld();

    /**
     * On the sample ship's deck east of the pad, the player right-clicks the cargo container's east face,
     * shift-clicks the held stack into the screen that opens and closes it; returns that screen's title.
     */
    private String stow(BlockPos origin, ItemStack stack) {
        // Feet on the block east of the transporter pad, yaw and pitch 0.
        player.snapTo(Vec3.atBottomCenterOf(origin.offset(SampleShip.TRANSPORTER_PAD).east()), 0, 0);
        // Puts the stack in the selected hotbar slot, replacing whatever was held.
        player.getInventory().setItem(player.getInventory().getSelectedSlot(), stack);
        // Aims half a block east of the container's centre, at its east face.
        mc.useAt(Vec3.atCenterOf(origin.offset(SampleShip.CARGO)).add(0.5, 0, 0));
        assertNotNull(mc.gui.screen());
        String title = mc.gui.screen().getTitle().getString();
        // 54 container slots followed by 36 player slots.
        assertEquals(54 + 36, player.containerMenu.slots.size());
        // After the container's 54, the 27 main-inventory slots come before the hotbar, so the
        // held stack is at 54 + 27 + selected slot: slot 0 gives 81.
        assertTrue(mc.gui.quickMove(54 + 27 + player.getInventory().getSelectedSlot()));
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        mc.gui.screen().onClose();
        return title;
    }

    private CargoContainerBlockEntity container(BlockPos origin) {
        return (CargoContainerBlockEntity) level.getBlockEntity(origin.offset(SampleShip.CARGO));
    }

    private List<ItemEntity> dropped(BlockPos origin) {
        return level.getEntitiesOfClass(ItemEntity.class,
                new AABB(Vec3.atLowerCornerOf(origin.offset(SampleShip.BOX_MIN)),
                        Vec3.atLowerCornerOf(origin.offset(SampleShip.BOX_MAX))).inflate(4));
    }

    @AfterEach
    void home() {
        TestHost.home();
    }

    @Test
    void whatIsPutInTheHoldOfAShipIsKeptInItsSavedStructureAndIsInItsContainerOnceItLands() {
        BlockPos origin = TestHost.site();
        // The ship is assembled before stowing, so the items go into a container that is already
        // part of the ship.
        StarshipEntity ship = ShipAssembler.build(level, origin.offset(TestHost.sample(level, origin).console()), null);
        assertEquals("Cargo Container", stow(origin, new ItemStack(Items.DIAMOND, 5)));

        // The world is saved and loaded again: the ship comes back from its saved data alone.
        TagValueOutput saved = TagValueOutput.createWithContext(ProblemReporter.DISCARDING, level.registryAccess());
        // Writes the ship with the level's registry access, ignoring any problems reported.
        ship.saveWithoutId(saved);
        ship.discard();
        StarshipEntity loaded = new StarshipEntity(ModEntities.STARSHIP, level);
        // A new entity is loaded from the saved result alone, then added to the level before
        // landing.
        loaded.load(TagValueInput.create(ProblemReporter.DISCARDING, level.registryAccess(), saved.buildResult()));
        level.addFreshEntity(loaded);
        // Landing must succeed and leave all 5 diamonds in slot 0.
        assertTrue(ShipAssembler.land(loaded, null));
        ItemStack stored = container(origin).getItem(0);
        assertTrue(stored.is(Items.DIAMOND));
        assertEquals(5, stored.getCount());
    }

    @Test
    void aCargoContainerKeepsItsContentsThroughLiftAndLandingWithoutDroppingCopies() {
        BlockPos origin = TestHost.site();
        BlockPos console = origin.offset(TestHost.sample(level, origin).console());
        assertEquals("Cargo Container", stow(origin, new ItemStack(Items.COAL, 64)));

        // Here the items are stowed first, then the ship is lifted and landed at once.
        StarshipEntity ship = ShipAssembler.build(level, console, null);
        assertNotNull(ship);
        assertTrue(ShipAssembler.land(ship, null));
        assertEquals(64, container(origin).getItem(0).getCount());
        // No item entity within 4 blocks of the ship's box, so no copies were dropped.
        assertTrue(dropped(origin).isEmpty());
    }

    @Test
    void aCargoContainerBrokenInTheWorldDropsWhatItHeld() {
        BlockPos at = TestHost.site().above(3);
        level.setBlock(at, ModBlocks.CARGO_CONTAINER.defaultBlockState(), 3);
        ((CargoContainerBlockEntity) level.getBlockEntity(at)).setItem(53, new ItemStack(Items.DIAMOND, 3));
        // Replacing the container with air must leave one drop holding all 3 diamonds.
        level.setBlock(at, Blocks.AIR.defaultBlockState(), 3);
        List<ItemEntity> drops = level.getEntitiesOfClass(ItemEntity.class, new AABB(at).inflate(2));
        assertEquals(1, drops.size());
        assertEquals(3, drops.get(0).getItem().getCount());
        // Removes the drops so they do not stay near the site.
        drops.forEach(ItemEntity::discard);
    }
}
