// Stand-in for the host (Minecraft): net.minecraft.world.level.chunk.ChunkGenerators, the vanilla chunk generator types.
package net.minecraft.world.level.chunk;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.levelgen.NoiseBasedChunkGenerator;

public final class ChunkGenerators {
    private ChunkGenerators() {
    }

    /** Registers "minecraft:noise" (the stand-in's flat terrain); called when BuiltInRegistries is made. */
    public static MapCodec<? extends ChunkGenerator> bootstrap(Registry<MapCodec<? extends ChunkGenerator>> registry) {
        return Registry.register(registry, Identifier.withDefaultNamespace("noise"), NoiseBasedChunkGenerator.CODEC);
    }
}
