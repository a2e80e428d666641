// Stand-in for the host (JEI): mezz.jei.api.recipe.types.IRecipeType, names a recipe category's recipes (uid + recipe class).
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

public interface IRecipeType<T> {
    Identifier getUid();

    Class<? extends T> getRecipeClass();

    /** Types with the same uid and class are equal. */
    static <T> IRecipeType<T> create(final String namespace, final String path, final Class<? extends T> recipeClass) {
        return new SimpleRecipeType<>(Identifier.fromNamespaceAndPath(namespace, path), recipeClass);
    }
}
