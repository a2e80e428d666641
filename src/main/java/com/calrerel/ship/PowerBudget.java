package com.calrerel.ship;

/**
 * What a ship's power core is producing, what its systems are drawing, and where the player has
 * chosen to put it all.
 */
public record PowerBudget(
        /** Fully fuelled, for however much these fields produce. */
        int maxOutput,
        /** What the power core is producing right now. */
        int output,
        /** Per [PowerSystem], the FE/t the system needs. */
        int[] demand,
        /** Per [PowerSystem], the percentage of output it is given, 0-100. */
        int[] allocation,
        /** Whether the Computer Core is online. */
        boolean computerOnline) {

    /**
     * Life support draws one FE/t for every this many ship blocks.
     */
    public static final int BLOCKS_PER_LIFE_SUPPORT_FE = 10;

    public static final int ENGINE_FE_PER_THRUST = 50;
    public static final int WARP_FE_PER_GENERATOR = 20;
    public static final int WARP_FE_PER_AMPLIFIER = 10;
    public static final int SHIELD_FE_PER_GENERATOR = 50;
    public static final int CUTTING_FE_PER_EMITTER = 30;
    public static final int TRACTOR_FE_PER_EMITTER = 25;
    public static final int TRANSPORTER_FE_PER_PAD = 50;

    public static final int GRAVITY_FE_PER_GENERATOR = 25;
    public static final int CLOAK_FE_PER_GENERATOR = 25;
    /**
     * Cloaking draws one FE/t for every this many ship blocks, on top of its per-generator cost.
     */
    public static final int BLOCKS_PER_CLOAK_FE = 5;

    /** Cloaking covers the hull, so its draw scales with the ship's size as well as its generators. */
    public static int cloakDemand(int generators, int shipBlocks) {
        // No generators means no draw, whatever the ship size. Otherwise the size term rounds up:
        // 2 generators on a 23-block ship draw 2 * 25 + 5 = 55 FE/t.
        return generators == 0
                ? 0
                : generators * CLOAK_FE_PER_GENERATOR + (shipBlocks + BLOCKS_PER_CLOAK_FE - 1) / BLOCKS_PER_CLOAK_FE;
    }

    /** An empty budget: no output, no demand, computer offline. */
    public static final PowerBudget NONE =
            new PowerBudget(0, 0, new int[PowerSystem.values().length], new int[PowerSystem.values().length], false);

    /**
     * How much life support needs for a ship of this many blocks, rounded up.
     */
    public static int lifeSupportDemand(int shipBlocks) {
        // Rounds up: 25 blocks need (25 + 9) / 10 = 3 FE/t, and 0 blocks need none.
        return (shipBlocks + BLOCKS_PER_LIFE_SUPPORT_FE - 1) / BLOCKS_PER_LIFE_SUPPORT_FE;
    }

    public int demand(PowerSystem system) {
        // The arrays are indexed by ordinal, so each one needs an entry for every PowerSystem, as
        // the arrays in NONE have.
        return demand[system.ordinal()];
    }

    public int allocationPercent(PowerSystem system) {
        return allocation[system.ordinal()];
    }

    /**
     * The FE/t a system actually receives.
     */
    public int allocated(PowerSystem system) {
        // Rounds down: 1,234 FE/t at 33% gives 40,722 / 100 = 407.
        return output * allocationPercent(system) / 100;
    }

    /**
     * Whether a system receives at least as much as it demands.
     */
    public boolean fullyPowered(PowerSystem system) {
        // A system with zero demand counts as fully powered even at 0% allocation.
        return allocated(system) >= demand(system);
    }
}
