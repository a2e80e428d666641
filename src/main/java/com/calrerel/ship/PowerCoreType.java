package com.calrerel.ship;

import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * The three power cores, and what each requires.
 * <p>
 * Each core is identified by the block its containment fields are made of.
 */
public enum PowerCoreType {
    /**
     * Produces 100 FE/t per field, fuelled by deuterium cells.
     */
    FUSION("Fusion", 100, 2),
    /**
     * Produces 250 FE/t per field, fuelled by antimatter pods.
     */
    MATTER_ANTIMATTER("Matter-Antimatter", 250, 1),
    /**
     * Produces 500 FE/t per field. Needs no fuel.
     */
    QUANTUM_SINGULARITY("Quantum Singularity", 500, 0);

    /**
     * A fuel item is worth this much fuel.
     */
    public static final int FUEL_PER_ITEM = 10_000;

    public final String displayName;
    /**
     * FE/t produced by one of this core's fields.
     */
    public final int outputPerField;
    /**
     * Fuel used per field. Zero for a core that needs none.
     */
    public final int fuelPerField;

    /**
     * What this core's fields are made of.
     */
    public Block fieldBlock() {
        // A switch expression over the enum has to cover every constant, so a new core will not
        // compile until it has a case here and in fuelItem.
        return switch (this) {
            case FUSION -> ModBlocks.FUSION_CONTAINMENT_FIELD;
            case MATTER_ANTIMATTER -> ModBlocks.MATTER_ANTIMATTER_CONTAINMENT_FIELD;
            case QUANTUM_SINGULARITY -> ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD;
        };
    }

    /**
     * The item that fuels this core, or null for a core that needs no fuel.
     */
    public @Nullable Item fuelItem() {
        return switch (this) {
            case FUSION -> ModItems.DEUTERIUM_CELL;
            case MATTER_ANTIMATTER -> ModItems.ANTIMATTER_POD;
            case QUANTUM_SINGULARITY -> null;
        };
    }

    /**
     * This depends only on fuelPerField. It agrees with fuelItem only as long as the core with
     * zero fuel per field is also the one whose fuel item is null.
     */
    public boolean needsFuel() {
        return fuelPerField > 0;
    }

    PowerCoreType(String displayName, int outputPerField, int fuelPerField) {
        this.displayName = displayName;
        this.outputPerField = outputPerField;
        this.fuelPerField = fuelPerField;
    }

    /**
     * The core whose field this is, or null if it is not one.
     */
    public static @Nullable PowerCoreType ofField(BlockState state) {
        // Returns the first core, in declaration order, whose field block matches.
        for (PowerCoreType type : values())
            if (state.is(type.fieldBlock())) return type;
        return null;
    }

    /**
     * The core fuelled by this item, or null.
     */
    public static @Nullable PowerCoreType ofFuel(ItemStack stack) {
        // Cores without a fuel item are skipped, so no stack ever maps to the core that needs no
        // fuel.
        for (PowerCoreType type : values())
            if (type.fuelItem() != null && stack.is(type.fuelItem())) return type;
        return null;
    }
}
