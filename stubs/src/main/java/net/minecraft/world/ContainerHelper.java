// Stand-in for the host (Minecraft): net.minecraft.world.ContainerHelper, slot-list helpers and their save format.
package net.minecraft.world;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

public final class ContainerHelper {
    /** One saved slot: the stack's fields beside its "Slot" index. */
    private record SlotStack(int slot, ItemStack stack) {
        static final Codec<SlotStack> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("Slot").forGetter(SlotStack::slot),
                ItemStack.MAP_CODEC.forGetter(SlotStack::stack))
                .apply(i, SlotStack::new));
    }

    private static final Codec<List<SlotStack>> ITEMS_CODEC = SlotStack.CODEC.listOf();

    private ContainerHelper() {
    }

    /** Writes the non-empty slots under "Items". */
    public static void saveAllItems(ValueOutput output, List<ItemStack> items) {
        List<SlotStack> saved = new ArrayList<>();
        for (int i = 0; i < items.size(); i++) {
            if (!items.get(i).isEmpty()) saved.add(new SlotStack(i, items.get(i)));
        }
        output.store("Items", ITEMS_CODEC, saved);
    }

    /** Reads "Items" back into the slots they were saved from; slots not listed are left as they are. */
    public static void loadAllItems(ValueInput input, List<ItemStack> items) {
        for (SlotStack saved : input.read("Items", ITEMS_CODEC).orElse(List.of())) {
            if (saved.slot() >= 0 && saved.slot() < items.size()) items.set(saved.slot(), saved.stack());
        }
    }

    /** Splits up to {@code amount} off the slot's stack. */
    public static ItemStack removeItem(List<ItemStack> items, int slot, int amount) {
        if (slot < 0 || slot >= items.size() || items.get(slot).isEmpty() || amount <= 0) return ItemStack.EMPTY;
        return items.get(slot).split(amount);
    }

    /** Empties the slot, returning what was there. */
    public static ItemStack takeItem(List<ItemStack> items, int slot) {
        if (slot < 0 || slot >= items.size()) return ItemStack.EMPTY;
        return items.set(slot, ItemStack.EMPTY);
    }
}
