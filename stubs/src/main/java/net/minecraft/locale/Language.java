// Stand-in for the host (Minecraft): net.minecraft.locale.Language, the translation table text keys resolve through.
package net.minecraft.locale;

import com.google.gson.JsonElement;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ClassPathResources;

/** English (en_us) only: filled, when first used, from every assets/<namespace>/lang/en_us.json on the class path. */
public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> table = new HashMap<>();

    private Language() {
        for (Map.Entry<Identifier, URL> file : ClassPathResources.listJson("assets", "lang").entrySet()) {
            if (!file.getKey().getPath().equals("en_us")) continue;
            for (Map.Entry<String, JsonElement> entry : ClassPathResources.readJson(file.getValue()).getAsJsonObject().entrySet()) {
                table.put(entry.getKey(), entry.getValue().getAsString());
            }
        }
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
