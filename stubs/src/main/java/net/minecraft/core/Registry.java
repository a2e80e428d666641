// Stand-in for the host (Minecraft): net.minecraft.core.Registry, values registered under ids (see MappedRegistry).
package net.minecraft.core;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

public interface Registry<T> extends HolderLookup.RegistryLookup<T>, Iterable<T> {
    @Override
    ResourceKey<? extends Registry<T>> key();

    /** The id the value is registered under, or null. */
    Identifier getKey(T value);

    /** The value registered under the id, or null. */
    T getValue(Identifier id);

    boolean containsKey(Identifier id);

    /** The registered holder of a value, or a direct holder when it is not registered. */
    Holder<T> wrapAsHolder(T value);

    /** Stores the value under the id and returns it; an id can be used only once. */
    static <V, T extends V> T register(Registry<V> registry, Identifier id, T value) {
        return register(registry, ResourceKey.create(registry.key(), id), value);
    }

    static <V, T extends V> T register(Registry<V> registry, ResourceKey<V> key, T value) {
        ((MappedRegistry<V>) registry).register(key, value);
        return value;
    }
}
