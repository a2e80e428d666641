// Stand-in for the host (JEI): the plain recipe type IRecipeType.create makes.
package mezz.jei.api.recipe.types;

import net.minecraft.resources.Identifier;

record SimpleRecipeType<T>(Identifier uid, Class<? extends T> recipeClass) implements IRecipeType<T> {
    @Override
    public Identifier getUid() {
        return uid;
    }

    @Override
    public Class<? extends T> getRecipeClass() {
        return recipeClass;
    }

    @Override
    public String toString() {
        return uid.toString();
    }
}
