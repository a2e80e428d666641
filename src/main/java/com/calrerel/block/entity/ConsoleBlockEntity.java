package com.calrerel.block.entity;

import com.calrerel.registry.ModBlockEntities;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Base block entity for the ship consoles. It holds no data of its own; subclasses
 * pass their own type through the protected constructor.
 */
public class ConsoleBlockEntity extends BlockEntity {

    public ConsoleBlockEntity(BlockPos pos, BlockState state) {
        // A plain console uses the CONSOLE type.
        this(ModBlockEntities.CONSOLE, pos, state);
    }

    /**
     * Subclasses must pass the type they are registered under, as ComputerConsoleBlockEntity does
     * with COMPUTER_CONSOLE.
     */
    protected ConsoleBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }
}
