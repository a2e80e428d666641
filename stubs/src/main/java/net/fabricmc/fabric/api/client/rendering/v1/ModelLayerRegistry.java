// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.client.rendering.v1.ModelLayerRegistry, adds mods' entity model layers.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.builders.LayerDefinition;

public final class ModelLayerRegistry {
    private ModelLayerRegistry() {
    }

    /** The provider runs when a renderer first bakes the layer. */
    public static void registerModelLayer(final ModelLayerLocation location, final LayerDefinitionProvider provider) {
        EntityModelSet.registerLayer(location, provider::createLayerDefinition);
    }

    @FunctionalInterface
    public interface LayerDefinitionProvider {
        LayerDefinition createLayerDefinition();
    }
}
