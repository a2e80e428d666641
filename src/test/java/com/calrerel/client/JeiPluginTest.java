package com.calrerel.client;

import static org.junit.jupiter.api.Assertions.*;

import com.calrerel.TestHost;
import com.calrerel.client.jei.JeiTestHooks;
import com.calrerel.machine.MachineKind;
import com.calrerel.machine.MachineRecipe;
import com.calrerel.machine.MachineRecipes;

import java.util.Arrays;
import java.util.List;

import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.standin.JeiStandIn;
import mezz.jei.standin.RecipeLayout;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;

/** The JEI plugin as JEI starts it: one category per machine, and the hooks that open the recipes screen. */
class JeiPluginTest {
    private final JeiStandIn jei = TestHost.jei();

    /**
     * The uid path must equal a kind's id exactly; orElseThrow fails the test for a recipe type
     * with no matching machine.
     */
    private static MachineKind kind(IRecipeType<?> type) {
        return Arrays.stream(MachineKind.values()).filter(k -> k.id.equals(type.getUid().getPath()))
                .findFirst().orElseThrow();
    }

    @Test
    void eachMachineCategoryHoldsItsMachinesRecipesWithTheMachineAsStation() {
        List<IRecipeCategory<?>> categories = jei.categories();
        // List equality checks the count and the order of the categories, not just which machines
        // are present.
        assertEquals(List.of(MachineKind.ELECTROLYZER, MachineKind.ARC_FURNACE, MachineKind.CASIMIR_CAVITY),
                categories.stream().map(c -> kind(c.getRecipeType())).toList());
        for (IRecipeCategory<?> category : categories) {
            IRecipeType<?> type = category.getRecipeType();
            assertEquals(MachineRecipes.forMachine(kind(type)), jei.recipes(type));
            // The first catalyst is taken as the machine's station, and its hover name must match
            // the category title.
            ItemStack station = jei.catalysts(type).get(0);
            assertEquals(station.getHoverName().getString(), category.getTitle().getString());
        }
    }

    @Test
    void theHooksShowAMachinesRecipesAndWhatMakesAnItem() {
        // ready must already be true before either hook is called.
        assertTrue(JeiTestHooks.ready);
        JeiTestHooks.showMachine.accept(MachineKind.ARC_FURNACE);
        JeiStandIn.Shown shown = jei.lastShown();
        assertEquals(MachineKind.ARC_FURNACE, kind(shown.types().get(0)));
        assertEquals(MachineRecipes.forMachine(MachineKind.ARC_FURNACE),
                shown.layouts().stream().map(RecipeLayout::recipe).toList());

        // The first Casimir Cavity recipe and its first output drive the lookup of what makes an
        // item.
        MachineRecipe casimir = MachineRecipes.forMachine(MachineKind.CASIMIR_CAVITY).get(0);
        ItemStack made = casimir.outputs().get(0);
        JeiTestHooks.showRecipesFor.accept(made);
        JeiStandIn.Shown makers = jei.lastShown();
        // The focus of the shown view must be on the item as an output, meaning recipes that make
        // it.
        assertEquals(RecipeIngredientRole.OUTPUT, makers.focus().getRole());
        // == compares identity, so the layout must carry the very recipe object MachineRecipes
        // returned.
        assertTrue(makers.layouts().stream().anyMatch(l -> l.recipe() == casimir));
    }
}
