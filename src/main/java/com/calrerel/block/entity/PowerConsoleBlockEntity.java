package com.calrerel.block.entity;

import com.calrerel.energy.EnergySource;
import com.calrerel.menu.PowerConsoleMenu;
import com.calrerel.menu.WideData;
import com.calrerel.registry.ModBlockEntities;
import com.calrerel.registry.ModBlocks;
import com.calrerel.ship.CableNetwork;
import com.calrerel.ship.PowerCoreType;
import com.calrerel.ship.detect.PowerCoreDetector;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/** The Power Core Oversight Console: shows the Power Cores on its cable network
 *  and how much fuel is left. */
public class PowerConsoleBlockEntity extends ConsoleBlockEntity implements MenuProvider, EnergySource {
    /**
     * Cores are looked up again every 20 game ticks, so cores added or removed on the cable
     * network can take up to a second to show up.
     */
    public static final int REFRESH_TICKS = 20;
    /** How far the cable flood from the console searches for cores. */
    public static final int CABLE_SEARCH_LIMIT = 8192;
    /**
     * Unused in this class.
     */
    private static final long CENTI = 100L;

    /** Reactor-fuel slot. */
    private final SimpleContainer fuelSlot = new SimpleContainer(1) {
        @Override
        public void setChanged() {
            super.setChanged();
            // Passes slot changes on to the block entity, so an inserted or used fuel item marks
            // the console as needing to be saved.
            PowerConsoleBlockEntity.this.setChanged();
        }
    };
    /** Output setting in percent; the fuel cost scales with it too. */
    private int outputPercent = 100;

    /** Stored fuel per type; one fuel item adds 1,000,000. */
    private final long[] fuel = new long[PowerCoreType.values().length];

    private List<PowerCoreDetector.PowerCore> cores;

    /** FE left to hand out this tick: reset to `currentOutput()` at the first `extractEnergy` call of
     *  each game tick, so every caller in that tick draws from one pool. */
    private int allowance;
    /**
     * Long.MIN_VALUE never equals a real game time, so the first extractEnergy call always fills
     * the pool.
     */
    private long allowanceTick = Long.MIN_VALUE;

