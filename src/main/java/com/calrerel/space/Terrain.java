/*
 * Describes a fixed set of planet terrain kinds, each with an id, a display name and three blocks.
 * From its id, each constant builds lookup keys for a dimension type, noise generator settings and
 * a biome. All three keys share one path, made by key() and passed to Starships.id, so the
 * matching data entries for a terrain must be registered under that same name in their registries.
 */
package com.calrerel.space;

import com.calrerel.Starships;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.levelgen.NoiseGeneratorSettings;

public enum Terrain {
    /**
     * The three block arguments after the display name fill main, second and third, in that order.
     */
    BARREN("barren", "Barren world",
            Blocks.CONCRETE.pick(DyeColor.LIGHT_GRAY), Blocks.CONCRETE.pick(DyeColor.GRAY),
            Blocks.CONCRETE_POWDER.pick(DyeColor.GRAY)),
    CRATERED("cratered", "Cratered world",
            Blocks.DYED_TERRACOTTA.pick(DyeColor.LIGHT_GRAY), Blocks.DYED_TERRACOTTA.pick(DyeColor.GRAY),
            Blocks.TUFF),
    DESERT("desert", "Red desert world",
            Blocks.DYED_TERRACOTTA.pick(DyeColor.RED), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE),
            Blocks.CONCRETE.pick(DyeColor.WHITE)),
    DUNES("dunes", "Dune world",
            Blocks.SAND, Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW), Blocks.SMOOTH_SANDSTONE),
    FROZEN("frozen", "Frozen world",
            Blocks.CONCRETE.pick(DyeColor.WHITE), Blocks.CONCRETE_POWDER.pick(DyeColor.LIGHT_BLUE),
            Blocks.PACKED_ICE),
    VOLCANIC("volcanic", "Volcanic world",
            Blocks.DYED_TERRACOTTA.pick(DyeColor.BLACK), Blocks.MAGMA_BLOCK,
            Blocks.DYED_TERRACOTTA.pick(DyeColor.GRAY)),
    OCEAN("ocean", "Ocean world",
            Blocks.CONCRETE.pick(DyeColor.BLUE), Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE), Blocks.SAND),
    TOXIC("toxic", "Toxic jungle world",
            Blocks.CONCRETE.pick(DyeColor.LIME), Blocks.CONCRETE.pick(DyeColor.GREEN),
            Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW)),
    METALLIC("metallic", "Metal-rich world",
            Blocks.DYED_TERRACOTTA.pick(DyeColor.BLACK), Blocks.DYED_TERRACOTTA.pick(DyeColor.GRAY),
            Blocks.DYED_TERRACOTTA.pick(DyeColor.BROWN));

    /**
     * id feeds key(); the enum itself never reads displayName.
     */
    public final String id, displayName;
    public final Block main, second, third;

    Terrain(String id, String displayName, Block main, Block second, Block third) {
        this.id = id;
        this.displayName = displayName;
        this.main = main;
        this.second = second;
        this.third = third;
    }

    /**
     * For DUNES this yields "terrain_dunes", the path that all three key methods share.
     */
    private String key() {
        return "terrain_" + id;
    }

    /**
     * Builds a new key on every call; it only names the entry and does not check that one exists.
     */
    public ResourceKey<DimensionType> dimensionType() {
        return ResourceKey.create(Registries.DIMENSION_TYPE, Starships.id(key()));
    }

    public ResourceKey<NoiseGeneratorSettings> noiseSettings() {
        return ResourceKey.create(Registries.NOISE_SETTINGS, Starships.id(key()));
    }

    /**
     * Uses the same path as dimensionType(); only the registry differs.
     */
    public ResourceKey<Biome> biome() {
        return ResourceKey.create(Registries.BIOME, Starships.id(key()));
    }
}
