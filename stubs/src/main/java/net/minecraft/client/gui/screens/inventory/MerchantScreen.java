// Stand-in for the host (Minecraft): net.minecraft.client.gui.screens.inventory.MerchantScreen, the trading screen: a button per offer beside the payment, result and inventory slots.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** Picking an offer moves its payment into the payment slot; the result is then taken from slot 2. */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    public MerchantScreen(MerchantMenu menu, Inventory inventory, Component title) {
        super(menu, inventory, title, 276, 166);
        inventoryLabelX = 107;
    }

    @Override
    protected void init() {
        super.init();
        MerchantOffers offers = menu.getOffers();
        for (int i = 0; i < offers.size(); i++) {
            int index = i;
            MerchantOffer offer = offers.get(i);
            Button button = addRenderableWidget(Button.builder(label(offer),
                    b -> minecraft.gameMode.handleSelectTrade(menu.containerId, index))
                    .bounds(leftPos + 5, topPos + 18 + 18 * i, 89, 18).build());
            button.active = !offer.isOutOfStock();
        }
    }

    /** "5 Emerald -> 1 Bread". */
    private static Component label(MerchantOffer offer) {
        ItemStack cost = offer.getItemCostA().itemStack();
        ItemStack result = offer.getResult();
        return Component.literal(cost.getCount() + " " + cost.getHoverName().getString() + " -> "
                + result.getCount() + " " + result.getHoverName().getString());
    }
}
