/*
 * Creates and registers every mod item as a static field, all through one three-argument register
 * method. It builds properties carrying the item's registry key, lets a per-item operator adjust
 * them, hands them to a factory, registers the result and appends it to ALL. Static fields
 * initialize top to bottom, so ALL must come before the first item, and any item another refers
 * to, such as the empty gas canister, must come earlier. The suit helper sends armor pieces
 * through the same path, and init exists only to force the class to load.
 */
package com.calrerel.registry;

import com.calrerel.Starships;
import com.calrerel.item.AntimatterChargeItem;
import com.calrerel.item.HandLaserItem;
import com.calrerel.item.OxygenCanisterItem;
import com.calrerel.item.PenningTrapItem;
import com.calrerel.item.RecallDeviceItem;
import com.calrerel.item.SuitItem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.function.UnaryOperator;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.equipment.ArmorType;

/** The mod's items. */
public final class ModItems {
    /** Every registered item, in registration order. */
    public static final List<Item> ALL = new ArrayList<>();

    // Raw ores
    public static final Item RAW_BAUXITE = register("raw_bauxite");
    public static final Item RAW_ILMENITE = register("raw_ilmenite");
    public static final Item RAW_COLUMBITE = register("raw_columbite");
    public static final Item RAW_MONAZITE = register("raw_monazite");
    public static final Item RAW_OSMIRIDIUM = register("raw_osmiridium");

    // Space resources
    public static final Item LUNAR_REGOLITH = register("lunar_regolith");
    public static final Item WATER_ICE = register("water_ice");

    // Intermediate materials
    public static final Item ALUMINA = register("alumina");
    public static final Item ALUMINIUM_INGOT = register("aluminium_ingot");
    public static final Item TITANIUM_SLAG = register("titanium_slag");
    public static final Item TITANIUM_INGOT = register("titanium_ingot");
    public static final Item NIOBIUM_INGOT = register("niobium_ingot");
    public static final Item NBTI_INGOT = register("nbti_ingot");
    public static final Item NEODYMIUM_INGOT = register("neodymium_ingot");
    public static final Item STEEL_INGOT = register("steel_ingot");
    public static final Item SILICON = register("silicon");
    /**
     * UNCOMMON rarity only changes how the name is shown; everything else keeps the plain item
     * defaults.
     */
    public static final Item OSMIRIDIUM_INGOT = register("osmiridium_ingot",
            p -> p.rarity(Rarity.UNCOMMON));

    // Components
    public static final Item NBTI_WIRE = register("nbti_wire");
    public static final Item SUPERCONDUCTING_MAGNET = register("superconducting_magnet");
    public static final Item NEODYMIUM_MAGNET = register("neodymium_magnet");
    public static final Item MICROPROCESSOR = register("microprocessor");
    public static final Item DISPLAY_PANEL = register("display_panel");
    public static final Item CASIMIR_PLATE = register("casimir_plate");

    // Canisters; filled ones leave an empty gas canister behind when crafted.
    public static final Item GAS_CANISTER = register("gas_canister",
            p -> p.stacksTo(16));
    /**
     * GAS_CANISTER is read here, so it must stay declared above. Crafting with a filled canister
     * leaves one empty canister in the grid, and stacks cap at 16 like the empty one.
     */
    public static final Item DEUTERIUM_CANISTER = register("deuterium_canister",
            p -> p.stacksTo(16).craftRemainder(GAS_CANISTER));
    public static final Item HELIUM3_CANISTER = register("helium3_canister",
            p -> p.stacksTo(16).rarity(Rarity.UNCOMMON).craftRemainder(GAS_CANISTER));

    public static final Item EXOTIC_MATTER = register("exotic_matter",
            p -> p.rarity(Rarity.RARE));
    /**
     * Built by PenningTrapItem rather than plain Item, and limited to one per stack.
     */
    public static final Item PENNING_TRAP = register("penning_trap", PenningTrapItem::new,
            p -> p.stacksTo(1));
    public static final Item DEUTERIUM_CELL = register("deuterium_cell");
    public static final Item ANTIMATTER_POD = register("antimatter_pod",
            p -> p.rarity(Rarity.UNCOMMON));

