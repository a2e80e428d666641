package com.calrerel.space;

import com.calrerel.registry.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;
import net.minecraft.world.phys.Vec3;

/**
 * Asteroid fields in space: deterministic lumpy ore rocks scattered through
 * cells and carved from noise. No rock reaches into the clear volume around
 * the origin.
 */
public final class AsteroidField {
    private AsteroidField() {}

    /**
     * Side of a cubic cell in blocks. Each cell seeds at most one rock, so rock density and
     * spacing follow from this.
     */
    public static final int CELL = 30;
    /** Cell layers above and below cell layer zero. */
    private static final int CELL_ROWS = 2;
    /** Horizontal radius around the origin kept free of rocks. */
    public static final int CLEAR_RADIUS = 48;
    /**
     * Radii run from MIN_RADIUS to MAX_RADIUS inclusive.
     */
    private static final int MIN_RADIUS = 3;
    private static final int MAX_RADIUS = 12;
    /** Surface lump amplitude, as a fraction of radius. */
    private static final double LUMPS = 0.35;
    /**
     * Share of cells that roll a rock, before the clear-volume check removes some.
     */
    private static final double CHANCE = 0.6;

    /** Arrival altitude in a field. */
    public static final int ARRIVAL_Y = 20;

    /**
     * Fixed seeds, independent of the world, so shapes and veins repeat across worlds and
     * restarts.
     */
    private static final SimplexNoise SHAPE = new SimplexNoise(RandomSource.create(2776514589L));
    private static final SimplexNoise VEINS = new SimplexNoise(RandomSource.create(1592594190L));

    /** Rock classes. */
    public enum Type {
        STONY("S-type (stony)"),
        CARBONACEOUS("C-type (carbonaceous)"),
        METALLIC("M-type (metallic)");

        public final String displayName;

        Type(String displayName) {
            this.displayName = displayName;
        }
    }

    public record Asteroid(BlockPos center, int radius, Type type, long seed) {
        /** Outer bound used for chunk/travel intersection: lumps grow the surface to (1 + LUMPS) * radius. */
        public int reach() {
            // Radius 12 gives ceil(16.2) + 1 = 18. Radius 3 gives ceil(4.05) + 1 = 6.
            return (int) Math.ceil(radius * (1.0 + LUMPS)) + 1;
        }
    }

    /** The rock seeded into a cell, or null if there is none or it would reach into the clear volume. Pure function of the coords. */
    public static Asteroid inCell(int cx, int cy, int cz) {
        if (Math.abs(cy) > CELL_ROWS) return null;
        // The same coordinates always give the same seed, so any caller asking for a cell sees the
        // same rock.
        long seed = Mth.getSeed(cx, cy * 7919, cz) ^ 0x9E3779B97F4A7C15L;
        RandomSource random = RandomSource.create(seed);
        // Keep the order of draws fixed. Reordering or adding a draw changes every rock in every
        // field.
        if (random.nextDouble() > CHANCE) return null;

        // Small common, large rare: a squared draw.
        double u = random.nextDouble();
        // u * u lies in [0, 1), so the floor term is 0..9 and the radius 3..12. For example, u =
        // 0.5 gives floor(2.5) = 2, radius 5.
        int radius = MIN_RADIUS + (int) Math.floor((MAX_RADIUS - MIN_RADIUS + 1) * u * u);
        int margin = 4; // keeps centers off the cell edges
        // Offsets span 4..25 inside the cell. The y offset is shifted by CELL / 2, so layer cy
        // holds centers from cy * 30 - 11 to cy * 30 + 10.
        BlockPos center = new BlockPos(
                cx * CELL + margin + random.nextInt(CELL - 2 * margin),
                cy * CELL + margin + random.nextInt(CELL - 2 * margin) - CELL / 2,
                cz * CELL + margin + random.nextInt(CELL - 2 * margin));

        // A rock reaching into the clear volume would breach it.
        double horizontal = Math.sqrt((double) center.getX() * center.getX() + (double) center.getZ() * center.getZ());
        // Horizontal distance only, so the clear volume is a column at every height. The lumped
        // bound keeps the whole surface outside it, not just the center.
        if (horizontal < CLEAR_RADIUS + radius * (1.0 + LUMPS)) return null;

        double kind = random.nextDouble();
        // Split: 50% stony, 35% carbonaceous, 15% metallic.
        Type type = kind < 0.5 ? Type.STONY : kind < 0.85 ? Type.CARBONACEOUS : Type.METALLIC;
        return new Asteroid(center, radius, type, seed);
    }

