package com.calrerel.entity;

import com.calrerel.block.CargoContainerBlock;
import com.calrerel.block.entity.CargoContainerBlockEntity;
import com.calrerel.ship.ShipStructure;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.TagValueInput;

import org.jspecify.annotations.Nullable;

/**
 * Live access to the cargo holds a ship carries. Where the structure holds cold
 * block-entity data, an open hold is a real container used through the ordinary
 * chest menu; its contents are flushed back into the structure periodically and
 * whenever the ship lands or breaks up.
 */
public final class ShipCargo {
    /**
     * 54 slots is six rows of nine, matching ChestMenu.sixRows.
     */
    private static final int SIZE = 54;

    /** live holds per ship, keyed by the cell they were opened at */
    private static final Map<StarshipEntity, Map<BlockPos, Hold>> LIVE =
            Collections.synchronizedMap(new WeakHashMap<>());
    /** ships whose holds changed since their last flush */
    private static final Set<StarshipEntity> DIRTY =
            Collections.newSetFromMap(Collections.synchronizedMap(new WeakHashMap<>()));

    private ShipCargo() {}

    /** Six rows of cargo space, marking its ship dirty on every change. */
    private static final class Hold extends SimpleContainer {
        private final WeakReference<StarshipEntity> ship;

        Hold(StarshipEntity ship) {
            super(SIZE);
            this.ship = new WeakReference<>(ship);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            // Every change marks the ship so the next tick or landing writes the hold back.
            StarshipEntity s = ship.get();
            if (s != null) DIRTY.add(s);
        }

        @Override
        public boolean stillValid(Player player) {
            // The player must stay within 6 blocks of the ship's box and the ship must be alive,
            // or the menu closes.
            StarshipEntity s = ship.get();
            return s != null && s.isAlive() && s.getBoundingBox().inflate(6.0).contains(player.position());
        }
    }

    /**
     * The live hold at a cell, created (and loaded from the block entity in the
     * structure) on first use, or null for non-storage cells.
     */
    public static @Nullable SimpleContainer container(StarshipEntity ship, BlockPos local) {
        ShipStructure structure = ship.structure();
        ShipStructure.Entry entry = structure == null ? null : structure.get(local);
        // Null for a missing structure, an empty cell, or a block that is not a cargo container.
        if (entry == null || !(entry.state().getBlock() instanceof CargoContainerBlock)) return null;
        return LIVE.computeIfAbsent(ship, s -> new HashMap<>())
                .computeIfAbsent(local.immutable(), pos -> {
                    Hold hold = new Hold(ship);
                    if (entry.blockEntity() != null) {
                        // A throwaway block entity decodes the saved tag; once created, the live
                        // hold is the only source and the structure is not read again for this
                        // cell.
                        CargoContainerBlockEntity reader = new CargoContainerBlockEntity(BlockPos.ZERO,
                                entry.state());
                        reader.loadWithComponents(TagValueInput.create(ProblemReporter.DISCARDING,
                                ship.registryAccess(), entry.blockEntity()));
                        for (int i = 0; i < SIZE; i++) {
                            hold.getItems().set(i, reader.getItem(i).copy());
                        }
                    }
                    return hold;
                });
    }

    /** Every hold the ship carries, opened on demand. */
    public static List<SimpleContainer> all(StarshipEntity ship) {
        List<SimpleContainer> holds = new ArrayList<>();
        // Listed cargo cells that no longer hold a container are skipped.
        for (BlockPos pos : ship.systems().cargo()) {
            SimpleContainer hold = container(ship, pos);
            if (hold != null) holds.add(hold);
        }
        return holds;
    }

    /** Moves a stack into the first holds with room, returning the remainder. */
    public static ItemStack store(StarshipEntity ship, ItemStack stack) {
        ItemStack rest = stack;
        for (SimpleContainer hold : all(ship)) {
            // Holds are filled in the order of the cargo list; a ship with no holds gets the whole
            // stack back.
            rest = CargoContainerBlockEntity.insert(hold, rest);
            if (rest.isEmpty()) break;
        }
        return rest;
    }

    /** free slots across all holds */
    public static int freeSlots(StarshipEntity ship) {
        int free = 0;
        for (SimpleContainer hold : all(ship)) {
            for (ItemStack stack : hold.getItems()) {
                if (stack.isEmpty()) free++;
            }
        }
        return free;
    }

    /** Writes a ship's dirty live holds back into its structure. */
    public static void flush(StarshipEntity ship) {
        Map<BlockPos, Hold> holds = LIVE.get(ship);
        // DIRTY.remove both tests and clears the flag, so each change is flushed once.
        if (holds == null || !DIRTY.remove(ship) || ship.structure() == null) return;
        ShipStructure structure = ship.structure();
        // Every live hold is written, not only the ones that changed.
        for (Map.Entry<BlockPos, Hold> hold : holds.entrySet()) {
            ShipStructure.Entry entry = structure.get(hold.getKey());
            if (entry == null) continue;
            CargoContainerBlockEntity writer = new CargoContainerBlockEntity(BlockPos.ZERO, entry.state());
            for (int i = 0; i < SIZE; i++) {
                writer.setItem(i, hold.getValue().getItem(i).copy());
            }
            structure = structure.withBlockEntity(hold.getKey(),
                    writer.saveWithoutMetadata(ship.registryAccess()));
        }
        // The structure is rebuilt one hold at a time and installed once at the end.
        ship.replaceStructure(structure);
    }

    /** periodically writes dirty holds back into the structure */
    public static void tick(StarshipEntity ship) {
        // Writes back at most once every 20 game ticks.
        if (ship.level().getGameTime() % 20 != 0) return;
        if (DIRTY.contains(ship)) flush(ship);
    }

    /** Opens a cargo hold on a ship, or just ignores the right click if it isn't one. */
    public static void open(ServerPlayer player, StarshipEntity ship, BlockPos local) {
        SimpleContainer hold = container(ship, local);
        if (hold == null) return;
        player.openMenu(new SimpleMenuProvider(
                (containerId, inventory, p) -> ChestMenu.sixRows(containerId, inventory, hold),
                Component.translatable("block.starships.cargo_container")));
    }
}
