// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.WorldOptions, a world's creation options (its seed).
package net.minecraft.world.level.levelgen;

public record WorldOptions(long seed) {
}
