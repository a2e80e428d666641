/*
 * Draws the shared machine GUI from integers read by index from the menu: 0 and 1 are stored and
 * capacity FE, 2 and 3 recipe progress and total, 4 the FE/t rate, 5 an active flag, 6 and 7 fuel
 * remaining and total. The background pass paints the panel and slot frames, then the battery bar,
 * then either a fuel flame or a progress arrow depending on kind().generator. The label pass turns
 * the same values into text. The tooltip pass hit-tests the same rectangles through the shared
 * constants. register() binds each MachineKind's menu type to this constructor.
 */
package com.calrerel.client;

import com.calrerel.machine.MachineKind;
import com.calrerel.machine.MachineMenu;
import com.calrerel.machine.MachineRecipe;
import com.calrerel.registry.ModMenus;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** Shared screen for every machine: battery, recipe arrow, fuel flame. */
public class MachineScreen extends AbstractContainerScreen<MachineMenu> {
    /**
     * Offsets are relative to leftPos/topPos and are used by both drawing and tooltip hit tests,
     * so moving an element only needs these values changed.
     */
    private static final int BAR_X = 10;
    private static final int BAR_Y = 18;
    private static final int BAR_W = 8;
    private static final int BAR_H = 50;
    private static final int ARROW_X = 88;
    private static final int ARROW_Y = 39;
    private static final int ARROW_W = 22;
    /**
     * ARGB with full alpha.
     */
    private static final int ENERGY_COLOR = 0xFFE8C04A;

    public MachineScreen(MachineMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        int x = this.leftPos;
        int y = this.topPos;
        PowerConsoleScreen.drawPanel(graphics, x, y, this.imageWidth, this.imageHeight);

        for (Slot slot : this.menu.slots) {
            // An 18x18 dark frame one pixel outside each slot, then the 16x16 inner square drawn
            // over it.
            graphics.fill(x + slot.x - 1, y + slot.y - 1, x + slot.x + 17, y + slot.y + 17, PowerConsoleScreen.SLOT);
            graphics.fill(x + slot.x, y + slot.y, x + slot.x + 16, y + slot.y + 16, PowerConsoleScreen.SLOT_INNER);
        }

        // Battery bar, filling from the bottom.
        int capacity = Math.max(1, this.menu.get(1));
        // The long cast keeps BAR_H * stored from overflowing int; for example 2500 of 10000 FE
        // gives 50 * 2500 / 10000 = 12 px.
        int filled = (int) ((long) BAR_H * this.menu.get(0) / capacity);
        graphics.fill(x + BAR_X - 1, y + BAR_Y - 1, x + BAR_X + BAR_W + 1, y + BAR_Y + BAR_H + 1,
                PowerConsoleScreen.SLOT);
        // The top edge rises by filled pixels while the bottom stays fixed, so the bar grows
        // upward.
        graphics.fill(x + BAR_X, y + BAR_Y + BAR_H - filled, x + BAR_X + BAR_W, y + BAR_Y + BAR_H,
                ENERGY_COLOR);

        if (this.menu.kind().generator) {
            // Fuel remaining as a draining flame.
            int total = Math.max(1, this.menu.get(7));
            // Scales remaining fuel into the 14 px flame height; for example get(6)=100 and
            // get(7)=400 give 14 * 100 / 400 = 3 px.
            int remaining = 14 * this.menu.get(6) / total;
            graphics.fill(x + 62, y + 40, x + 74, y + 54, PowerConsoleScreen.SLOT);
            // y + 40 + 14 equals the flame's bottom (y + 54), so the orange part shrinks downward
            // as fuel drains.
            graphics.fill(x + 62, y + 40 + 14 - remaining, x + 74, y + 54, 0xFFFF8A1E);
        } else {
            // Recipe progress arrow.
            int total = Math.max(1, this.menu.get(3));
            // Integer scaling into the 22 px arrow; for example 50 of 200 gives 22 * 50 / 200 = 5
            // px.
            int done = ARROW_W * this.menu.get(2) / total;
            graphics.fill(x + ARROW_X, y + ARROW_Y, x + ARROW_X + ARROW_W, y + ARROW_Y + 6,
                    PowerConsoleScreen.SLOT);
            graphics.fill(x + ARROW_X, y + ARROW_Y, x + ARROW_X + done, y + ARROW_Y + 6, 0xFF55FF55);
        }
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX + 14, this.titleLabelY,
                PowerConsoleScreen.TEXT, false);
        graphics.text(this.font, this.playerInventoryTitle, this.inventoryLabelX, this.inventoryLabelY,
                PowerConsoleScreen.DIM, false);

        int stored = this.menu.get(0);
        int capacity = this.menu.get(1);
        int rate = this.menu.get(4);
        boolean active = this.menu.get(5) != 0;
        // Label coordinates are panel-relative; x = 24 sits just right of the bar, which ends at
        // BAR_X + BAR_W = 18.
        graphics.text(this.font, stored + " / " + capacity + " FE", 24, 18,
                PowerConsoleScreen.DIM, false);

        String status;
        int color;
        // Four cases: a generator shows burning or a fuel prompt; a machine with no recipe is
        // idle; a recipe with the active flag is running; a recipe without it is reported in red
        // as lacking power.
        if (this.menu.kind().generator) {
            status = active ? "Burning: making " + rate + " FE/t" : "Add fuel (coal, wood, lava...)";
            color = active ? PowerConsoleScreen.OK : PowerConsoleScreen.DIM;
        } else if (this.menu.recipe() == null) {
            status = "Idle: put in materials";
            color = PowerConsoleScreen.DIM;
        } else if (active) {
            status = "Running: " + rate + " FE/t";
            color = PowerConsoleScreen.OK;
        } else {
            status = "Needs " + rate + " FE/t: cable it to a generator";
            color = PowerConsoleScreen.BAD;
        }
        graphics.text(this.font, status, 24, 62, color, false);
    }

    @Override
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        super.extractTooltip(graphics, mouseX, mouseY);
        // Converts mouse position to panel-relative coordinates so it can be compared with the
        // layout constants.
        int x = mouseX - this.leftPos;
        int y = mouseY - this.topPos;
        MachineRecipe recipe = this.menu.recipe();
        // The hover box extends 4 px above and below the 6 px arrow, which makes it easier to hit.
        if (!this.menu.kind().generator && recipe != null
                && x >= ARROW_X && x < ARROW_X + ARROW_W && y >= ARROW_Y - 4 && y < ARROW_Y + 10) {
            graphics.setComponentTooltipForNextFrame(this.font, List.of(
                    Component.literal(recipe.note()),
                    Component.literal((recipe.ticks() / 20.0) + " s, " + recipe.totalEnergy() + " FE in total")
                            .withColor(PowerConsoleScreen.DIM)), mouseX, mouseY);
        }
        // The bar and arrow rectangles do not overlap, so at most one of the two tooltips is set.
        if (x >= BAR_X && x < BAR_X + BAR_W && y >= BAR_Y && y < BAR_Y + BAR_H) {
            graphics.setComponentTooltipForNextFrame(this.font,
                    List.of(Component.literal(this.menu.get(0) + " FE stored")),
                    mouseX, mouseY);
        }
    }

    /** Binds every machine kind's menu to this screen. */
    public static void register() {
        for (MachineKind kind : MachineKind.values()) {
            // Makes one registration per MachineKind value, using the menu type that
            // ModMenus.machine(kind) supplies.
            MenuScreens.register(ModMenus.machine(kind), MachineScreen::new);
        }
    }
}
