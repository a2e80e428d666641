// Stand-in for the host (Fabric Loader): the parts of a mod's fabric.mod.json that the loader acts on.
package net.fabricmc.loader.impl;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** A mod: its id, entry point class names by kind ("main", "client", ...) and mixin config names. */
public record ModDescriptor(String id, Map<String, List<String>> entrypoints, List<String> mixinConfigs) {
    /** Every fabric.mod.json on the system class path. */
    public static List<ModDescriptor> onClassPath() {
        List<ModDescriptor> mods = new ArrayList<>();
        try {
            for (URL url : Collections.list(ClassLoader.getSystemClassLoader().getResources("fabric.mod.json"))) {
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    mods.add(parse(JsonParser.parseReader(reader).getAsJsonObject()));
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return mods;
    }

    static ModDescriptor parse(JsonObject json) {
        Map<String, List<String>> entrypoints = new LinkedHashMap<>();
        if (json.has("entrypoints")) {
            for (Map.Entry<String, JsonElement> kind : json.getAsJsonObject("entrypoints").entrySet()) {
                entrypoints.put(kind.getKey(), strings(kind.getValue().getAsJsonArray()));
            }
        }
        List<String> mixins = json.has("mixins") ? strings(json.getAsJsonArray("mixins")) : List.of();
        return new ModDescriptor(json.get("id").getAsString(), entrypoints, mixins);
    }

    private static List<String> strings(JsonArray array) {
        List<String> out = new ArrayList<>();
        // Each element must be a JSON string here, or getAsString throws; Fabric Loader also
        // accepts objects in both lists: an entrypoint given as adapter and value, a mixin config
        // given as config and environment.
        for (JsonElement element : array) out.add(element.getAsString());
        return List.copyOf(out);
    }
}
