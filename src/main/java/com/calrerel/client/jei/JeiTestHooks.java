package com.calrerel.client.jei;

import com.calrerel.machine.MachineKind;

import java.util.function.Consumer;

import net.minecraft.world.item.ItemStack;

/**
 * Hooks into the JEI runtime, filled in by the JEI plugin once the runtime is available.
 * Nothing here links against JEI.
 */
public final class JeiTestHooks {
    /** True while the JEI runtime is available and the hooks below are live. */
    public static volatile boolean ready;

    /** Opens the recipes GUI on a machine's recipe category. */
    public static Consumer<MachineKind> showMachine = kind -> {
    };
    /** Opens the recipes GUI on the recipes that produce an item. */
    public static Consumer<ItemStack> showRecipesFor = stack -> {
    };

    /**
     * Not instantiable. Until the plugin replaces them, both hooks are no-ops, so callers should
     * check ready before relying on them.
     */
    private JeiTestHooks() {
    }
}
