/*
 * Creates and registers every block, each with a matching block item, and records each block in
 * ALL in registration order. Static field initializers and static blocks run top to bottom when
 * the class is initialized, so register calls happen in textual order. Any collection they write
 * to must therefore be declared above them. The property helpers each start from a fresh
 * Properties that callers extend with colour, light or collision settings. Dyed glass, dyed hull
 * plating and each hull's stairs and slab are generated in loops and kept in maps keyed by dye or
 * base block.
 */
package com.calrerel.registry;

import com.calrerel.Starships;
import com.calrerel.block.CargoContainerBlock;
import com.calrerel.block.ConnectedGlassBlock;
import com.calrerel.block.ConsoleBlock;
import com.calrerel.block.PowerCableBlock;
import com.calrerel.block.PowerCableItem;
import com.calrerel.block.SeatBlock;
import com.calrerel.block.ShuttleConsoleBlock;
import com.calrerel.block.TransporterPadBlock;
import com.calrerel.energy.SolarPanelBlock;
import com.calrerel.machine.MachineBlock;
import com.calrerel.machine.MachineKind;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SlabBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;

/**
 * All blocks. Every block registers a matching BlockItem.
 */
public final class ModBlocks {
    /** Every registered block, in registration order. */
    public static final List<Block> ALL = new ArrayList<>();

    private ModBlocks() {}

    /**
     * ALL must stay above this first register call. register adds to it, and a field declared
     * further down would still be null when this initializer runs, failing with a
     * NullPointerException.
     */
    public static final Block METAL_HULL = register("metal_hull", Block::new, metal(5f, 6f));
    public static final Block REINFORCED_METAL_HULL = register("reinforced_metal_hull", Block::new, metal(8f, 1200f));

    // Reinforced glass: see-through, no mob spawning, never suffocates, blocks
    // view or conducts redstone.
    private static BlockBehaviour.Properties reinforcedGlass() {
        // Returns a new Properties on every call, so the colour, strength or light that callers
        // chain on afterwards stays local to one block. The four predicates ignore their arguments
        // and answer false for every state.
        return BlockBehaviour.Properties.of()
                .strength(5f, 6f)
                .sound(SoundType.GLASS)
                .noOcclusion()
                .isValidSpawn((s, l, p, e) -> false)
                .isRedstoneConductor((s, l, p) -> false)
                .isSuffocating((s, l, p) -> false)
                .isViewBlocking((s, l, p) -> false);
    }

    public static final Block REINFORCED_GLASS = register("reinforced_glass", ConnectedGlassBlock::new,
            reinforcedGlass().mapColor(MapColor.NONE));
    /**
     * Filled in the static block below. EnumMap keeps its entries in DyeColor declaration order.
     */
    public static final Map<DyeColor, Block> REINFORCED_STAINED_GLASS = new EnumMap<>(DyeColor.class);
    /**
     * This is a blank final, so the static block below must assign it exactly once, after the
     * stained-glass loop.
     */
    public static final Block REINFORCED_TINTED_GLASS;
    static {
        for (DyeColor c : DyeColor.values()) {
            // For DyeColor.RED this registers reinforced_red_stained_glass, a
            // ConnectedGlassBlock.Stained that carries that dye and the dye's map colour. The
            // lambda may capture c because the enhanced-for variable is effectively final in each
            // iteration.
            REINFORCED_STAINED_GLASS.put(c, register("reinforced_" + c.getSerializedName() + "_stained_glass",
                    p -> new ConnectedGlassBlock.Stained(c, p), reinforcedGlass().mapColor(c)));
        }
        REINFORCED_TINTED_GLASS = register("reinforced_tinted_glass", ConnectedGlassBlock.Tinted::new,
                reinforcedGlass().mapColor(MapColor.COLOR_GRAY));
    }

    /** Coloured hull plating, one per dye. */
    public static final Map<DyeColor, Block> COLORED_METAL_HULL = new EnumMap<>(DyeColor.class);
    /**
     * Keyed by the base hull block and filled by decorate. LinkedHashMap keeps the order in which
     * the bases were decorated.
     */
    public static final Map<Block, Block> HULL_STAIRS = new LinkedHashMap<>();
    public static final Map<Block, Block> HULL_SLABS = new LinkedHashMap<>();
    static {
        for (DyeColor c : DyeColor.values()) {
            // One hull per dye, for example white_metal_hull, with the same hardness 5 and
            // resistance 6 as METAL_HULL but the dye's map colour.
            COLORED_METAL_HULL.put(c, register(c.getSerializedName() + "_metal_hull", Block::new,
                    metal(5f, 6f).mapColor(c)));
        }
    }

