// Stand-in for the host (Minecraft): net.minecraft.core.particles.ParticleTypes, the vanilla particles the mod names.
package net.minecraft.core.particles;

/**
 * Only these eight particle types exist, and none is registered anywhere, unlike the game's full,
 * registered set.
 */
public final class ParticleTypes {
    public static final SimpleParticleType CLOUD = new SimpleParticleType("cloud");
    public static final SimpleParticleType ELECTRIC_SPARK = new SimpleParticleType("electric_spark");
    public static final SimpleParticleType END_ROD = new SimpleParticleType("end_rod");
    public static final SimpleParticleType EXPLOSION = new SimpleParticleType("explosion");
    public static final SimpleParticleType LARGE_SMOKE = new SimpleParticleType("large_smoke");
    public static final SimpleParticleType LAVA = new SimpleParticleType("lava");
    public static final SimpleParticleType REVERSE_PORTAL = new SimpleParticleType("reverse_portal");
    public static final SimpleParticleType WAX_ON = new SimpleParticleType("wax_on");

    private ParticleTypes() {
    }
}
