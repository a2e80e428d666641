// Stand-in for the host (Minecraft): net.minecraft.core.component.DataComponents, the item data component types the mod uses.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.WrittenBookContent;

public final class DataComponents {
    public static final DataComponentType<CustomData> CUSTOM_DATA = register("custom_data", CustomData.CODEC);
    public static final DataComponentType<WrittenBookContent> WRITTEN_BOOK_CONTENT = register("written_book_content", null);

    private DataComponents() {
    }

    // A null codec makes a component that is not saved.
    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        DataComponentType<T> type = codec == null ? DataComponentType.transientType() : DataComponentType.persistent(codec);
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name), type);
    }
}