    /** Every rock whose center lies within {@code range} of the point, nearest first. */
    public static List<Asteroid> near(Vec3 point, double range) {
        List<Asteroid> found = new ArrayList<>();
        int minX = Mth.floor((point.x - range) / CELL), maxX = Mth.floor((point.x + range) / CELL);
        // Block y maps to cell y = (by + CELL / 2) / CELL: bias by +CELL/2 before flooring.
        int minY = Mth.floor((point.y - range + CELL / 2.0) / CELL);
        int maxY = Mth.floor((point.y + range + CELL / 2.0) / CELL);
        int minZ = Mth.floor((point.z - range) / CELL), maxZ = Mth.floor((point.z + range) / CELL);
        for (int cx = minX; cx <= maxX; cx++) {
            // Layers beyond CELL_ROWS never hold rocks, so they are skipped.
            for (int cy = Math.max(minY, -CELL_ROWS); cy <= Math.min(maxY, CELL_ROWS); cy++) {
                for (int cz = minZ; cz <= maxZ; cz++) {
                    Asteroid asteroid = inCell(cx, cy, cz);
                    if (asteroid != null && Vec3.atCenterOf(asteroid.center()).distanceTo(point) <= range) {
                        found.add(asteroid);
                    }
                }
            }
        }
        // Squared distances give the same order without square roots.
        found.sort((a, b) -> Double.compare(
                Vec3.atCenterOf(a.center()).distanceToSqr(point),
                Vec3.atCenterOf(b.center()).distanceToSqr(point)));
        return found;
    }

    /** Whether the block belongs to the rock: base sphere pushed outward by low-frequency lumps. */
    public static boolean inside(Asteroid asteroid, int x, int y, int z) {
        double dx = x - asteroid.center().getX(), dy = y - asteroid.center().getY(), dz = z - asteroid.center().getZ();
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Cheap bound before sampling noise.
        if (distance > asteroid.reach()) return false;
        double r = asteroid.radius();
        // Per-rock offset so the lump pattern differs between fields.
        double offset = (asteroid.seed() & 0xFFFFL) * 0.37;
        // Dividing by r gives every rock the same number of lumps, whatever its size.
        double lump = SHAPE.getValue(dx / r * 1.3 + offset, dy / r * 1.3, dz / r * 1.3 - offset);
        return distance <= r * (1.0 + LUMPS * lump);
    }

    /** Ore by vein regions, with a filler rock chosen per type. */
    public static BlockState blockAt(Asteroid asteroid, int x, int y, int z) {
        // Sampled in world coordinates, so the pattern ignores which rock is asking. The second
        // sample is shifted and finer, so grain varies apart from vein.
        double vein = VEINS.getValue(x * 0.31, y * 0.31, z * 0.31);
        double grain = VEINS.getValue(x * 0.9 + 100, y * 0.9, z * 0.9 - 100);
        Block block = switch (asteroid.type()) {
            case STONY -> vein > 0.72 ? Blocks.IRON_ORE
                    : vein < -0.78 ? ModBlocks.ILMENITE_ORE
                    : grain > 0.3 ? Blocks.ANDESITE : Blocks.STONE;
            case CARBONACEOUS -> vein > 0.70 ? Blocks.DEEPSLATE_COAL_ORE
                    : vein < -0.70 ? Blocks.PACKED_ICE
                    : grain > 0.4 ? Blocks.BLACKSTONE : Blocks.DEEPSLATE;
            case METALLIC -> vein > 0.78 ? ModBlocks.OSMIRIDIUM_ORE
                    : grain > 0.45 ? Blocks.TUFF : Blocks.RAW_IRON_BLOCK;
        };
        return block.defaultBlockState();
    }

    /** Carve the rocks that reach into this chunk. Deterministic, so chunk edges line up. */
    public static void fill(ChunkAccess chunk) {
        ChunkPos pos = chunk.getPos();
        // Sized for radius 16, above MAX_RADIUS, so it covers every rock's reach (at most 18). A
        // center within 23 blocks of the chunk falls in a scanned cell.
        int reach = (int) Math.ceil(16 * (1.0 + LUMPS)) + 1;
        // Dividing as a double makes floor round negative coordinates down.
        int minCx = Mth.floor((pos.getMinBlockX() - reach) / (double) CELL);
        int maxCx = Mth.floor((pos.getMaxBlockX() + reach) / (double) CELL);
        int minCz = Mth.floor((pos.getMinBlockZ() - reach) / (double) CELL);
        int maxCz = Mth.floor((pos.getMaxBlockZ() + reach) / (double) CELL);
        BlockPos.MutableBlockPos cursor = new BlockPos.MutableBlockPos();
        for (int cx = minCx; cx <= maxCx; cx++) {
            for (int cy = -CELL_ROWS; cy <= CELL_ROWS; cy++) {
                for (int cz = minCz; cz <= maxCz; cz++) {
                    Asteroid asteroid = inCell(cx, cy, cz);
                    if (asteroid == null) continue;
                    int r = asteroid.reach();
                    int fromX = Math.max(pos.getMinBlockX(), asteroid.center().getX() - r);
                    int toX = Math.min(pos.getMaxBlockX(), asteroid.center().getX() + r);
                    int fromZ = Math.max(pos.getMinBlockZ(), asteroid.center().getZ() - r);
                    int toZ = Math.min(pos.getMaxBlockZ(), asteroid.center().getZ() + r);
                    for (int x = fromX; x <= toX; x++) {
                        for (int z = fromZ; z <= toZ; z++) {
                            // Columns are clipped to this chunk and y is not. Because inside and
                            // blockAt depend only on coordinates, neighbouring chunks carve
                            // matching halves.
                            for (int y = asteroid.center().getY() - r; y <= asteroid.center().getY() + r; y++) {
                                if (inside(asteroid, x, y, z)) {
                                    chunk.setBlockState(cursor.set(x, y, z),
                                            blockAt(asteroid, x, y, z), 260);
                                }
                            }
                        }
                    }
                }
            }
        }
    }
}
