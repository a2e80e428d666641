package com.calrerel.alien;

import com.calrerel.registry.ModBlocks;
import com.calrerel.registry.ModItems;
import com.calrerel.ship.PrebuiltShips;
import com.calrerel.space.Body;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.ItemLike;

import org.jspecify.annotations.Nullable;

/**
 * Alien civilizations living on inhabitable planets — always built on top of
 * that planet's alien {@link AlienLife.Species} (the people <i>are</i> the
 * species, at one of several eras of technological advance). Derived from
 * the galaxy seed.
 */
public record Civilization(
		String bodyId, String name, AlienLife.Species species, Era era, long seed, BlockPos centre) {

	/** Technological eras, from stone tools up to far-future high technology. */
	public enum Era {
		/**
		 * Declaration order matters: of() rolls only ordinals below FUTURE, so every era declared
		 * before FUTURE can be rolled normally and FUTURE only through its separate rare roll.
		 */
		STONE("Stone Age"),
		COPPER("Copper Age"),
		IRON("Iron Age"),
		INDUSTRIAL("Industrial Age"),
		DISCOVERY("Discovery Age"),
		INTERSTELLAR("Interstellar Age"),
		FUTURE("Future Age");

		public final String displayName;

		Era(String displayName) {
			this.displayName = displayName;
		}
	}

	/** Chance an inhabitable planet hosts a civilization at all. */
	public static final float CHANCE = 0.4f;

	/** Chance an inhabited planet's civilization advances all the way to {@link Era#FUTURE}. */
	public static final float FUTURE_CHANCE = 0.003f;

	/** @return the civilization living on this body, or null if none. */
	public static @Nullable Civilization of(long galaxySeed, Body body) {
		List<AlienLife.Species> life = AlienLife.species(galaxySeed, body);
		if (life.isEmpty()) return null;
		// Same galaxy seed and body id always give the same civilization. The draws below must
		// stay in this order, since inserting or reordering one changes every planet's result.
		Random r = new Random(galaxySeed * 131L + body.id().hashCode() * 7146057691288625177L + 49649L);
		if (r.nextFloat() >= CHANCE) return null;
		AlienLife.Species species = life.get(r.nextInt(life.size()));
		// nextInt(FUTURE.ordinal()) yields 0 to 5, so STONE to INTERSTELLAR, never FUTURE.
		Era era = Era.values()[r.nextInt(Era.FUTURE.ordinal())]; // usually stone..interstellar
		double angle = r.nextDouble() * Math.PI * 2;
		// Distance from the origin is 120 to 220 blocks. A FUTURE civilization also gets its
		// settlement radius plus 20 added, so the larger settlement fits.
		double dist = 120 + r.nextDouble() * 100;
		long seed = r.nextLong();
		// A rare few planets host a far-future civilization, placed further
		// out to make room for its larger settlement.
		if (new Random(seed ^ 0xF07E4EL).nextFloat() < FUTURE_CHANCE) {
			era = Era.FUTURE;
			dist += SettlementBuilder.radius(Era.FUTURE) + 20;
		}
		// A point on a circle of radius dist around the origin at y 0. For example, angle 0 and
		// dist 150 give (150, 0, 0).
		BlockPos centre = new BlockPos((int) Math.round(Math.cos(angle) * dist), 0,
				(int) Math.round(Math.sin(angle) * dist));
		return new Civilization(body.id(), species.name(), species, era, seed, centre);
	}

	/** The name and era, e.g. {@code "Amaverass (Iron Age civilization)"}. */
	public String label() {
		return name + " (" + era.displayName + " civilization)";
	}

	/** Nearest vanilla dye colour to an RGB value. */
	public static DyeColor nearestDye(int rgb) {
		DyeColor best = DyeColor.WHITE;
		double bestDist = Double.MAX_VALUE;
		for (DyeColor dye : DyeColor.values()) {
			int c = dye.getTextureDiffuseColor();
			double dr = ((c >> 16) & 0xFF) - ((rgb >> 16) & 0xFF);
			double dg = ((c >> 8) & 0xFF) - ((rgb >> 8) & 0xFF);
			double db = (c & 0xFF) - (rgb & 0xFF);
			// Squared channel differences weighted 0.3, 0.59 and 0.11, so green mismatches count
			// most. The first dye always beats MAX_VALUE, and on a tie the earlier dye is kept.
			double dist = dr * dr * 0.3 + dg * dg * 0.59 + db * db * 0.11;
			if (dist < bestDist) {
				bestDist = dist;
				best = dye;
			}
		}
		return best;
	}

	/** The dominant colour of the species' skin. */
	public DyeColor mainColor() {
		return nearestDye(species.genome().skin());
	}

	/** An accent colour, guaranteed different from {@link #mainColor()}. */
	public DyeColor accentColor() {
		DyeColor accent = nearestDye(species.genome().accent());
		// If both genome colours map to the same dye, BLACK is used, or WHITE when the main colour
		// is already BLACK.
		return accent == mainColor()
				? (mainColor() == DyeColor.BLACK ? DyeColor.WHITE : DyeColor.BLACK)
				: accent;
	}

	/** The palette every one of this civilization's ships uses, so the whole
	 *  fleet matches. */
	public PrebuiltShips.Palette shipPalette() {
		// A fresh Random from the fixed seed gives the same palette on every call, which keeps the
		// fleet matching. Its draw order fixes which slots get which colours.
		Random r = new Random(seed);
		DyeColor main = mainColor();
		DyeColor accent = accentColor();
		DyeColor eyes = nearestDye(species.genome().eyes());
		DyeColor dark = r.nextBoolean() ? DyeColor.GRAY : DyeColor.BLACK;
		return new PrebuiltShips.Palette(
				main,
				r.nextBoolean() ? accent : null,
				dark,
				accent,
				eyes,
				r.nextBoolean() ? main : DyeColor.GRAY,
				dark,
				eyes,
				eyes,
				accent);
	}

	/** One of the civilization's own ships, built from the alien ship pool in
	 *  their consistent palette. */
	public PrebuiltShips.Design shipDesign(int which) {
		// Spreads ship seeds apart per index. The same index always gives the same design, and
		// index 0 uses the civilization seed itself.
		return PrebuiltShips.alien(seed + which * 1_000_003L, shipPalette());
	}

	/** Whether this civilization maintains a battleship (only interstellar
	 *  civilizations ever build one). */
	public boolean hasBattleship() {
		// The xor keeps this roll separate from the other seed-derived rolls. About half of
		// interstellar civilizations have a battleship.
		return era == Era.INTERSTELLAR && new Random(seed ^ 0xBA77L).nextBoolean();
	}

	public PrebuiltShips.Design battleshipDesign() {
		return PrebuiltShips.alienBattleship(seed, shipPalette());
	}

	/** This civilization's world-ship, seeded from the civilization so it is
	 *  always the same. */
	public PrebuiltShips.Design worldshipDesign() {
		return PrebuiltShips.worldship(seed, shipPalette());
	}

	/** Trades on offer from this civilization, rolled per trader so different
	 *  traders of the same civilization sell different things. Priced in
	 *  emeralds, with the exotic goods carrying higher emerald costs. */
	public MerchantOffers offers(long trader) {
		return offers(era, seed, mainColor(), trader);
	}

	/** Era-gated stock — exotic technology only trades once a culture can
	 *  actually make it. */
	public static MerchantOffers offers(Era era, long civSeed, DyeColor dye, long trader) {
		// The same civilization and trader always give the same stock, while a different trader
		// value reshuffles it.
		Random r = new Random(civSeed ^ trader * -7046029254386353131L);
		List<MerchantOffer> sells = new ArrayList<>();
		List<MerchantOffer> buys = new ArrayList<>();
		switch (era) {
			case STONE -> {
				sells.add(sell(Items.COOKED_MUTTON, 4, 1));
				sells.add(sell(Items.LEATHER, 3, 1));
				sells.add(sell(Items.FLINT, 6, 1));
				sells.add(sell(Items.BONE_MEAL, 8, 1));
				sells.add(sell(dyeItem(dye), 4, 1));
				sells.add(sell(Items.STRING, 6, 1));
				buys.add(buy(Items.IRON_INGOT, 2, 1));
				buys.add(buy(Items.BREAD, 4, 1));
				buys.add(buy(Items.TORCH, 16, 1));
			}
			case COPPER -> {
				sells.add(sell(Items.COPPER_INGOT, 8, 1));
				sells.add(sell(Items.TERRACOTTA, 8, 1));
				sells.add(sell(Items.CLAY_BALL, 12, 1));
				sells.add(sell(Items.BRICK, 10, 1));
				sells.add(sell(Items.BAKED_POTATO, 6, 1));
				buys.add(buy(Items.IRON_INGOT, 3, 1));
				buys.add(buy(Items.COAL, 12, 1));
				buys.add(buy(Items.WHEAT, 16, 1));
			}
			case IRON -> {
				sells.add(sell(Items.IRON_INGOT, 3, 1));
				sells.add(sell(Items.SHIELD, 1, 4));
				sells.add(sell(Items.IRON_SWORD, 1, 3));
				sells.add(sell(Items.IRON_PICKAXE, 1, 4));
				sells.add(sell(Items.BREAD, 6, 1));
				buys.add(buy(Items.GOLD_INGOT, 2, 1));
				buys.add(buy(Items.DIAMOND, 1, 3));
				buys.add(buy(Items.LEATHER, 6, 1));
			}
			case INDUSTRIAL -> {
				sells.add(sell(Items.COAL, 16, 1));
				sells.add(sell(Items.RAIL, 16, 1));
				sells.add(sell(Items.REDSTONE, 8, 1));
				sells.add(sell(Items.GLASS, 12, 1));
				sells.add(sell(Items.LANTERN, 2, 1));
				sells.add(sell(ModItems.STEEL_INGOT, 4, 1));
				buys.add(buy(Items.GOLD_INGOT, 3, 1));
				buys.add(buy(Items.DIAMOND, 1, 4));
				buys.add(buy(Items.IRON_ORE, 8, 1));
			}
			case DISCOVERY -> {
				sells.add(sell(Items.SPYGLASS, 1, 3));
				sells.add(sell(Items.COMPASS, 1, 2));
				sells.add(sell(Items.REDSTONE, 16, 1));
				sells.add(sell(ModItems.ALUMINIUM_INGOT, 4, 1));
				sells.add(sell(ModItems.SILICON, 4, 1));
				sells.add(sell(ModItems.MICROPROCESSOR, 1, 4));
				sells.add(sell(ModItems.SURFACE_SUIT_HELMET, 1, 6));
				buys.add(buy(Items.DIAMOND, 1, 5));
				buys.add(buy(Items.GOLD_INGOT, 4, 1));
				buys.add(buy(ModItems.RAW_BAUXITE, 8, 1));
			}
			case INTERSTELLAR -> {
				sells.add(sell(ModItems.DEUTERIUM_CELL, 2, 3));
				sells.add(sell(ModItems.ANTIMATTER_POD, 1, 8));
				sells.add(sell(ModItems.OXYGEN_CANISTER, 2, 2));
				sells.add(sell(ModBlocks.COLORED_METAL_HULL.get(dye), 16, 3));
				sells.add(sell(ModBlocks.POWER_CABLE, 16, 2));
				sells.add(sell(ModItems.RECALL_DEVICE, 1, 6));
				sells.add(sell(ModItems.SUPERCONDUCTING_MAGNET, 1, 6));
				sells.add(sell(ModBlocks.WARP_FIELD_GENERATOR, 1, 10));
				sells.add(sell(ModItems.SPACE_SUIT_CHESTPLATE, 1, 12));
				sells.add(sell(ModBlocks.SENSOR_ARRAY, 1, 8));
				buys.add(buy(Items.DIAMOND, 1, 6));
				buys.add(buy(ModItems.OSMIRIDIUM_INGOT, 1, 8));
				buys.add(buy(Items.GOLD_BLOCK, 1, 7));
			}
			case FUTURE -> {
				sells.add(sell(ModBlocks.QUANTUM_SINGULARITY_CONTAINMENT_FIELD, 1, 16));
				sells.add(sell(ModBlocks.CONTAINMENT_FIELD_BASE, 2, 6));
				sells.add(sell(ModBlocks.WARP_FIELD_AMPLIFIER, 2, 8));
				sells.add(sell(ModBlocks.WARP_FIELD_GENERATOR, 2, 10));
				sells.add(sell(ModBlocks.CLOAKING_FIELD_GENERATOR, 1, 12));
				sells.add(sell(ModBlocks.ARTIFICIAL_GRAVITY_GENERATOR, 1, 10));
				sells.add(sell(ModBlocks.SENSOR_ARRAY, 4, 8));
				sells.add(sell(ModBlocks.FORCE_FIELD, 8, 4));
				sells.add(sell(ModItems.SPACE_SUIT_HELMET, 1, 6));
				sells.add(sell(ModItems.OSMIRIDIUM_INGOT, 2, 5));
				buys.add(buy(Items.NETHER_STAR, 1, 32));
				buys.add(buy(Items.ECHO_SHARD, 2, 6));
				buys.add(buy(Items.DIAMOND_BLOCK, 1, 10));
			}
		}
		MerchantOffers offers = new MerchantOffers();
		Collections.shuffle(sells, r);
		Collections.shuffle(buys, r);
		// Shuffling first, then taking 3 or 4 sells and 1 or 2 buys, capped at list size. The
		// shuffles must come before these nextInt draws to keep results stable.
		offers.addAll(sells.subList(0, Math.min(sells.size(), 3 + r.nextInt(2))));
		offers.addAll(buys.subList(0, Math.min(buys.size(), 1 + r.nextInt(2))));
		return offers;
	}

	private static Item dyeItem(DyeColor dye) {
		// Looks up the vanilla "<colour>_dye" item, e.g. "red_dye" for DyeColor.RED.
		return BuiltInRegistries.ITEM
				.getValue(Identifier.withDefaultNamespace(dye.getSerializedName() + "_dye"));
	}

	/**
	 * The trader gives the item for emeralds. Each offer allows 12 uses, grants 2 xp and has a
	 * 0.05 price multiplier.
	 */
	private static MerchantOffer sell(ItemLike item, int amount, int emeralds) {
		return new MerchantOffer(new ItemCost(Items.EMERALD, emeralds), new ItemStack(item, amount),
				12, 2, 0.05f);
	}

	/**
	 * The reverse of sell: the trader takes the item and pays emeralds.
	 */
	private static MerchantOffer buy(ItemLike item, int amount, int emeralds) {
		return new MerchantOffer(new ItemCost(item, amount), new ItemStack(Items.EMERALD, emeralds),
				12, 2, 0.05f);
	}
}
