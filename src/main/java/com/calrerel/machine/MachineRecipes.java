/*
 * Builds a fixed, ordered list of machine recipes once, when the class initialises. Each entry
 * ties a machine kind to counted ingredient inputs, one or more output stacks, a run length in
 * ticks, an energy cost per tick and a descriptive note. The private helpers `in`, `out` and `add`
 * build each entry and append it. `find` scans the list in insertion order, so when two recipes of
 * one machine could accept the same stacks, the one added first wins. `forMachine` filters the
 * same list by machine kind.
 */
package com.calrerel.machine;

import com.calrerel.registry.ModItems;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Every recipe the machines run: the ore-to-metal reductions, the alloy smelts, the oxygen
 * electrolysis and the deuterium and helium-3 extraction.
 */
public final class MachineRecipes {
    /**
     * Insertion order here is the order `find` tests recipes in. Anything appended later is tested
     * after every recipe registered below.
     */
    public static final List<MachineRecipe> ALL = new ArrayList<>();

    // Ingredients accepting any of several interchangeable items.
    private static final Ingredient CARBON = Ingredient.of(Items.COAL, Items.CHARCOAL);
    /**
     * An Ingredient built from several items accepts any one of them. So SILICA is satisfied by
     * sand or quartz, and CARBON by coal or charcoal.
     */
    private static final Ingredient SILICA = Ingredient.of(Items.SAND, Items.QUARTZ);

    /**
     * Holds only static members; it is never instantiated.
     */
    private MachineRecipes() {}

    /**
     * Wraps a single item as an Ingredient and pairs it with the number of items the recipe needs.
     */
    private static MachineRecipe.Input in(ItemLike item, int count) {
        return new MachineRecipe.Input(Ingredient.of(item), count);
    }

    private static ItemStack out(Item item, int count) {
        return new ItemStack(item, count);
    }

    /**
     * Takes ticks and energyPerTick before the note, unlike the MachineRecipe constructor, which
     * takes the note last. The varargs outputs go through List.of, which yields an unmodifiable
     * list and throws on a null element.
     */
    private static void add(MachineKind machine, int ticks, int energyPerTick, String note,
                            List<MachineRecipe.Input> inputs, ItemStack... stacks) {
        ALL.add(new MachineRecipe(machine, inputs, List.of(stacks), ticks, energyPerTick, note));
    }

