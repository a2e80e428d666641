package com.calrerel.alien;

import com.calrerel.registry.ModEntities;
import com.calrerel.registry.ModTags;
import com.calrerel.space.Body;
import com.calrerel.space.Galaxy;
import com.calrerel.space.Terrain;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;

import org.jspecify.annotations.Nullable;

/**
 * Walking life on the planets that have it.
 *
 * <p>Groups spawn periodically in a ring around each player, up to a cap of nearby aliens. The
 * species roster of a body is derived from the galaxy seed and the body, so the same world shows
 * the same creatures across restarts.
 */
public final class AlienLife {
    /** Aliens allowed near a player before no more spawn around them. */
    public static final int CAP = 8;
    /** Spawn ring around the player, in blocks. */
    public static final int MIN_DISTANCE = 24, MAX_DISTANCE = 56;
    private static final int INTERVAL = 100;

    /** One walking species on a planet: its body, and the largest group it spawns in. */
    public record Species(String name, AlienGenome genome, int maxGroup) {}

    private AlienLife() {}

    /**
     * The species on a body, or none if the body carries no life. Pure: seeded from the galaxy and
     * body only, so the same world shows the same creatures across restarts.
     */
    public static List<Species> species(long galaxySeed, Body body) {
        if (!body.generated() || !body.landable()) return List.of();

        // The long multiplications wrap silently, which is harmless for a seed. Changing this
        // seed, or the order of any draw after it, changes the creatures of every existing world.
        Random random = new Random(galaxySeed * 31L + body.id().hashCode() * 0x9E3779B97F4A7C15L + 0xA11E4L);
        if (random.nextFloat() >= lifeChance(body.terrain())) return List.of();

        // A body with life carries two to four species.
        int count = 2 + random.nextInt(3);
        List<Species> species = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            AlienGenome genome = AlienGenome.random(random, body.terrain());
            // The largest group is 2 for aggressive species, 4 for those under scale 1.0, and 3
            // otherwise.
            int group = genome.temperament() == AlienGenome.Temperament.AGGRESSIVE ? 2 : (genome.scale() < 1.0f ? 4 : 3);
            // The name is drawn after its genome from the same Random, so the next genome depends
            // on how many draws this name used.
            species.add(new Species(speciesName(random), genome, group));
        }
        return species;
    }

    /** The species of the level's body; none unless the level is that body's surface. */
    public static List<Species> speciesAt(ServerLevel level) {
        Galaxy galaxy = Galaxy.forDimension(level.dimension());
        Body body = galaxy == null ? null : galaxy.bodyOf(level.dimension());
        if (body == null || !level.dimension().equals(body.surface())) return List.of();
        return species(galaxy.seed(), body);
    }

    /** How likely a body is to carry walking life, by what it's made of. */
    private static float lifeChance(@Nullable Terrain terrain) {
        if (terrain == null) return 0.5f;
        // There is no default branch, so a new Terrain constant needs a case here or this switch
        // stops compiling.
        return switch (terrain) {
            case OCEAN -> 0.8f;
            case TOXIC -> 0.9f;
            case DESERT, DUNES -> 0.5f;
            case FROZEN -> 0.4f;
            case VOLCANIC -> 0.35f;
            case METALLIC -> 0.3f;
            case BARREN, CRATERED -> 0.2f;
        };
    }

    // Names are built from a start, vowel and consonant pieces, and an ending. Seeded, so a species
    // has one name forever.
    private static final String[] STARTS = { "Z", "Kr", "Th", "V", "Q", "Xh", "M", "Gl", "Sk", "R", "Ny", "Dr", "Ph", "T'", "Vr", "Bl" };
    private static final String[] VOWELS = { "a", "o", "u", "i", "e", "ae", "oo", "y", "ai" };
    private static final String[] MIDDLES = { "r", "x", "k", "th", "l", "zz", "n", "v", "sh", "q", "rr", "g" };
    private static final String[] ENDS = { "", "ax", "or", "ith", "ul", "oid", "ar", "ex", "un", "ik" };

    /**
     * A name is a start, a vowel, one or two middles with a vowel between them, then an ending. An
     * empty ending becomes a vowel. For example, Kr + a + x + or gives Kraxor.
     */
    public static String speciesName(Random random) {
        StringBuilder name = new StringBuilder(STARTS[random.nextInt(STARTS.length)])
                .append(VOWELS[random.nextInt(VOWELS.length)]);
        int middles = random.nextInt(2);
        for (int i = 0; i <= middles; i++) {
            name.append(MIDDLES[random.nextInt(MIDDLES.length)]);
            if (i < middles) name.append(VOWELS[random.nextInt(VOWELS.length)]);
        }
        String end = ENDS[random.nextInt(ENDS.length)];
        name.append(end.isEmpty() ? VOWELS[random.nextInt(VOWELS.length)] : end);
        return name.toString();
    }

    /** Sweep of every player's surroundings; called from the server tick loop. */
    public static void tick(MinecraftServer server) {
        for (ServerPlayer player : server.getPlayerList().getPlayers()) {
            // Each player is checked once every 100 ticks. The offset by entity id spreads players
            // over different ticks.
            if ((server.getTickCount() + player.getId()) % INTERVAL != 0 || player.isSpectator()) continue;
            ServerLevel level = player.level();
            List<Species> species = speciesAt(level);
            if (species.isEmpty()) continue;

            // The 64-block box reaches past the 56-block outer ring, so groups this player spawned
            // count toward the cap.
            int around = level.getEntitiesOfClass(AlienEntity.class, player.getBoundingBox().inflate(64)).size();
            // Even under the cap, 40% of checks spawn nothing.
            if (around >= CAP || level.getRandom().nextFloat() < 0.4f) continue;

            // Pick a point on the spawn ring around the player.
            Random random = new Random(level.getRandom().nextLong());
            double angle = random.nextDouble() * Math.PI * 2;
            double distance = MIN_DISTANCE + random.nextDouble() * (MAX_DISTANCE - MIN_DISTANCE);
            // Only x and z matter here, because ground reads the height from the heightmap.
            BlockPos center = BlockPos.containing(
                    player.getX() + Math.cos(angle) * distance, player.getY(), player.getZ() + Math.sin(angle) * distance);
            spawnGroup(level, center, species.get(random.nextInt(species.size())), random);
        }
    }

    /**
     * Spawns one group near {@code center}, each member placed on solid ground. Members that don't
     * fit are skipped, not shoved into walls.
     *
     * @return how many members actually landed
     */
    public static int spawnGroup(ServerLevel level, BlockPos center, Species species, Random random) {
        // Aggressive aliens don't spawn on peaceful.
        if (species.genome().temperament() == AlienGenome.Temperament.AGGRESSIVE
                && level.getDifficulty() == Difficulty.PEACEFUL) return 0;
        // A group has between 1 and maxGroup members.
        int group = 1 + random.nextInt(species.maxGroup());
        int placed = 0;
        // There are at most three tries per wanted member, so a crowded spot ends the group short
        // instead of looping.
        for (int attempt = 0; attempt < group * 3 && placed < group; attempt++) {
            int x = center.getX() + random.nextInt(7) - 3;
            int z = center.getZ() + random.nextInt(7) - 3;
            BlockPos ground = ground(level, x, z);
            if (ground == null) continue;

            AlienEntity alien = ModEntities.ALIEN.create(level, EntitySpawnReason.NATURAL);
            // If the entity type yields nothing, the rest of the group is abandoned.
            if (alien == null) break;
            alien.setSpecies(species.genome(), species.name());
            alien.snapTo(ground.getX() + 0.5, ground.getY(), ground.getZ() + 0.5, random.nextFloat() * 360.0f, 0.0f);
            // The check uses the snapped position. An alien that would overlap blocks is
            // discarded, not added.
            if (level.noCollision(alien)) {
                level.addFreshEntity(alien);
                placed++;
            } else {
                alien.discard();
            }
        }
        return placed;
    }

    /** Standing surface at a column: loaded, solid, dry, and not on a hull seal. */
    private static @Nullable BlockPos ground(ServerLevel level, int x, int z) {
        if (!level.hasChunkAt(new BlockPos(x, 0, z))) return null; // never spawn into unloaded terrain
        // The feet stand on the first block above the top motion-blocking, non-leaf surface.
        BlockPos feet = new BlockPos(x, level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        BlockState below = level.getBlockState(feet.below());
        // A fluid or waterlogged block below is rejected even if its face is sturdy.
        if (!below.getFluidState().isEmpty()) return null;
        if (!below.isFaceSturdy(level, feet.below(), Direction.UP)) return null;
        if (below.is(ModTags.HULL_SEAL)) return null;
        if (!level.getFluidState(feet).isEmpty()) return null;
        return feet;
    }
}
