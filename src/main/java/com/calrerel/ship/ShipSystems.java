package com.calrerel.ship;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.calrerel.combat.WeaponType;

import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/**
 * What a starship can do — its built-in systems, identified by where their
 * blocks are. A {@link #NONE} loadout has no systems at all.
 *
 * Two classes of system:
 * <ul>
 *   <li><b>Passive</b> — derived at read time from the blocks: shield
 *       strength from the generator count, tractor range and capacity from
 *       the emitters.</li>
 *   <li><b>Weapons</b> — each slot carries a position, type and muzzle.</li>
 * </ul>
 */
public record ShipSystems(
        List<Weapon> weapons,
        /** Shield generator blocks — strength scales with how many. */
        List<BlockPos> shieldGenerators,
        /** Cutting beam emitters. */
        List<BlockPos> cuttingBeam,
        /** The beam's cut radius in blocks. Zero means no beam. */
        int cuttingRadius,
        /** Tractor beam emitters — range and capacity scale with how many. */
        int tractorStrength,
        /** Transporter pads. */
        List<BlockPos> transporterPads,
        /** Cargo blocks. */
        List<BlockPos> cargo,
        /** Whether the tactical branch is powered. */
        boolean tacticalPowered,
        /** Whether the auxiliary branch is powered; gravity depends on it. */
        boolean auxiliaryPowered,
        /** Life support units. */
        List<BlockPos> lifeSupportUnits,
        /** Life support's own powered flag, independent of gravity's. */
        boolean lifeSupportPowered,
        /** Gravity generators. */
        List<BlockPos> gravityGenerators,
        /** Cloak generators — each covers a fixed number of blocks. */
        List<BlockPos> cloakGenerators,
        /** Whether the cloak is powered. */
        boolean cloakPowered) {

    /** No systems: no weapons, no shields, no tractor, no transporters. */
    public static final ShipSystems NONE =
            new ShipSystems(List.of(), List.of(), List.of(), 0, 0, List.of(), List.of(), false, false, List.of(), false,
                    List.of(), List.of(), false);

    /** A captured weapon: block position, type, and the face of the block it fires from. */
    public record Weapon(BlockPos pos, WeaponType type, Direction muzzle) {

        /**
         * The type is stored as the enum constant's name, so renaming a WeaponType constant
         * changes what stored data decodes to.
         */
        public static final Codec<Weapon> CODEC = RecordCodecBuilder.create(i -> i.group(
                BlockPos.CODEC.fieldOf("pos").forGetter(Weapon::pos),
                Codec.STRING.xmap(WeaponType::valueOf, Enum::name).fieldOf("type").forGetter(Weapon::type),
                Direction.CODEC.fieldOf("muzzle").forGetter(Weapon::muzzle)
        ).apply(i, Weapon::new));

        Weapon relativeTo(BlockPos anchor) {
            // Only the position moves. The muzzle direction is unchanged by a translation.
            return new Weapon(pos.subtract(anchor), type, muzzle);
        }
    }

    /**
     * The field names are the stored keys, and changing one stops existing data from decoding. The
     * last five fields are optional. Data without them decodes with no life support units, gravity
     * or cloak, with life support powered and the cloak unpowered.
     */
    public static final Codec<ShipSystems> CODEC = RecordCodecBuilder.create(i -> i.group(
            Weapon.CODEC.listOf().fieldOf("weapons").forGetter(ShipSystems::weapons),
            BlockPos.CODEC.listOf().fieldOf("shields").forGetter(ShipSystems::shieldGenerators),
            BlockPos.CODEC.listOf().fieldOf("cutting_beam").forGetter(ShipSystems::cuttingBeam),
            Codec.INT.fieldOf("cutting_radius").forGetter(ShipSystems::cuttingRadius),
            Codec.INT.fieldOf("tractor").forGetter(ShipSystems::tractorStrength),
            BlockPos.CODEC.listOf().fieldOf("transporters").forGetter(ShipSystems::transporterPads),
            BlockPos.CODEC.listOf().fieldOf("cargo").forGetter(ShipSystems::cargo),
            Codec.BOOL.fieldOf("tactical_powered").forGetter(ShipSystems::tacticalPowered),
            Codec.BOOL.fieldOf("auxiliary_powered").forGetter(ShipSystems::auxiliaryPowered),
            BlockPos.CODEC.listOf().optionalFieldOf("life_support", List.<BlockPos>of()).forGetter(ShipSystems::lifeSupportUnits),
            Codec.BOOL.optionalFieldOf("life_support_powered", true).forGetter(ShipSystems::lifeSupportPowered),
            BlockPos.CODEC.listOf().optionalFieldOf("gravity", List.<BlockPos>of()).forGetter(ShipSystems::gravityGenerators),
            BlockPos.CODEC.listOf().optionalFieldOf("cloak", List.<BlockPos>of()).forGetter(ShipSystems::cloakGenerators),
            Codec.BOOL.optionalFieldOf("cloak_powered", false).forGetter(ShipSystems::cloakPowered)
    ).apply(i, ShipSystems::new));

    // ---------------------------------------------------------------------
    // Passive systems — derived from the blocks
    // ---------------------------------------------------------------------

    /** Blocks each cloak generator covers. */
    public static final int BLOCKS_PER_CLOAK_GENERATOR = 1000;

    /**
     * Shield each generator adds; maxShield is the count times this, so 4 generators give 400.
     */
    public static final int SHIELD_PER_GENERATOR = 100;

    /** Shield recharge per generator. */
    public static final int SHIELD_RECHARGE_PER_GENERATOR = 4;

    /** Tractor range before any emitter adds its share. */
    public static final int TRACTOR_BASE_RANGE = 128;

    /** Range each tractor emitter adds to the base. */
    public static final int TRACTOR_RANGE_PER_EMITTER = 32;

    /** The tractor's reach can never exceed this. */
    public static final int TRACTOR_MAX_RANGE = 512;

    /** Tractor capacity each emitter adds. */
    public static final int TRACTOR_BLOCKS_PER_EMITTER = 600;

    /** The smallest cut radius the beam can paint. */
    public static final int MIN_CUTTING_RADIUS = 2;

    /** The largest cut radius the beam can paint, however many emitters there are. */
    public static final int MAX_CUTTING_RADIUS = 8;

    /**
     * The beam's cut radius for {@code emitters} emitters: one more than the
     * count, clamped between the smallest and largest radius.
     */
    public static int cuttingRadius(int emitters) {
        // For example, 0 or 1 emitters give 2, 3 give 4, and 7 or more give 8.
        return Math.max(MIN_CUTTING_RADIUS, Math.min(MAX_CUTTING_RADIUS, 1 + emitters));
    }

    /** How much shield this loadout buys. */
    public int maxShield() {
        return shieldGenerators.size() * SHIELD_PER_GENERATOR;
    }

    /** How far the tractor reaches: the base plus each emitter's share, capped. */
    public int tractorRange() {
        // For example, 0 emitters give 128 and 5 give 288. The 512 cap is reached at 12 emitters,
        // and more emitters add nothing.
        return Math.min(TRACTOR_MAX_RANGE, TRACTOR_BASE_RANGE + tractorStrength * TRACTOR_RANGE_PER_EMITTER);
    }

    /** How many blocks the tractor can hold. */
    public int tractorCapacity() {
        // This is not capped, so 3 emitters hold 1800 blocks.
        return tractorStrength * TRACTOR_BLOCKS_PER_EMITTER;
    }

    /** Blocks covered by all cloak generators together. */
    public int cloakCoverage() {
        // For example, 2 generators cover 2000 blocks.
        return cloakGenerators.size() * BLOCKS_PER_CLOAK_GENERATOR;
    }

    /** Life support works when powered and at least one unit exists. */
    public boolean lifeSupportActive() {
        // This depends only on its own flag, never on the auxiliary branch.
        return lifeSupportPowered && !lifeSupportUnits.isEmpty();
    }

    /** Gravity works when the auxiliary branch is powered and at least one generator exists. */
    public boolean gravityActive() {
        return auxiliaryPowered && !gravityGenerators.isEmpty();
    }

    // ---------------------------------------------------------------------
    // Weapons
    // ---------------------------------------------------------------------

    public long weaponCount(WeaponType type) {
        return weapons.stream().filter(w -> w.type() == type).count();
    }

    /** The same loadout with positions rebased relative to {@code anchor}. */
    public ShipSystems relativeTo(BlockPos anchor) {
        // Only positions are rebased. The radius, the tractor strength and the power flags carry
        // over unchanged.
        return new ShipSystems(weapons.stream().map(w -> w.relativeTo(anchor)).toList(),
                relative(shieldGenerators, anchor), relative(cuttingBeam, anchor), cuttingRadius, tractorStrength,
                relative(transporterPads, anchor), relative(cargo, anchor), tacticalPowered, auxiliaryPowered,
                relative(lifeSupportUnits, anchor), lifeSupportPowered, relative(gravityGenerators, anchor),
                relative(cloakGenerators, anchor), cloakPowered);
    }

    /** The loadout with every position in {@code destroyed} struck out; losing any beam emitter loses the beam. */
    public ShipSystems without(java.util.Set<BlockPos> destroyed) {
        // Positions are compared exactly. The destroyed set must be in the same frame as the
        // stored positions, relative or absolute. A single destroyed emitter clears every emitter
        // and sets the radius to zero.
        java.util.List<BlockPos> beam = cuttingBeam.stream().anyMatch(destroyed::contains) ? java.util.List.of() : cuttingBeam;
        return new ShipSystems(weapons.stream().filter(w -> !destroyed.contains(w.pos())).toList(),
                shieldGenerators.stream().filter(p -> !destroyed.contains(p)).toList(),
                beam, beam.isEmpty() ? 0 : cuttingRadius, tractorStrength,
                transporterPads.stream().filter(p -> !destroyed.contains(p)).toList(),
                cargo.stream().filter(p -> !destroyed.contains(p)).toList(), tacticalPowered, auxiliaryPowered,
                lifeSupportUnits.stream().filter(p -> !destroyed.contains(p)).toList(), lifeSupportPowered,
                gravityGenerators.stream().filter(p -> !destroyed.contains(p)).toList(),
                cloakGenerators.stream().filter(p -> !destroyed.contains(p)).toList(), cloakPowered);
    }

    private static java.util.List<BlockPos> relative(java.util.List<BlockPos> blocks, BlockPos anchor) {
        return blocks.stream().map(p -> p.subtract(anchor)).toList();
    }
}
