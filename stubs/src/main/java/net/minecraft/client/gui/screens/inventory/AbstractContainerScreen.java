// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.inventory.AbstractContainerScreen, a screen showing a menu's slots in a centred panel.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

import org.jspecify.annotations.Nullable;

public abstract class AbstractContainerScreen<T extends AbstractContainerMenu> extends Screen {
    protected final T menu;
    protected final Component playerInventoryTitle;
    protected int imageWidth;
    protected int imageHeight;
    protected int leftPos;
    protected int topPos;
    protected int titleLabelX = 8;
    protected int titleLabelY = 6;
    protected int inventoryLabelX = 8;
    protected int inventoryLabelY;

    public AbstractContainerScreen(T menu, Inventory inventory, Component title, int imageWidth, int imageHeight) {
        super(title);
        this.menu = menu;
        this.playerInventoryTitle = Component.translatable("container.inventory");
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.inventoryLabelY = imageHeight - 94;
    }

    public T getMenu() {
        return menu;
    }

    /** Centres the panel. */
    @Override
    protected void init() {
        leftPos = (width - imageWidth) / 2;
        topPos = (height - imageHeight) / 2;
    }

    /** Widgets, then the labels (panel coordinates) and the tooltip; the slots' items are only drawn, so skipped. */
    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        graphics.translate(leftPos, topPos);
        extractLabels(graphics, mouseX, mouseY);
        graphics.translate(-leftPos, -topPos);
        extractTooltip(graphics, mouseX, mouseY);
    }

    protected void extractLabels(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        graphics.text(font, title, titleLabelX, titleLabelY, 0xFF404040, false);
        graphics.text(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF404040, false);
    }

    /** The tooltip of the item under the pointer. */
    protected void extractTooltip(GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        Slot slot = slotAt(mouseX, mouseY);
        if (slot != null && slot.hasItem()) {
            graphics.setComponentTooltipForNextFrame(font, slot.getItem().getTooltipLines(Item.TooltipContext.EMPTY,
                    minecraft.player, TooltipFlag.NORMAL), mouseX, mouseY);
        }
    }

    /** A shift-click on a slot asks the server to quick-move its stack. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        if (super.mouseClicked(event, doubleClick)) {
            return true;
        }
        Slot slot = slotAt(event.x(), event.y());
        if (slot != null && event.hasShiftDown()) {
            minecraft.gameMode.handleInventoryMouseClick(menu.containerId, slot.index, event.button(),
                    ClickType.QUICK_MOVE, minecraft.player);
            return true;
        }
        return false;
    }

    /** Plumbing: where the panel's left edge is on the screen. */
    public int getGuiLeft() {
        return leftPos;
    }

    /** Plumbing: where the panel's top edge is on the screen. */
    public int getGuiTop() {
        return topPos;
    }

    private @Nullable Slot slotAt(double mouseX, double mouseY) {
        for (Slot slot : menu.slots) {
            double x = mouseX - leftPos - slot.x;
            double y = mouseY - topPos - slot.y;
            if (x >= -1 && x < 17 && y >= -1 && y < 17) {
                return slot;
            }
        }
        return null;
    }

    /** Closing the screen closes the menu (on the server) too. */
    @Override
    public void onClose() {
        minecraft.player.closeContainer();
        super.onClose();
    }
}
