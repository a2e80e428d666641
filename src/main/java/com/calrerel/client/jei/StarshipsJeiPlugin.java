/*
 * Plugs the mod's machines and guide texts into JEI. Each non-generator machine kind gets a recipe
 * type, built once in a static block. That map then drives category registration, the recipe lists
 * from MachineRecipes, and catalyst registration with the machine block from block(). The plugin
 * also attaches fixed info text to several blocks and items. When JEI's runtime appears, it fills
 * the JeiTestHooks callbacks with calls into the recipes GUI and raises their ready flag, lowering
 * the flag again when the runtime goes away.
 */
package com.calrerel.client.jei;

import com.calrerel.machine.MachineKind;
import com.calrerel.machine.MachineRecipe;
import com.calrerel.machine.MachineRecipes;
import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.constants.VanillaTypes;
import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.widgets.IRecipeExtrasBuilder;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.category.IRecipeCategory;
import mezz.jei.api.recipe.types.IRecipeType;
import mezz.jei.api.registration.IRecipeCatalystRegistration;
import mezz.jei.api.registration.IRecipeCategoryRegistration;
import mezz.jei.api.registration.IRecipeRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;

/**
 * Registers a JEI recipe category for every non-generator {@link MachineKind}, with the machine's
 * block as page icon and crafting station, plus item information for blocks and items whose use
 * isn't shown by a recipe.
 */
public class StarshipsJeiPlugin implements IModPlugin {
    /**
     * EnumMap keeps its keys in enum declaration order, so categories, recipes and catalysts are
     * all registered in that order. Generator kinds are absent, so they get no JEI page.
     */
    private static final Map<MachineKind, IRecipeType<MachineRecipe>> TYPES = new EnumMap<>(MachineKind.class);

    static {
        for (MachineKind kind : MachineKind.values()) {
            if (!kind.generator) {
                // Each type id uses the starships namespace and the kind's id as its path.
                TYPES.put(kind, IRecipeType.create("starships", kind.id, MachineRecipe.class));
            }
        }
    }

    @Override
    public Identifier getPluginUid() {
        return Identifier.fromNamespaceAndPath("starships", "jei_plugin");
    }

    @Override
    public void registerCategories(IRecipeCategoryRegistration registration) {
        IGuiHelper gui = registration.getJeiHelpers().getGuiHelper();
        // One category is made per recipe type, and each uses the JEI GUI helper to build its
        // icon.
        TYPES.forEach((kind, type) -> registration.addRecipeCategories(new MachineCategory(kind, type, gui)));
    }

