// Stand-in for the host (JEI): the running JEI. Calls the plugins' register steps in JEI's order with recording registrations, then gives them the runtime.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.helpers.IJeiHelpers;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.recipe.IFocus;
import mezz.jei.api.recipe.IFocusFactory;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * {@code JeiStandIn.start(plugins)} runs, for all plugins, registerCategories, then registerRecipes,
 * then registerRecipeCatalysts, then onRuntimeAvailable. What was registered and what the recipes
 * screen was last asked to show can be read back, the latter also as the text it shows.
 */
public final class JeiStandIn implements IJeiRuntime {
    /** The mod never reads the foci it is given, so one empty group serves every layout. */
    private static final IFocusGroup FOCUSES = new IFocusGroup() {
    };

    private final Map<IRecipeType<?>, IRecipeCategory<?>> categories = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<Object>> recipes = new LinkedHashMap<>();
    private final Map<IRecipeType<?>, List<ItemStack>> catalysts = new LinkedHashMap<>();
    /** The information pages' lines, by item. */
    private final Map<Item, List<Component>> information = new LinkedHashMap<>();
    private @Nullable Shown lastShown;
    private final Helpers helpers = new Helpers();
    private final RecipesGui recipesGui = new RecipesGui();

    private JeiStandIn() {
    }

    /** Registers everything the plugins offer and hands them the runtime. */
    public static JeiStandIn start(final List<? extends IModPlugin> plugins) {
        final JeiStandIn jei = new JeiStandIn();
        final CategoryRegistration categoryRegistration = jei.new CategoryRegistration();
        plugins.forEach(p -> p.registerCategories(categoryRegistration));
        final RecipeRegistration recipeRegistration = jei.new RecipeRegistration();
        plugins.forEach(p -> p.registerRecipes(recipeRegistration));
        final CatalystRegistration catalystRegistration = jei.new CatalystRegistration();
        plugins.forEach(p -> p.registerRecipeCatalysts(catalystRegistration));
        plugins.forEach(p -> p.onRuntimeAvailable(jei));
        return jei;
    }

    // --- what was registered ---

    /** Categories in registration order. */
    public List<IRecipeCategory<?>> categories() {
        return List.copyOf(categories.values());
    }

    public List<Object> recipes(final IRecipeType<?> type) {
        return List.copyOf(recipes.getOrDefault(type, List.of()));
    }

    public List<ItemStack> catalysts(final IRecipeType<?> type) {
        return List.copyOf(catalysts.getOrDefault(type, List.of()));
    }

    /** The last request the recipes screen got, or null before the first. */
    public @Nullable Shown lastShown() {
        return lastShown;
    }

    // --- IJeiRuntime ---

    @Override
    public IRecipesGui getRecipesGui() {
        return recipesGui;
    }

    @Override
    public IJeiHelpers getJeiHelpers() {
        return helpers;
    }

    /**
     * Plumbing: what the recipes screen shows now, as text: each category's title, its crafting
     * stations and its recipes (inputs, outputs and texts), then the focused item's information page.
     */
    public String describe() {
        if (lastShown == null || lastShown.layouts().isEmpty() && lastShown.information().isEmpty()) {
            return "(no recipes)";
        }
        final StringBuilder out = new StringBuilder();
        for (final IRecipeType<?> type : lastShown.types()) {
            out.append("== ").append(categories.get(type).getTitle().getString()).append(" ==\n");
            out.append("made in: ").append(String.join(", ", catalysts(type).stream()
                    .map(stack -> stack.getHoverName().getString()).toList())).append('\n');
            for (final RecipeLayout layout : lastShown.layouts()) {
                if (layout.category() != categories.get(type)) continue;
                out.append(slots(layout, RecipeIngredientRole.INPUT)).append(" -> ")
                        .append(slots(layout, RecipeIngredientRole.OUTPUT)).append('\n');
                layout.texts().forEach(text -> out.append("    ").append(text.getString()).append('\n'));
            }
        }
        if (!lastShown.information().isEmpty()) {
            out.append("== Information ==\n");
            lastShown.information().forEach(line -> out.append(line.getString()).append('\n'));
        }
        return out.toString();
    }

    /** The slots of a role, joined by "+"; a slot that cycles through stacks shows them joined by "/". */
    private static String slots(final RecipeLayout layout, final RecipeIngredientRole role) {
        return String.join(" + ", layout.slots(role).stream()
                .map(slot -> String.join(" / ", slot.stacks().stream().map(JeiStandIn::name).toList())).toList());
    }

    private static String name(final ItemStack stack) {
        return stack.getCount() + " x " + stack.getHoverName().getString();
    }

    /**
     * One request to the recipes screen: the focus (for show) or the types (for showTypes), the
     * recipes it then displayed, each laid out by its category, and the focused item's information lines.
     */
    public record Shown(@Nullable IFocus<?> focus, List<IRecipeType<?>> types, List<RecipeLayout> layouts,
                        List<Component> information) {
    }

    record Focus<V>(RecipeIngredientRole getRole, V getValue) implements IFocus<V> {
    }

