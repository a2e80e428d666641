// Stand-in for the host (Minecraft): net.minecraft.resources.RegistryDataLoader, fills the data-driven registries from data/<namespace>/<registry path>/**.json.
package net.minecraft.resources;

import com.google.gson.JsonElement;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.core.HolderLookup;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.server.packs.resources.ClassPathResources;

public final class RegistryDataLoader {
    private RegistryDataLoader() {
    }

    /**
     * One data-driven registry: its key (whose path is the data folder), how one file reads, and the
     * built-in entries, which are added after the files for every id no file defined.
     */
    public record RegistryData<T>(ResourceKey<? extends Registry<T>> key, Codec<T> elementCodec,
                                  BiConsumer<HolderLookup.Provider, BiConsumer<Identifier, T>> builtIns) {
    }

    /**
     * Loads the registries in the given order; a file may name entries of the registries before
     * its own (and of the built-in ones). A file that does not decode stops the load.
     */
    public static RegistryAccess load(List<RegistryData<?>> registries) {
        List<Registry<?>> loaded = new ArrayList<>();
        for (RegistryData<?> data : registries) loaded.add(loadOne(data, RegistryAccess.of(loaded)));
        return RegistryAccess.of(loaded);
    }

    private static <T> Registry<T> loadOne(RegistryData<T> data, HolderLookup.Provider context) {
        MappedRegistry<T> registry = new MappedRegistry<>(data.key());
        RegistryOps<JsonElement> ops = RegistryOps.create(JsonOps.INSTANCE, context);
        String folder = data.key().identifier().getPath();
        for (Map.Entry<Identifier, URL> file : ClassPathResources.listJson("data", folder).entrySet()) {
            DataResult<T> value = data.elementCodec().parse(ops, ClassPathResources.readJson(file.getValue()));
            if (value.isError()) {
                throw new IllegalStateException("Cannot read " + folder + " entry " + file.getKey() + " (" + file.getValue()
                        + "): " + value.errorMessage().orElse("?"));
            }
            Registry.register(registry, file.getKey(), value.getOrThrow());
        }
        data.builtIns().accept(context, (id, value) -> {
            if (!registry.containsKey(id)) Registry.register(registry, id, value);
        });
        return registry;
    }
}
