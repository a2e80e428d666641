// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.inventory.BookViewScreen, the screen reading a written book one page at a time.
package net.minecraft.client.gui.screens.inventory;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.WrittenBookContent;

/** The page's text wrapped to the page, its number, and the page-turning buttons while there is a page that way. */
public class BookViewScreen extends Screen {
    private static final int PAGE_WIDTH = 114;

    private final BookAccess book;
    private int page;
    private Button forward;
    private Button back;

    public BookViewScreen(BookAccess book) {
        super(book.title());
        this.book = book;
    }

    @Override
    protected void init() {
        int left = (width - 192) / 2;
        addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                .bounds(width / 2 - 100, 196, 200, 20).build());
        forward = addRenderableWidget(Button.builder(Component.translatable("book.page_button.next"), b -> turn(1))
                .bounds(left + 116, 159, 23, 13).build());
        back = addRenderableWidget(Button.builder(Component.translatable("book.page_button.previous"), b -> turn(-1))
                .bounds(left + 43, 159, 23, 13).build());
        updateButtonVisibility();
    }

    private void turn(int by) {
        page = Math.max(0, Math.min(book.pages().size() - 1, page + by));
        updateButtonVisibility();
    }

    private void updateButtonVisibility() {
        forward.visible = page < book.pages().size() - 1;
        back.visible = page > 0;
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTick);
        int left = (width - 192) / 2;
        Component indicator = Component.translatable("book.pageIndicator", page + 1, Math.max(book.pages().size(), 1));
        graphics.text(font, indicator, left + 148 - font.width(indicator.getString()), 18, 0xFF000000, false);
        if (page < book.pages().size()) {
            graphics.textWithWordWrap(font, book.pages().get(page), left + 36, 32, PAGE_WIDTH, 0xFF000000);
        }
    }

    /** A book's title and pages. */
    public record BookAccess(Component title, List<Component> pages) {
        /** The written book's title and its pages' raw text; none for a stack that is not one. */
        public static BookAccess fromItem(ItemStack stack) {
            WrittenBookContent content = stack.get(DataComponents.WRITTEN_BOOK_CONTENT);
            if (content == null) {
                return new BookAccess(stack.getHoverName(), List.of());
            }
            return new BookAccess(stack.getHoverName(), content.pages().stream().map(Filterable::raw).toList());
        }
    }
}
