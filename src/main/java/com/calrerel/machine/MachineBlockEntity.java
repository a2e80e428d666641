/*
 * Runs every machine from one ticking block entity. serverTick picks the fuel loop or the recipe
 * loop from the kind's generator flag, and both loops share the item container, the energy buffer
 * and the rate field. The recipe loop matches the input slots against MachineRecipes on each tick
 * and resets progress when the match changes. It tops up the buffer from cached network sources,
 * and it spends the per-tick cost only when the outputs would fit. A finished craft uses the
 * recipe's slot assignment to consume inputs, then merges the outputs into the output slots, while
 * the menu reads live values through suppliers.
 */
package com.calrerel.machine;

import com.calrerel.energy.EnergyBuffer;
import com.calrerel.energy.EnergyNetwork;
import com.calrerel.energy.EnergySource;
import com.calrerel.menu.WideData;
import com.calrerel.registry.ModBlockEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerLevelAccess;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemStackTemplate;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.jspecify.annotations.Nullable;

/**
 * One block entity for every machine, with {@link MachineKind} carrying the
 * variation. Processing machines pull energy from the network into their buffer
 * and run recipes; the generator burns fuel and offers its buffer as an
 * {@link EnergySource}.
 */
public class MachineBlockEntity extends BlockEntity implements MenuProvider, EnergySource {
    /** Energy the combustion generator makes per tick of burning fuel. */
    public static final int GENERATOR_OUTPUT = 60;

    private final MachineKind kind;
    private final SimpleContainer items;
    private final EnergyBuffer buffer;

    /** Energy sources reachable through the network, refreshed every 40 ticks. */
    private @Nullable List<BlockPos> sources;
    /** The recipe currently matched by the inputs. */
    private @Nullable MachineRecipe recipe;
    private int progress;
    private int burnTime;
    private int burnTotal;
    private int rate;

