// Stand-in for the host (Minecraft): net.minecraft.resources.ResourceKey, an id inside a named registry.
package net.minecraft.resources;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.Registry;

public final class ResourceKey<T> {
    // Keys are interned, so the same registry and id always give the same key object.
    private static final Map<String, ResourceKey<?>> KEYS = new ConcurrentHashMap<>();

    private final Identifier registryName;
    private final Identifier identifier;

    private ResourceKey(Identifier registryName, Identifier identifier) {
        this.registryName = registryName;
        this.identifier = identifier;
    }

    @SuppressWarnings("unchecked")
    private static <T> ResourceKey<T> intern(Identifier registryName, Identifier identifier) {
        return (ResourceKey<T>) KEYS.computeIfAbsent(registryName + " / " + identifier,
                k -> new ResourceKey<>(registryName, identifier));
    }

    public static <T> ResourceKey<T> create(ResourceKey<? extends Registry<T>> registry, Identifier identifier) {
        return intern(registry.identifier, identifier);
    }

    /** The key of a registry itself (all registries live in the root registry "minecraft:root"). */
    public static <T> ResourceKey<Registry<T>> createRegistryKey(Identifier name) {
        return intern(Identifier.withDefaultNamespace("root"), name);
    }

    public Identifier identifier() {
        return identifier;
    }

    @Override
    public String toString() {
        return "ResourceKey[" + registryName + " / " + identifier + "]";
    }
}
