// Stand-in for the host (Minecraft): net.minecraft.world.item.Item, an item kind with its properties and use hooks.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public class Item implements ItemLike {
    /** The item of each block, filled by BlockItem.registerBlocks. */
    public static final Map<Block, Item> BY_BLOCK = new HashMap<>();

    private final @Nullable ResourceKey<Item> key;
    private final String descriptionId;
    private final int maxStackSize;
    private final int maxDamage;
    private final @Nullable Item craftingRemainder;
    /** Where the item is worn (armour), or null. */
    private final @Nullable EquipmentSlot equipSlot;
    /** The blocks this item is the correct tool for (a pickaxe's minecraft:mineable/pickaxe), or null. */
    private final @Nullable TagKey<Block> mineable;

    public Item(Properties properties) {
        this.key = properties.id;
        Identifier id = key == null ? Identifier.withDefaultNamespace("unregistered") : key.identifier();
        this.descriptionId = (properties.blockDescriptionPrefix ? "block." : "item.") + id.getNamespace() + "." + id.getPath();
        this.maxStackSize = properties.maxStackSize;
        this.maxDamage = properties.maxDamage;
        this.craftingRemainder = properties.craftingRemainder;
        this.equipSlot = properties.equipSlot;
        this.mineable = properties.mineable;
    }

    /**
     * The item placing this block; Items.AIR when there is none. A vanilla block nobody made an
     * item for gets a plain BlockItem under its own id on first ask.
     */
    public static Item byBlock(Block block) {
        Item item = BY_BLOCK.get(block);
        if (item != null) return item;
        Identifier id = BuiltInRegistries.BLOCK.getKey(block);
        if (id == null || !id.getNamespace().equals("minecraft") || id.getPath().equals("air")) {
            return Items.AIR;
        }
        return Items.blockItem(block);
    }

    @Override
    public Item asItem() {
        return this;
    }

    /** The translation key of the name: "item.<namespace>.<path>" ("block." for block items that ask for it). */
    public String getDescriptionId() {
        return descriptionId;
    }

    public ItemStack getDefaultInstance() {
        return new ItemStack(this);
    }

    public int getDefaultMaxStackSize() {
        return maxStackSize;
    }

    public int getMaxDamage() {
        return maxDamage;
    }

    public @Nullable ItemStackTemplate getCraftingRemainder() {
        return craftingRemainder == null ? null : new ItemStackTemplate(craftingRemainder);
    }

    /** A wearable item is put on: it changes places with what is worn in its slot (the same item: nothing). */
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (equipSlot == null) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        ItemStack worn = player.getItemBySlot(equipSlot);
        if (ItemStack.isSameItemSameComponents(held, worn)) {
            return InteractionResult.FAIL;
        }
        player.setItemSlot(equipSlot, held.copy());
        player.setItemSlot(hand.asEquipmentSlot(), worn.copy());
        return InteractionResult.SUCCESS;
    }

    public InteractionResult useOn(UseOnContext context) {
        return InteractionResult.PASS;
    }

    /** Called each tick for a stack carried by an entity on the server. */
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity entity, @Nullable EquipmentSlot slot) {
    }

    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> tooltip, TooltipFlag flag) {
    }

    /** Whether breaking {@code state} with this item gets its drops, when the block asks for the correct tool. */
    public boolean isCorrectToolForDrops(ItemStack stack, BlockState state) {
        return mineable != null && state.is(mineable);
    }

    public boolean isFoil(ItemStack stack) {
        return false;
    }

    public boolean isBarVisible(ItemStack stack) {
        return stack.isDamaged();
    }

    /** Width of the durability bar, 0..13. */
    public int getBarWidth(ItemStack stack) {
        int max = stack.getMaxDamage();
        if (max <= 0) return 13;
        return Math.max(0, Math.min(13, Math.round(13.0F - stack.getDamageValue() * 13.0F / max)));
    }

    /** Green when whole, red when nearly broken. */
    public int getBarColor(ItemStack stack) {
        int max = stack.getMaxDamage();
        float left = max <= 0 ? 1.0F : Math.max(0.0F, (max - stack.getDamageValue()) / (float) max);
        int red = Math.round(255 * Math.min(1.0F, 2.0F * (1.0F - left)));
        int green = Math.round(255 * Math.min(1.0F, 2.0F * left));
        return red << 16 | green << 8;
    }

    @Override
    public String toString() {
        return key == null ? "unregistered item" : key.identifier().toString();
    }

    /** What a tooltip may look up while it is built. */
    public interface TooltipContext {
        TooltipContext EMPTY = new TooltipContext() {
        };
    }

    public static class Properties {
        private @Nullable ResourceKey<Item> id;
        private int maxStackSize = 64;
        private int maxDamage;
        private @Nullable Item craftingRemainder;
        private boolean blockDescriptionPrefix;
        private @Nullable EquipmentSlot equipSlot;
        private @Nullable TagKey<Block> mineable;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties useBlockDescriptionPrefix() {
            this.blockDescriptionPrefix = true;
            return this;
        }

        public Properties stacksTo(int maxStackSize) {
            this.maxStackSize = maxStackSize;
            return this;
        }

        /** A damageable item stacks to one. */
        public Properties durability(int maxDamage) {
            this.maxDamage = maxDamage;
            this.maxStackSize = 1;
            return this;
        }

        public Properties craftRemainder(Item item) {
            this.craftingRemainder = item;
            return this;
        }

        /** Rarity only colours the name, which the stand-in does not draw. */
        public Properties rarity(Rarity rarity) {
            return this;
        }

        /** A pickaxe: the correct tool for every block of minecraft:mineable/pickaxe (its tier is not told apart). */
        public Properties pickaxe() {
            this.mineable = BlockTags.MINEABLE_WITH_PICKAXE;
            return this;
        }

        public Properties humanoidArmor(ArmorMaterial material, ArmorType type) {
            this.equipSlot = type.getSlot();
            return durability(type.getDurability(material.durability()));
        }
    }
}
