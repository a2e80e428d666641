/*
 * Draws the flight-computer menu as one row per power system, each with step buttons whose clicks
 * reach the menu as numbered button ids. Every value shown comes from the menu's getters. Each row
 * gives the system's allocation percent, the FE/t that percent yields from the current output, and
 * the system's demand, coloured by whether the allocation covers that demand. The step labels and
 * the panel drawing come from the power console screen.
 */
package com.calrerel.client;

import com.calrerel.menu.ComputerConsoleMenu;
import com.calrerel.ship.PowerSystem;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;

/** The flight-computer console: one row of step buttons per power system, with the power
 *  allocated to it against its demand. */
public class ComputerConsoleScreen extends AbstractContainerScreen<ComputerConsoleMenu> {
    private static final int ROW_TOP = 40;
    private static final int ROW_HEIGHT = 32;

    public ComputerConsoleScreen(ComputerConsoleMenu menu, Inventory inventory, Component title) {
        // Height grows with the number of power systems: a 40 px header, 32 px per row and an 18
        // px footer for the unassigned line.
        super(menu, inventory, title, 230,
                ROW_TOP + PowerSystem.values().length * ROW_HEIGHT + 18);
    }

    @Override
    protected void init() {
        super.init();
        for (PowerSystem system : PowerSystem.values()) {
            int y = topPos + ROW_TOP + system.ordinal() * ROW_HEIGHT + 11;
            for (int step = 0; step < ComputerConsoleMenu.STEPS.length; step++) {
                // Ids are packed row by row. With four steps, system 2's third button is 2*4+2 =
                // 10, so the system and the step come back out by division and remainder.
                final int id = system.ordinal() * ComputerConsoleMenu.STEPS.length + step;
                // a gap after the first two buttons splits the row into two groups,
                // leaving room for the percentage between them
                int x = leftPos + 8 + step * 24 + (step >= 2 ? 30 : 0);
                addRenderableWidget(Button.builder(Component.literal(PowerConsoleScreen.STEP_LABELS[step]),
                        button -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, id))
                        .bounds(x, y, 22, 16).build());
            }
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        PowerConsoleScreen.drawPanel(graphics, leftPos, topPos, imageWidth, imageHeight);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFFE6E6E6, false);
        int output = menu.output();
        if (!menu.online()) {
            graphics.text(font, "Computer Core offline: cable it to this console", 8, 18, 0xFFFF5555, false);
        }
        // Moved down a line when the offline warning takes y 18.
        graphics.text(font, "Routing " + output + " FE/t (max " + menu.maxOutput() + ")", 8,
                menu.online() ? 18 : 28, 0xFFA0A8B0, false);
        int total = 0;
        for (PowerSystem system : PowerSystem.values()) {
            int y = ROW_TOP + system.ordinal() * ROW_HEIGHT;
            int percent = menu.allocation(system);
            total += percent;
            // Integer division rounds down: 250 FE/t at 33% gives 82.
            int allocated = output * percent / 100;
            int demand = menu.demand(system);
            // Red when the allocated share falls short of the demand; an exact match counts as
            // enough.
            boolean enough = allocated >= demand;
            graphics.text(font, system.displayName, 8, y, 0xFFE6E6E6, false);
            graphics.text(font, allocated + " / " + demand + " FE/t", 130, y,
                    enough ? 0xFF55FF55 : 0xFFFF5555, false);
            graphics.centeredText(font, percent + "%", 71, y + 15, 0xFFE6E6E6);
        }
        // Shows the percentage not allocated to any system; allocations of 40 and 35 leave 25%.
        graphics.text(font, "Unassigned: " + (100 - total) + "%", 8,
                ROW_TOP + PowerSystem.values().length * ROW_HEIGHT + 2, 0xFFA0A8B0, false);
    }
}
