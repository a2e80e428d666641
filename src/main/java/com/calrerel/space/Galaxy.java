package com.calrerel.space;

import com.calrerel.Starships;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A procedurally generated galaxy: thousands of star systems laid out as a
 * spiral, derived deterministically from a seed. Beyond the Milky Way lie
 * {@link #OTHER_GALAXIES} neighbouring galaxies, each with its own
 * {@code interstellar_xN} dimension and its own deterministic layout.
 *
 * <p>In the Milky Way, Sol and Alpha Centauri are placed on an arm at their
 * real offsets and carry the hand-built {@link StarSystem}s. Every other
 * system's stars, planets and moons are generated; their ids are
 * {@code gN_M} in the Milky Way and {@code xKgN_M} in neighbour K.
 *
 * <p>Galaxies are cached per seed; {@link #setCurrent} holds the galaxy of the
 * loaded world, and {@link #byIndex}/{@link #all} derive the neighbours from it.
 *
 * <p>Names are procedural syllable names or catalogue designations.
 */
public final class Galaxy {
    /** Disc radius, in light years. */
    public static final double RADIUS_LY = 1600;
    /** Spiral arms. */
    public static final int ARMS = 4;
    /** Procedurally generated systems around the two named ones. */
    public static final int GENERATED_SYSTEMS = 3200;
    /** Blocks one light year maps to within the interstellar dimension. */
    public static final double BLOCKS_PER_LY = 1000;

    private static final double SOL_RADIUS = 1050;
    private static final double ARM_START = 110;
    /** Logarithmic spiral pitch: ~13° arms. */
    private static final double PITCH = Math.toRadians(13);
    /** Share of generated systems placed in the central bulge. */
    private static final double BULGE_SHARE = 0.15;
    private static final double BULGE_RADIUS = 260;
    private static final int MAX_BODIES = 12;
    /** Neighbouring galaxies beyond the Milky Way, cycling through {@link #NAMES}/{@link #ARM_COUNTS}. */
    public static final int OTHER_GALAXIES = 6;
    /** Gas giant appearance variants. */
    public static final int GAS_LOOKS = 6;

    /**
     * Catalogue names for {@code interstellar_xN} (index 0 is the Milky Way).
     */
    private static final String[] NAMES = {
            "the Milky Way", "Andromeda", "Triangulum", "the Whirlpool",
            "Sombrero", "the Pinwheel", "the Cartwheel"};
    /** Spiral arms per catalogue galaxy — varied so the silhouettes differ. */
    private static final int[] ARM_COUNTS = {4, 2, 3, 2, 5, 4, 6};

    private static @Nullable Galaxy current;
    /**
     * Entries are never removed. One galaxy stays per distinct seed requested.
     */
    private static final Map<Long, Galaxy> CACHE = new HashMap<>();

    private final long seed;
    /** Which catalogue galaxy this is: 0 the Milky Way, {@code 1..OTHER_GALAXIES} its neighbours. */
    private final int index;
    private final List<GalaxySystem> systems;
    private final Map<String, GalaxySystem> systemsById = new HashMap<>();
    private final Map<String, Body> bodiesById = new HashMap<>();

    private Galaxy(long seed, int index) {
        this.seed = seed;
        this.index = index;
        this.systems = generate(seed, index);
        for (GalaxySystem s : systems) {
            systemsById.put(s.id(), s);
            for (Body b : s.bodies()) bodiesById.put(b.id(), b);
        }
    }

    /** The Milky Way for a galaxy seed — memoised: built once and re-served, so navigation stays deterministic. */
    public static Galaxy of(long galaxySeed) {
        return of(galaxySeed, 0);
    }

    /** As {@link #of(long)}, on an explicit catalogue galaxy. */
    public static Galaxy of(long galaxySeed, int index) {
        synchronized (CACHE) {
            // The cache holds one galaxy per seed. A seed first requested at one index stays
            // cached at that index, and a request for the same seed at another index builds a
            // fresh, uncached galaxy on every call.
            Galaxy g = CACHE.computeIfAbsent(galaxySeed, s -> new Galaxy(s, index));
            return g.index == index ? g : new Galaxy(galaxySeed, index);
        }
    }

    /**
     * The galaxy at a catalogue index, or {@code null} before a world exists.
     * Galaxy 0 (and any index out of range) is the current galaxy itself;
     * {@code 1..OTHER_GALAXIES} are built on a seed bred from it and the index,
     * so they reappear identically across sessions.
     */
    public static @Nullable Galaxy byIndex(int index) {
        Galaxy home = current;
        // Index 0 and out-of-range indexes both return the current galaxy unchanged.
        if (home == null || index <= 0 || index > OTHER_GALAXIES) return home;
        // Seed them by INDEX, not a random roll: the same number wherever you go.
        long s = home.seed ^ (index * 6364136223846793005L + 1442695040888963407L);
        return of(s, index);
    }

    /** All catalogue galaxies, Milky Way first; empty when no galaxy is current. */
    public static List<Galaxy> all() {
        List<Galaxy> out = new ArrayList<>();
        if (current == null) return out;
        for (int i = 0; i <= OTHER_GALAXIES; i++) out.add(byIndex(i));
        return out;
    }

    public int index() {
        return index;
    }

    /** "the Milky Way" / "Andromeda" / … — home first, then the catalogue's neighbours. */
    public String name() {
        // An index beyond the table reuses the last name. Indexes 0–6 each have their own.
        return NAMES[Math.min(index, NAMES.length - 1)];
    }

    /** The name, capitalised for display. */
    public String displayName() {
        return SpaceBody.capitalized(name());
    }

    /** This galaxy's dimension: the shared {@code interstellar} for the Milky Way,
     *  {@code interstellar_xN} for the neighbours. */
    public ResourceKey<Level> interstellar() {
        return interstellar(index);
    }

    /** The dimension of catalogue galaxy {@code index} (0 = the shared {@code interstellar}). */
    public static ResourceKey<Level> interstellar(int index) {
        return index == 0
                ? ShipWarp.INTERSTELLAR
                : ResourceKey.create(Registries.DIMENSION,
                        Starships.id("interstellar_x" + index));
    }

    /** Which galaxy an interstellar dimension is: 0 for {@code interstellar}, N for
     *  {@code interstellar_xN}, or {@code -1} for any non-interstellar dimension. */
    public static int interstellarIndex(ResourceKey<Level> dimension) {
        if (dimension.equals(ShipWarp.INTERSTELLAR)) return 0;
        String p = dimension.identifier().getPath();
        if (dimension.identifier().getNamespace().equals("starships")
                && p.matches("interstellar_x\\d+")) {
            // A digit run too long for an int throws NumberFormatException.
            return Integer.parseInt(p.substring("interstellar_x".length()));
        }
        return -1;
    }

    /** The catalogue galaxy an id is namespaced to: galaxy {@code N}'s ids carry an
     *  {@code xN} prefix; every unprefixed id answers galaxy 0. */
    public static int indexOfId(String id) {
        // The id must be longer than two characters, so a bare "x5" counts as galaxy 0. The digit
        // run ends at the first non-digit, e.g. "x3g12_4" gives 3.
        if (id.length() > 2 && id.charAt(0) == 'x' && Character.isDigit(id.charAt(1))) {
            int end = 1;
            while (end < id.length() && Character.isDigit(id.charAt(end))) end++;
            return Integer.parseInt(id.substring(1, end));
        }
        return 0;
    }

    /** The galaxy a dimension belongs to, or {@code null} when no galaxy is current. */
    public static @Nullable Galaxy forDimension(ResourceKey<Level> dimension) {
        int i = interstellarIndex(dimension);
        // Interstellar dimensions name their galaxy directly. Other dimensions fall through to
        // their id prefix.
        if (i >= 0) return byIndex(i);
        // Generated dimensions name their galaxy: {@code xN…} vs the Milky Way's
        // un-prefixed {@code gN_…}.
        return byIndex(dimension.identifier().getNamespace().equals("starships")
                ? indexOfId(dimension.identifier().getPath())
                : 0);
    }

    /**
     * Any body by id: resolved in the galaxy its {@code xN} prefix names, or,
     * when no galaxy is current, only among the real {@link SpaceBody}s.
     */
    public static @Nullable Body findBody(String id) {
        Galaxy g = byIndex(indexOfId(id));
        if (g == null) {
            var b = SpaceBody.byId(id);
            return b == null ? null : Body.of(b);
        }
        return g.body(id);
    }

    /** The Milky Way seed derived from a world seed. */
    public static long seedOf(long worldSeed) {
        try {
            MessageDigest sha = MessageDigest.getInstance("SHA-256");
            byte[] h = sha.digest(("starships galaxy " + worldSeed)
                    .getBytes(StandardCharsets.UTF_8));
            // The first eight digest bytes are read big-endian, giving the same galaxy seed for a
            // world seed on every JVM.
            return ByteBuffer.wrap(h).getLong();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static @Nullable Galaxy current() {
        return current;
    }

    /** Sets (or clears) the galaxy for the loaded world. */
    public static void setCurrent(@Nullable Galaxy g) {
        current = g;
    }

    public long seed() {
        return seed;
    }

    public List<GalaxySystem> systems() {
        return systems;
    }

    public @Nullable GalaxySystem system(String id) {
        return systemsById.get(id);
    }

    public GalaxySystem system(Body body) {
        return systemsById.get(body.systemId());
    }

    /** Sol; only the Milky Way has it. */
    public GalaxySystem sol() {
        // Null in every neighbour galaxy, which never places Sol.
        return systemsById.get("sol");
    }

    /**
     * The system every interstellar coordinate is measured from: Sol in the
     * Milky Way, otherwise the system nearest the spot Sol would occupy.
     */
    public GalaxySystem origin() {
        GalaxySystem sol = sol();
        if (sol != null) return sol;
        // This is the same arm-1 spot generate() uses for Sol, so neighbours measure from the
        // system nearest where Sol would be.
        double ang = armAngle(1, SOL_RADIUS, arms());
        return nearest(Math.cos(ang) * SOL_RADIUS, Math.sin(ang) * SOL_RADIUS);
    }

    /** Spiral arms for this galaxy. */
    private int arms() {
        return ARM_COUNTS[Math.min(index, ARM_COUNTS.length - 1)];
    }

    public @Nullable Body body(String id) {
        Body b = bodiesById.get(id);
        if (b != null) return b;
        // Not generated here — resolve it via the real SpaceBody registry.
        var sb = SpaceBody.byId(id);
        return sb == null ? null : Body.of(sb);
    }

    /** The body a dimension is (orbit or surface), as seen from this galaxy, or {@code null}. */
    public @Nullable Body bodyOf(ResourceKey<Level> dimension) {
        return bodyOf(this, dimension);
    }

    /**
     * The body a dimension is (orbit or surface), or {@code null}. Real bodies
     * always resolve; generated ones resolve in {@code fallback}, or, when that
     * is the current world's Milky Way, in the neighbour the dimension's id names.
     */
    public static @Nullable Body bodyOf(@Nullable Galaxy fallback, ResourceKey<Level> dimension) {
        // Sol/Alpha Centauri: real bodies, real dimensions, always present.
        for (var sb : SpaceBody.values()) {
            if (dimension.equals(sb.orbit()) || dimension.equals(sb.surface())) return Body.of(sb);
        }
        // Generated bodies live only in the starships namespace. Other namespaces, or no fallback,
        // give null.
        if (fallback == null || !dimension.identifier().getNamespace().equals("starships")) return null;
        // Generated bodies carry their galaxy in the id (no prefix = the Milky Way).
        String path = dimension.identifier().getPath();
        int dimGalaxy = indexOfId(path);
        Galaxy g = fallback;
        if (g.index != dimGalaxy) {
            // Only the current world's Milky Way may hop to the neighbour named by the id. Any
            // other galaxy answers null for foreign ids.
            g = g.index == 0 && current != null && g.seed == current.seed ? byIndex(dimGalaxy) : null;
            if (g == null || g.index != dimGalaxy) return null;
        }
        // A dimension path is either the body id or the id plus "_orbit". The lookup must still
        // match the body's own orbit or surface key, so a stray path that happens to share an id
        // is rejected.
        Body b = g.bodiesById.get(path.endsWith("_orbit")
                ? path.substring(0, path.length() - "_orbit".length()) : path);
        return b != null && (dimension.equals(b.orbit()) || dimension.equals(b.surface())) ? b : null;
    }

    /**
     * True when this dimension is a generated body's (any galaxy): {@code gN_M}
     * or {@code xKgN_M}, with or without the {@code _orbit} suffix.
     */
    public static boolean isGeneratedDimension(ResourceKey<Level> dimension) {
        // Matches both "g2_5" and "x3g2_5_orbit".
        return dimension.identifier().getNamespace().equals("starships")
                && dimension.identifier().getPath().matches("(x\\d+)?g\\d+_\\d+(_orbit)?");
    }

    public GalaxySystem nearest(double x, double z) {
        // The list is never empty, since 3200 systems are always generated. On equal distances the
        // earlier system wins.
        GalaxySystem best = systems.get(0);
        double bestD = Double.MAX_VALUE;
        for (GalaxySystem s : systems) {
            double d = s.distanceTo(x, z);
            if (d < bestD) {
                bestD = d;
                best = s;
            }
        }
        return best;
    }

    /** Systems within chart range of {@code from}, nearest first. */
    public List<GalaxySystem> inRange(GalaxySystem from, double ly) {
        List<GalaxySystem> out = new ArrayList<>();
        for (GalaxySystem s : systems) if (s != from && s.distanceTo(from) <= ly) out.add(s);
        out.sort(Comparator.comparingDouble(s -> s.distanceTo(from)));
        return out;
    }

    /** Converts a galaxy-plane position in light years to interstellar block coordinates, relative to the origin. */
    public double[] toInterstellar(double x, double z) {
        GalaxySystem o = origin();
        // Example: a system 2.5 ly east and 1 ly south (z −1) of the origin maps to (2500, −1000)
        // blocks.
        return new double[]{(x - o.x()) * BLOCKS_PER_LY,
                (z - o.z()) * BLOCKS_PER_LY};
    }

    /** The nearest system to an interstellar block position. */
    public GalaxySystem nearestToInterstellar(double interstellarX, double interstellarZ) {
        // Measured in the ORIGIN system's frame, so a coordinate round-trips back
        // to the system it names in ANY galaxy.
        GalaxySystem o = origin();
        // This is the inverse of toInterstellar, so the coordinates of any system map back to that
        // same system.
        return nearest(o.x() + interstellarX / BLOCKS_PER_LY, o.z() + interstellarZ / BLOCKS_PER_LY);
    }

    // --- generation ---

    private static List<GalaxySystem> generate(long seed, int galaxy) {
        // All positions come from this one stream in a fixed draw order. Adding, removing or
        // reordering any draw moves every later system and changes existing worlds.
        Random r = new Random(seed);
        List<GalaxySystem> list = new ArrayList<>();
        Set<String> names = new HashSet<>();
        // Reserved in every galaxy, so no generated system can take a real system's name.
        names.add("Sol");
        names.add("Alpha Centauri");

        int arms = ARM_COUNTS[Math.min(galaxy, ARM_COUNTS.length - 1)];
        // Produces ids such as "g7_3" in the Milky Way and "x3g7_3" in neighbour 3.
        String prefix = galaxy == 0 ? "g" : "x" + galaxy + "g";

        // Sol's spot on arm 1; the Milky Way places the real pair there.
        double homeAng = armAngle(1, SOL_RADIUS, arms);
        double hx = Math.cos(homeAng) * SOL_RADIUS;
        double hz = Math.sin(homeAng) * SOL_RADIUS;
        // The real pair take indexes 0 and 1. The offset (3.09, −3.09) is √(2·3.09²) ≈ 4.37 ly.
        if (galaxy == 0) {
            list.add(realSystem("sol", 0, StarSystem.SOL, hx, hz));
            // Alpha Centauri sits ~4.4 ly from Sol.
            list.add(realSystem("alpha_centauri", 1, StarSystem.ALPHA_CENTAURI,
                    hx + 3.09, hz - 3.09));
        }

        for (int i = 0; i < GENERATED_SYSTEMS; i++) {
            // The index is the list position. In the Milky Way generated systems start at 2, after
            // Sol and Alpha Centauri, and at 0 elsewhere.
            int index = list.size();
            double x, z;
            // Mostly spiral, plus points in the bulge so the core has stars.
            double u = r.nextDouble();
            if (u < BULGE_SHARE) {
                // bulge: dense near the core
                double rad = Math.abs(r.nextGaussian()) * BULGE_RADIUS;
                double angle = r.nextDouble() * 2 * Math.PI;
                x = Math.cos(angle) * rad;
                z = Math.sin(angle) * rad;
            } else {
                // arm: bias to a random arm, power-law radial distribution
                double rad = ARM_START + (RADIUS_LY - ARM_START) * Math.pow(r.nextDouble(), 0.85);
                // The arm width grows with radius. At 1000 ly it is 85 ly, an angular spread of
                // about 0.085 rad.
                double width = 35 + rad * 0.05;
                double angle = armAngle(r.nextInt(arms), rad, arms) + r.nextGaussian() * width / rad;
                x = Math.cos(angle) * rad;
                z = Math.sin(angle) * rad;
            }
            // Keep Sol's neighbourhood uncluttered (Milky Way only).
            if (galaxy == 0 && Math.hypot(x - hx, z - hz) < 6) x += 8;

            // Each system's name and contents come from its own Random seeded by galaxy seed and
            // list index, so they never consume the main stream. Name retries on collision do
            // shift the draws left for its bodies.
            Random local = new Random(seed * 31 + index * -7046029254386353131L);
            String name = uniqueName(local, names);
            list.add(generatedSystem(local, prefix + index, index, name, x, z));
        }
        // The list is immutable, so systems() can be handed out directly.
        return List.copyOf(list);
    }

    private static double armAngle(int arm, double rad, int arms) {
        // Arms are spaced 2π/arms apart, and the angle grows with log(rad/110)/tan(13°). At rad ≈
        // 299 (110·e) that adds about 4.33 rad. Radii inside ARM_START get just the arm offset.
        return arm * (2 * Math.PI / arms) + Math.log(Math.max(rad, ARM_START) / ARM_START) / Math.tan(PITCH);
    }

    private static GalaxySystem realSystem(String id, int index, StarSystem s, double x, double z) {
        List<Body> bodies = s.bodies().stream().map(Body::of).toList();
        // Real systems are always filed as class G, whatever their own stars are.
        return new GalaxySystem(id, index, s.displayName, x, z, StarClass.G, bodies, s);
    }

    private static GalaxySystem generatedSystem(Random r, String id, int index, String name, double x, double z) {
        StarClass sc = pickStarClass(r);
        List<Body> bodies = new ArrayList<>();

        // one or two stars
        boolean binary = sc != StarClass.WHITE_DWARF && r.nextDouble() < 0.12;
        bodies.add(star(r, id, bodies.size(), binary ? name + " A" : name, sc));
        if (binary) {
            // The companion is one or two classes later in enum order, capped at the
            // second-to-last class, so it never takes the final StarClass.
            StarClass companion = StarClass.values()[Math.min(StarClass.values().length - 2,
                    sc.ordinal() + 1 + r.nextInt(2))];
            bodies.add(star(r, id, bodies.size(), name + " B", companion));
        }

        // planets out from the star
        int planets = switch (r.nextInt(10)) {
            case 0 -> 0;
            case 1, 2 -> 1 + r.nextInt(2);
            case 3, 4, 5, 6 -> 3 + r.nextInt(3);
            default -> 5 + r.nextInt(4);
        };
        int temperate = sc.temperateOrbit();
        // The belt follows planet temperate+1, and only if the loop reaches that planet before the
        // body cap.
        int beltAfter = r.nextDouble() < 0.3 ? temperate + 1 : -1;
        char ch = 'b';
        // MAX_BODIES counts stars, planets, moons and the belt together, so a busy system stops
        // early. Letters start at 'b' and advance once per planet.
        for (int i = 0; i < planets && bodies.size() < MAX_BODIES; i++, ch++) {
            String pName = name + " " + ch;
            int zone = i - temperate; // negative = inner/hot, positive = outer/cold
            // Gas giants only appear beyond the temperate orbit. Inner planets are always rocky.
            boolean gas = i > temperate && r.nextDouble() < 0.55;

            if (gas) {
                // gas giants sit beyond the temperate orbit
                boolean ringed = r.nextDouble() < 0.3;
                // Body ids are systemId_N, where N is the position in the body list. Gas giant
                // radius is 160–280.
                bodies.add(new Body(id + "_" + bodies.size(), pName, SpaceBody.Kind.GAS,
                        160 + r.nextInt(121), id, null, 1.0, null, null, r.nextInt(GAS_LOOKS), ringed));
                int moons = r.nextInt(3);
                for (int m = 0; m < moons && bodies.size() < MAX_BODIES; m++) {
                    Terrain t = r.nextDouble() < 0.15 ? Terrain.VOLCANIC
                            : pick(r, Terrain.FROZEN, Terrain.FROZEN, Terrain.BARREN, Terrain.CRATERED);
                    bodies.add(rocky(r, id, bodies.size(), pName + " " + roman(m + 1), t, true));
                }
            } else {
                // Zone bands are below 0 for hot, 0–1 for temperate and above 1 for cold.
                Terrain t = zone < 0
                        ? pick(r, Terrain.VOLCANIC, Terrain.CRATERED, Terrain.METALLIC, Terrain.BARREN)
                        : zone <= 1
                        ? pick(r, Terrain.DESERT, Terrain.DUNES, Terrain.OCEAN, Terrain.TOXIC,
                        Terrain.BARREN, Terrain.METALLIC)
                        : pick(r, Terrain.FROZEN, Terrain.FROZEN, Terrain.BARREN, Terrain.CRATERED,
                        Terrain.METALLIC);
                bodies.add(rocky(r, id, bodies.size(), pName, t, false));
                if (r.nextDouble() < 0.25 && bodies.size() < MAX_BODIES) {
                    bodies.add(rocky(r, id, bodies.size(), pName + " I",
                            zone < 0 ? Terrain.CRATERED : Terrain.BARREN, true));
                }
            }

            if (i == beltAfter && bodies.size() < MAX_BODIES) {
                bodies.add(new Body(id + "_" + bodies.size(), "the " + name + " Belt", SpaceBody.Kind.BELT,
                        0, id, null, 0, null, null, 0, false));
            }
        }

        return new GalaxySystem(id, index, name, x, z, sc, List.copyOf(bodies), null);
    }

    private static Body star(Random r, String systemId, int n, String name, StarClass sc) {
        // Radius is the class radius ±10%, capped at 380.
        int radius = (int) Math.min(380, Math.round(sc.radius * (0.9 + r.nextDouble() * 0.2)));
        return new Body(systemId + "_" + n, name, SpaceBody.Kind.STAR, radius, systemId, null, 1.0, null, sc,
                0, false);
    }

    private static Body rocky(Random r, String systemId, int n, String name, Terrain terrain, boolean moon) {
        // Moons are 40–90 blocks, planets 70–160.
        int radius = moon ? 40 + r.nextInt(51) : 70 + r.nextInt(91);
        // Gravity scales linearly with radius. For example, a 160-block planet gets 0.25 + 1.2 =
        // 1.45, then ×0.8–1.2, then is clamped to 0.05–2.2 and rounded to two decimals.
        double gravity = moon ? 0.08 + (radius - 40) / 50.0 * 0.3 : 0.25 + (radius - 70) / 90.0 * 1.2;
        gravity *= 0.8 + r.nextDouble() * 0.4;
        gravity = Math.round(Math.max(0.05, Math.min(2.2, gravity)) * 100) / 100.0;
        return new Body(systemId + "_" + n, name, SpaceBody.Kind.ROCKY, radius, systemId, null,
                gravity, terrain, null, 0, false);
    }

    private static StarClass pickStarClass(Random r) {
        double total = 0;
        for (StarClass c : StarClass.values()) total += c.weight;
        double pick = r.nextDouble() * total;
        for (StarClass c : StarClass.values()) {
            pick -= c.weight;
            // The fallback to M covers floating-point rounding leaving pick at or just above zero.
            if (pick < 0) return c;
        }
        return StarClass.M;
    }

    @SafeVarargs
    private static <T> T pick(Random r, T... options) {
        // Listing an option twice doubles its odds, as with FROZEN above.
        return options[r.nextInt(options.length)];
    }

    private static String roman(int n) {
        return switch (n) {
            case 1 -> "I";
            case 2 -> "II";
            case 3 -> "III";
            // Past III the plain number is used.
            default -> String.valueOf(n);
        };
    }

    // --- naming ---

    /** Syllables for pronounceable procedural names; names are kept unique within a galaxy. */
    private static final String[] FIRST = {"Ka", "Ve", "Lor", "Ith", "An", "Zu", "Mar", "Tes",
            "Ri", "Oph", "El", "Nu", "Sar", "Dra", "Qui", "Bel", "Tor", "Ae", "Cyn", "Vos",
            "Hal", "Pri", "Gor", "Len", "Ky", "Sol", "Ar", "Thal", "Ny", "Xe", "Ul", "Ost",
            "Fen", "Ira", "Mo"};
    private static final String[] MIDDLE = {"ra", "le", "ni", "the", "do", "ma", "ri", "so",
            "va", "lu", "te", "ca", "phi", "xa", "ro", "di"};
    private static final String[] LAST = {"nis", "ra", "tor", "lia", "dor", "vex", "mos", "rin",
            "thea", "ion", "us", "ar", "eth", "ix", "ane", "or", "is", "on", "ia", "en", "ul", "ax"};
    private static final String[] CATALOGUES = {"HD ", "HIP ", "Gliese ", "Kepler-", "TOI-",
            "LHS ", "Wolf ", "Ross "};

    private static String uniqueName(Random r, Set<String> taken) {
        // After 20 collisions only catalogue names are tried. HD and HIP alone offer 240,000
        // numbers each, far more than 3200 systems.
        for (int tries = 0; tries < 20; tries++) {
            String candidate = r.nextDouble() < 0.3 ? catalogueName(r) : properName(r);
            if (taken.add(candidate)) return candidate;
        }
        String fallback;
        do fallback = catalogueName(r); while (!taken.add(fallback));
        return fallback;
    }

    private static String catalogueName(Random r) {
        String prefix = CATALOGUES[r.nextInt(CATALOGUES.length)];
        int number = prefix.startsWith("HD") || prefix.startsWith("HIP")
                ? 1000 + r.nextInt(240000) : 10 + r.nextInt(3000);
        return prefix + number;
    }

    private static String properName(Random r) {
        StringBuilder sb = new StringBuilder(FIRST[r.nextInt(FIRST.length)]);
        // 40% of proper names get a middle syllable.
        if (r.nextDouble() < 0.4) sb.append(MIDDLE[r.nextInt(MIDDLE.length)]);
        sb.append(LAST[r.nextInt(LAST.length)]);
        return sb.toString();
    }
}