    public MachineBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.MACHINE, pos, state);
        // A state whose block is not a MachineBlock falls back to the electrolyzer's shape, so the
        // container and buffer are still sized from a real kind.
        this.kind = state.getBlock() instanceof MachineBlock machine
                ? machine.kind() : MachineKind.ELECTROLYZER;
        // The container passes every content change on to this block entity's setChanged. Menu
        // edits and finish therefore mark the machine dirty for saving.
        this.items = new SimpleContainer(kind.slots()) {
            @Override
            public void setChanged() {
                super.setChanged();
                MachineBlockEntity.this.setChanged();
            }
        };
        this.buffer = new EnergyBuffer(kind.capacity);
    }

    public MachineKind kind() {
        return kind;
    }

    public SimpleContainer items() {
        return items;
    }

    public EnergyBuffer buffer() {
        return buffer;
    }

    public @Nullable MachineRecipe currentRecipe() {
        return recipe;
    }

    public int progress() {
        return progress;
    }

    /**
     * Returns the live stacks of the first kind.inputs slots in slot order, not copies.
     */
    private List<ItemStack> inputs() {
        List<ItemStack> list = new ArrayList<>();
        for (int i = 0; i < kind.inputs; i++) {
            list.add(items.getItem(i));
        }
        return list;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, MachineBlockEntity machine) {
        if (machine.kind.generator) {
            machine.tickGenerator(level);
        } else {
            machine.tickProcessing(level, pos);
        }
    }

    /**
     * Find a recipe, pull the energy it still needs from the network while the
     * outputs fit, and progress only on ticks where the buffer covers the
     * recipe's per-tick cost.
     */
    private void tickProcessing(Level level, BlockPos pos) {
        // Sources are found on the first tick and on each tick whose game time is a multiple of
        // REFRESH_TICKS. In between, the cached list is reused, so network changes show up only
        // after the next refresh.
        if (sources == null || level.getGameTime() % EnergyNetwork.REFRESH_TICKS == 0L) {
            sources = EnergyNetwork.findSources(level, pos);
        }
        int before = buffer.energy();

        MachineRecipe found = MachineRecipes.find(kind, inputs());
        // This is a reference comparison. Any change of match, including to or from no recipe,
        // throws away progress, so swapping inputs mid-craft starts over from zero.
        if (found != recipe) {
            recipe = found;
            progress = 0;
        }

        if (recipe != null && outputsFit(recipe)) {
            // Only the shortfall below one tick's cost is requested, capped at maxInput. For
            // example, on an electrolyzer a cost of 50 with 20 buffered asks for min(200, 30) =
            // 30.
            int need = recipe.energyPerTick() - buffer.energy();
            if (need > 0) {
                EnergyNetwork.pull(level, sources, buffer, Math.min(kind.maxInput, need));
            }
        }

        // Only a powered tick with room for the outputs advances; otherwise progress holds.
        rate = 0;
        // Energy is spent only when the buffer covers the whole per-tick cost. For a 100-tick
        // recipe, finish runs on the 100th powered tick, and unpowered or blocked ticks leave
        // progress where it is.
        if (recipe != null && outputsFit(recipe) && buffer.energy() >= recipe.energyPerTick()) {
            buffer.extract(recipe.energyPerTick());
            rate = recipe.energyPerTick();
            progress++;
            if (progress >= recipe.ticks()) {
                finish(recipe);
                progress = 0;
            }
        }

        // setChanged runs only when energy moved or work was done, so an idle machine does not
        // call it every tick.
        if (buffer.energy() != before || rate > 0) {
            setChanged();
        }
    }

    /**
     * Simulates the outputs against copies of the output slots, so the container is untouched.
     * Outputs go in one after another, so two outputs that together exceed the free room fail even
     * if each would fit alone.
     */
    private boolean outputsFit(MachineRecipe recipe) {
        List<ItemStack> simulated = new ArrayList<>();
        for (int i = 0; i < kind.outputs; i++) {
            simulated.add(items.getItem(kind.inputs + i).copy());
        }
        for (ItemStack output : recipe.outputs()) {
            if (!insert(simulated, output.copy())) {
                return false;
            }
        }
        return true;
    }

    /** Fill matching stacks first, then empty slots; true if everything fit. */
    private static boolean insert(List<ItemStack> slots, ItemStack stack) {
        // The first pass tops up stacks of the same item and components to their max size. For
        // example, a slot holding 60 of a 64-stack item takes 4 from a stack of 10, leaving 6. The
        // passed stack shrinks in place, which is why callers pass copies.
        for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
            ItemStack slot = slots.get(i);
            if (slot.isEmpty() || !ItemStack.isSameItemSameComponents(slot, stack)) {
                continue;
            }
            int move = Math.min(stack.getCount(), slot.getMaxStackSize() - slot.getCount());
            slot.grow(move);
            stack.shrink(move);
        }
        // The second pass puts the whole remainder into the first empty slot.
        for (int i = 0; i < slots.size() && !stack.isEmpty(); i++) {
            if (slots.get(i).isEmpty()) {
                slots.set(i, stack.copy());
                stack.setCount(0);
            }
        }
        return stack.isEmpty();
    }

    private void finish(MachineRecipe recipe) {
        // Entry i of the assignment pairs recipe input i with the slot that satisfies it, and that
        // slot loses exactly that input's count.
        int[] slots = recipe.match(inputs());
        // A null assignment means the current inputs no longer satisfy the recipe, and nothing is
        // consumed or produced.
        if (slots == null) {
            return;
        }
        for (int i = 0; i < slots.length; i++) {
            items.getItem(slots[i]).shrink(recipe.inputs().get(i).count());
        }
        // The output stacks are the container's live stacks, so the merge grows them in place. The
        // write-back loop then stores stacks that were placed into empty slots.
        List<ItemStack> outputs = new ArrayList<>();
        for (int i = 0; i < kind.outputs; i++) {
            outputs.add(items.getItem(kind.inputs + i));
        }
        for (ItemStack output : recipe.outputs()) {
            insert(outputs, output.copy());
        }
        for (int i = 0; i < kind.outputs; i++) {
            items.setItem(kind.inputs + i, outputs.get(i));
        }
        // Called on the container so that its override also marks this block entity dirty.
        items.setChanged();
    }

    /**
     * Start burning a new fuel item when the last one is spent and the buffer has
     * room, then make energy each tick it burns. When the last fuel item is used
     * up, its crafting remainder takes its place.
     */
    private void tickGenerator(Level level) {
        // Rate is cleared each tick and set only while fuel burns, so productionRate and the menu
        // read zero once burning stops.
        rate = 0;
        // A new item is lit only when the previous burn is spent and the buffer is not full. A
        // full buffer holds the fuel in its slot, while a burn already under way keeps counting
        // down.
        if (burnTime <= 0 && !buffer.isFull()) {
            ItemStack fuel = items.getItem(0);
            int duration = fuel.isEmpty() ? 0 : level.fuelValues().burnDuration(fuel);
            if (duration > 0) {
                burnTotal = duration;
                burnTime = duration;
                // The remainder is read before shrinking because an emptied stack no longer
                // reports its item. It replaces the stack only when the last item was used.
                ItemStackTemplate remainder = fuel.getItem().getCraftingRemainder();
                fuel.shrink(1);
                if (fuel.isEmpty() && remainder != null) {
                    items.setItem(0, remainder.create());
                }
                items.setChanged();
            }
        }
        // For example, fuel with a 200-tick burn duration offers 200 × 60 = 12,000 energy to the
        // buffer, one 60 per tick.
        if (burnTime > 0) {
            burnTime--;
            rate = GENERATOR_OUTPUT;
            buffer.insert(GENERATOR_OUTPUT);
            setChanged();
        }
    }

    @Override
    public int extractEnergy(int max) {
        // Processing machines return 0 here and from productionRate, so only generators offer
        // energy through this interface.
        return kind.generator ? buffer.extract(max) : 0;
    }

    @Override
    public int productionRate() {
        return kind.generator ? rate : 0;
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // The recipe, sources and rate are not saved; they are rebuilt on load or on later ticks.
        ContainerHelper.saveAllItems(output, items.getItems());
        buffer.save(output, "energy");
        output.putInt("progress", progress);
        output.putInt("burn_time", burnTime);
        output.putInt("burn_total", burnTotal);
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        ContainerHelper.loadAllItems(input, items.getItems());
        // The recipe is matched again from the loaded items. Without this, the first tick would
        // see found != recipe and reset the loaded progress to zero.
        recipe = MachineRecipes.find(kind, inputs());
        buffer.load(input, "energy");
        progress = input.getIntOr("progress", 0);
        burnTime = input.getIntOr("burn_time", 0);
        burnTotal = input.getIntOr("burn_total", 0);
    }

    @Override
    public void preRemoveSideEffects(BlockPos pos, BlockState state) {
        super.preRemoveSideEffects(pos, state);
        // Contents are dropped only when a level is attached.
        if (level != null) {
            Containers.dropContents(level, pos, items);
        }
    }

    @Override
    public Component getDisplayName() {
        // The translation key is built from the kind's id, for example
        // block.starships.arc_furnace.
        return Component.translatable("block.starships." + kind.id);
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Suppliers follow the order of MachineMenu's index constants, ENERGY through RECIPE. For
        // processing machines the RATE entry holds the recipe's per-tick cost, not the live rate,
        // and the recipe is sent as its index in MachineRecipes.ALL, or -1 when there is none.
        WideData data = WideData.server(
                () -> buffer.energy(),
                () -> buffer.capacity(),
                () -> progress,
                () -> recipe == null ? 0 : recipe.ticks(),
                () -> kind.generator ? rate : (recipe == null ? 0 : recipe.energyPerTick()),
                () -> rate > 0 ? 1 : 0,
                () -> burnTime,
                () -> burnTotal,
                () -> recipe == null ? -1 : MachineRecipes.ALL.indexOf(recipe));
        return new MachineMenu(containerId, inventory, kind, items, data,
                ContainerLevelAccess.create(level, worldPosition));
    }
}
