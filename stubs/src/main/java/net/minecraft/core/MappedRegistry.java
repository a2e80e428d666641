// Stand-in for the host (Minecraft): net.minecraft.core.MappedRegistry, the plain map-backed Registry (ids in registration order, plus tags).
package net.minecraft.core;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.resources.ClassPathResources;
import net.minecraft.tags.TagKey;

public class MappedRegistry<T> implements Registry<T> {
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<Identifier, Holder.Reference<T>> byId = new LinkedHashMap<>();
    private final Map<T, Holder.Reference<T>> byValue = new IdentityHashMap<>();
    // Tag members, resolved on first use from the tag files.
    private final Map<TagKey<T>, Set<T>> tags = new HashMap<>();

    public MappedRegistry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @Override
    public ResourceKey<? extends Registry<T>> key() {
        return key;
    }

    /**
     * Registration stays open here for as long as the registry lives and drops the cached tag
     * members; the host's registry refuses new entries once it is frozen.
     */
    public synchronized Holder.Reference<T> register(ResourceKey<T> valueKey, T value) {
        Identifier id = valueKey.identifier();
        if (byId.containsKey(id)) throw new IllegalStateException("Adding duplicate key '" + valueKey + "' to registry " + key);
        if (byValue.containsKey(value)) throw new IllegalStateException("Adding duplicate value '" + value + "' to registry " + key);
        Holder.Reference<T> holder = new Holder.Reference<>(this, valueKey, value);
        byId.put(id, holder);
        byValue.put(value, holder);
        tags.clear();
        return holder;
    }

    @Override
    public Optional<Holder.Reference<T>> get(ResourceKey<T> valueKey) {
        return Optional.ofNullable(byId.get(valueKey.identifier()));
    }

    @Override
    public Identifier getKey(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder == null ? null : holder.key().identifier();
    }

    @Override
    public T getValue(Identifier id) {
        Holder.Reference<T> holder = byId.get(id);
        return holder == null ? null : holder.value();
    }

    @Override
    public boolean containsKey(Identifier id) {
        return byId.containsKey(id);
    }

    @Override
    public Holder<T> wrapAsHolder(T value) {
        Holder.Reference<T> holder = byValue.get(value);
        return holder != null ? holder : Holder.direct(value);
    }

    @Override
    public Iterator<T> iterator() {
        return byId.values().stream().map(Holder.Reference::value).iterator();
    }

    public synchronized boolean isInTag(TagKey<T> tag, T value) {
        return members(tag, new HashSet<>()).contains(value);
    }

    private Set<T> members(TagKey<T> tag, Set<TagKey<T>> visiting) {
        Set<T> cached = tags.get(tag);
        if (cached != null) return cached;
        if (!visiting.add(tag)) throw new IllegalStateException("Tag " + tag + " includes itself");
        Set<T> members = Collections.newSetFromMap(new IdentityHashMap<>());
        for (JsonElement entry : tagFileEntries(tag)) {
            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
            if (ref.startsWith("#")) {
                members.addAll(members(TagKey.create(key, Identifier.parse(ref.substring(1))), visiting));
            } else {
                // Entries naming something this stand-in does not register are skipped.
                T value = getValue(Identifier.parse(ref));
                // Object entries have their "required" flag ignored here; the host fails the whole
                // tag when a required entry names nothing registered.
                if (value != null) members.add(value);
            }
        }
        visiting.remove(tag);
        tags.put(tag, members);
        return members;
    }

    /** The "values" of every data/<ns>/tags/<registry>/<path>.json on the class path (a "replace" file drops earlier ones). */
    private List<JsonElement> tagFileEntries(TagKey<T> tag) {
        String path = "data/" + tag.location().getNamespace() + "/tags/" + key.identifier().getPath() + "/"
                + tag.location().getPath() + ".json";
        List<JsonElement> entries = new ArrayList<>();
        try {
            ClassLoader loader = MappedRegistry.class.getClassLoader();
            Enumeration<URL> files = loader.getResources(path);
            while (files.hasMoreElements()) {
                JsonObject json = ClassPathResources.readJson(files.nextElement()).getAsJsonObject();
                if (json.has("replace") && json.get("replace").getAsBoolean()) entries.clear();
                if (json.has("values")) json.getAsJsonArray("values").forEach(entries::add);
            }
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read tag file " + path, e);
        }
        return entries;
    }

    @Override
    public String toString() {
        return "Registry[" + key.identifier() + "]";
    }
}
