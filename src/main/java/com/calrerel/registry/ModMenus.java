/*
 * Registers the two console menu types as fields. Then, in a static block, it registers one menu
 * type per machine kind and records each in an enum map. Fields and the block run in source order,
 * so MACHINES is filled by the time any caller reaches machine, which looks a type up by kind.
 * init only forces the class to load.
 */
package com.calrerel.registry;

import com.calrerel.Starships;
import com.calrerel.machine.MachineKind;
import com.calrerel.machine.MachineMenu;
import com.calrerel.menu.ComputerConsoleMenu;
import com.calrerel.menu.PowerConsoleMenu;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.inventory.MenuType;

/** The mod's menus. */
public final class ModMenus {
    public static final MenuType<PowerConsoleMenu> POWER_CONSOLE = Registry.register(
            BuiltInRegistries.MENU, Starships.id("power_console"),
            new MenuType<>(PowerConsoleMenu::new, FeatureFlags.VANILLA_SET));

    public static final MenuType<ComputerConsoleMenu> COMPUTER_CONSOLE = Registry.register(
            BuiltInRegistries.MENU, Starships.id("computer_console"),
            new MenuType<>(ComputerConsoleMenu::new, FeatureFlags.VANILLA_SET));

    /**
     * EnumMap keyed by kind; filled once below and only read afterwards.
     */
    private static final Map<MachineKind, MenuType<MachineMenu>> MACHINES =
            new EnumMap<>(MachineKind.class);

    // One menu type per machine kind, registered under the kind's id.
    static {
        for (MachineKind kind : MachineKind.values()) {
            // Each lambda captures its own kind, so the client-side menu built from this type
            // knows which machine it belongs to.
            MACHINES.put(kind, Registry.register(BuiltInRegistries.MENU,
                    Starships.id(kind.id),
                    new MenuType<>((id, inv) -> MachineMenu.client(kind, id, inv),
                            FeatureFlags.VANILLA_SET)));
        }
    }

    private ModMenus() {
    }

    public static MenuType<MachineMenu> machine(MachineKind kind) {
        return MACHINES.get(kind);
    }

    /** Forces the class to load (and its menu types to register). */
    public static void init() {}
}
