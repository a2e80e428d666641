// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.MenuScreens, which screen shows each kind of menu.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.client.gui.screens.inventory.ContainerScreen;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class MenuScreens {
    private static final Logger LOGGER = LoggerFactory.getLogger(MenuScreens.class);
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    static {
        // Only these two menu types get a screen here; Minecraft registers one for each of its
        // vanilla menu types.
        register(MenuType.GENERIC_9x6, ContainerScreen::new);
        register(MenuType.MERCHANT, MerchantScreen::new);
    }

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> void register(
            MenuType<? extends M> type, ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) {
            throw new IllegalStateException("Duplicate screen registration for " + type);
        }
    }

    /** Plumbing: shows {@code menu} in the screen registered for its type (none: nothing is shown). */
    @SuppressWarnings("unchecked")
    public static void open(Minecraft minecraft, AbstractContainerMenu menu, Inventory inventory, Component title) {
        ScreenConstructor<AbstractContainerMenu, ?> factory =
                (ScreenConstructor<AbstractContainerMenu, ?>) SCREENS.get(menu.getType());
        if (factory == null) {
            LOGGER.warn("No screen for menu type {}", menu.getType());
            return;
        }
        // Only the screen is shown here; Minecraft's equivalent also makes the new screen's menu
        // the player's open container.
        minecraft.gui.setScreen(factory.create(menu, inventory, title));
    }

    @FunctionalInterface
    public interface ScreenConstructor<M extends AbstractContainerMenu, U extends AbstractContainerScreen<M>> {
        U create(M menu, Inventory inventory, Component title);
    }
}
