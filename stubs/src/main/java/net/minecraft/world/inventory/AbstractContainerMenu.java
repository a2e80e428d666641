// Stand-in for the host (Minecraft): net.minecraft.world.inventory.AbstractContainerMenu, a menu's slots and quick moves.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerMenu {
    public final List<Slot> slots = new ArrayList<>();
    public final int containerId;
    private final @Nullable MenuType<?> menuType;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.containerId = containerId;
    }

    public MenuType<?> getType() {
        if (menuType == null) throw new UnsupportedOperationException("Unable to construct this menu by type");
        return menuType;
    }

    protected Slot addSlot(Slot slot) {
        slot.index = slots.size();
        slots.add(slot);
        return slot;
    }

    /** Nothing to sync: the stand-in's client shows the server's own menu object (and so its data). */
    protected void addDataSlots(ContainerData data) {
    }

    /** The player's 27 main slots in three rows at (left, top), then the hotbar 58 pixels below the top. */
    protected void addStandardInventorySlots(Container inventory, int left, int top) {
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 9; column++) {
                addSlot(new Slot(inventory, 9 + row * 9 + column, left + column * 18, top + row * 18));
            }
        }
        for (int column = 0; column < 9; column++) {
            addSlot(new Slot(inventory, column, left + column * 18, top + 58));
        }
    }

    /** Shift-click on a slot: moves its stack elsewhere; returns what was there, or EMPTY when nothing moved. */
    public abstract ItemStack quickMoveStack(Player player, int index);

    public abstract boolean stillValid(Player player);

    /**
     * A click on slot {@code slotId} arriving on the server. A shift-click moves the slot's stack as
     * far as it goes: quick moves repeat while the same item is left there.
     */
    public void clicked(int slotId, int button, ClickType type, Player player) {
        if (type != ClickType.QUICK_MOVE || slotId < 0 || slotId >= slots.size()) return;
        Slot slot = slots.get(slotId);
        ItemStack moved = quickMoveStack(player, slotId);
        while (!moved.isEmpty() && ItemStack.isSameItem(slot.getItem(), moved)) {
            moved = quickMoveStack(player, slotId);
        }
    }

    /** Within 4 blocks' interaction reach of a position that still holds {@code block}. */
    protected static boolean stillValid(ContainerLevelAccess access, Player player, Block block) {
        return access.evaluate((level, pos) -> level.getBlockState(pos).is(block)
                && player.isWithinBlockInteractionRange(pos, 4.0), true);
    }

    public boolean clickMenuButton(Player player, int id) {
        return false;
    }

    /** The menu was closed. */
    public void removed(Player player) {
    }

    /** Sends what changed to the client; nothing to send, as the client shares this menu (see addDataSlots). */
    public void broadcastChanges() {
    }

    /**
     * Moves as much of {@code stack} as fits into slots [start, end) (from the end when
     * {@code backwards}): first onto matching stacks, then into the first empty slot that takes it.
     * Shrinks {@code stack}; true if anything moved.
     */
    protected boolean moveItemStackTo(ItemStack stack, int start, int end, boolean backwards) {
        boolean moved = false;
        if (stack.isStackable()) {
            for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
                Slot slot = slots.get(backwards ? end - 1 - n : start + n);
                ItemStack there = slot.getItem();
                if (there.isEmpty() || !ItemStack.isSameItemSameComponents(stack, there) || !slot.mayPlace(stack)) {
                    continue;
                }
                int room = slot.getMaxStackSize(there) - there.getCount();
                if (room <= 0) continue;
                int move = Math.min(room, stack.getCount());
                there.grow(move);
                stack.shrink(move);
                slot.setChanged();
                moved = true;
            }
        }
        for (int n = 0; n < end - start && !stack.isEmpty(); n++) {
            Slot slot = slots.get(backwards ? end - 1 - n : start + n);
            if (slot.hasItem() || !slot.mayPlace(stack)) continue;
            slot.setByPlayer(stack.split(slot.getMaxStackSize(stack)));
            moved = true;
            break;
        }
        return moved;
    }

    /**
     * Stand-in plumbing for the stand-in's own menus' quickMoveStack: moves slot {@code index}'s stack
     * as {@link #moveItemStackTo} does and settles the slot; a copy of what it held, or EMPTY when
     * nothing moved.
     */
    protected ItemStack moveSlotStackTo(int index, int start, int end, boolean backwards) {
        Slot slot = slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack original = stack.copy();
        if (!moveItemStackTo(stack, start, end, backwards)) return ItemStack.EMPTY;
        if (stack.isEmpty()) {
            slot.setByPlayer(ItemStack.EMPTY);
        } else {
            slot.setChanged();
        }
        return original;
    }
}
