// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.biome.v1.BiomeModifications, features added to selected biomes.
package net.fabricmc.fabric.api.biome.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Predicate;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/**
 * Only records each addition in a static list and reports matches from addedFeatures; Fabric API
 * offers no such read-back and instead applies the additions to the game's biomes.
 */
public final class BiomeModifications {
    private record FeatureAddition(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                                   ResourceKey<PlacedFeature> feature) {
    }

    private static final List<FeatureAddition> ADDITIONS = new CopyOnWriteArrayList<>();

    private BiomeModifications() {
    }

    public static void addFeature(Predicate<BiomeSelectionContext> selector, GenerationStep.Decoration step,
                                  ResourceKey<PlacedFeature> feature) {
        ADDITIONS.add(new FeatureAddition(selector, step, feature));
    }

    /** The features added to the biome in {@code context} at {@code step}, in the order they were added. */
    public static List<ResourceKey<PlacedFeature>> addedFeatures(BiomeSelectionContext context,
                                                                 GenerationStep.Decoration step) {
        List<ResourceKey<PlacedFeature>> features = new ArrayList<>();
        for (FeatureAddition addition : ADDITIONS) {
            if (addition.step() == step && addition.selector().test(context)) {
                features.add(addition.feature());
            }
        }
        return features;
    }
}