    /** Stairs and slab for a hull plating, with properties copied from the plating. */
    private static void decorate(String name, Block base) {
        // StairBlock takes the base's default state, and both shapes copy every property of the
        // base through ofFullCopy. register then sets the new key on the copy, so the shapes keep
        // the base's strength, sound and colour under their own ids. For example,
        // decorate("red_metal_hull", hull) registers red_metal_hull_stairs and
        // red_metal_hull_slab.
        HULL_STAIRS.put(base, register(name + "_stairs", p -> new StairBlock(base.defaultBlockState(), p),
                BlockBehaviour.Properties.ofFullCopy(base)));
        HULL_SLABS.put(base, register(name + "_slab", SlabBlock::new,
                BlockBehaviour.Properties.ofFullCopy(base)));
    }
    static {
        // Must come after the coloured-hull loop because it iterates COLORED_METAL_HULL. The 16
        // dyes plus the two plain hulls add 18 stairs and 18 slabs, with the coloured ones in
        // DyeColor order.
        decorate("metal_hull", METAL_HULL);
        decorate("reinforced_metal_hull", REINFORCED_METAL_HULL);
        for (var e : COLORED_METAL_HULL.entrySet()) decorate(e.getKey().getSerializedName() + "_metal_hull", e.getValue());
    }

    public static final Block CENTRAL_CONSOLE_UNIT = register("central_console_unit", ConsoleBlock::new, console());

    public static final Block CONTAINMENT_FIELD_BASE = register("containment_field_base", Block::new, machine());

    // Containment fields: fully lit, glass-sounding machine blocks.
    private static BlockBehaviour.Properties field() { return machine().lightLevel(s -> 15).sound(SoundType.GLASS); }
    /**
     * field() starts from machine(), replaces its metal sound with glass and adds light level 15,
     * the highest block light. The three fields here differ only in name.
     */
    public static final Block FUSION_CONTAINMENT_FIELD = register("fusion_containment_field", Block::new, field());
    public static final Block MATTER_ANTIMATTER_CONTAINMENT_FIELD = register("matter_antimatter_containment_field", Block::new, field());
    public static final Block QUANTUM_SINGULARITY_CONTAINMENT_FIELD = register("quantum_singularity_containment_field", Block::new, field());

    /**
     * A ConsoleBlock like the others, but ModBlockEntities gives it the separate POWER_CONSOLE
     * type.
     */
    public static final Block POWER_CORE_OVERSIGHT_CONSOLE = register("power_core_oversight_console", ConsoleBlock::new, console());

    public static final Block COMPUTER_CORE = register("computer_core", Block::new, machine());
    public static final Block COMPUTER_CORE_OVERSIGHT_CONSOLE = register("computer_core_oversight_console", ConsoleBlock::new, console());

    // Sublight engine and warp field components.
    public static final Block SUBLIGHT_ENGINE_CONTROL_CONSOLE = register("sublight_engine_control_console", ConsoleBlock::new, console());
    public static final Block PLOTTING_CONSOLE = register("plotting_console", ConsoleBlock::new, console());
    public static final Block SUBLIGHT_ENGINE_PERIMETER = register("sublight_engine_perimeter", Block::new, metal(5f, 6f));
    /**
     * Every lightLevel function in this class ignores the state it receives, so each block emits a
     * constant level, from 4 up to 15.
     */
    public static final Block SUBLIGHT_ENGINE = register("sublight_engine", Block::new, machine().lightLevel(s -> 10));
    public static final Block WARP_FIELD_GENERATOR = register("warp_field_generator", Block::new, machine().lightLevel(s -> 7));
    public static final Block WARP_FIELD_AMPLIFIER = register("warp_field_amplifier", Block::new, machine().lightLevel(s -> 12));

    public static final Block LIFE_SUPPORT_UNIT = register("life_support_unit", Block::new, machine());

    // Weapons and shields.
    public static final Block TACTICAL_CONSOLE = register("tactical_console", ConsoleBlock::new, console());
    public static final Block LASER_EMITTER = register("laser_emitter", Block::new, machine().lightLevel(s -> 8));
    public static final Block ION_CANNON = register("ion_cannon", Block::new, machine().lightLevel(s -> 6));
    public static final Block PHOTON_TORPEDO_LAUNCHER = register("photon_torpedo_launcher", Block::new, machine().lightLevel(s -> 4));
    public static final Block SHIELD_GENERATOR = register("shield_generator", Block::new, machine().lightLevel(s -> 9));

