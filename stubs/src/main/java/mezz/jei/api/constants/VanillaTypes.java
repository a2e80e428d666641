// Stand-in for the host (JEI): mezz.jei.api.constants.VanillaTypes, the ingredient types of the base game.
package mezz.jei.api.constants;

import mezz.jei.api.ingredients.IIngredientType;

import net.minecraft.world.item.ItemStack;

public final class VanillaTypes {
    public static final IIngredientType<ItemStack> ITEM_STACK = new IIngredientType<>() {
    };

    private VanillaTypes() {
    }
}
