// Stand-in for the host (Minecraft): net.minecraft.core.particles.DustParticleOptions, coloured dust (colour 0xRRGGBB, size).
package net.minecraft.core.particles;

public record DustParticleOptions(int color, float scale) implements ParticleOptions {
}