    // Cutting beam.
    public static final Block CUTTING_BEAM_EMITTER = register("cutting_beam_emitter", Block::new, machine().lightLevel(s -> 10));
    public static final Block CUTTING_BEAM_FRAME = register("cutting_beam_frame", Block::new, metal(5f, 6f));

    // Tractor beam.
    public static final Block TRACTOR_BEAM_CONSOLE = register("tractor_beam_console", ConsoleBlock::new, console());
    public static final Block TRACTOR_BEAM_EMITTER = register("tractor_beam_emitter", Block::new, machine().lightLevel(s -> 10));
    public static final Block TRACTOR_BEAM_FRAME = register("tractor_beam_frame", Block::new, metal(5f, 6f));
    /**
     * Starts from the machine profile but, like console(), drops occlusion, and it also emits
     * light 6.
     */
    public static final Block TRANSPORTER_PAD = register("transporter_pad", TransporterPadBlock::new, machine().noOcclusion().lightLevel(s -> 6));
    public static final Block CARGO_CONTAINER = register("cargo_container", CargoContainerBlock::new, machine());
    public static final Block CLOAKING_CONSOLE = register("cloaking_console", ConsoleBlock::new, console());
    public static final Block CLOAKING_FIELD_GENERATOR = register("cloaking_field_generator", Block::new, machine().lightLevel(s -> 6));
    public static final Block ARTIFICIAL_GRAVITY_GENERATOR = register("artificial_gravity_generator", Block::new, machine().lightLevel(s -> 7));

    public static final Block SENSOR_ARRAY = register("sensor_array", Block::new, machine().lightLevel(s -> 5));

    // Shuttle components.
    public static final Block SHUTTLE_CONSOLE = register("shuttle_console", ShuttleConsoleBlock::new, console());
    public static final Block SHUTTLE_THRUSTER = register("shuttle_thruster", Block::new, machine().lightLevel(s -> 8));
    public static final Block FIGHTER_THRUSTER = register("fighter_thruster", Block::new, machine().lightLevel(s -> 11));
    public static final Block SHUTTLE_BAY_FLOOR = register("shuttle_bay_floor", Block::new, metal(5f, 6f));
    public static final Block MICRO_LASER_EMITTER = register("micro_laser_emitter", Block::new, machine().lightLevel(s -> 6));
    public static final Block MICRO_ION_CANNON = register("micro_ion_cannon", Block::new, machine().lightLevel(s -> 5));

    /**
     * Reuses the glass predicates but lowers their strength from 5 to 3.5, keeping resistance 6.
     * noCollision lets entities pass through it.
     */
    public static final Block FORCE_FIELD = register("force_field", ConnectedGlassBlock::new,
            reinforcedGlass().mapColor(MapColor.COLOR_LIGHT_BLUE).strength(3.5f, 6f).noCollision().lightLevel(s -> 10));

    /**
     * Uses a lighter metal profile than the hull: hardness 2 instead of 5, the same resistance 6,
     * and no occlusion.
     */
    public static final Block SEAT = register("seat", SeatBlock::new,
            metal(2f, 6f).noOcclusion());

    // Generators and machinery.
    public static final Block SOLAR_PANEL = register("solar_panel", SolarPanelBlock::new, machine().noOcclusion());
    /**
     * Each MachineBlock is tied to one MachineKind. These four blocks are exactly those
     * ModBlockEntities.MACHINE lists as valid, so a machine block added here is not a valid holder
     * of MACHINE until it is listed there too.
     */
    public static final Block COMBUSTION_GENERATOR = register("combustion_generator", p -> new MachineBlock(MachineKind.COMBUSTION_GENERATOR, p), machine());
    public static final Block ELECTROLYZER = register("electrolyzer", p -> new MachineBlock(MachineKind.ELECTROLYZER, p), machine());
    public static final Block ARC_FURNACE = register("arc_furnace", p -> new MachineBlock(MachineKind.ARC_FURNACE, p), machine().lightLevel(s -> 4));
    public static final Block CASIMIR_CAVITY = register("casimir_cavity", p -> new MachineBlock(MachineKind.CASIMIR_CAVITY, p), machine());

