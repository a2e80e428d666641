// Stand-in for the host (Minecraft): net.minecraft.world.level.dimension.DimensionType, a data-driven kind of world (only what levels use).
package net.minecraft.world.level.dimension;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.RegistryFixedCodec;

/** Build height minY..minY+height-1; hasSkyLight decides whether day light reaches the world. */
public record DimensionType(int minY, int height, boolean hasSkyLight) {
    /** A registered dimension type by id (needs RegistryOps). */
    public static final Codec<Holder<DimensionType>> CODEC = RegistryFixedCodec.create(Registries.DIMENSION_TYPE);

    /** A dimension_type data file; the other vanilla fields are not read. */
    public static final Codec<DimensionType> DIRECT_CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.INT.fieldOf("min_y").forGetter(DimensionType::minY),
            Codec.INT.fieldOf("height").forGetter(DimensionType::height),
            Codec.BOOL.fieldOf("has_skylight").forGetter(DimensionType::hasSkyLight)
    ).apply(i, DimensionType::new));
}
