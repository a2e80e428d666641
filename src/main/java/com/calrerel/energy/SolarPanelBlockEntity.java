package com.calrerel.energy;

import com.calrerel.registry.ModBlockEntities;
import com.calrerel.space.ShipWarp;
import com.calrerel.space.SpaceBody;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Produces FE when it can see the sky, exposed to cables via {@link EnergySource}.
 * Output scales with conditions: daylight on a planet surface, none at night,
 * higher in orbit, highest in star orbit, none in interstellar space. Stored in
 * its own buffer.
 */
public class SolarPanelBlockEntity extends BlockEntity implements EnergySource {
    public static final int SURFACE_OUTPUT = 8;
    public static final int ORBIT_OUTPUT = 16;
    public static final int STAR_ORBIT_OUTPUT = 32;

    private final EnergyBuffer buffer = new EnergyBuffer(400);
    private int rate;

    public SolarPanelBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.SOLAR_PANEL, pos, state);
    }

    /** FE/t for the current sky/situation at a panel position. */
    public static int outputAt(Level level, BlockPos pos) {
        // The block above the panel is tested, since the panel block itself would stand between
        // its own position and the sky.
        if (!level.canSeeSky(pos.above())) {
            return 0;
        }
        ShipWarp.Location here = ShipWarp.locate(level.dimension());
        // A dimension not known as a space location falls back to plain day/night output.
        if (here == null) {
            // Not a known space location: output by day only.
            return level.isBrightOutside() ? SURFACE_OUTPUT : 0;
        }
        return switch (here.kind()) {
            case INTERSTELLAR -> 0;
            // In orbit there is no day/night check: a star gives 32 FE/t, any other body 16.
            case ORBIT -> here.body().kind() == SpaceBody.Kind.STAR ? STAR_ORBIT_OUTPUT : ORBIT_OUTPUT;
            case SURFACE -> level.isBrightOutside() ? SURFACE_OUTPUT : 0;
        };
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SolarPanelBlockEntity panel) {
        // The rate is recomputed every tick so productionRate reports current conditions. Output
        // beyond the 400 buffer's free space is lost. At surface output of 8 the buffer fills in
        // 50 ticks, at 32 in 12.5.
        panel.rate = outputAt(level, pos);
        panel.buffer.insert(panel.rate);
        if (panel.rate > 0) {
            panel.setChanged();
        }
    }

    @Override
    public int extractEnergy(int max) {
        return buffer.extract(max);
    }

    @Override
    public int productionRate() {
        return rate;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The key must match the one used in loadAdditional.
        buffer.save(output, "energy");
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        buffer.load(input, "energy");
    }
}
