/*
 * Holds a shuttle console's fuel as a non-negative int and saves it under the FUEL key next to
 * whatever the parent console saves.
 */
package com.calrerel.block.entity;

import com.calrerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The shuttle's console; stores the shuttle's fuel. */
public class ShuttleConsoleBlockEntity extends ConsoleBlockEntity {
    public static final String FUEL = "shuttle_fuel";

    private int fuel;

    public ShuttleConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SHUTTLE_CONSOLE, pos, state);
    }

    public int fuel() {
        return fuel;
    }

    public void setFuel(int fuel) {
        // Negative input is clamped to zero, so setFuel(-5) stores 0; setChanged marks the entity
        // so the new value is saved.
        this.fuel = Math.max(0, fuel);
        setChanged();
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        output.putInt(FUEL, fuel);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A save without the key loads as zero fuel.
        this.fuel = input.getIntOr(FUEL, 0);
    }
}
