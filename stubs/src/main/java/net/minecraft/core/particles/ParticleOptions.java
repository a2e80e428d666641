// Stand-in for the host (Minecraft): net.minecraft.core.particles.ParticleOptions, what particle to show (particles are not drawn).
package net.minecraft.core.particles;

public interface ParticleOptions {
}