    private final class Helpers implements IJeiHelpers, IGuiHelper, IFocusFactory {
        @Override
        public IGuiHelper getGuiHelper() {
            return this;
        }

        @Override
        public IFocusFactory getFocusFactory() {
            return this;
        }

        /** Nothing is drawn, so the icon needs nothing of the item. */
        @Override
        public IDrawable createDrawableItemLike(final ItemLike item) {
            return new IDrawable() {
            };
        }

        @Override
        public <V> IFocus<V> createFocus(final RecipeIngredientRole role, final IIngredientType<V> type, final V value) {
            return new Focus<>(role, value);
        }
    }

    private final class CategoryRegistration implements IRecipeCategoryRegistration {
        @Override
        public IJeiHelpers getJeiHelpers() {
            return helpers;
        }

        @Override
        public void addRecipeCategories(final IRecipeCategory<?>... added) {
            for (final IRecipeCategory<?> category : added) {
                final IRecipeType<?> type = category.getRecipeType();
                if (categories.values().stream().anyMatch(c -> c.getRecipeType().getUid().equals(type.getUid()))) {
                    throw new IllegalArgumentException("Duplicate recipe category " + type.getUid());
                }
                categories.put(type, category);
            }
        }
    }

    private final class RecipeRegistration implements IRecipeRegistration {
        @Override
        public <T> void addRecipes(final IRecipeType<T> recipeType, final List<T> added) {
            requireCategory(recipeType);
            for (final T recipe : added) {
                if (!recipeType.getRecipeClass().isInstance(recipe)) {
                    throw new IllegalArgumentException(recipe + " is not a " + recipeType.getRecipeClass().getName());
                }
            }
            recipes.computeIfAbsent(recipeType, t -> new ArrayList<>()).addAll(added);
        }

        @Override
        public void addIngredientInfo(final ItemLike ingredient, final Component... lines) {
            information.computeIfAbsent(ingredient.asItem(), i -> new ArrayList<>()).addAll(List.of(lines));
        }
    }

    private final class CatalystRegistration implements IRecipeCatalystRegistration {
        @Override
        public void addCraftingStation(final IRecipeType<?> recipeType, final ItemLike... ingredients) {
            requireCategory(recipeType);
            final List<ItemStack> stacks = catalysts.computeIfAbsent(recipeType, t -> new ArrayList<>());
            Arrays.stream(ingredients).map(ItemStack::new).forEach(stacks::add);
        }
    }

    private void requireCategory(final IRecipeType<?> type) {
        if (!categories.containsKey(type)) {
            throw new IllegalArgumentException("No recipe category registered for " + type.getUid());
        }
    }

    private final class RecipesGui implements IRecipesGui {
        /**
         * The recipes with the focused ingredient in a slot of the focus's role; looking up the uses
         * (INPUT) of a crafting station shows all its categories' recipes too.
         */
        @Override
        public <V> void show(final IFocus<V> focus) {
            final List<RecipeLayout> layouts = new ArrayList<>();
            final List<IRecipeType<?>> types = new ArrayList<>();
            for (final IRecipeType<?> type : categories.keySet()) {
                final boolean station = focus.getRole() == RecipeIngredientRole.INPUT
                        && catalysts(type).stream().anyMatch(stack -> sameIngredient(stack, focus.getValue()));
                boolean any = false;
                for (final RecipeLayout layout : layoutAll(type)) {
                    if (station || layout.slots(focus.getRole()).stream().anyMatch(s -> s.stacks().stream()
                            .anyMatch(stack -> sameIngredient(stack, focus.getValue())))) {
                        layouts.add(layout);
                        any = true;
                    }
                }
                if (any) {
                    types.add(type);
                }
            }
            final List<Component> info = focus.getValue() instanceof ItemStack stack
                    ? information.getOrDefault(stack.getItem(), List.of()) : List.of();
            lastShown = new Shown(focus, List.copyOf(types), List.copyOf(layouts), List.copyOf(info));
        }

        @Override
        public void showTypes(final List<IRecipeType<?>> recipeTypes) {
            final List<RecipeLayout> layouts = new ArrayList<>();
            for (final IRecipeType<?> type : recipeTypes) {
                layouts.addAll(layoutAll(type));
            }
            lastShown = new Shown(null, List.copyOf(recipeTypes), List.copyOf(layouts), List.of());
        }

        private static boolean sameIngredient(final ItemStack stack, final Object value) {
            return value instanceof ItemStack other ? ItemStack.isSameItem(stack, other) : stack.equals(value);
        }
    }

    /** Every recipe of the type laid out by its category (none when the type has no category). */
    @SuppressWarnings("unchecked")
    private <T> List<RecipeLayout> layoutAll(final IRecipeType<T> type) {
        final IRecipeCategory<T> category = (IRecipeCategory<T>) categories.get(type);
        if (category == null) {
            return List.of();
        }
        final List<RecipeLayout> out = new ArrayList<>();
        for (final Object recipe : recipes.getOrDefault(type, List.of())) {
            out.add(RecipeLayout.create(category, (T) recipe, FOCUSES));
        }
        return out;
    }
}
