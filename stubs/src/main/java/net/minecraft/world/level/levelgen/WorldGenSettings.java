// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.WorldGenSettings, a world's generation settings.
package net.minecraft.world.level.levelgen;

public record WorldGenSettings(WorldOptions options) {
}
