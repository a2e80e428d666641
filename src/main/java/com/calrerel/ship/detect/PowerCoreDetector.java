package com.calrerel.ship.detect;

import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.PowerCoreType;
import com.calrerel.ship.ShipScan;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Walks the scanned ship for containment fields. A core is anchored by a containment field
 * base on the fields' bottom; an un-based vertical column run is still detected but flagged
 * broken.
 */
public final class PowerCoreDetector {

    /**
     * @param bottom  bottom field plate (the base, for based cores)
     * @param type    field type; the lowest field's type on a mixed stack
     * @param fields  number of stacked fields between the two plates
     * @param problem null when the core is valid
     */
    public record PowerCore(BlockPos bottom, @Nullable PowerCoreType type, int fields, @Nullable String problem) {
        /**
         * A core is valid exactly when no problem was recorded; the field count and the top plate
         * play no further part.
         */
        public boolean valid() {
            return problem == null;
        }

        /** The top containment field base position. */
        public BlockPos top() {
            // The top plate sits one block above the last field. For example, a bottom plate at
            // y=10 with 3 fields puts the top plate at y=14.
            return bottom.above(fields + 1);
        }

        public int output() {
            // A valid core always has at least one field, so its type is set. Invalid cores
            // produce nothing, including every un-based run.
            return valid() ? fields * type.outputPerField : 0;
        }
    }

    private PowerCoreDetector() {
    }

    public static List<PowerCore> detect(BlockGetter level, ShipScan scan) {
        List<PowerCore> cores = new ArrayList<>();
        Set<BlockPos> claimed = new HashSet<>();

        // Based cores: a containment field base with a field run above it.
        for (BlockPos base : scan.positionsOf(ModBlocks.CONTAINMENT_FIELD_BASE)) {
            PowerCore core = fromBottomBase(level, base);
            if (core == null) {
                continue;
            }
            // This claims the based core's fields so the second pass does not report the same
            // column again as an un-based run.
            for (int i = 1; i <= core.fields(); i++) {
                claimed.add(base.above(i));
            }
            cores.add(core);
        }

        // Un-based column runs: still detected, flagged broken.
        for (PowerCoreType type : PowerCoreType.values()) {
            for (BlockPos field : scan.positionsOf(type.fieldBlock())) {
                // Claimed holds the based cores and every run reported earlier in this pass, so
                // each column is reported once.
                if (claimed.contains(field)) {
                    continue;
                }
                BlockPos bottom = field;
                // This walks down to the lowest field of any type, so a run is anchored the same
                // way whichever of its blocks was found first.
                while (PowerCoreType.ofField(level.getBlockState(bottom.below())) != null) {
                    bottom = bottom.below();
                }
                int fields = 0;
                // This claims every field in the run, including fields of other types, so their
                // own type's iteration skips them.
                for (BlockPos p = bottom; PowerCoreType.ofField(level.getBlockState(p)) != null; p = p.above()) {
                    claimed.add(p);
                    fields++;
                }
                cores.add(new PowerCore(bottom, PowerCoreType.ofField(level.getBlockState(bottom)), fields,
                        "Missing Containment Field Base on the bottom"));
            }
        }
        return cores;
    }

    /**
     * Builds the core whose BOTTOM plate is {@code base} (the field run is read upward).
     * Null when {@code base} is not a bottom base: no field directly above.
     */
    public static @Nullable PowerCore fromBottomBase(BlockGetter level, BlockPos base) {
        BlockPos pos = base.above();
        if (PowerCoreType.ofField(level.getBlockState(pos)) == null) {
            return null;
        }
        PowerCoreType type = null;
        String problem = null;
        int fields = 0;
        BlockState state;
        PowerCoreType fieldType;
        // After the loop, state holds the first non-field block above the run, which is where the
        // top plate is checked.
        while ((fieldType = PowerCoreType.ofField(state = level.getBlockState(pos))) != null) {
            if (type == null) {
                type = fieldType;
            } else if (fieldType != type && problem == null) {
                problem = "Mixed containment field types";
            }
            fields++;
            pos = pos.above();
        }
        if (problem == null && !state.is(ModBlocks.CONTAINMENT_FIELD_BASE)) {
            problem = "Missing Containment Field Base on top";
        }
        // The position is stored in the record, so it is kept in immutable form.
        return new PowerCore(base.immutable(), type, fields, problem);
    }

    /**
     * The core when {@code base} is either plate: the bottom-rule parse, or the same core
     * viewed from the top plate (the column run read downward from below).
     */
    public static @Nullable PowerCore fromAnyBase(BlockGetter level, BlockPos base) {
        PowerCore bottom = fromBottomBase(level, base);
        if (bottom != null) {
            return bottom;
        }
        // Treat base as a possible top plate: walk down through the fields beneath it.
        BlockPos bottomPos = base.below();
        while (PowerCoreType.ofField(level.getBlockState(bottomPos)) != null) {
            bottomPos = bottomPos.below();
        }
        // There must be at least one field below base and a containment field base under the run.
        // Otherwise base is not a top plate.
        if (!bottomPos.equals(base.below()) && level.getBlockState(bottomPos).is(ModBlocks.CONTAINMENT_FIELD_BASE)) {
            return fromBottomBase(level, bottomPos);
        }
        return null;
    }
}