    static {
        // -- electrolysers --
        add(MachineKind.ELECTROLYZER, 200, 40, "Hall-Heroult: alumina dissolved in molten cryolite, split by current",
                List.of(in(ModItems.ALUMINA, 2)), out(ModItems.ALUMINIUM_INGOT, 1));
        // Consumes the slag made by the ilmenite arc-furnace recipe below, so titanium takes two
        // machines in sequence.
        add(MachineKind.ELECTROLYZER, 300, 60, "FFC Cambridge process: oxygen pulled out of solid TiO2 by current",
                List.of(in(ModItems.TITANIUM_SLAG, 1)), out(ModItems.TITANIUM_INGOT, 1));
        add(MachineKind.ELECTROLYZER, 300, 60, "Molten-salt electrolysis of the rare-earth chlorides",
                List.of(in(ModItems.RAW_MONAZITE, 1)), out(ModItems.NEODYMIUM_INGOT, 1));
        // Also returns an empty bucket as a second output, so the water bucket's container is not
        // lost.
        add(MachineKind.ELECTROLYZER, 400, 50, "Heavy-water enrichment: deuterium is 1 in 6,400 hydrogen atoms",
                List.of(in(Items.WATER_BUCKET, 1), in(ModItems.GAS_CANISTER, 1)),
                out(ModItems.DEUTERIUM_CANISTER, 1), out(Items.BUCKET, 1));
        // Same product as the bucket recipe, but it takes four ice items and returns no container.
        add(MachineKind.ELECTROLYZER, 400, 50, "Melted Martian ice, enriched for heavy water",
                List.of(in(ModItems.WATER_ICE, 4), in(ModItems.GAS_CANISTER, 1)),
                out(ModItems.DEUTERIUM_CANISTER, 1));
        add(MachineKind.ELECTROLYZER, 200, 40, "Electrolysis of water: 2 H2O -> 2 H2 + O2, the oxygen bottled for suits",
                List.of(in(Items.ICE, 2), in(ModItems.GAS_CANISTER, 1)),
                out(ModItems.OXYGEN_CANISTER, 1));
        // Takes one packed ice where the plain-ice recipe above takes two, for the same oxygen
        // canister.
        add(MachineKind.ELECTROLYZER, 200, 40, "Asteroid ice is nearly pure water: electrolysed into oxygen",
                List.of(in(Items.PACKED_ICE, 1), in(ModItems.GAS_CANISTER, 1)),
                out(ModItems.OXYGEN_CANISTER, 1));

        // -- arc furnaces: reduction and alloying at furnace temperatures --
        add(MachineKind.ARC_FURNACE, 200, 60, "Carbothermic reduction: SiO2 + 2C -> Si + 2CO",
                List.of(new MachineRecipe.Input(SILICA, 2), new MachineRecipe.Input(CARBON, 1)), out(ModItems.SILICON, 1));
        add(MachineKind.ARC_FURNACE, 200, 60, "Electric arc steelmaking: carbon alloyed into iron",
                List.of(in(Items.IRON_INGOT, 1), new MachineRecipe.Input(CARBON, 1)), out(ModItems.STEEL_INGOT, 1));
        // Produces two stacks: the titanium slag for the electrolyser and three iron nuggets.
        add(MachineKind.ARC_FURNACE, 240, 60, "Ilmenite smelting: carbon draws out the iron, leaving titanium slag",
                List.of(in(ModItems.RAW_ILMENITE, 1), new MachineRecipe.Input(CARBON, 1)),
                out(ModItems.TITANIUM_SLAG, 1), out(Items.IRON_NUGGET, 3));
        // Consumes an aluminium ingot, the output of the first electrolyser recipe, so niobium
        // depends on that chain.
        add(MachineKind.ARC_FURNACE, 300, 80, "Aluminothermic reduction: aluminium strips the oxygen from niobium oxide",
                List.of(in(ModItems.RAW_COLUMBITE, 1), in(ModItems.ALUMINIUM_INGOT, 1)),
                out(ModItems.NIOBIUM_INGOT, 2));
        // Feeds on niobium from the recipe above and titanium from the electrolyser, and yields
        // two ingots for one of each.
        add(MachineKind.ARC_FURNACE, 300, 80, "Vacuum arc remelting into niobium-titanium superconductor",
                List.of(in(ModItems.NIOBIUM_INGOT, 1), in(ModItems.TITANIUM_INGOT, 1)),
                out(ModItems.NBTI_INGOT, 2));
        add(MachineKind.ARC_FURNACE, 200, 60, "Sintering Nd2Fe14B: the strongest permanent magnet",
                List.of(in(ModItems.NEODYMIUM_INGOT, 1), in(Items.IRON_INGOT, 1)),
                out(ModItems.NEODYMIUM_MAGNET, 2));
        add(MachineKind.ARC_FURNACE, 400, 50, "Heating regolith to 700 C releases the helium-3 the solar wind implanted",
                List.of(in(ModItems.LUNAR_REGOLITH, 8), in(ModItems.GAS_CANISTER, 1)),
                out(ModItems.HELIUM3_CANISTER, 1));
        // Runs at 120 per tick, the highest cost of any arc-furnace recipe here.
        add(MachineKind.ARC_FURNACE, 400, 120, "Osmiridium melts above 2,700 C: only an arc gets that hot",
                List.of(in(ModItems.RAW_OSMIRIDIUM, 1)), out(ModItems.OSMIRIDIUM_INGOT, 1));

        // -- Casimir cavity --
        add(MachineKind.CASIMIR_CAVITY, 600, 200,
                "Casimir effect: plates nanometres apart make a region of negative energy",
                List.of(in(ModItems.CASIMIR_PLATE, 2)), out(ModItems.EXOTIC_MATTER, 1));
    }

    /** The first recipe of the given machine that matches the loaded stacks, or null. */
    @Nullable
    public static MachineRecipe find(MachineKind machine, List<ItemStack> inputs) {
        // Linear scan over every registered recipe. A recipe counts as matching when its `match`
        // returns non-null for the loaded stacks.
        for (MachineRecipe recipe : ALL) {
            if (recipe.machine() == machine && recipe.match(inputs) != null) return recipe;
        }
        return null;
    }

    /** Recipes belonging to a machine. */
    public static List<MachineRecipe> forMachine(MachineKind machine) {
        // Stream.toList returns an unmodifiable snapshot. A machine with no recipes gets an empty
        // list.
        return ALL.stream().filter(r -> r.machine() == machine).toList();
    }
}
