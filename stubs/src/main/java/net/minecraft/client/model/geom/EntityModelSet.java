// Stand-in for the host (Minecraft): net.minecraft.client.model.geom.EntityModelSet, the model layers renderers bake their models from.
package net.minecraft.client.model.geom;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import net.minecraft.client.model.geom.builders.LayerDefinition;

public class EntityModelSet {
    /** Where layers come from; the Fabric API adds mods' layers here. */
    private static final Map<ModelLayerLocation, Supplier<LayerDefinition>> SOURCES = new ConcurrentHashMap<>();

    private final Map<ModelLayerLocation, LayerDefinition> layers = new ConcurrentHashMap<>();

    public static void registerLayer(final ModelLayerLocation location, final Supplier<LayerDefinition> source) {
        if (SOURCES.putIfAbsent(location, source) != null) {
            throw new IllegalArgumentException("Duplicate model layer " + location);
        }
    }

    /** A new part tree for the layer; the definition is made once per set. */
    public ModelPart bakeLayer(final ModelLayerLocation location) {
        final LayerDefinition definition = layers.computeIfAbsent(location, l -> {
            final Supplier<LayerDefinition> source = SOURCES.get(l);
            if (source == null) {
                throw new IllegalArgumentException("No model for layer " + l);
            }
            return source.get();
        });
        return definition.bakeRoot();
    }
}
