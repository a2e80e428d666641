package com.calrerel.alien;

import com.calrerel.space.Terrain;

import java.util.Random;

import net.minecraft.util.Mth;

import org.jspecify.annotations.Nullable;

/**
 * The body plan of one alien species: a handful of chosen body parts plus a palette, size and
 * disposition. Every part is a choice from a closed set, so the whole body is a predictable
 * silhouette — variation is the unexpected <em>combination</em>, never a jumbled mesh.
 *
 * <p>The anatomy, voice, temperament and size {@linkplain #packParts pack} into one integer; the
 * three colours travel alongside it.
 */
public record AlienGenome(
        // --- anatomy: every field is a closed enum, so the body is a predictable choice of parts ---
        Torso torso,
        Head head,
        Legs legs,
        int legPairs,
        Arms arms,
        Tail tail,
        HeadExtra headExtra,
        Back back,
        Pattern pattern,
        // --- the body ---
        int voice,
        /** Overall size multiplier. */
        float scale,
        int skin,
        int accent,
        int eyes,
        // --- nature ---
        Temperament temperament) {

    /** How a species treats people. */
    public enum Temperament {
        PASSIVE, NEUTRAL, AGGRESSIVE
    }

    // ---- anatomy enums: a closed set each, so any combination is a valid body ----

    /**
     * The trunk's <em>form</em>. Height, width, and how long the body runs front-to-back are all
     * decided by the torso.
     */
    public enum Torso {
        /** Dense and stocky. */
        BLOB(12f, 6f, -7f, 7f, false),
        /** Segmented and long. */
        SEGMENTED(8f, 5f, -12f, 13.5f, false),
        /** Low and narrow. */
        SLENDER(6f, 3f, -10f, 10f, false),
        /**
         * The body stands vertical on a single pair of legs, so it is short front-to-back; the head
         * sits on top.
         */
        UPRIGHT(14f, 4.5f, -3f, 3f, true);

        /** Height of the trunk, in sixteenths of a block. */
        public final float height;
        /** Distance from the spine to the flank, in sixteenths of a block. */
        public final float halfWidth;
        /** The front-most point along the body (negative). */
        public final float front;
        /** The rear-most point along the body (positive). */
        public final float back;
        /** Stands vertical (see {@link #UPRIGHT}). */
        public final boolean upright;

        Torso(float height, float halfWidth, float front, float back, boolean upright) {
            this.height = height;
            this.halfWidth = halfWidth;
            this.front = front;
            this.back = back;
            this.upright = upright;
        }

        /**
         * The position along the body of each pair of legs, clear of the head and rump. An upright
         * body has its single pair at the centre.
         */
        public float[] legRows(int pairs) {
            // An upright body always gets one central row, whatever pairs asks for.
            if (upright) return new float[]{0f};
            // Rows stay inside the shorter half of the body. For BLOB, min(7, 7) - 2.5 = 4.5, so
            // two pairs stand at -4.5 and 4.5.
            float span = Math.min(-front, back) - 2.5f; // keep clear of the head and the rump
            return switch (pairs) {
                case 1 -> new float[]{0f};
                case 2 -> new float[]{-span, span};
                // Any count other than 1 or 2, including 0 or more than 3, gives three rows.
                default -> new float[]{-span, 0f, span};
            };
        }
    }

    /** What tops the body. Reads at a glance, so every outline is a clean mass. */
    public enum Head {
        /** A dome on the neck. */
        BULB(8f),
        /** A long extension that juts forward. */
        SNOUT(3f),
        /** A pill head on eyes-down stalks. */
        INSECT(3f),
        /** One big eye-box peering forward. */
        CYCLOPS(4f),
        /** A flat bar on a short stalk — T-shaped, like a hammerhead. */
        HAMMER(2f);

        /** How far the head reaches above its attachment, in sixteenths of a block. */
        public final float top;

        Head(float top) {
            this.top = top;
        }
    }

    /** Locomotion: each kind of leg has its own length and walking speed. */
    public enum Legs {
        STUMPY(6f, 0.22), STILTS(15f, 0.30), JOINTED(11f, 0.32), TENTACLE(9f, 0.20);

        /** Length in sixteenths of a block. */
        public final float length;
        /** Base walking speed. */
        public final double speed;

        Legs(float length, double speed) {
            this.length = length;
            this.speed = speed;
        }
    }

    public enum Arms {
        NONE, CLAWS, TENTACLES, THIN
    }

    public enum Tail {
        NONE, LONG, STINGER, CLUB
    }

    public enum HeadExtra {
        NONE, ANTENNAE, HORNS, CREST, EYESTALKS
    }

    public enum Back {
        NONE, SPINES, FIN
    }

    public enum Pattern {
        PLAIN, STRIPES, SPOTS
    }

    // ---- what a body costs, derived from the genome ----

    /**
     * Standing height in blocks, for the hit-box: legs, plus the trunk and head, plus room for any
     * head extra. An upright body stacks its head on the trunk; a horizontal one is as tall as its
     * trunk or its raised head, whichever is higher.
     */
    public float height() {
        float crest = headExtra == HeadExtra.NONE ? 0f : 3f; // a ridge above the crown
        // UPRIGHT with BULB on STILTS and any head extra gives 15 + (14 + 8 + 8) + 3 = 48
        // sixteenths, so 3 blocks. A horizontal BLOB with SNOUT keeps its trunk height, because 12
        // beats 6 + 3 + 2 = 11.
        float top = torso.upright
                ? torso.height + 8f + head.top
                : Math.max(torso.height, torso.height * 0.5f + head.top + 2f);
        return (legs.length + top + crest) / 16f;
    }

    /** Span in blocks, for the hit-box, capped at 2.5. */
    public float width() {
        float spread = legs == Legs.JOINTED ? 7f : 0f; // jointed legs splay outward
        // An upright body counts as a fixed depth; a horizontal one by its length front-to-back.
        float length = torso.upright ? 8f : (torso.back - torso.front) * 0.75f;
        // SEGMENTED on JOINTED legs gives a width of 10 + 14 = 24, which beats the length (13.5 +
        // 12) * 0.75 = 19.125, so the span is 1.5 blocks.
        return Math.min(2.5f, Math.max(torso.halfWidth * 2f + spread * 2f, length) / 16f);
    }

    /** Hit points, growing with the square of the scale. */
    public double maxHealth() {
        // Scale 1.0 gives 20, scale 0.6 gives 11, and the largest random scale, 1.7, gives 46.
        return Math.round(6f + 14f * scale * scale);
    }

    /**
     * Damage is rounded to the nearest half point. Scale 1.0 with claws and a stinger gives 1.5 +
     * 3 + 2 + 1 = 7.5. Scale 0.6 with neither gives 3.3, which rounds to 3.5.
     */
    public double attackDamage() {
        return Math.round(2f * (1.5 + 3f * scale + (arms == Arms.CLAWS ? 2 : 0) + (tail == Tail.STINGER ? 1 : 0))) / 2.0;
    }

    /** Walking speed from the legs, a little faster for an upright body. */
    public double speed() {
        return legs.speed * (torso == Torso.UPRIGHT ? 1.1 : 1.0);
    }

    // ---- the one source of randomness, and the one packing ----

    /**
     * Packs the anatomy, voice, temperament and size into one sync value; the colours are carried
     * separately.
     *
     * <pre>
     * bits: torso(2) head(3) legs(2) legPairs-1(2) arms(2) tail(2) extra(3) back(2) pattern(2)
     *       voice(2) temperament(2) size(5, steps of 0.1 above 0.5)
     * </pre>
     */
    public int packParts() {
        // Each field must fit its width. Voice is shifted in unmasked, so it must stay within 0 to
        // 3.
        int p = torso.ordinal();
        p |= head.ordinal() << 2;
        p |= legs.ordinal() << 5;
        p |= (legPairs - 1) << 7;
        p |= arms.ordinal() << 9;
        p |= tail.ordinal() << 11;
        p |= headExtra.ordinal() << 13;
        p |= back.ordinal() << 16;
        p |= pattern.ordinal() << 18;
        p |= voice << 20;
        p |= temperament.ordinal() << 22;
        // Size is stored in tenths above 0.5, so scale 1.2 packs as 7, and scales between tenths
        // round. Five bits reach 0.5 + 31/10 = 3.6. The top three bits stay zero.
        p |= Math.round((scale - 0.5f) * 10f) << 24;
        return p;
    }

    /** Unpacks the anatomy from {@link #packParts}, keeping the colours carried alongside. */
    public static AlienGenome unpack(int parts, int skin, int accent, int eyes) {
        return create(
                pick(Torso.values(), parts),
                pick(Head.values(), parts >>> 2),
                pick(Legs.values(), parts >>> 5),
                Math.min(3, 1 + ((parts >>> 7) & 3)), // never more than three pairs
                pick(Arms.values(), parts >>> 9),
                pick(Tail.values(), parts >>> 11),
                pick(HeadExtra.values(), parts >>> 13),
                pick(Back.values(), parts >>> 16),
                pick(Pattern.values(), parts >>> 18),
                (parts >>> 20) & 3,
                pick(Temperament.values(), parts >>> 22),
                0.5f + ((parts >>> 24) & 31) / 10f,
                skin, accent, eyes);
    }

    /** The one place that assembles a genome, shared by {@link #unpack} and {@link #random}. */
    private static AlienGenome create(Torso torso, Head head, Legs legs, int legPairs, Arms arms,
            Tail tail, HeadExtra headExtra, Back back, Pattern pattern, int voice,
            Temperament temperament, float scale, int skin, int accent, int eyes) {
        // The record lists scale before the colours and temperament last. The arguments are
        // reordered here once, not by each caller.
        return new AlienGenome(torso, head, legs, legPairs, arms, tail, headExtra, back, pattern,
                voice, scale, skin, accent, eyes, temperament);
    }

    /** Reads just enough low bits to hold the largest index; an out-of-range value clamps to the last entry. */
    private static <E> E pick(E[] values, int bits) {
        // This is the mask for the bits the largest index needs. Five values (index 4) give 7, and
        // four or three values give 3. For Temperament, a stored 3 clamps to AGGRESSIVE.
        int mask = Integer.highestOneBit(Math.max(1, values.length - 1)) * 2 - 1;
        return values[Math.min(values.length - 1, bits & mask)];
    }

    /** A fresh species: its body, and colours drawn from the terrain it lives on. */
    public static AlienGenome random(Random random, @Nullable Terrain terrain) {
        // AlienLife seeds this Random from the world, so the draw order here is part of every
        // roster. Adding, removing or reordering a draw changes every generated species.
        Torso torso = Torso.values()[random.nextInt(Torso.values().length)];
        Legs legs = Legs.values()[random.nextInt(Legs.values().length)];
        // Horizontal bodies get two or three pairs. Only unpack can give them a single pair.
        int legPairs = torso.upright ? 1 : 2 + random.nextInt(2);
        // Most walking life is harmless; predators can grow larger than the rest.
        Temperament temperament = random.nextInt(10) < 4 ? Temperament.PASSIVE
                : random.nextBoolean() ? Temperament.NEUTRAL : Temperament.AGGRESSIVE;
        // Scale runs in tenths from 0.6 to 1.5, or up to 1.7 for aggressive ones. Both ranges fit
        // the packed size bits.
        float scale = 0.5f + (1 + random.nextInt(temperament == Temperament.AGGRESSIVE ? 12 : 10)) / 10f;

        Arms arms = Arms.values()[random.nextInt(Arms.values().length)];
        if (temperament == Temperament.AGGRESSIVE && arms == Arms.NONE && random.nextBoolean()) arms = Arms.CLAWS; // something to threaten with

        // Colours follow the terrain.
        float hue = hueFor(random, terrain);
        float sat = 0.35f + random.nextFloat() * 0.5f;
        float bright = terrain == Terrain.VOLCANIC ? 0.3f + random.nextFloat() * 0.3f
                     : terrain == Terrain.FROZEN   ? 0.7f + random.nextFloat() * 0.3f
                     :                               0.45f + random.nextFloat() * 0.5f;
        // Frozen skins keep only 40% of the saturation, so they come out pale.
        int skin = hsb(hue, terrain == Terrain.FROZEN ? sat * 0.4f : sat, bright);
        // The accent is either a clearly different hue or a darker shade of the skin.
        int accent = random.nextBoolean() ? hsb(hue + 0.4f + random.nextFloat() * 0.2f, 0.5f + random.nextFloat() * 0.5f, 0.4f + random.nextFloat() * 0.6f)
                                          : hsb(hue, sat, bright * 0.45f);
        // Predators get red-to-orange eyes; the rest green to violet.
        float eyeHue = temperament == Temperament.AGGRESSIVE ? random.nextFloat() * 0.15f
                                                             : 0.30f + random.nextFloat() * 0.5f;
        int eyes = hsb(eyeHue, 0.8f + random.nextFloat() * 0.2f, 1f);

        return create(torso,
                Head.values()[random.nextInt(Head.values().length)],
                legs,
                legPairs,
                arms,
                Tail.values()[random.nextInt(Tail.values().length)],
                HeadExtra.values()[random.nextInt(HeadExtra.values().length)],
                Back.values()[random.nextInt(Back.values().length)],
                Pattern.values()[random.nextInt(Pattern.values().length)],
                random.nextInt(4), temperament, scale, skin, accent, eyes);
    }

    /** The hue the species is built around, drawn from its terrain; uniform when there is no terrain. */
    private static float hueFor(Random random, @Nullable Terrain terrain) {
        // Jitter is drawn even when there is no terrain, so every path uses exactly two draws
        // before the later ones.
        float jitter = (random.nextFloat() - 0.5f) * 0.16f;
        if (terrain == null) return random.nextFloat();
        return switch (terrain) {
            case TOXIC -> 0.20f + jitter + random.nextFloat() * 0.15f;    // yellow-green to green
            case OCEAN -> 0.45f + jitter + random.nextFloat() * 0.15f;    // teal to blue
            case FROZEN -> 0.50f + jitter + random.nextFloat() * 0.20f;   // cyan to blue
            // Jitter can push this below zero; hsb wraps -0.05 to 0.95.
            case VOLCANIC -> random.nextFloat() * 0.08f + jitter;         // reds
            case DESERT, DUNES -> 0.05f + random.nextFloat() * 0.10f + jitter; // orange to ochre
            default -> random.nextFloat();
        };
    }

    private static int hsb(float hue, float sat, float bright) {
        // This wraps the hue into [0, 1): 1.3 becomes 0.3, and -0.05 becomes 0.95.
        hue -= (float) Math.floor(hue);
        // Saturation and brightness are clamped, and only the low 24 RGB bits are kept.
        return Mth.hsvToRgb(hue, Math.min(1f, Math.max(0f, sat)),
                Math.min(1f, Math.max(0f, bright))) & 0xFFFFFF;
    }
}
