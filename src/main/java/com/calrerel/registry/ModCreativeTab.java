/*
 * Registers a single creative tab with a translated title. Its contents are ModBlocks.ALL in
 * registration order, followed by ModItems.ALL.
 */
package com.calrerel.registry;

import com.calrerel.Starships;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** One creative tab holding every registered block and item. */
public final class ModCreativeTab {
    public static final CreativeModeTab STARSHIPS = Registry.register(
            BuiltInRegistries.CREATIVE_MODE_TAB,
            Starships.id("starships"),
            FabricCreativeModeTab.builder()
                    .title(Component.translatable("itemGroup.starships"))
                    .icon(() -> new ItemStack(ModBlocks.CENTRAL_CONSOLE_UNIT))
                    .displayItems((params, output) -> {
                        for (Block b : ModBlocks.ALL) {
                            // Accepting a Block depends on the block-to-item mapping made in
                            // ModBlocks.register, because the tab stores the block's item.
                            output.accept(b);
                        }
                        for (Item item : ModItems.ALL) {
                            output.accept(item);
                        }
                    })
                    .build());

    private ModCreativeTab() {}

    public static void init() {
    }
}
