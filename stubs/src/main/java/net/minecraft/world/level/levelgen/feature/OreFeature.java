// Stand-in for the host (Minecraft): net.minecraft.world.level.levelgen.feature.OreFeature, a vein of ore blocks replacing the rock around a point.
package net.minecraft.world.level.levelgen.feature;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.structure.templatesystem.RuleTest;

/**
 * "config": {"size": n, "discard_chance_on_air_exposure": p, "targets": [{"target": rule, "state": block state}]}.
 * The vein is a random walk of size steps from the origin; each block it visits that a target's
 * rule accepts becomes that target's state (the first matching target wins). A block touching air
 * is skipped with the discard chance.
 */
public final class OreFeature extends ConfiguredFeature {
    public record TargetBlockState(RuleTest target, BlockState state) {
        static final Codec<TargetBlockState> CODEC = RecordCodecBuilder.create(i -> i.group(
                RuleTest.CODEC.fieldOf("target").forGetter(TargetBlockState::target),
                BlockState.CODEC.fieldOf("state").forGetter(TargetBlockState::state)
        ).apply(i, TargetBlockState::new));
    }

    private record Config(List<TargetBlockState> targets, int size, float discardChanceOnAirExposure) {
        static final Codec<Config> CODEC = RecordCodecBuilder.create(i -> i.group(
                TargetBlockState.CODEC.listOf().fieldOf("targets").forGetter(Config::targets),
                Codec.INT.fieldOf("size").forGetter(Config::size),
                Codec.FLOAT.optionalFieldOf("discard_chance_on_air_exposure", 0.0F).forGetter(Config::discardChanceOnAirExposure)
        ).apply(i, Config::new));
    }

    static final MapCodec<OreFeature> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Config.CODEC.fieldOf("config").forGetter((OreFeature f) -> f.config)
    ).apply(i, OreFeature::new));

    private final Config config;

    private OreFeature(Config config) {
        this.config = config;
    }

    @Override
    protected MapCodec<? extends ConfiguredFeature> codec() {
        return CODEC;
    }

    @Override
    public boolean place(WorldGenRegion region, RandomSource random, BlockPos origin) {
        ChunkAccess chunk = region.getCenter();
        boolean placed = false;
        BlockPos at = origin;
        // The vein is a random walk of size single steps, so it can revisit blocks and stays thin,
        // whereas Minecraft shapes a vein as blobs along a line, so shapes and block counts
        // differ.
        for (int step = 0; step < config.size(); step++) {
            // Positions outside the region's centre chunk or the build height are skipped here,
            // while in Minecraft a vein may reach into neighbouring chunks of the region.
            if (inside(chunk, at)) placed |= replace(chunk, random, at);
            at = at.relative(Direction.values()[random.nextInt(6)]);
        }
        return placed;
    }

    private boolean replace(ChunkAccess chunk, RandomSource random, BlockPos pos) {
        BlockState here = chunk.getBlockState(pos);
        for (TargetBlockState target : config.targets()) {
            if (!target.target().test(here, random)) continue;
            if (config.discardChanceOnAirExposure() > 0 && touchesAir(chunk, pos)
                    && random.nextFloat() < config.discardChanceOnAirExposure()) return false;
            chunk.setBlockState(pos, target.state(), 0);
            return true;
        }
        return false;
    }

    private static boolean touchesAir(ChunkAccess chunk, BlockPos pos) {
        for (Direction direction : Direction.values()) {
            BlockPos next = pos.relative(direction);
            if (inside(chunk, next) && chunk.getBlockState(next).isAir()) return true;
        }
        return false;
    }

    private static boolean inside(ChunkAccess chunk, BlockPos pos) {
        ChunkPos c = chunk.getPos();
        return pos.getX() >> 4 == c.x() && pos.getZ() >> 4 == c.z() && !chunk.isOutsideBuildHeight(pos);
    }
}
