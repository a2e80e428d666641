// Stand-in for the host (Minecraft): net.minecraft.world.MenuProvider, something that opens a titled menu.
package net.minecraft.world;

import net.minecraft.network.chat.Component;
import net.minecraft.world.inventory.MenuConstructor;

public interface MenuProvider extends MenuConstructor {
    Component getDisplayName();
}
