package com.calrerel.machine;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * One thing a machine can do, as data: the inputs it consumes, the outputs it
 * makes, how long it takes and how much energy it draws per tick.
 */
public record MachineRecipe(
        MachineKind machine,
        List<Input> inputs,
        List<ItemStack> outputs,
        /** Ticks of work to complete one craft. */
        int ticks,
        /** Energy drawn from the buffer per tick of work. */
        int energyPerTick,
        /** A short descriptive note. */
        String note) {
    /** One input slot's worth of a recipe: which items, and how many. */
    public record Input(Ingredient ingredient, int count) {
        public boolean matches(ItemStack stack) {
            // The count is a minimum, and a larger stack also matches. An empty stack never
            // matches.
            return !stack.isEmpty() && ingredient.test(stack) && stack.getCount() >= count;
        }
    }

    /** Total energy for one craft. */
    public int totalEnergy() {
        // For example, 200 ticks at 50 per tick gives 10000.
        return ticks * energyPerTick;
    }

    /**
     * Assign each input of this recipe to a distinct slot in {@code slots},
     * greedily taking the first unused slot that satisfies it.
     *
     * @return which slot satisfies each input in order, or null if it cannot.
     */
    public int[] match(List<ItemStack> slots) {
        int[] assignment = new int[inputs.size()];
        List<Integer> used = new ArrayList<>();
        // Greedy with no backtracking. An earlier input that takes a slot a later input needed
        // makes the match fail, even when another assignment would work.
        for (int i = 0; i < inputs.size(); i++) {
            assignment[i] = -1;
            for (int slot = 0; slot < slots.size(); slot++) {
                if (!used.contains(slot) && inputs.get(i).matches(slots.get(slot))) {
                    assignment[i] = slot;
                    used.add(slot);
                    break;
                }
            }
            // Stops at the first input that no unused slot satisfies.
            if (assignment[i] < 0) {
                return null;
            }
        }
        // A recipe that leaves a slot empty does not also accept anything in it.
        for (int slot = 0; slot < slots.size(); slot++) {
            if (!used.contains(slot) && !slots.get(slot).isEmpty()) {
                return null;
            }
        }
        return assignment;
    }
}
