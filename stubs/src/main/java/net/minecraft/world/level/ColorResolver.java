// Stand-in for the host (Minecraft): net.minecraft.world.level.ColorResolver, a biome colour (grass, foliage, water) at a place.
package net.minecraft.world.level;

import net.minecraft.world.level.biome.Biome;

@FunctionalInterface
public interface ColorResolver {
    int getColor(Biome biome, double x, double z);
}
