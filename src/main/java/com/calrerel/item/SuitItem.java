package com.calrerel.item;

import com.calrerel.Starships;
import com.calrerel.registry.ModItems;

import java.util.function.Consumer;

import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.item.equipment.ArmorMaterial;
import net.minecraft.world.item.equipment.ArmorMaterials;
import net.minecraft.world.item.equipment.ArmorType;
import net.minecraft.world.item.equipment.EquipmentAsset;
import net.minecraft.world.item.equipment.EquipmentAssets;

/**
 * A piece of a suit, either the surface or the space kind.
 *
 * <p>The chestplate doubles as the oxygen tank: its oxygen is kept in the
 * stack's custom data and shown through the item bar and the tooltip.
 */
public class SuitItem extends Item {
    /** Oxygen a full tank holds. */
    public static final int CAPACITY = 12000;
    /** Oxygen a tank pays for one tick of thrust. */
    public static final int THRUSTER_USE = 2;
    /** Oxygen added per refill step. */
    public static final int REFILL = 40;
    /** Items that repair the suit materials. */
    public static final TagKey<Item> REPAIRS_SUITS =
            TagKey.create(Registries.ITEM, Starships.id("repairs_suits"));

    /** Which environment a piece of armor is rated for. */
    public enum Kind {
        SURFACE,
        SPACE
    }

    /** The surface suit is leather-like; the space suit is sturdier and has some toughness. */
    public static final ArmorMaterial SURFACE_MATERIAL = new ArmorMaterial(15, ArmorMaterials.makeDefense(1, 3, 4,
            2, 4), 9, SoundEvents.ARMOR_EQUIP_LEATHER, 0.0f, 0.0f, REPAIRS_SUITS, asset("surface_suit"));
    public static final ArmorMaterial SPACE_MATERIAL = new ArmorMaterial(20, ArmorMaterials.makeDefense(2, 4, 5,
            2, 5), 9, SoundEvents.ARMOR_EQUIP_IRON, 1.0f, 0.0f, REPAIRS_SUITS, asset("space_suit"));

    private static ResourceKey<EquipmentAsset> asset(String name) {
        return ResourceKey.create(EquipmentAssets.ROOT_ID, Starships.id(name));
    }

    /** The material a kind of suit is made from. */
    public static ArmorMaterial material(Kind kind) {
        // Any kind other than SPACE, surface included, gets the surface material.
        return kind == Kind.SPACE ? SPACE_MATERIAL : SURFACE_MATERIAL;
    }

    private static final String OXYGEN = "oxygen";

    private final Kind kind;
    private final ArmorType type;

    public SuitItem(Properties properties, Kind kind, ArmorType type) {
        super(properties);
        this.kind = kind;
        this.type = type;
    }

    public Kind kind() {
        return kind;
    }

    /** Whether every armor slot holds a suit piece of any kind. */
    public static boolean sealed(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            // Mixed kinds count as sealed; only fullSpaceSuit requires every piece to be SPACE.
            if (!(player.getItemBySlot(slot).getItem() instanceof SuitItem)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every armor slot holds a space suit piece. */
    public static boolean fullSpaceSuit(Player player) {
        for (EquipmentSlot slot : new EquipmentSlot[] {
                EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET}) {
            if (!(player.getItemBySlot(slot).getItem() instanceof SuitItem suit)
                    || suit.kind != Kind.SPACE) {
                return false;
            }
        }
        return true;
    }

    public static boolean isTank(ItemStack stack) {
        // Only the chestplate holds oxygen, so the other pieces keep the default bar and tooltip.
        return stack.getItem() instanceof SuitItem suit && suit.type == ArmorType.CHESTPLATE;
    }

    /**
     * A stack with no oxygen entry reads as a full tank, so a fresh chestplate starts at CAPACITY
     * (12000).
     */
    public static int oxygen(ItemStack stack) {
        return stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY)
                .copyTag().getIntOr(OXYGEN, CAPACITY);
    }

    public static void setOxygen(ItemStack stack, int oxygen) {
        // Out-of-range values are clamped, not rejected: 12040 becomes 12000 and -5 becomes 0.
        int clamped = Mth.clamp(oxygen, 0, CAPACITY);
        // Writing nothing when the value is unchanged avoids a no-op component update. A fresh
        // tank set to 12000 therefore keeps no entry and still reads as full.
        if (clamped == oxygen(stack)) return;
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.putInt(OXYGEN, clamped));
    }

    @Override
    public boolean isBarVisible(ItemStack stack) {
        // A full tank hides the bar, the way an undamaged item does.
        return isTank(stack) ? oxygen(stack) < CAPACITY : super.isBarVisible(stack);
    }

    @Override
    public int getBarWidth(ItemStack stack) {
        // The bar is 13 pixels wide. For example, 6000 of 12000 gives 6.5, which rounds to 7.
        return isTank(stack)
                ? Math.round(13.0f * oxygen(stack) / CAPACITY) : super.getBarWidth(stack);
    }

    @Override
    public int getBarColor(ItemStack stack) {
        return isTank(stack) ? 0x60C8FF : super.getBarColor(stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display,
            Consumer<Component> builder, TooltipFlag flag) {
        if (isTank(stack)) {
            int oxygen = oxygen(stack);
            // Both arguments use integer division. For example, 5999 shows 49 percent and 4, and a
            // full tank shows 100 and 10.
            builder.accept(Component.translatable("item.starships.suit.oxygen",
                    oxygen * 100 / CAPACITY, oxygen / 1200));
        }
        builder.accept(Component.translatable(kind == Kind.SPACE
                ? "item.starships.space_suit.hint" : "item.starships.surface_suit.hint"));
    }

    /** The matching piece for a kind and slot, for building a full set. */
    public static Item piece(Kind kind, ArmorType type) {
        return switch (type) {
            case HELMET -> kind == Kind.SPACE ? ModItems.SPACE_SUIT_HELMET
                    : ModItems.SURFACE_SUIT_HELMET;
            case CHESTPLATE -> kind == Kind.SPACE ? ModItems.SPACE_SUIT_CHESTPLATE
                    : ModItems.SURFACE_SUIT_CHESTPLATE;
            case LEGGINGS -> kind == Kind.SPACE ? ModItems.SPACE_SUIT_LEGGINGS
                    : ModItems.SURFACE_SUIT_LEGGINGS;
            // Boots and any other armor type fall here and get the boots item.
            default -> kind == Kind.SPACE ? ModItems.SPACE_SUIT_BOOTS
                    : ModItems.SURFACE_SUIT_BOOTS;
        };
    }
}
