// Stand-in for the host (Minecraft): net.minecraft.world.inventory.MenuType, a registered kind of menu.
package net.minecraft.world.inventory;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.flag.FeatureFlags;

public class MenuType<T extends AbstractContainerMenu> {
    public static final MenuType<ChestMenu> GENERIC_9x6 = register("generic_9x6");
    public static final MenuType<MerchantMenu> MERCHANT = register("merchant");

    /**
     * The host's client makes its own copy of a menu the server opened with {@code constructor}; the
     * stand-in's client shows the server's menu itself, so the constructor is never needed.
     */
    public MenuType(MenuSupplier<T> constructor, FeatureFlagSet requiredFeatures) {
    }

    private static <T extends AbstractContainerMenu> MenuType<T> register(String name) {
        return Registry.register(BuiltInRegistries.MENU, Identifier.withDefaultNamespace(name),
                new MenuType<>(null, FeatureFlags.VANILLA_SET));
    }

    @FunctionalInterface
    public interface MenuSupplier<T extends AbstractContainerMenu> {
        T create(int containerId, Inventory inventory);
    }
}
