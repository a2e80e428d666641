// Stand-in for the host (Minecraft): net.minecraft.tags.BlockTags, the vanilla block tags the mod names (members come from data/minecraft/tags/block/*.json).
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> CLIMBABLE = create("climbable");
    public static final TagKey<Block> CAN_GLIDE_THROUGH = create("can_glide_through");
    public static final TagKey<Block> MINEABLE_WITH_PICKAXE = create("mineable/pickaxe");

    private BlockTags() {
    }

    private static TagKey<Block> create(String name) {
        return TagKey.create(Registries.BLOCK, Identifier.withDefaultNamespace(name));
    }
}
