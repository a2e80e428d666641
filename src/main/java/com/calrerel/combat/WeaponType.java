package com.calrerel.combat;

import com.calrerel.registry.ModBlocks;

import net.minecraft.world.level.block.Block;

/**
 * Adding a constant requires a case in block(), because that switch expression lists every type.
 */
public enum WeaponType {
    // id, display name, range, cooldown, shield damage, blast radius, rock radius, energy per tick
    LASER("laser", "Lasers", 96, 10, 4, 0.5, 1.5, 20),
    ION_CANNON("ion_cannon", "Ion Cannons", 64, 40, 30, 0.5, 0.8, 40),
    /**
     * Torpedo range is the longest, and ShipCombat searches for targets with it. A type with a
     * longer range would need that search widened.
     */
    PHOTON_TORPEDO("photon_torpedo", "Photon Torpedoes", 160, 100, 25, 2.5, 3.5, 60);

    public final String id;
    public final String displayName;
    /** Maximum range to the target's hull. */
    public final int range;
    /** Ticks between discharges, tracked per weapon block. */
    public final int cooldown;
    /**
     * The whole amount is removed from a raised shield per hit, and any excess is lost.
     */
    public final int shieldDamage;
    /** Blast radius in blocks applied when the round reaches an unshielded hull. */
    public final double blastRadius;
    /** Blast radius against asteroids. */
    public final double rockRadius;
    /** Energy drawn per tick. */
    public final int energyPerTick;

    WeaponType(String id, String displayName, int range, int cooldown, int shieldDamage, double blastRadius, double rockRadius, int energyPerTick) {
        this.id = id;
        this.displayName = displayName;
        this.range = range;
        this.cooldown = cooldown;
        this.shieldDamage = shieldDamage;
        this.blastRadius = blastRadius;
        this.rockRadius = rockRadius;
        this.energyPerTick = energyPerTick;
    }

    public Block block() {
        return switch (this) {
            case LASER -> ModBlocks.LASER_EMITTER;
            case ION_CANNON -> ModBlocks.ION_CANNON;
            case PHOTON_TORPEDO -> ModBlocks.PHOTON_TORPEDO_LAUNCHER;
        };
    }
}