    @Override
    public void registerRecipes(IRecipeRegistration registration) {
        // Each category is filled with the list that MachineRecipes returns for its kind.
        TYPES.forEach((kind, type) -> registration.addRecipes(type, MachineRecipes.forMachine(kind)));

        // Info texts appear on an item's JEI info page. They are literal English strings, not
        // translation keys.
        registration.addIngredientInfo(ModItems.PENNING_TRAP, Component.literal(
                "Catches antiprotons while you carry it in orbit. It fills slowly around Earth and about four times as fast around "
                        + "Jupiter, where the radiation belts are far stronger. When full it becomes an Antimatter Pod."));
        registration.addIngredientInfo(ModBlocks.HELIUM3_REGOLITH, Component.literal(
                "Found in the top soil of the Moon, where the solar wind has implanted helium-3 for billions of years."));
        registration.addIngredientInfo(ModBlocks.MARTIAN_ICE, Component.literal(
                "Water ice buried just under the red soil of Mars."));
        registration.addIngredientInfo(ModBlocks.OSMIRIDIUM_ORE, Component.literal(
                "Native osmium-iridium alloy in the dense crust of Proxima d, and in the metallic asteroids of the Asteroid Belt."));
        registration.addIngredientInfo(ModBlocks.TRANSPORTER_PAD, Component.literal(
                "Cable it to the Central Console. On an assembled ship in orbit of a rocky world, right-click it to beam down to the "
                        + "surface. Carry a Recall Device to get back!"));
        registration.addIngredientInfo(ModItems.RECALL_DEVICE, Component.literal(
                "Tuned to the Transporter Pad you beam down from. Use it on the surface (or in the same orbit) to beam back aboard."));
        registration.addIngredientInfo(ModBlocks.TRACTOR_BEAM_EMITTER, Component.literal(
                "Build like a sublight engine: emitters ringed by Tractor Beam Frames, facing open space, cabled to a Tractor Beam "
                        + "Console. Each emitter adds range and lifting power."));
        registration.addIngredientInfo(ModBlocks.CUTTING_BEAM_EMITTER, Component.literal(
                "Build on the ship's underside: emitters ringed by Cutting Beam Frames, facing down, cabled to the Tactical Console. "
                        + "More emitters cut a wider shaft (radius 2 to 8). What it cuts goes into Cargo Containers."));
        // One shared text is attached to every shuttle part in the loop below, so each of these
        // blocks opens the same page.
        Component shuttle = Component.literal(
                "Shuttles: a Shuttle Console and at least one Shuttle Thruster in a little hull, up to 12 blocks across, parked on "
                        + "Shuttle Bay Floor (or the ground) with nothing else touching. A Fighter Thruster has three times the push, "
                        + "goes up to 32 blocks/s and turns twice as fast, but burns much more fuel. The two blocks behind the "
                        + "console's screen are the cockpit: they must be sealed in by hull (then there is air inside). Add Micro Laser "
                        + "Emitters (fast, small blasts) or Micro Ion Cannons (slower, bigger blasts, hard on shields) to make it a "
                        + "fighter: their shots explode where they hit. Fuel it by right-clicking with Deuterium Cells or Antimatter "
                        + "Pods. Right-click the console to launch and fly: mouse wheel sets the throttle (forward / still / back), "
                        + "W/S nose up/down, A/D turn, Q/E roll, Space fires, F5 switches cockpit and chase views. Sneak to let go: it "
                        + "levels out, then docks on Shuttle Bay Floor (even in a flying ship), lands, or holds position. Climb above a "
                        + "planet's sky to reach orbit; fly into a planet to come down.");
        for (Block b : new Block[]{ModBlocks.SHUTTLE_CONSOLE, ModBlocks.SHUTTLE_THRUSTER, ModBlocks.FIGHTER_THRUSTER,
                ModBlocks.SHUTTLE_BAY_FLOOR, ModBlocks.MICRO_LASER_EMITTER, ModBlocks.MICRO_ION_CANNON}) {
            registration.addIngredientInfo(b, shuttle);
        }

        // Shared by the console and the field generator below.
        Component cloak = Component.literal(
                "Cloaking device: Cloaking Field Generators inside the hull, cabled to a Cloaking Console that is cabled to the "
                        + "Central Console. Each generator hides up to 1000 blocks of ship. Right-click the console on the built ship to "
                        + "cloak: the ship shimmers for 3 seconds, then other players can't see it (only a faint shimmer up close) and "
                        + "their weapons can't lock on. You and your crew still see it, faded. While cloaked, weapons and shields are "
                        + "offline, and the cloak draws heavily on the Tactical share of power (25 FE/t per generator plus 1 FE/t per "
                        + "5 blocks of ship).");
        registration.addIngredientInfo(ModBlocks.CLOAKING_CONSOLE, cloak);
        registration.addIngredientInfo(ModBlocks.CLOAKING_FIELD_GENERATOR, cloak);

        registration.addIngredientInfo(ModBlocks.FORCE_FIELD, Component.literal(
                "Hull you can walk and fly through: build it across your hangar's opening. It keeps the air in like any hull, but "
                        + "players, creatures and shuttles pass straight through (and so do a fighter's shots). A shuttle parked against it doesn't take it along."));

        registration.addIngredientInfo(ModBlocks.SEAT, Component.literal(
                "Right-click to sit down, sneak to stand up. Seats work on the ground and aboard a built ship: you stay seated while it flies, turns and warps."));

        // A new Component is built for each weapon, but all three carry the same text.
        for (Block weapon : new Block[]{ModBlocks.LASER_EMITTER, ModBlocks.ION_CANNON, ModBlocks.PHOTON_TORPEDO_LAUNCHER}) {
            registration.addIngredientInfo(weapon, Component.literal(
                    "A ship weapon: put it in the hull facing open space and cable it to the Tactical Console. Once enabled there it fires "
                            + "by itself at other players' ships."));
        }
    }