    public PowerConsoleBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.POWER_CONSOLE, pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, PowerConsoleBlockEntity console) {
        // After a load, cores is null, so the first tick fills it whatever the game time.
        if (console.cores == null || level.getGameTime() % REFRESH_TICKS == 0) {
            console.refreshCores();
        }
        // every fuelled core burns its own fuel each tick
        boolean changed = false;
        for (var core : console.cores) {
            PowerCoreType type = core.type();
            if (!type.needsFuel()) {
                continue; // this core type needs no fuel
            }
            // the cost scales with the output setting
            long cost = core.fields() * (long) type.fuelPerField * console.outputPercent;
            if (cost == 0) {
                continue; // multiplied-out zero (e.g. 0% output): nothing spent, nothing to top up
            }
            int t = type.ordinal();
            // The counter is topped up only when it can't cover this tick, and then by at most one
            // item per core per tick.
            if (console.fuel[t] < cost && console.takeFuelItem(type)) {
                changed = true; // topped up mid-burn
            }
            if (console.fuel[t] >= cost) {
                console.fuel[t] -= cost;
                changed = true; // counter fuel burns every tick the core runs
            } else {
                // out of fuel: the rest is lost, and hasFuel reports false until an item arrives
                console.fuel[t] = 0;
            }
        }
        if (changed) {
            console.setChanged();
        }
    }

    /** Moves ONE fuel item (matching type) into the counter. */
    private boolean takeFuelItem(PowerCoreType type) {
        ItemStack stack = fuelSlot.getItem(0);
        if (stack.isEmpty() || PowerCoreType.ofFuel(stack) != type) {
            return false;
        }
        // The item is used up from the slot's stack in place. setChanged then marks both the slot
        // and the console as changed.
        stack.shrink(1);
        fuelSlot.setChanged();
        fuel[type.ordinal()] += 1_000_000L; // one fuel item
        return true;
    }

    public void refreshCores() {
        cores = findCores(level, worldPosition);
    }

    /** The Power Cores attached to this console's cable network.
     *
     *  A core counts when the cable run reachable from the console (within `CABLE_SEARCH_LIMIT`)
     *  touches both its bottom and its top. */
    public static List<PowerCoreDetector.PowerCore> findCores(BlockGetter level, BlockPos console) {
        Set<BlockPos> cables = CableNetwork.cablesTouching(level, console, CABLE_SEARCH_LIMIT);
        // keyed by BOTTOM base: a core can be reached from several bases, so dedupe on that
        var found = new LinkedHashMap<BlockPos, PowerCoreDetector.PowerCore>();
        for (BlockPos c : cables) {
            for (Direction d : Direction.values()) {
                BlockPos base = c.relative(d);
                if (!level.getBlockState(base).is(ModBlocks.CONTAINMENT_FIELD_BASE)) {
                    continue;
                }
                PowerCoreDetector.PowerCore core = PowerCoreDetector.fromAnyBase(level, base);
                // valid() is checked here, but outputOf checks it again because cores are only
                // looked up again every 20 ticks.
                if (core == null || !core.valid() || found.containsKey(core.bottom())) {
                    continue;
                }
                // ATTACHED: the run touches BOTH ends of the core
                if (CableNetwork.touches(cables, core.bottom()) && CableNetwork.touches(cables, core.top())) {
                    found.put(core.bottom(), core);
                }
            }
        }
        // The caller gets a fresh list, not the map's live values view.
        return new ArrayList<>(found.values());
    }

    public List<PowerCoreDetector.PowerCore> cores() {
        if (cores == null) {
            refreshCores();
        }
        return cores;
    }

    /** Whether a core can currently run: non-fuel cores always, fuel cores while fuel remains — the counter, or an item a tick away. */
    public boolean hasFuel(PowerCoreType type) {
        // A fuel item in the slot counts as fuel, because serverTick moves it into the counter at
        // the next burn.
        if (!type.needsFuel() || fuel[type.ordinal()] > 0) {
            return true;
        }
        ItemStack stack = fuelSlot.getItem(0);
        return !stack.isEmpty() && PowerCoreType.ofFuel(stack) == type;
    }

    public int outputOf(PowerCoreDetector.PowerCore core) {
        // The division by 100 comes after the multiply and truncates. Example: 3 fields × 10 per
        // field × 33% = 990, and 990 / 100 = 9 FE/t.
        return core.valid() && hasFuel(core.type())
                ? core.fields() * core.type().outputPerField * outputPercent / 100 : 0;
    }

    public int maxOutput() {
        // The rated output ignores both the output setting and whether the core has fuel.
        return cores().stream().mapToInt(c -> c.fields() * c.type().outputPerField).sum();
    }

    public int currentOutput() {
        return cores().stream().mapToInt(this::outputOf).sum();
    }

    /** Hands out up to `max` FE from this tick's output. */
    @Override
    public int extractEnergy(int max) {
        // once per game tick the pool is reset; callers are served in call order
        long now = level == null ? 0 : level.getGameTime();
        if (now != allowanceTick) {
            allowanceTick = now;
            allowance = currentOutput();
        }
        // Callers share this tick's pool in call order; once it is spent, later callers get 0
        // until the next tick.
        int taken = Math.min(max, allowance);
        allowance -= taken;
        return taken;
    }

    /** FE/t this console currently makes. */
    @Override
    public int productionRate() {
        return currentOutput();
    }

    public int outputPercent() {
        return outputPercent;
    }

    /** Shifts the output setting by `delta` percent, kept within 0–100. */
    public void adjustOutput(int delta) {
        outputPercent = Mth.clamp(outputPercent + delta, 0, 100);
        setChanged();
    }

    /** Fuel left for one type in tenths of an item: the counter plus matching items in the slot. */
    public int fuelTenths(PowerCoreType type) {
        // Whole tenths, rounded down. Example: 2,350,000 in the counter gives 23 tenths, so with 4
        // matching items in the slot the total is 63 (6.3 items).
        long tenths = fuel[type.ordinal()] * 10 / 1_000_000L;
        ItemStack stack = fuelSlot.getItem(0);
        if (!stack.isEmpty() && PowerCoreType.ofFuel(stack) == type) {
            tenths += stack.getCount() * 10L;
        }
        // Clamped so a huge counter can't wrap around when cast to int.
        return (int) Math.min(Integer.MAX_VALUE, tenths);
    }

    public SimpleContainer fuelSlot() {
        return fuelSlot;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        ContainerHelper.saveAllItems(output, fuelSlot.getItems());
        output.putInt("output_percent", outputPercent);
        for (PowerCoreType type : PowerCoreType.values()) {
            // The save key comes from the enum name, so renaming a PowerCoreType constant drops
            // the fuel saved for it.
            output.putLong("fuel_" + type.name().toLowerCase(), fuel[type.ordinal()]);
        }
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, fuelSlot.getItems());
        // A save with no setting loads at full output.
        outputPercent = input.getIntOr("output_percent", 100);
        for (PowerCoreType type : PowerCoreType.values()) {
            fuel[type.ordinal()] = input.getLongOr("fuel_" + type.name().toLowerCase(), 0);
        }
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        if (level != null) {
            // The fuel item is dropped into the world, not lost with the block.
            Containers.dropContents(level, pos, fuelSlot);
        }
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("block.starships.power_core_oversight_console");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The argument order sets each value's data index (0–7), and the menu reads the values by
        // that index.
        WideData data = WideData.server(
                () -> outputPercent, // 0: output %
                this::maxOutput, this::currentOutput, // 1-2: max / current output (FE/t)
                () -> cores().size(), // 3: power core count
                () -> fuelTenths(PowerCoreType.FUSION),
                () -> fuelTenths(PowerCoreType.MATTER_ANTIMATTER), // 4-5
                () -> { // 6: presence bitmask
                    int mask = 0;
                    for (var core : cores()) {
                        // Bit n is set when a core of the type with ordinal n is present. Only
                        // ordinals 0–30 fit in the int.
                        mask |= 1 << core.type().ordinal();
                    }
                    return mask;
                },
                () -> { // 7: fuel-starved bitmask
                    int mask = 0;
                    for (var type : PowerCoreType.values()) {
                        if (!hasFuel(type)) {
                            // A type that needs no fuel never sets its bit.
                            mask |= 1 << type.ordinal();
                        }
                    }
                    return mask;
                });
        return new PowerConsoleMenu(containerId, inventory, fuelSlot, data,
                ContainerLevelAccess.create(level, worldPosition), this);
    }
}
