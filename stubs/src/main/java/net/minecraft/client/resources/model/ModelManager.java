// Stand-in for the host (Minecraft): net.minecraft.client.resources.model.ModelManager, holder of the baked models.
package net.minecraft.client.resources.model;

public class ModelManager {
    private final BlockStateModelSet blockStateModels = new BlockStateModelSet();

    public BlockStateModelSet getBlockStateModelSet() {
        return blockStateModels;
    }
}
