// Stand-in for the host (JEI): one recipe laid out by its category (the slots and widgets JEI would draw), recorded.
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

/** Built by running the category's setRecipe, then its createRecipeExtras. */
public final class RecipeLayout {
    private final IRecipeCategory<?> category;
    private final Object recipe;
    private final List<Slot> slots = new ArrayList<>();
    private final List<Arrow> arrows = new ArrayList<>();
    private final List<Text> texts = new ArrayList<>();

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

    public List<Slot> slots() {
        return List.copyOf(slots);
    }

    public List<Slot> slots(final RecipeIngredientRole role) {
        return slots.stream().filter(s -> s.role() == role).toList();
    }

    public List<Arrow> arrows() {
        return List.copyOf(arrows);
    }

    public List<Text> texts() {
        return List.copyOf(texts);
    }

    public enum Background {
        NONE,
        STANDARD,
        OUTPUT
    }

    /** An ingredient slot: its role, place, background and the stacks it cycles through. */
    public static final class Slot implements IRecipeSlotBuilder {
        private final RecipeIngredientRole role;
        private final int x;
        private final int y;
        private final List<ItemStack> stacks = new ArrayList<>();
        private Background background = Background.NONE;

        Slot(final RecipeIngredientRole role, final int x, final int y) {
            this.role = role;
            this.x = x;
            this.y = y;
        }

        public RecipeIngredientRole role() {
            return role;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public List<ItemStack> stacks() {
            return List.copyOf(stacks);
        }

        public Background background() {
            return background;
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
            background = Background.STANDARD;
            return this;
        }

        @Override
        public IRecipeSlotBuilder setOutputSlotBackground() {
            background = Background.OUTPUT;
            return this;
        }
    }

    /** An animated arrow filling over ticks. */
    public static final class Arrow implements IPlaceable<Arrow> {
        private final int ticks;
        private int x;
        private int y;

        Arrow(final int ticks) {
            this.ticks = ticks;
        }

        public int ticks() {
            return ticks;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        @Override
        public Arrow setPosition(final int x, final int y) {
            this.x = x;
            this.y = y;
            return this;
        }
    }

    /** Wrapped text in a box. The default colour is opaque black. */
    public static final class Text implements ITextWidget {
        private final Component text;
        private final int maxWidth;
        private final int maxHeight;
        private int x;
        private int y;
        private int color = 0xFF000000;

        Text(final Component text, final int maxWidth, final int maxHeight) {
            this.text = text;
            this.maxWidth = maxWidth;
            this.maxHeight = maxHeight;
        }

        public Component text() {
            return text;
        }

        public int maxWidth() {
            return maxWidth;
        }

        public int maxHeight() {
            return maxHeight;
        }

        public int x() {
            return x;
        }

        public int y() {
            return y;
        }

        public int color() {
            return color;
        }

        @Override
        public ITextWidget setPosition(final int x, final int y) {
            this.x = x;
            this.y = y;
            return this;
        }

        @Override
        public ITextWidget setColor(final int color) {
            this.color = color;
            return this;
        }
    }

    private final class Builder implements IRecipeLayoutBuilder, IRecipeExtrasBuilder {
        @Override
        public IRecipeSlotBuilder addInputSlot(final int x, final int y) {
            return addSlot(RecipeIngredientRole.INPUT, x, y);
        }

        @Override
        public IRecipeSlotBuilder addOutputSlot(final int x, final int y) {
            return addSlot(RecipeIngredientRole.OUTPUT, x, y);
        }

        private Slot addSlot(final RecipeIngredientRole role, final int x, final int y) {
            final Slot slot = new Slot(role, x, y);
            slots.add(slot);
            return slot;
        }

        @Override
        public IPlaceable<?> addAnimatedRecipeArrowWidget(final int ticksPerCycle) {
            final Arrow arrow = new Arrow(ticksPerCycle);
            arrows.add(arrow);
            return arrow;
        }

        @Override
        public ITextWidget addText(final Component text, final int maxWidth, final int maxHeight) {
            final Text widget = new Text(text, maxWidth, maxHeight);
            texts.add(widget);
            return widget;
        }
    }
}
