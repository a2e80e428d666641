// Stand-in for the host (Minecraft): net.minecraft.world.item.trading.Merchant, something a player can trade with.
package net.minecraft.world.item.trading;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.ItemStack;

import org.jspecify.annotations.Nullable;

public interface Merchant {
    void setTradingPlayer(@Nullable Player player);

    @Nullable Player getTradingPlayer();

    MerchantOffers getOffers();

    void overrideOffers(MerchantOffers offers);

    void notifyTrade(MerchantOffer offer);

    void notifyTradeUpdated(ItemStack stack);

    int getVillagerXp();

    void overrideXp(int xp);

    boolean showProgressBar();

    SoundEvent getNotifyTradeSound();

    boolean isClientSide();

    boolean stillValid(Player player);

    /** Opens the trading menu on the player; the level shown is cosmetic. */
    default void openTradingScreen(Player player, Component name, int level) {
        player.openMenu(new SimpleMenuProvider((id, inventory, p) -> new MerchantMenu(id, inventory, this), name));
    }
}
