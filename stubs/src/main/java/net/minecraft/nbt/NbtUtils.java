// Stand-in for the host (Minecraft): net.minecraft.nbt.NbtUtils, block states to and from NBT.
package net.minecraft.nbt;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.Property;

/** The form is BlockState.CODEC's: {Name: "namespace:path", Properties: {name: "value", ...}}. */
public final class NbtUtils {
    private NbtUtils() {
    }

    public static CompoundTag writeBlockState(BlockState state) {
        return (CompoundTag) BlockState.CODEC.encodeStart(NbtOps.INSTANCE, state).getOrThrow();
    }

    /** The block is looked up in blocks; a missing or unknown name gives air, unknown properties keep their default. */
    public static BlockState readBlockState(HolderGetter<Block> blocks, CompoundTag tag) {
        Optional<String> name = tag.getString("Name");
        if (name.isEmpty()) return Blocks.AIR.defaultBlockState();
        ResourceKey<Block> id = ResourceKey.create(Registries.BLOCK, Identifier.parse(name.get()));
        Optional<? extends Holder<Block>> block = blocks.get(id);
        if (block.isEmpty()) return Blocks.AIR.defaultBlockState();
        BlockState state = block.get().value().defaultBlockState();
        CompoundTag properties = tag.getCompoundOrEmpty("Properties");
        for (String key : properties.keySet()) {
            Property<?> property = state.getBlock().getStateDefinition().getProperty(key);
            Optional<String> value = properties.getString(key);
            if (property != null && value.isPresent()) state = withValue(state, property, value.get());
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState withValue(BlockState state, Property<T> property, String value) {
        return property.getValue(value).map(v -> state.setValue(property, v)).orElse(state);
    }
}
