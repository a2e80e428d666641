// Stand-in for the host (JEI): mezz.jei.api.gui.builder.IRecipeSlotBuilder, fills one ingredient slot of a recipe layout.
package mezz.jei.api.gui.builder;

import java.util.List;

import net.minecraft.world.item.ItemStack;

public interface IRecipeSlotBuilder {
    /** The slot shows these stacks in turn. */
    IRecipeSlotBuilder addItemStacks(List<ItemStack> stacks);

    IRecipeSlotBuilder add(ItemStack stack);

    /** The plain 18x18 slot frame. */
    IRecipeSlotBuilder setStandardSlotBackground();

    /** The larger frame of an output slot. */
    IRecipeSlotBuilder setOutputSlotBackground();
}
