// Stand-in for the host (Minecraft): net.minecraft.resources.RegistryFixedCodec, a registered value written as its id.
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.HolderGetter;
import net.minecraft.core.Registry;

/** Decoding needs RegistryOps (the registries to look the id up in); encoding needs a registered holder. */
public final class RegistryFixedCodec<E> implements Codec<Holder<E>> {
    private final ResourceKey<? extends Registry<E>> registryKey;

    private RegistryFixedCodec(ResourceKey<? extends Registry<E>> registryKey) {
        this.registryKey = registryKey;
    }

    public static <E> RegistryFixedCodec<E> create(ResourceKey<? extends Registry<E>> registryKey) {
        return new RegistryFixedCodec<>(registryKey);
    }

    /**
     * This stub encodes with any ops and does not check who owns the holder, whereas the game's
     * codec gives an error unless the ops are RegistryOps for this registry.
     */
    @Override
    public <T> DataResult<T> encodeStart(DynamicOps<T> ops, Holder<E> input) {
        Optional<ResourceKey<E>> key = input.unwrapKey();
        if (key.isEmpty()) return DataResult.error(() -> "Not a registered element of " + registryKey.identifier() + ": " + input);
        return Identifier.CODEC.encodeStart(ops, key.get().identifier());
    }

    @Override
    public <T> DataResult<Holder<E>> parse(DynamicOps<T> ops, T input) {
        if (!(ops instanceof RegistryOps<T> registryOps)) {
            return DataResult.error(() -> "Reading an element of " + registryKey.identifier() + " needs the registries (RegistryOps)");
        }
        Optional<HolderGetter<E>> getter = registryOps.getter(registryKey);
        if (getter.isEmpty()) return DataResult.error(() -> "No registry " + registryKey.identifier());
        return Identifier.CODEC.parse(ops, input).flatMap(id -> getter.get().get(ResourceKey.create(registryKey, id))
                .<DataResult<Holder<E>>>map(DataResult::success)
                .orElseGet(() -> DataResult.error(() -> "Unknown element of " + registryKey.identifier() + ": " + id)));
    }

    @Override
    public String toString() {
        return "RegistryFixedCodec[" + registryKey.identifier() + "]";
    }
}
