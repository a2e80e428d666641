// Stand-in for the host (JEI): one recipe laid out by its category (the slots JEI would draw), recorded.
package mezz.jei.standin;

import java.util.ArrayList;
import java.util.List;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.builder.IRecipeSlotBuilder;
import mezz.jei.api.gui.placement.IPlaceable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.gui.widgets.ITextWidget;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.ItemStack;

/**
 * Built by running the category's setRecipe, then its createRecipeExtras. Only what a lookup or a reader reads is
 * kept: each slot's role and stacks, and the texts; places, backgrounds and arrows only draw.
 */
public final class RecipeLayout {
    private final IRecipeCategory<?> category;
    private final Object recipe;
    private final List<Slot> slots = new ArrayList<>();
    private final List<Component> texts = new ArrayList<>();

    private RecipeLayout(final IRecipeCategory<?> category, final Object recipe) {
        this.category = category;
        this.recipe = recipe;
    }

    public static <T> RecipeLayout create(final IRecipeCategory<T> category, final T recipe, final IFocusGroup focuses) {
        final RecipeLayout layout = new RecipeLayout(category, recipe);
        final Builder builder = layout.new Builder();
        category.setRecipe(builder, recipe, focuses);
        category.createRecipeExtras(builder, recipe, focuses);
        return layout;
    }

    public IRecipeCategory<?> category() {
        return category;
    }

    public Object recipe() {
        return recipe;
    }

    /** The texts, in the order the category added them. */
    public List<Component> texts() {
        return List.copyOf(texts);
    }

    public List<Slot> slots(final RecipeIngredientRole role) {
        return slots.stream().filter(s -> s.role() == role).toList();
    }

    /** An ingredient slot: its role and the stacks it cycles through. */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final List<ItemStack> stacks = new ArrayList<>();

        Slot(final RecipeIngredientRole role) {
            this.role = role;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public List<ItemStack> stacks() {
            return List.copyOf(stacks);
        }

        @Override
        public IRecipeSlotBuilder addItemStacks(final List<ItemStack> added) {
            stacks.addAll(added);
            return this;
        }

        @Override
        public IRecipeSlotBuilder add(final ItemStack stack) {
            stacks.add(stack);
            return this;
        }

        @Override
        public IRecipeSlotBuilder setStandardSlotBackground() {
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            return this;
        }
    }

    /** An arrow or a text: placed and coloured; the text itself is kept by the layout. */
    private static final class Widget implements ITextWidget {
        @Override
        public ITextWidget setPosition(final int x, final int y) {
            return this;
        }

        @Override
        public ITextWidget setColor(final int color) {
            return this;
        }
    }

    private final class Builder implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
        @Override
        public IRecipeSlotBuilder addInputSlot(final int x, final int y) {
            return addSlot(RecipeIngredientRole.INPUT);
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(final int x, final int y) {
            return addSlot(RecipeIngredientRole.OUTPUT);
        }

        private Slot addSlot(final RecipeIngredientRole role) {
            final Slot slot = new Slot(role);
            slots.add(slot);
            return slot;
        }

        @Override
        public IPlaceable<?> addAnimatedRecipeArrowWidget(final int ticksPerCycle) {
            return new Widget();
        }

        @Override
        public ITextWidget addText(final Component text, final int maxWidth, final int maxHeight) {
            texts.add(text);
            return new Widget();
        }
    }
}
