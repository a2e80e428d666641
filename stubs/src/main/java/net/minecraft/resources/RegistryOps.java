// Stand-in for the host (Minecraft): net.minecraft.resources.RegistryOps, a data format that also carries the registries, so codecs can turn ids into registered values.
package net.minecraft.resources;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import java.util.Map;
import java.util.Optional;
import java.util.stream.Stream;

import net.minecraft.core.HolderGetter;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.Registry;

/** Reads and writes exactly as the wrapped format does; holder codecs (RegistryFixedCodec) ask it for lookups. */
public final class RegistryOps<T> implements DynamicOps<T> {
    /**
     * Unlike the game's RegistryOps, this class offers only getter and no owner lookup, which the
     * game's holder codecs also use.
     */
    private final DynamicOps<T> delegate;
    private final HolderLookup.Provider lookupProvider;

    private RegistryOps(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        this.delegate = delegate;
        this.lookupProvider = lookupProvider;
    }

    public static <T> RegistryOps<T> create(DynamicOps<T> delegate, HolderLookup.Provider lookupProvider) {
        return new RegistryOps<>(delegate, lookupProvider);
    }

    /** The registry's lookup, or empty when the provider has no such registry. */
    public <E> Optional<HolderGetter<E>> getter(ResourceKey<? extends Registry<? extends E>> registryKey) {
        try {
            return Optional.of(lookupProvider.<E>lookupOrThrow(registryKey));
        } catch (IllegalStateException e) {
            return Optional.empty();
        }
    }

    @Override
    public T empty() {
        return delegate.empty();
    }

    @Override
    public T createNumeric(Number number) {
        return delegate.createNumeric(number);
    }

    @Override
    public T createBoolean(boolean value) {
        return delegate.createBoolean(value);
    }

    @Override
    public T createString(String value) {
        return delegate.createString(value);
    }

    @Override
    public T createList(Stream<T> elements) {
        return delegate.createList(elements);
    }

    @Override
    public T createMap(Map<String, T> entries) {
        return delegate.createMap(entries);
    }

    @Override
    public DataResult<Number> getNumberValue(T input) {
        return delegate.getNumberValue(input);
    }

    @Override
    public DataResult<Boolean> getBooleanValue(T input) {
        return delegate.getBooleanValue(input);
    }

    @Override
    public DataResult<String> getStringValue(T input) {
        return delegate.getStringValue(input);
    }

    @Override
    public DataResult<Stream<T>> getStream(T input) {
        return delegate.getStream(input);
    }

    @Override
    public DataResult<Map<String, T>> getMap(T input) {
        return delegate.getMap(input);
    }

    @Override
    public <U> U convertTo(DynamicOps<U> out, T input) {
        return delegate.convertTo(out, input);
    }
}
