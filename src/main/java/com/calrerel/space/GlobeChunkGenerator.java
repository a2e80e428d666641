/*
 * Builds the chunks of a space dimension. Each body with a globe is drawn as a hollow sphere
 * centred on the world's x/z origin at SpaceBody.GLOBE_CENTER_Y, and ringed bodies also get a flat
 * ring band around it. Bodies without a globe get an asteroid field, and a null body leaves chunks
 * empty. fillFromNoise walks each column, works out how far the sphere reaches up and down, skips
 * the hollow core, and asks surface for the block of every shell cell. surface picks from fixed
 * palettes for real bodies or hands off to generatedSurface by kind. Both noise fields are seeded
 * from the body id, so one body always gets the same pattern.
 */
package com.calrerel.space;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.EnumSet;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.WorldGenRegion;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelHeightAccessor;
import net.minecraft.world.level.NoiseColumn;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeManager;
import net.minecraft.world.level.biome.FixedBiomeSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkAccess;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.RandomState;
import net.minecraft.world.level.levelgen.blending.Blender;
import net.minecraft.world.level.levelgen.synth.SimplexNoise;

import org.jspecify.annotations.Nullable;

public class GlobeChunkGenerator extends ChunkGenerator {
    /**
     * Written in place of a body id when body is null. The constructor also hashes it as the noise
     * seed in that case.
     */
    public static final String NONE = "none";
    /**
     * Stores only the biome and the body id. Decoding goes through the String constructor, so the
     * body is looked up again by find on load.
     */
    public static final MapCodec<GlobeChunkGenerator> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Biome.CODEC.fieldOf("biome").forGetter(g -> g.biome),
            Codec.STRING.fieldOf("body").forGetter(g -> g.body == null ? NONE : g.body.id())
    ).apply(i, i.stable(GlobeChunkGenerator::new)));

    /**
     * Wall thickness of every globe in blocks. The hollow core's radius is radius() minus this.
     */
    public static final int SHELL = 6;
    /**
     * With HEIGHT this gives a build range of -512 through 511.
     */
    private static final int MIN_Y = -512;
    private static final int HEIGHT = 1024;

    private final Holder<Biome> biome;
    private final @Nullable Body body;
    /**
     * Low-frequency field for large features; also used for ring striping via detail below.
     */
    private final SimplexNoise noise;
    private final SimplexNoise detail;

    public GlobeChunkGenerator(final Holder<Biome> biome, final String body) {
        this(biome, find(body));
    }

    public GlobeChunkGenerator(final Holder<Biome> biome, final @Nullable Body body) {
        super(new FixedBiomeSource(biome));
        this.biome = biome;
        this.body = body;
        final String id = body == null ? NONE : body.id();
        // Galaxy.byIndex can return null here, and that case is handled on the next line.
        final Galaxy g = body == null ? null : Galaxy.byIndex(Galaxy.indexOfId(body.id()));
        // Only generated bodies whose galaxy resolves add the galaxy seed. Real bodies use salt 0,
        // so their look depends on their id alone.
        final long salt = (body == null || !body.generated() || g == null) ? 0L : g.seed();
        this.noise = new SimplexNoise(RandomSource.create(id.hashCode() ^ salt));
        // Addition binds tighter than XOR, so this is (hash * 31 + 7) ^ salt. That gives detail a
        // seed distinct from noise's seed.
        this.detail = new SimplexNoise(RandomSource.create((long) id.hashCode() * 31L + 7L ^ salt));
    }

    /**
     * Real bodies win over galaxy bodies with the same id. The result is null when neither source
     * knows the id.
     */
    private static @Nullable Body find(final String id) {
        final SpaceBody real = SpaceBody.byId(id);
        if (real != null) return Body.of(real);
        return Galaxy.findBody(id);
    }

    public @Nullable Body body() {
        return body;
    }

    @Override
    protected MapCodec<? extends ChunkGenerator> codec() {
        return CODEC;
    }

    @Override
    public CompletableFuture<ChunkAccess> fillFromNoise(final Blender blender, final RandomState randomState,
                                                        final StructureManager structureManager, final ChunkAccess chunk) {
        // No body means nothing is placed and heightmaps are left unprimed.
        if (body == null) return CompletableFuture.completedFuture(chunk);
        if (!body.hasGlobe()) {
            AsteroidField.fill(chunk);
            Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
            return CompletableFuture.completedFuture(chunk);
        }
        final ChunkPos pos = chunk.getPos();
        final int r = body.radius();
        final int inner = r - SHELL;
        final int cy = SpaceBody.GLOBE_CENTER_Y;
        final BlockPos.MutableBlockPos at = new BlockPos.MutableBlockPos();

        for (int lx = 0; lx < 16; lx++) for (int lz = 0; lz < 16; lz++) {
            final int x = pos.getMinBlockX() + lx;
            final int z = pos.getMinBlockZ() + lz;
            // Squared horizontal distance from the origin, computed in double so large block
            // coordinates cannot overflow int.
            final double d2 = (double) x * x + (double) z * z;

            // Ringed bodies get a band in the equatorial plane.
            if (body.hasRings()) placeRing(chunk, at, x, z, Math.sqrt(d2), cy);

            // Columns beyond the radius still got their ring cell above; only the sphere is
            // skipped.
            if (d2 > (double) r * r) continue;
            // Half-height of the sphere in this column. For example, r = 20 at distance 12 gives
            // floor(sqrt(400 - 144)) = 16, so dy runs from -16 to 16.
            final int outer = (int) Math.floor(Math.sqrt((double) r * r - d2));
            // Half-height of the hollow core, or -1 when the column lies outside the inner radius
            // and is solid top to bottom. With r = 20, inner is 14, and at distance 12 this is
            // ceil(sqrt(196 - 144)) = 8.
            final int innerHalf = d2 < (double) inner * inner ? (int) Math.ceil(Math.sqrt((double) inner * inner - d2)) : -1;
            for (int dy = -outer; dy <= outer; dy++) {
                // On the first hollow cell, dy jumps to innerHalf - 1 so the loop's increment
                // resumes at innerHalf. With innerHalf 8, dy goes from -8 straight to 8 and the
                // core is never visited.
                if (innerHalf >= 0 && Math.abs(dy) < innerHalf) { dy = innerHalf - 1; continue; } // hollow
                chunk.setBlockState(at.set(x, cy + dy, z), surface(x, dy, z), 260);
            }
        }

        // Primed only after every block is set, so the world-gen heightmaps see the finished shell
        // and ring.
        Heightmap.primeHeightmaps(chunk, EnumSet.of(Heightmap.Types.WORLD_SURFACE_WG, Heightmap.Types.OCEAN_FLOOR_WG));
        return CompletableFuture.completedFuture(chunk);
    }

    /** Ring band in the equator: between r*1.35 and r*1.9, striped by distance and noise. */
    private void placeRing(final ChunkAccess chunk, final BlockPos.MutableBlockPos at,
                           final int x, final int z, final double dist, final int cy) {
        // For radius 100 the band spans distances 135 to 190, so it always starts outside the
        // sphere.
        final double a = body.radius() * 1.35;
        final double b = body.radius() * 1.9;
        if (dist < a || dist > b) return;
        // A Cassini-style gap splits the ring in two.
        if (dist > body.radius() * 1.6 && dist < body.radius() * 1.66) return;
        // A radial sine gives concentric stripes about 15.7 blocks apart. Half-weighted detail
        // noise bends them.
        final double vein = Math.sin(dist * 0.4) + detail.getValue(x * 0.05, z * 0.05) * 0.5;
        final BlockState ring = vein > 0.6
                ? Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE).defaultBlockState()
                : vein > -0.2 ? Blocks.SMOOTH_SANDSTONE.defaultBlockState() : Blocks.BIRCH_PLANKS.defaultBlockState();
        // The ring is one block thick, lying in the plane through the globe's centre.
        chunk.setBlockState(at.set(x, cy, z), ring, 260);
    }

    /** Surface material for a cell on the shell. y is relative to the planet center. */
    private BlockState surface(final int x, final int dy, final int z) {
        final double r = body.radius();
        // Dividing by the radius puts shell cells roughly in [-1, 1], so features scale with the
        // body's size instead of staying fixed in blocks.
        final double nx = x / r, ny = dy / r, nz = z / r;

        // Big-feature continents plus a little detail; latitude separates pole from equator.
        final double continents = noise.getValue(nx * 2.2, ny * 2.2, nz * 2.2) + 0.5 * detail.getValue(nx * 6.0, ny * 6.0, nz * 6.0);
        // Runs from 0 at the equator to about 1 at the poles.
        final double lat = Math.abs(ny);

        final SpaceBody b = body.real();
        // Generated bodies have no SpaceBody, so their palette comes from kind, star class, look
        // and terrain instead.
        if (b == null) return generatedSurface(ny, lat, continents).defaultBlockState();
        // This switch expression has no default, so every SpaceBody constant needs a case here or
        // the code will not compile.
        final net.minecraft.world.level.block.Block block = switch (b) {
            case EARTH -> lat > 0.88 ? Blocks.CONCRETE.pick(DyeColor.WHITE)                       // poles
                    : continents > 0.45 ? Blocks.CONCRETE.pick(DyeColor.GREEN)                     // highlands
                    : continents > 0.15
                    ? (lat > 0.6 ? Blocks.CONCRETE_POWDER.pick(DyeColor.WHITE)
                    : continents > 0.3 && lat < 0.3 ? Blocks.SAND : Blocks.CONCRETE.pick(DyeColor.LIME))
                    : continents > 0.05 ? Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE)               // shallows
                    : Blocks.CONCRETE.pick(DyeColor.BLUE);                                         // deep
            case MOON -> continents > 0.55 ? Blocks.CONCRETE.pick(DyeColor.GRAY)
                    : continents < -0.6 ? Blocks.CONCRETE_POWDER.pick(DyeColor.GRAY)               // mare
                    : Blocks.CONCRETE.pick(DyeColor.LIGHT_GRAY);
            case MARS -> lat > 0.9 ? Blocks.CONCRETE.pick(DyeColor.WHITE)                          // ice caps
                    : continents > 0.4 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.BROWN)
                    : continents > -0.2 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.RED)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE);
            case MERCURY -> continents > 0.4 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.GRAY)
                    : continents < -0.5 ? Blocks.TUFF
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.LIGHT_GRAY);
            case VENUS -> bands(ny, 4, continents) > 0.3
                    ? Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE);
            // The storm is tested first, so it paints over the bands. The two bands calls use the
            // same arguments and return the same value.
            case JUPITER -> greatRedSpot(nx, ny, nz) ? Blocks.DYED_TERRACOTTA.pick(DyeColor.RED)
                    : bands(ny, 11, continents * 0.4) > 0.5 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE)
                    : bands(ny, 11, continents * 0.4) > -0.2 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.BROWN);
            case SATURN -> bands(ny, 9, continents * 0.3) > 0.2 ? Blocks.SMOOTH_SANDSTONE
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW);
            case URANUS -> bands(ny, 5, continents * 0.2) > 0.6 ? Blocks.CONCRETE_POWDER.pick(DyeColor.LIGHT_BLUE)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.CYAN);
            case NEPTUNE -> bands(ny, 6, continents * 0.3) > 0.5 ? Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE)
                    : Blocks.CONCRETE.pick(DyeColor.BLUE);

            case SUN -> continents > 0.5 ? Blocks.SHROOMLIGHT : continents < -0.6 ? Blocks.MAGMA_BLOCK : Blocks.OCHRE_FROGLIGHT;
            case ALPHA_CENTAURI_A -> continents > 0.4 ? Blocks.GLOWSTONE : Blocks.OCHRE_FROGLIGHT;
            case ALPHA_CENTAURI_B -> continents > 0.3 ? Blocks.OCHRE_FROGLIGHT : Blocks.SHROOMLIGHT;
            case PROXIMA_CENTAURI -> continents > 0.2 ? Blocks.SHROOMLIGHT : Blocks.MAGMA_BLOCK;

            case PROXIMA_B -> lat > 0.85 ? Blocks.CONCRETE.pick(DyeColor.WHITE)
                    : continents > 0.3 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.BROWN)
                    : continents > 0.05 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.RED)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.CYAN);
            case PROXIMA_D -> continents > 0.3 ? Blocks.DYED_TERRACOTTA.pick(DyeColor.BLACK)
                    : Blocks.DYED_TERRACOTTA.pick(DyeColor.GRAY);
            case ASTEROID_BELT -> Blocks.STONE;
        };
        return block.defaultBlockState();
    }

    /** Surface material for a generated body, picked by its kind, star class, look or terrain. */
    private net.minecraft.world.level.block.Block generatedSurface(final double ny, final double lat, final double continents) {
        return switch (body.kind()) {
            // A missing star class falls back to the G palette.
            case STAR -> switch (body.starClass() == null ? StarClass.G : body.starClass()) {
                case O, B -> continents > 0.3 ? Blocks.PEARLESCENT_FROGLIGHT : Blocks.SEA_LANTERN;
                case A, WHITE_DWARF -> continents > 0.4 ? Blocks.SEA_LANTERN : Blocks.PEARLESCENT_FROGLIGHT;
                case F -> continents > 0.3 ? Blocks.PEARLESCENT_FROGLIGHT : Blocks.GLOWSTONE;
                case G -> continents > 0.4 ? Blocks.GLOWSTONE : Blocks.OCHRE_FROGLIGHT;
                case K -> continents > 0.3 ? Blocks.SHROOMLIGHT : Blocks.OCHRE_FROGLIGHT;
                case M -> continents > 0.2 ? Blocks.SHROOMLIGHT : Blocks.MAGMA_BLOCK;
            };
            case GAS -> {
                // The stripe count is 7, 9 or 11, chosen by look % 3. The % binds before * 2.
                final double band = bands(ny, 7 + body.look() % 3 * 2, continents * 0.4);
                // Looks 0 to 4 have their own three-block palettes; any other value uses the
                // default one.
                final net.minecraft.world.level.block.Block[] look = switch (body.look()) {
                    case 0 -> new net.minecraft.world.level.block.Block[]{Blocks.DYED_TERRACOTTA.pick(DyeColor.WHITE), Blocks.DYED_TERRACOTTA.pick(DyeColor.ORANGE), Blocks.DYED_TERRACOTTA.pick(DyeColor.BROWN)};
                    case 1 -> new net.minecraft.world.level.block.Block[]{Blocks.SMOOTH_SANDSTONE, Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW), Blocks.SANDSTONE};
                    case 2 -> new net.minecraft.world.level.block.Block[]{Blocks.CONCRETE_POWDER.pick(DyeColor.LIGHT_BLUE), Blocks.DYED_TERRACOTTA.pick(DyeColor.CYAN), Blocks.CONCRETE.pick(DyeColor.CYAN)};
                    case 3 -> new net.minecraft.world.level.block.Block[]{Blocks.CONCRETE.pick(DyeColor.LIGHT_BLUE), Blocks.CONCRETE.pick(DyeColor.BLUE), Blocks.DYED_TERRACOTTA.pick(DyeColor.BLUE)};
                    case 4 -> new net.minecraft.world.level.block.Block[]{Blocks.DYED_TERRACOTTA.pick(DyeColor.MAGENTA), Blocks.DYED_TERRACOTTA.pick(DyeColor.PURPLE), Blocks.DYED_TERRACOTTA.pick(DyeColor.PINK)};
                    default -> new net.minecraft.world.level.block.Block[]{Blocks.DYED_TERRACOTTA.pick(DyeColor.LIME), Blocks.DYED_TERRACOTTA.pick(DyeColor.GREEN), Blocks.DYED_TERRACOTTA.pick(DyeColor.YELLOW)};
                };
                // The first entry takes band crests, the second the middle range, the third the
                // troughs.
                yield band > 0.5 ? look[0] : band > -0.2 ? look[1] : look[2];
            }
            case ROCKY -> {
                // A missing terrain falls back to BARREN.
                final Terrain terrain = body.terrain() == null ? Terrain.BARREN : body.terrain();
                // Every terrain except VOLCANIC gets white polar caps above latitude 0.9. Below
                // that, continent height picks main, second or third.
                yield (lat > 0.9 && terrain != Terrain.VOLCANIC) ? Blocks.CONCRETE.pick(DyeColor.WHITE)
                        : continents < 0.15 ? terrain.main : continents < 0.5 ? terrain.second : terrain.third;
            }
            case BELT -> Blocks.STONE;
        };
    }

    /** Horizontal cloud banding, wobbled by low-frequency noise so it is not ruler-straight. */
    private double bands(final double ny, final double count, final double wobble) {
        // As ny runs from -1 to 1, the sine completes count full periods. wobble shifts the phase
        // by twice its value in radians.
        return Math.sin(ny * count * Math.PI + wobble * 2.0);
    }

    /** An oval storm in the southern mid-latitudes of a gas giant. */
    private boolean greatRedSpot(final double nx, final double ny, final double nz) {
        // The centre sits at normalized (0.55, -0.35, -0.75). Scaling the vertical offset by 1.8
        // squashes the oval in latitude.
        final double dx = nx - 0.55, dy = (ny + 0.35) * 1.8, dz = nz + 0.75;
        // The squared-distance bound 0.035 gives a half-width of about 0.19 of the radius across
        // and about 0.10 up and down.
        return dx * dx + dy * dy + dz * dz < 0.035;
    }

    /**
     * Left empty because fillFromNoise already places final surface blocks.
     */
    @Override
    public void buildSurface(final WorldGenRegion level, final StructureManager structureManager,
                             final RandomState randomState, final ChunkAccess chunk) {}

    /**
     * No carving happens, so the shell is never cut into.
     */
    @Override
    public void applyCarvers(final WorldGenRegion region, final long seed, final RandomState randomState,
                             final BiomeManager biomeManager, final StructureManager structureManager,
                             final ChunkAccess chunk) {}

    /**
     * No mobs are spawned during generation.
     */
    @Override
    public void spawnOriginalMobs(final WorldGenRegion worldGenRegion) {}

    @Override
    public int getMinY() {
        return MIN_Y;
    }

    @Override
    public int getGenDepth() {
        return HEIGHT;
    }

    /**
     * Sea level sits at the build floor, so no sea is generated.
     */
    @Override
    public int getSeaLevel() {
        return MIN_Y;
    }

    /**
     * Gives the first air block above the sphere, found with the same floor(sqrt(r*r - d2)) that
     * fillFromNoise uses. Ring blocks and asteroids are ignored, so those columns report the
     * floor.
     */
    @Override
    public int getBaseHeight(final int x, final int z, final Heightmap.Types type,
                             final LevelHeightAccessor heightAccessor, final RandomState randomState) {
        if (body == null || !body.hasGlobe()) return MIN_Y;
        final double d2 = (double) x * x + (double) z * z;
        final int r = body.radius();
        return d2 > (double) r * r ? MIN_Y : SpaceBody.GLOBE_CENTER_Y + (int) Math.floor(Math.sqrt((double) r * r - d2)) + 1;
    }

    @Override
    public NoiseColumn getBaseColumn(final int x, final int z, final LevelHeightAccessor heightAccessor,
                                     final RandomState randomState) {
        // An empty column starting at the floor. Callers sampling it find no blocks.
        return new NoiseColumn(MIN_Y, new BlockState[0]);
    }

    @Override
    public void addDebugScreenInfo(final List<String> result, final RandomState randomState, final BlockPos feetPos) {
        // Shows the body's orbit label on the debug screen, or a fixed text when there is no body.
        result.add(body == null ? "Interstellar space" : body.orbitLabel());
    }
}
