/*
 * Registers each block-entity type in BuiltInRegistries.BLOCK_ENTITY_TYPE as a static final field,
 * so every registration runs once, in declaration order, when the class is initialized. Each type
 * pairs a constructor reference with the ModBlocks blocks it is valid on. Reading those fields
 * also initializes ModBlocks if that has not happened yet. init() has an empty body; calling it
 * only forces this class's initialization at a point the caller chooses.
 */
package com.calrerel.registry;

import com.calrerel.Starships;
import com.calrerel.block.entity.CableBlockEntity;
import com.calrerel.block.entity.CargoContainerBlockEntity;
import com.calrerel.block.entity.ComputerConsoleBlockEntity;
import com.calrerel.block.entity.ConsoleBlockEntity;
import com.calrerel.block.entity.PowerConsoleBlockEntity;
import com.calrerel.block.entity.ShuttleConsoleBlockEntity;
import com.calrerel.energy.SolarPanelBlockEntity;
import com.calrerel.machine.MachineBlockEntity;

import net.fabricmc.fabric.api.object.builder.v1.block.entity.FabricBlockEntityTypeBuilder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * All block-entity types. Several console blocks share {@link ConsoleBlockEntity}.
 */
public final class ModBlockEntities {
    /**
     * Built with an explicit Block array where the other types pass their blocks as varargs. Both
     * forms give the builder the set of blocks on which a block entity of this type is accepted.
     */
    public static final BlockEntityType<CableBlockEntity> POWER_CABLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("power_cable"),
            FabricBlockEntityTypeBuilder.create(CableBlockEntity::new, new Block[]{ModBlocks.POWER_CABLE}).build());

    /**
     * One type is valid on six different console blocks. Adding a console block to this list lets
     * it hold a ConsoleBlockEntity without a new registration.
     */
    public static final BlockEntityType<ConsoleBlockEntity> CONSOLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("console"),
            FabricBlockEntityTypeBuilder.create(ConsoleBlockEntity::new,
                    ModBlocks.CENTRAL_CONSOLE_UNIT,
                    ModBlocks.SUBLIGHT_ENGINE_CONTROL_CONSOLE,
                    ModBlocks.PLOTTING_CONSOLE,
                    ModBlocks.TACTICAL_CONSOLE,
                    ModBlocks.TRACTOR_BEAM_CONSOLE,
                    ModBlocks.CLOAKING_CONSOLE)
                    .build());

    /**
     * The power core oversight console is a plain ConsoleBlock in ModBlocks, yet it gets its own
     * type and entity class here, valid on that one block only.
     */
    public static final BlockEntityType<PowerConsoleBlockEntity> POWER_CONSOLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("power_console"),
            FabricBlockEntityTypeBuilder.create(PowerConsoleBlockEntity::new,
                    ModBlocks.POWER_CORE_OVERSIGHT_CONSOLE)
                    .build());

    /**
     * Same arrangement for the computer core oversight console: a separate type that is valid on a
     * single block.
     */
    public static final BlockEntityType<ComputerConsoleBlockEntity> COMPUTER_CONSOLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("computer_console"),
            FabricBlockEntityTypeBuilder.create(ComputerConsoleBlockEntity::new,
                    ModBlocks.COMPUTER_CORE_OVERSIGHT_CONSOLE)
                    .build());

    /** Powered machinery shared by all {@code MachineBlock}s. */
    public static final BlockEntityType<MachineBlockEntity> MACHINE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("machine"),
            FabricBlockEntityTypeBuilder.create(MachineBlockEntity::new,
                    ModBlocks.COMBUSTION_GENERATOR, ModBlocks.ELECTROLYZER,
                    ModBlocks.ARC_FURNACE, ModBlocks.CASIMIR_CAVITY)
                    .build());

    /** Solar panels. */
    public static final BlockEntityType<SolarPanelBlockEntity> SOLAR_PANEL = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("solar_panel"),
            FabricBlockEntityTypeBuilder.create(SolarPanelBlockEntity::new, ModBlocks.SOLAR_PANEL).build());

    /**
     * Valid only on the cargo container block. The id string matches that block's registry name,
     * cargo_container.
     */
    public static final BlockEntityType<CargoContainerBlockEntity> CARGO_CONTAINER = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("cargo_container"),
            FabricBlockEntityTypeBuilder.create(CargoContainerBlockEntity::new, ModBlocks.CARGO_CONTAINER)
                    .build());

    /**
     * Like CARGO_CONTAINER, this type is valid on exactly one block, which ModBlocks builds as a
     * ShuttleConsoleBlock.
     */
    public static final BlockEntityType<ShuttleConsoleBlockEntity> SHUTTLE_CONSOLE = Registry.register(
            BuiltInRegistries.BLOCK_ENTITY_TYPE, Starships.id("shuttle_console"),
            FabricBlockEntityTypeBuilder.create(ShuttleConsoleBlockEntity::new, ModBlocks.SHUTTLE_CONSOLE)
                    .build());

    private ModBlockEntities() {
    }

    public static void init() {
    }
}
