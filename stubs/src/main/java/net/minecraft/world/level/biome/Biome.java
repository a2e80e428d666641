// Stand-in for the host (Minecraft): net.minecraft.world.level.biome.Biome, a data-driven biome: only its features are kept.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;
import net.minecraft.world.level.levelgen.GenerationStep;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;

public class Biome {
    /**
     * A biome data file: any object. Its climate, colours, spawns and features are not read; the
     * features a biome places are the ones mods add at server start (Fabric's BiomeModifications).
     */
    public static final Codec<Biome> DIRECT_CODEC = new Codec<>() {
        @Override
        public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Biome input) {
            return DataResult.success(ops.createMap(Map.of()));
        }

        @Override
        public <T> DataResult<Biome> parse(DynamicOps<T> ops, T input) {
            return ops.getMap(input).map(map -> new Biome());
        }
    };

    /** A registered biome by its id; decoding looks the id up in the registries RegistryOps carries. */
    public static final Codec<Holder<Biome>> CODEC = RegistryFixedCodec.create(Registries.BIOME);

    private final Map<GenerationStep.Decoration, List<Holder<PlacedFeature>>> features = new EnumMap<>(GenerationStep.Decoration.class);

    /** Adds a feature placed in this biome at the step (done while the server's registries are set up). */
    public void addFeature(GenerationStep.Decoration step, Holder<PlacedFeature> feature) {
        features.computeIfAbsent(step, s -> new ArrayList<>()).add(feature);
    }

    /** The features placed at the step, in order. */
    public List<Holder<PlacedFeature>> getFeatures(GenerationStep.Decoration step) {
        return features.getOrDefault(step, List.of());
    }

    public boolean hasFeature(PlacedFeature feature) {
        for (List<Holder<PlacedFeature>> list : features.values()) {
            for (Holder<PlacedFeature> holder : list) if (holder.value() == feature) return true;
        }
        return false;
    }
}
