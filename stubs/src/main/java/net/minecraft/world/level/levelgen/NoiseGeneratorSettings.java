// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.NoiseGeneratorSettings, data-driven terrain settings (only what the flat terrain uses).
package net.minecraft.world.level.levelgen;

import net.minecraft.world.level.block.state.BlockState;

/** The terrain spans minY..minY+height-1; solid defaultBlock reaches up to seaLevel - 1. */
public record NoiseGeneratorSettings(int minY, int height, BlockState defaultBlock, int seaLevel) {
}
