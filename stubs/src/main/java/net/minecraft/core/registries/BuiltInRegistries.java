// Stand-in for the host (Minecraft): net.minecraft.core.registries.BuiltInRegistries, the registries filled by code at start.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.chunk.ChunkGenerators;

/**
 * Only eight registries exist here; the game's class holds many more, such as particle types and
 * sound events.
 */
public final class BuiltInRegistries {
    private static final List<Registry<?>> ALL = new ArrayList<>();

    public static final Registry<Block> BLOCK = create(Registries.BLOCK);
    public static final Registry<Item> ITEM = create(Registries.ITEM);
    public static final Registry<EntityType<?>> ENTITY_TYPE = create(Registries.ENTITY_TYPE);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = create(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<MenuType<?>> MENU = create(Registries.MENU);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = create(Registries.CREATIVE_MODE_TAB);
    public static final Registry<DataComponentType<?>> DATA_COMPONENT_TYPE = create(Registries.DATA_COMPONENT_TYPE);
    public static final Registry<MapCodec<? extends ChunkGenerator>> CHUNK_GENERATOR = create(Registries.CHUNK_GENERATOR);

    static {
        ChunkGenerators.bootstrap(CHUNK_GENERATOR);
    }

    private BuiltInRegistries() {
    }

    private static <T> Registry<T> create(ResourceKey<? extends Registry<T>> key) {
        Registry<T> registry = new MappedRegistry<>(key);
        ALL.add(registry);
        return registry;
    }

    /** Every built-in registry (a RegistryAccess answers for these too). */
    public static List<Registry<?>> all() {
        // The game has no such list and exposes its registries through its registry of registries
        // instead.
        return List.copyOf(ALL);
    }
}