    // Ores; they need the correct tool to drop.
    public static final Block BAUXITE_ORE = register("bauxite_ore", Block::new, ore(3f, SoundType.STONE));
    public static final Block ILMENITE_ORE = register("ilmenite_ore", Block::new, ore(3f, SoundType.STONE));
    /**
     * Deepslate variants take hardness 4.5 against 3 for stone ones. The blast resistance of 3 set
     * by ore() is the same for both.
     */
    public static final Block DEEPSLATE_ILMENITE_ORE = register("deepslate_ilmenite_ore", Block::new, ore(4.5f, SoundType.DEEPSLATE));
    public static final Block COLUMBITE_ORE = register("columbite_ore", Block::new, ore(3f, SoundType.STONE));
    public static final Block DEEPSLATE_COLUMBITE_ORE = register("deepslate_columbite_ore", Block::new, ore(4.5f, SoundType.DEEPSLATE));
    public static final Block MONAZITE_ORE = register("monazite_ore", Block::new, ore(3f, SoundType.STONE));
    public static final Block DEEPSLATE_MONAZITE_ORE = register("deepslate_monazite_ore", Block::new, ore(4.5f, SoundType.DEEPSLATE));
    // Non-ore natural blocks.
    public static final Block HELIUM3_REGOLITH = register("helium3_regolith", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.COLOR_LIGHT_GRAY).strength(0.6f).sound(SoundType.SAND));
    /**
     * Friction 0.98 matches vanilla ice, against the default 0.6, so entities slide on it.
     * strength(0.5f) sets both hardness and resistance to 0.5.
     */
    public static final Block MARTIAN_ICE = register("martian_ice", Block::new,
            BlockBehaviour.Properties.of().mapColor(MapColor.ICE).strength(0.5f).friction(0.98f).sound(SoundType.GLASS));
    public static final Block OSMIRIDIUM_ORE = register("osmiridium_ore", Block::new, ore(5f, SoundType.DEEPSLATE));

    // Power cable, registered with its own item class.
    public static final Block POWER_CABLE = register("power_cable", PowerCableBlock::new,
            BlockBehaviour.Properties.of()
                    .mapColor(MapColor.METAL)
                    .strength(1.0f)
                    .sound(SoundType.COPPER)
                    .noOcclusion(),
            PowerCableItem::new);

    /** Stone ore profile that requires the correct tool for drops. */
    private static BlockBehaviour.Properties ore(float hardness, SoundType sound) {
        // Only hardness varies per ore; blast resistance is always 3. requiresCorrectToolForDrops
        // makes the block drop nothing when it is mined with an unsuitable tool.
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.STONE)
                .strength(hardness, 3f)
                .sound(sound)
                .requiresCorrectToolForDrops();
    }

    /**
     * Base profile for hulls and frames and, through machine() and console(), for powered blocks,
     * with caller-chosen hardness and blast resistance.
     */
    private static BlockBehaviour.Properties metal(float hardness, float resistance) {
        return BlockBehaviour.Properties.of()
                .mapColor(MapColor.METAL)
                .strength(hardness, resistance)
                .sound(SoundType.METAL);
    }

    /** Shared machine material profile. */
    private static BlockBehaviour.Properties machine() { return metal(3.5f, 6f); }
    /** Machine profile without occlusion. */
    private static BlockBehaviour.Properties console() { return machine().noOcclusion(); }

    private static <B extends Block> B register(String name, Function<BlockBehaviour.Properties, B> factory,
            BlockBehaviour.Properties properties) {
        // BlockItem's (Block, Item.Properties) constructor fits the item-factory type. The generic
        // B lets callers keep the concrete block type.
        return register(name, factory, properties, BlockItem::new);
    }

    /** Variant with a custom item factory (e.g. {@link PowerCableItem}); the ordinary factory is {@link BlockItem}. */
    private static <B extends Block> B register(String name, Function<BlockBehaviour.Properties, B> factory,
            BlockBehaviour.Properties properties,
            BiFunction<Block, Item.Properties, BlockItem> itemFactory) {
        // The block key and the item key are built from the same name, so each block shares one
        // identifier with its item.
        ResourceKey<Block> blockKey = ResourceKey.create(Registries.BLOCK, Starships.id(name));
        // setId runs on the properties before factory.apply, so the block is constructed from
        // properties that already carry its key.
        B block = Registry.register(BuiltInRegistries.BLOCK, blockKey,
                factory.apply(properties.setId(blockKey)));

        ResourceKey<Item> itemKey = ResourceKey.create(Registries.ITEM, Starships.id(name));
        // useBlockDescriptionPrefix gives the item the block's translation key, so one lang entry
        // names both.
        BlockItem item = itemFactory.apply(block,
                new Item.Properties().setId(itemKey).useBlockDescriptionPrefix());
        // Map the block to its item in Item.BY_BLOCK.
        item.registerBlocks(Item.BY_BLOCK, item);
        Registry.register(BuiltInRegistries.ITEM, itemKey, item);
        // Only the block goes into ALL. Its item is reached through the BY_BLOCK entry made above,
        // which is what ModCreativeTab depends on when it accepts blocks.
        ALL.add(block);
        return block;
    }

    public static void init() {
    }
}
