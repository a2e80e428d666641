// Stand-in for the host (Minecraft): net.minecraft.world.item.trading.MerchantOffers, a merchant's list of trades.
package net.minecraft.world.item.trading;

import java.util.ArrayList;

public class MerchantOffers extends ArrayList<MerchantOffer> {
}
