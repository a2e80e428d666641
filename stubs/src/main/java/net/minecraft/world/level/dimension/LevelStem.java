// Stand-in for the host (Minecraft): net.minecraft.world.level.dimension.LevelStem, a dimension's type plus its chunk generator.
package net.minecraft.world.level.dimension;

import net.minecraft.core.Holder;
import net.minecraft.world.level.chunk.ChunkGenerator;

public record LevelStem(Holder<DimensionType> type, ChunkGenerator generator) {
}
