package com.calrerel.registry;

import com.calrerel.Starships;

import java.util.List;

import net.fabricmc.fabric.api.biome.v1.BiomeModifications;
import net.fabricmc.fabric.api.biome.v1.BiomeSelectors;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

/** Underground ore generation for the mod's deposit blocks. */
public final class ModWorldgen {
    /** The mod's ores that generate in the overworld. */
    public static final List<ResourceKey<PlacedFeature>> EARTH_ORES = List.of(
            key("ore_bauxite"), key("ore_ilmenite"), key("ore_columbite"), key("ore_monazite"));

    private ModWorldgen() {
    }

    /**
     * Only a key is made here; the placed feature it names is resolved from loaded data.
     */
    private static ResourceKey<PlacedFeature> key(String id) {
        return ResourceKey.create(Registries.PLACED_FEATURE, Starships.id(id));
    }

    /** Adds each ore feature to the underground ore step of every overworld biome. */
    public static void init() {
        // Fabric applies these modifications when a world's registries load, so this must run
        // during mod initialization, before any world loads.
        for (ResourceKey<PlacedFeature> ore : EARTH_ORES) {
            BiomeModifications.addFeature(BiomeSelectors.foundInOverworld(),
                    GenerationStep.Decoration.UNDERGROUND_ORES, ore);
        }
    }
}
