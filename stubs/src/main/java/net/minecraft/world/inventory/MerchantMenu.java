// Stand-in for the host (Minecraft): net.minecraft.world.inventory.MerchantMenu, trading with a merchant: two payment slots and a result.
package net.minecraft.world.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/** Slots 0 and 1 take the payment, 2 shows the result of the trade they pay for; the player's slots follow. */
public class MerchantMenu extends AbstractContainerMenu {
    private static final int RESULT_SLOT = 2;

    private final Merchant trader;
    private final TradeContainer trade = new TradeContainer();
    private int selectionHint;
    private @Nullable MerchantOffer activeOffer;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        addSlot(new Slot(trade, 0, 136, 37));
        addSlot(new Slot(trade, 1, 162, 37));
        addSlot(new Slot(trade, RESULT_SLOT, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }

            @Override
            public void onTake(Player player, ItemStack stack) {
                completeTrade();
                super.onTake(player, stack);
            }
        });
        addStandardInventorySlots(inventory, 108, 84);
    }

    public MerchantOffers getOffers() {
        return trader.getOffers();
    }

    /** The offer the player picked; it is tried first when the payment matches several. */
    public void setSelectionHint(int index) {
        selectionHint = index;
        updateResult();
    }

    /**
     * Offer {@code index} was picked: the payment slot's items go back to the player, then the items
     * the offer asks for are moved there from the player's slots, as many as fit.
     */
    public void tryMoveItems(int index) {
        MerchantOffers offers = trader.getOffers();
        if (index < 0 || index >= offers.size()) return;
        ItemStack paid = trade.getItem(0);
        if (!paid.isEmpty()) {
            moveItemStackTo(paid, RESULT_SLOT + 1, slots.size(), true);
            if (!paid.isEmpty()) return;
            trade.setItem(0, ItemStack.EMPTY);
        }
        ItemCost cost = offers.get(index).getItemCostA();
        for (int i = RESULT_SLOT + 1; i < slots.size(); i++) {
            Slot slot = slots.get(i);
            if (slot.hasItem() && cost.test(slot.getItem())) {
                moveItemStackTo(slot.getItem(), 0, 1, false);
                if (slot.getItem().isEmpty()) {
                    slot.set(ItemStack.EMPTY);
                }
            }
        }
    }

    @Override
    public boolean stillValid(Player player) {
        return trader.stillValid(player);
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        ItemStack original = index <= RESULT_SLOT
                ? moveSlotStackTo(index, RESULT_SLOT + 1, slots.size(), true)
                : moveSlotStackTo(index, 0, RESULT_SLOT, false);
        if (index == RESULT_SLOT && !original.isEmpty()) slots.get(index).onTake(player, original);
        return original;
    }

    /** Ends the trade; the payment goes back to the player. */
    @Override
    public void removed(Player player) {
        super.removed(player);
        trader.setTradingPlayer(null);
        if (!trader.isClientSide()) {
            for (int i = 0; i < RESULT_SLOT; i++) {
                player.getInventory().placeItemBackInInventory(trade.removeItemNoUpdate(i));
            }
        }
    }

    /** Shows the result of the offer the payment in slot 0 covers (the hinted one first). */
    private void updateResult() {
        activeOffer = null;
        MerchantOffers offers = trader.getOffers();
        if (selectionHint >= 0 && selectionHint < offers.size() && pays(offers.get(selectionHint))) {
            activeOffer = offers.get(selectionHint);
        } else {
            for (MerchantOffer offer : offers) {
                if (pays(offer)) {
                    activeOffer = offer;
                    break;
                }
            }
        }
        trade.getItems().set(RESULT_SLOT, activeOffer == null ? ItemStack.EMPTY : activeOffer.getResult());
        trader.notifyTradeUpdated(trade.getItem(RESULT_SLOT));
    }

    private boolean pays(MerchantOffer offer) {
        ItemCost cost = offer.getItemCostA();
        ItemStack payment = trade.getItem(0);
        return !offer.isOutOfStock() && cost.test(payment) && payment.getCount() >= cost.count();
    }

    private void completeTrade() {
        if (activeOffer == null) return;
        trade.getItem(0).shrink(activeOffer.getItemCostA().count());
        trader.notifyTrade(activeOffer);
        updateResult();
    }

    /** Any change to the payment recomputes the result. */
    private final class TradeContainer extends SimpleContainer {
        TradeContainer() {
            super(3);
        }

        @Override
        public void setChanged() {
            super.setChanged();
            updateResult();
        }
    }
}
