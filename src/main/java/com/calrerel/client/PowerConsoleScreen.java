/*
 * Renders the power console container screen and holds the shared colour palette and drawPanel,
 * which MachineScreen also uses. Status text is read from the menu by index: 0 is the setting
 * percent, 1 and 2 maximum and current output, 3 the core count, 4 and 5 fuel in tenths, 6 a
 * bitmask of core types present and 7 a bitmask of types out of fuel. Four step buttons send ids 0
 * to 3 through handleInventoryButtonClick, and the menu applies the change.
 */
package com.calrerel.client;

import com.calrerel.menu.PowerConsoleMenu;
import com.calrerel.ship.PowerCoreType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.Slot;

/** The power console: a status panel and the core slots. */
public class PowerConsoleScreen extends AbstractContainerScreen<PowerConsoleMenu> {
    /**
     * Package-private so MachineScreen can share the palette; all values are opaque ARGB.
     */
    static final int PANEL = 0xFF2B2F36;
    static final int PANEL_EDGE = 0xFF545B66;
    static final int SLOT = 0xFF15181C;
    static final int SLOT_INNER = 0xFF3A4048;
    static final int TEXT = 0xFFE6E6E6;
    static final int DIM = 0xFFA0A8B0;
    static final int OK = 0xFF55FF55;
    static final int BAD = 0xFFFF5555;
    /**
     * The array index becomes the button id sent to the menu, so reordering the labels changes
     * what each button does.
     */
    static final String[] STEP_LABELS = {"-10", "-1", "+1", "+10"};

    public PowerConsoleScreen(PowerConsoleMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 176, 166);
    }

    @Override
    protected void init() {
        super.init();
        // Adjustment steps beside the percentage readout; the menu handles the button id.
        int[] stepX = {52, 76, 126, 150};
        for (int i = 0; i < stepX.length; i++) {
            // A per-iteration copy for the lambda capture.
            int id = i;
            addRenderableWidget(Button.builder(Component.literal(STEP_LABELS[i]),
                    b -> this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, id))
                    .bounds(this.leftPos + stepX[i], this.topPos + 50, 22, 16).build());
        }
    }

    @Override
    public void extractBackground(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractBackground(graphics, mouseX, mouseY, partialTick);
        drawPanel(graphics, this.leftPos, this.topPos, this.imageWidth, this.imageHeight);
        int left = this.leftPos;
        int top = this.topPos;
        for (Slot slot : this.menu.slots) {
            int x = left + slot.x;
            int y = top + slot.y;
            graphics.fill(x - 1, y - 1, x + 17, y + 17, SLOT);
            graphics.fill(x, y, x + 16, y + 16, SLOT_INNER);
        }
    }

    /** A framed dark panel shared by both screens. */
    static void drawPanel(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        // Filling the edge colour first and the panel colour 2 px inside leaves a 2 px border.
        graphics.fill(x, y, x + w, y + h, PANEL_EDGE);
        graphics.fill(x + 2, y + 2, x + w - 2, y + h - 2, PANEL);
    }

    @Override
    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(this.font, this.title, this.titleLabelX, this.titleLabelY, TEXT, false);
        graphics.text(this.font, this.playerInventoryTitle,
                this.inventoryLabelX, this.inventoryLabelY, DIM, false);

        int cores = this.menu.get(3);
        int types = this.menu.get(6);
        if (cores == 0) {
            graphics.text(this.font, "No power core connected", 8, 18, BAD, false);
            graphics.text(this.font, "Cable both bases to this console", 8, 29, DIM, false);
        } else {
            List<String> names = new ArrayList<>();
            for (PowerCoreType type : PowerCoreType.values()) {
                // Shift binds tighter than &, so this tests bit ordinal; for example types = 0b101
                // lists the types with ordinals 0 and 2.
                if ((types & 1 << type.ordinal()) != 0) {
                    names.add(type.displayName);
                }
            }
            graphics.text(this.font, cores + " core(s): " + String.join(", ", names),
                    8, 18, TEXT, false);
            int generation = this.menu.get(2);
            graphics.text(this.font,
                    "Output: " + generation + " / " + this.menu.get(1) + " FE/t",
                    8, 29, generation > 0 ? OK : BAD, false);
        }

        String fuel = this.fuelLine(types);
        // Red only for the out-of-fuel message returned by fuelLine.
        graphics.text(this.font, fuel, 8, 40, fuel.startsWith("OUT") ? BAD : DIM, false);

        // Current setting, between the step buttons.
        graphics.centeredText(this.font, this.menu.get(0) + "%",
                112, 54, TEXT);
    }

    /**
     * Returns on the first present, fuel-needing type whose out-of-fuel bit is set; otherwise it
     * lists the fuel held by each such type.
     */
    private String fuelLine(int types) {
        int outOfFuel = this.menu.get(7);
        List<String> parts = new ArrayList<>();
        for (PowerCoreType type : PowerCoreType.values()) {
            if (!type.needsFuel() || (types & 1 << type.ordinal()) == 0) {
                continue;
            }
            if ((outOfFuel & 1 << type.ordinal()) != 0) {
                return "OUT OF FUEL: insert " + type.fuelItem().getDefaultInstance().getHoverName().getString();
            }
            // FUSION reads index 4; every other fuel-needing type reads index 5.
            int tenths = this.menu.get(type == PowerCoreType.FUSION ? 4 : 5);
            // Formats tenths as a decimal; for example 37 becomes "3.7".
            parts.add(tenths / 10 + "." + tenths % 10 + " "
                    + type.fuelItem().getDefaultInstance().getHoverName().getString());
        }
        return parts.isEmpty() ? "Fuel: none needed" : "Fuel: " + String.join(", ", parts);
    }
}
