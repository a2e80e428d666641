/*
 * Remembers the ship and transporter pad to return to, kept as a Link in the stack's custom data.
 * Transporter.beamDown writes the link into every device a player carries. Using the device on the
 * server reads the link, starts a cooldown and hands it to Transporter.recall, which checks range
 * and moves the player. A tuned device has an enchantment glint and a different tooltip from an
 * untuned one.
 */
package com.calrerel.item;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.calrerel.entity.Transporter;

import java.util.UUID;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

import org.jspecify.annotations.Nullable;

/**
 * A personnel recall device — tuned to a ship's transporter pad when its
 * carrier beams down, using it brings the carrier back to that pad
 * ({@link Link} and {@link Transporter#recall}).
 */
public class RecallDeviceItem extends Item {

    /** Where this device goes when called, and the ship it follows. */
    public record Link(UUID ship, Identifier dimension, BlockPos pad, BlockPos shipPosition) {
        /**
         * The names in quotes are the keys stored in the tag, and all four fields are required.
         */
        public static final Codec<Link> CODEC = RecordCodecBuilder.create(i -> i.group(
                        UUIDUtil.CODEC.fieldOf("ship").forGetter(Link::ship),
                        Identifier.CODEC.fieldOf("dimension").forGetter(Link::dimension),
                        BlockPos.CODEC.fieldOf("pad").forGetter(Link::pad),
                        BlockPos.CODEC.fieldOf("ship_position").forGetter(Link::shipPosition))
                .apply(i, Link::new));
    }

    /**
     * Key of the encoded link inside the custom data tag.
     */
    private static final String KEY = "recall";
    /**
     * Cooldown in ticks, two seconds at 20 ticks per second.
     */
    private static final int COOLDOWN = 40;

    public RecallDeviceItem(Item.Properties properties) {
        super(properties);
    }

    public static @Nullable Link link(ItemStack stack) {
        var data = stack.getOrDefault(DataComponents.CUSTOM_DATA, CustomData.EMPTY);
        // A missing or undecodable entry yields null, which every caller here treats as untuned.
        return data.copyTag().read(KEY, Link.CODEC).orElse(null);
    }

    public static void setLink(ItemStack stack, Link link) {
        // Writing a new link replaces the old one, so a device follows only the pad it was last
        // tuned to.
        CustomData.update(DataComponents.CUSTOM_DATA, stack, tag -> tag.store(KEY, Link.CODEC, link));
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand usedHand) {
        ItemStack stack = player.getItemInHand(usedHand);
        // Clients skip the recall and only report success.
        if (player instanceof ServerPlayer sp) {
            Link link = link(stack);
            // An untuned device fails at once and gets no cooldown.
            if (link == null) {
                sp.sendOverlayMessage(Component.translatable("message.starships.recall.untuned"));
                return InteractionResult.FAIL;
            }
            // The cooldown is set before the recall runs, so it applies even when
            // Transporter.recall refuses or reports the ship lost.
            player.getCooldowns().addCooldown(stack, COOLDOWN);
            Transporter.recall(sp, link);
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public boolean isFoil(ItemStack stack) {
        // Tuned devices glint.
        return link(stack) != null;
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> tooltip, TooltipFlag flag) {
        boolean tuned = link(stack) != null;
        tooltip.accept(Component.translatable(
                tuned
                        ? "item.starships.recall_device.tuned"
                        : "item.starships.recall_device.untuned"));
    }
}