    @Override
    public void registerRecipeCatalysts(IRecipeCatalystRegistration registration) {
        // Shows the machine's block as the station for its category. TYPES holds no generator
        // kinds, so block() is only called with processing machines here.
        TYPES.forEach((kind, type) -> registration.addCraftingStation(type, new ItemLike[]{block(kind)}));
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime runtime) {
        // A generator kind has no entry in TYPES, and List.of throws NullPointerException on the
        // resulting null, so only processing kinds may be passed.
        JeiTestHooks.showMachine = kind -> runtime.getRecipesGui().showTypes(List.of(TYPES.get(kind)));
        // Builds an OUTPUT focus on the stack, so the GUI lists the recipes that produce it.
        JeiTestHooks.showRecipesFor = stack -> runtime.getRecipesGui().show(
                runtime.getJeiHelpers().getFocusFactory().createFocus(RecipeIngredientRole.OUTPUT, VanillaTypes.ITEM_STACK, stack));
        // Set after both hooks. Because this is a volatile write, a thread that reads ready as
        // true also sees the new lambdas.
        JeiTestHooks.ready = true;
    }

    @Override
    public void onRuntimeUnavailable() {
        // Only the flag changes; the hook fields keep the lambdas bound to the old runtime.
        JeiTestHooks.ready = false;
    }

    private static Block block(MachineKind kind) {
        // A switch expression over an enum without a default must cover every constant, so adding
        // a MachineKind stops compilation until it gets a case here.
        return switch (kind) {
            case ELECTROLYZER -> ModBlocks.ELECTROLYZER;
            case ARC_FURNACE -> ModBlocks.ARC_FURNACE;
            case CASIMIR_CAVITY -> ModBlocks.CASIMIR_CAVITY;
            case COMBUSTION_GENERATOR -> ModBlocks.COMBUSTION_GENERATOR;
        };
    }

    /**
     * Lays out one machine recipe in a 160 by 70 area. Inputs sit left of a progress arrow and
     * outputs to its right, followed by a wrapped note and a footer line with time and energy.
     */
    private static final class MachineCategory implements IRecipeCategory<MachineRecipe> {
        private static final int WIDTH = 160;
        private static final int HEIGHT = 70;

        private final MachineKind kind;
        private final IRecipeType<MachineRecipe> type;
        private final IDrawable icon;

        MachineCategory(MachineKind kind, IRecipeType<MachineRecipe> type, IGuiHelper gui) {
            this.kind = kind;
            this.type = type;
            // The icon is built once from the machine block, while getTitle reads the block name
            // on each call.
            this.icon = gui.createDrawableItemLike(block(kind));
        }

        @Override
        public IRecipeType<MachineRecipe> getRecipeType() {
            return type;
        }

        @Override
        public Component getTitle() {
            return block(kind).getName();
        }

        @Override
        public int getWidth() {
            return WIDTH;
        }

        @Override
        public int getHeight() {
            return HEIGHT;
        }

        @Override
        public IDrawable getIcon() {
            return icon;
        }

        @Override
        public void setRecipe(IRecipeLayoutBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
            for (int i = 0; i < recipe.inputs().size(); i++) {
                MachineRecipe.Input input = recipe.inputs().get(i);
                // Every item the ingredient accepts becomes a stack of the required count, and
                // these are given to the slot as alternatives.
                List<ItemStack> stacks = input.ingredient().items()
                        .map(item -> new ItemStack(item, input.count())).toList();
                // Inputs start at x 30 and step one 18-pixel slot each, so i 0 sits at 30 and i 1
                // at 48.
                builder.addInputSlot(30 + i * 18, 1).setStandardSlotBackground().addItemStacks(stacks);
            }
            for (int i = 0; i < recipe.outputs().size(); i++) {
                // Outputs start at x 96, past the arrow at 68. Each slot receives a copy, so the
                // recipe's own stack is not shared with the GUI.
                builder.addOutputSlot(96 + i * 18, 1).setOutputSlotBackground().add(recipe.outputs().get(i).copy());
            }
        }

        @Override
        public void createRecipeExtras(IRecipeExtrasBuilder builder, MachineRecipe recipe, IFocusGroup focuses) {
            // The arrow animates over the recipe's tick count, one full cycle per processing run.
            builder.addAnimatedRecipeArrowWidget(recipe.ticks()).setPosition(68, 1);
            // The note wraps within the full width, in a 36-pixel-tall box starting at y 22, below
            // the slot row.
            builder.addText(Component.literal(recipe.note()), WIDTH, 36).setPosition(0, 22).setColor(0xFF404040);
            // Ticks become seconds by dividing by 20.0, so 200 ticks prints 10.0 s. The line sits
            // at y 60, filling the last 10 pixels of the 70-pixel height.
            builder.addText(Component.literal(recipe.ticks() / 20.0 + " s  ·  " + recipe.energyPerTick() + " FE/t  ·  "
                    + recipe.totalEnergy() + " FE"), WIDTH, 10).setPosition(0, HEIGHT - 10).setColor(0xFF808080);
        }
    }
}