    public static final Item RECALL_DEVICE = register("recall_device",
            RecallDeviceItem::new, p -> p.stacksTo(1));

    /** Handheld laser with a durability of 250. */
    public static final Item HAND_LASER = register("hand_laser",
            HandLaserItem::new, p -> p.durability(HandLaserItem.SHOTS));

    /**
     * The item shares its id path with the antimatter charge entity type, but the two live in
     * separate registries, so the names do not clash.
     */
    public static final Item ANTIMATTER_CHARGE = register("antimatter_charge",
            AntimatterChargeItem::new, p -> p.stacksTo(16).rarity(Rarity.UNCOMMON));

    // Surface and space suits.
    public static final Item SURFACE_SUIT_HELMET = suit("surface_suit_helmet", SuitItem.Kind.SURFACE, ArmorType.HELMET);
    public static final Item SURFACE_SUIT_CHESTPLATE = suit("surface_suit_chestplate", SuitItem.Kind.SURFACE, ArmorType.CHESTPLATE);
    public static final Item SURFACE_SUIT_LEGGINGS = suit("surface_suit_leggings", SuitItem.Kind.SURFACE, ArmorType.LEGGINGS);
    public static final Item SURFACE_SUIT_BOOTS = suit("surface_suit_boots", SuitItem.Kind.SURFACE, ArmorType.BOOTS);
    public static final Item SPACE_SUIT_HELMET = suit("space_suit_helmet", SuitItem.Kind.SPACE, ArmorType.HELMET);
    public static final Item SPACE_SUIT_CHESTPLATE = suit("space_suit_chestplate", SuitItem.Kind.SPACE, ArmorType.CHESTPLATE);
    public static final Item SPACE_SUIT_LEGGINGS = suit("space_suit_leggings", SuitItem.Kind.SPACE, ArmorType.LEGGINGS);
    public static final Item SPACE_SUIT_BOOTS = suit("space_suit_boots", SuitItem.Kind.SPACE, ArmorType.BOOTS);
    /**
     * Declared after the suit pieces, so it follows them in ALL.
     */
    public static final Item OXYGEN_CANISTER = register("oxygen_canister",
            OxygenCanisterItem::new, p -> p.stacksTo(16));

    /** Registers one suit piece, using the suit kind's armor material. */
    private static Item suit(String name, SuitItem.Kind kind, ArmorType slot) {
        // The lambda captures kind and slot so the factory can still take only properties; the
        // armor properties come from the material for that kind.
        return register(name, p -> new SuitItem(p, kind, slot),
                p -> p.humanoidArmor(SuitItem.material(kind), slot));
    }

    private ModItems() {
    }

    /**
     * Plain item with unchanged default properties; the identity operator returns the builder as
     * is.
     */
    private static Item register(String name) {
        return register(name, Item::new, p -> p);
    }

    /**
     * Custom properties but the plain Item class.
     */
    private static Item register(String name, UnaryOperator<Item.Properties> properties) {
        return register(name, Item::new, properties);
    }

    private static Item register(String name, Function<Item.Properties, Item> factory,
            UnaryOperator<Item.Properties> properties) {
        // The name becomes the registry path, e.g. register("steel_ingot") yields the key for
        // steel_ingot in the mod's namespace.
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, Starships.id(name));
        // The key is set on the properties before the tweak and the factory run, so both receive
        // properties already tied to this item's id.
        Item item = Registry.register(BuiltInRegistries.ITEM, key,
                factory.apply(properties.apply(new Item.Properties().setId(key))));
        // Appended only after Registry.register returns, so ALL follows registration order and
        // matches the field order above.
        ALL.add(item);
        return item;
    }

    /** Force-loads this class so the registrations run. */
    public static void init() {
    }
}
