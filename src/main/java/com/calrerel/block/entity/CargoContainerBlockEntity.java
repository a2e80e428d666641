package com.calrerel.block.entity;

import com.calrerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A cargo container's 54 slots, saved with the block entity so they travel inside a ship's
 * structure.
 */
public class CargoContainerBlockEntity extends BlockEntity implements Container {
    /** Six rows of nine, the size of a six-row chest menu. */
    public static final int SIZE = 54;

    /** Forwards every change to the block entity, so it is saved. */
    private final SimpleContainer items = new SimpleContainer(SIZE) {
        @Override
        public void setChanged() {
            super.setChanged();
            CargoContainerBlockEntity.this.setChanged();
        }
    };

    public CargoContainerBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.CARGO_CONTAINER, pos, state);
    }

    /**
     * Puts a copy of {@code stack} into the container, topping up matching stacks before filling
     * empty slots. Returns what did not fit; the given stack itself is left unchanged.
     */
    public static ItemStack insert(Container container, ItemStack stack) {
        ItemStack rest = stack.copy();
        boolean changed = false;
        for (int i = 0; i < container.getContainerSize() && !rest.isEmpty(); i++) {
            ItemStack slot = container.getItem(i);
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, rest)) {
                continue;
            }
            int move = Math.min(rest.getCount(), slot.getMaxStackSize() - slot.getCount());
            if (move > 0) {
                slot.grow(move);
                rest.shrink(move);
                changed = true;
            }
        }
        for (int i = 0; i < container.getContainerSize() && !rest.isEmpty(); i++) {
            if (container.getItem(i).isEmpty()) {
                // An oversized stack is split over several empty slots.
                int move = Math.min(rest.getCount(), rest.getMaxStackSize());
                ItemStack placed = rest.copy();
                placed.setCount(move);
                container.setItem(i, placed);
                rest.shrink(move);
                changed = true;
            }
        }
        // Growing a stack in place does not notify the container, so it is told once here.
        if (changed) {
            container.setChanged();
        }
        return rest;
    }

    @Override
    public int getContainerSize() {
        return SIZE;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public ItemStack getItem(int slot) {
        return items.getItem(slot);
    }

    @Override
    public ItemStack removeItem(int slot, int amount) {
        return items.removeItem(slot, amount);
    }

    @Override
    public ItemStack removeItemNoUpdate(int slot) {
        return items.removeItemNoUpdate(slot);
    }

    @Override
    public void setItem(int slot, ItemStack stack) {
        items.setItem(slot, stack);
    }

    @Override
    public boolean stillValid(Player player) {
        // Only while this is still the block entity at its position, and the player within reach.
        return level != null && level.getBlockEntity(worldPosition) == this
                && player.isWithinBlockInteractionRange(worldPosition, 4.0);
    }

    @Override
    public void clearContent() {
        items.clearContent();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, items.getItems());
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, items.getItems());
    }

    /**
     * The contents drop when the block is broken. Lifting a ship skips this hook, so the contents
     * go aboard with the block entity instead of also dropping.
     */
    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            Containers.dropContents(level, pos, items);
        }
    }
}
