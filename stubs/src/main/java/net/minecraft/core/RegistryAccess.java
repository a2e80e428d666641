// Stand-in for the host (Minecraft): net.minecraft.core.RegistryAccess, all registries of a server: the built-in ones plus data-driven ones.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;

/**
 * Only lookup and lookupOrThrow are here; Minecraft's RegistryAccess also lists its registries
 * through registries(), which this stub lacks.
 */
public interface RegistryAccess extends HolderLookup.Provider {
    <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key);

    @Override
    default <E> Registry<E> lookupOrThrow(ResourceKey<? extends Registry<? extends E>> key) {
        return this.<E>lookup(key).orElseThrow(() -> new IllegalStateException("Missing registry: " + key));
    }

    /** An access answering for the built-in registries and the given (data-driven) ones. */
    static RegistryAccess of(List<? extends Registry<?>> dataDriven) {
        return new ImmutableRegistryAccess(dataDriven);
    }

    final class ImmutableRegistryAccess implements RegistryAccess {
        private final Map<ResourceKey<?>, Registry<?>> registries = new LinkedHashMap<>();

        public ImmutableRegistryAccess(List<? extends Registry<?>> dataDriven) {
            for (Registry<?> r : BuiltInRegistries.all()) registries.put(r.key(), r);
            for (Registry<?> r : dataDriven) registries.put(r.key(), r);
        }

        @Override
        @SuppressWarnings("unchecked")
        public <E> Optional<Registry<E>> lookup(ResourceKey<? extends Registry<? extends E>> key) {
            return Optional.ofNullable((Registry<E>) registries.get(key));
        }
    }
}
