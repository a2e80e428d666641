// Stand-in for the host (Minecraft): net.minecraft.world.item.Items, the vanilla items the mod names (plus the dyes it looks up by name, and the tinted and stained glass that reinforce).
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public final class Items {
    /**
     * Unlike Minecraft, where air, diamond_block, gold_block, ice, lantern, rail, terracotta and
     * torch are block items, these are plain items here, so Item.BY_BLOCK has no entry for their
     * blocks.
     */
    public static final Item AIR = register("air");
    public static final Item BAKED_POTATO = register("baked_potato");
    public static final Item BONE_MEAL = register("bone_meal");
    public static final Item BREAD = register("bread");
    public static final Item BRICK = register("brick");
    public static final Item BUCKET = register("bucket", new Item.Properties().stacksTo(16));
    public static final Item CHARCOAL = register("charcoal");
    public static final Item CLAY_BALL = register("clay_ball");
    public static final Item COAL = register("coal");
    public static final Item COMPASS = register("compass");
    public static final Item COOKED_MUTTON = register("cooked_mutton");
    public static final Item COPPER_INGOT = register("copper_ingot");
    public static final Item DIAMOND = register("diamond");
    public static final Item DIAMOND_BLOCK = register("diamond_block");
    public static final Item ECHO_SHARD = register("echo_shard");
    public static final Item EMERALD = register("emerald");
    public static final Item FLINT = register("flint");
    public static final Item GLASS = blockItem(Blocks.GLASS);
    public static final Item GOLD_BLOCK = register("gold_block");
    public static final Item GOLD_INGOT = register("gold_ingot");
    public static final Item ICE = register("ice");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_NUGGET = register("iron_nugget");
    public static final Item IRON_ORE = blockItem(Blocks.IRON_ORE);
    public static final Item IRON_PICKAXE = register("iron_pickaxe", new Item.Properties().durability(250).pickaxe());
    /**
     * Only durability is set, unlike Minecraft's iron sword, which also carries attack damage and
     * speed.
     */
    public static final Item IRON_SWORD = register("iron_sword", new Item.Properties().durability(250));
    public static final Item LANTERN = register("lantern");
    public static final Item LEATHER = register("leather");
    public static final Item NETHERITE_PICKAXE = register("netherite_pickaxe", new Item.Properties().durability(2031).pickaxe());
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item PACKED_ICE = blockItem(Blocks.PACKED_ICE);
    public static final Item QUARTZ = register("quartz");
    public static final Item RAIL = register("rail");
    public static final Item REDSTONE = register("redstone");
    public static final Item SAND = blockItem(Blocks.SAND);
    public static final Item SHIELD = register("shield", new Item.Properties().durability(336));
    public static final Item SPYGLASS = register("spyglass", new Item.Properties().stacksTo(1));
    public static final Item STRING = register("string");
    public static final Item TERRACOTTA = register("terracotta");
    public static final Item TINTED_GLASS = blockItem(Blocks.TINTED_GLASS);
    public static final Item TORCH = register("torch");
    public static final Item WATER_BUCKET = register("water_bucket", new Item.Properties().stacksTo(1).craftRemainder(BUCKET));
    public static final Item WHEAT = register("wheat");
    public static final Item WRITTEN_BOOK = Registry.register(BuiltInRegistries.ITEM, key("written_book"),
            new WrittenBookItem(new Item.Properties().stacksTo(16).setId(key("written_book"))));

    static {
        // The mod looks dyes up by name ("red_dye", ...); each colour of stained glass has its item.
        for (DyeColor color : DyeColor.values()) {
            register(color.getSerializedName() + "_dye");
            blockItem(Blocks.STAINED_GLASS.pick(color));
        }
    }

    private Items() {
    }

    private static Item register(String name) {
        return register(name, new Item.Properties());
    }

    private static Item register(String name, Item.Properties properties) {
        return Registry.register(BuiltInRegistries.ITEM, key(name), new Item(properties.setId(key(name))));
    }

    private static ResourceKey<Item> key(String name) {
        return ResourceKey.create(Registries.ITEM, Identifier.withDefaultNamespace(name));
    }

    /** The block's item, registered under the block's id the first time it is asked for. */
    static Item blockItem(Block block) {
        // Minecraft registers every block item while Items loads; here one is made on first
        // request, so a block not asked for has no item.
        Item existing = Item.BY_BLOCK.get(block);
        if (existing != null) return existing;
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, BuiltInRegistries.BLOCK.getKey(block));
        BlockItem item = new BlockItem(block, new Item.Properties().setId(key).useBlockDescriptionPrefix());
        Registry.register(BuiltInRegistries.ITEM, key, item);
        item.registerBlocks(Item.BY_BLOCK, item);
        return item;
    }
}
