// Stand-in for the host (Fabric API): net.fabricmc.fabric.api.biome.v1.BiomeSelectionContext, the biome a selector is asked about.
package net.fabricmc.fabric.api.biome.v1;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;

public interface BiomeSelectionContext {
    ResourceKey<Biome> getBiomeKey();

    /** Whether the biome can appear in the given dimension. */
    boolean canGenerateIn(ResourceKey<Level> dimension);
}
