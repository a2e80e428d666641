package com.calrerel.energy;

import net.minecraft.util.Mth;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * A capped FE tank, saved and loaded under a caller-given key.
 */
public final class EnergyBuffer {
    private final int capacity;
    private int energy;

    public EnergyBuffer(int capacity) {
        this.capacity = capacity;
    }

    public int energy() {
        return energy;
    }

    public int capacity() {
        return capacity;
    }

    public int space() {
        return capacity - energy;
    }

    public boolean isFull() {
        return energy >= capacity;
    }

    /** Adds energy; returns how much was actually taken. */
    public int insert(int amount) {
        // Capped by free space, so insert never pushes energy past capacity. For example, with 350
        // of 400 stored, insert(100) adds 50.
        int added = Math.min(amount, space());
        energy += added;
        return added;
    }

    /** Draws energy; returns how much was actually given. */
    public int extract(int amount) {
        int taken = Math.min(amount, energy);
        energy -= taken;
        return taken;
    }

    public void save(ValueOutput output, String key) {
        output.putInt(key, energy);
    }

    public void load(ValueInput input, String key) {
        // Stored values are clamped into 0..capacity, so a missing key loads as 0 and a value
        // saved with a larger capacity is trimmed. For example, 500 loaded into a 400 buffer
        // becomes 400.
        energy = Mth.clamp(input.getIntOr(key, 0), 0, capacity);
    }
}
