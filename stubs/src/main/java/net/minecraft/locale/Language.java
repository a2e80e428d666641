// Stand-in for the host (Minecraft): net.minecraft.locale.Language, the translation table text keys resolve through.
package net.minecraft.locale;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Language {
    private static final Language INSTANCE = new Language();

    // Empty until the stand-in fills it (e.g. from a mod's assets/<ns>/lang/en_us.json).
    private final Map<String, String> table = new ConcurrentHashMap<>();

    private Language() {
    }

    public static Language getInstance() {
        return INSTANCE;
    }

    /** Adds (or replaces) translations. */
    public static void inject(Map<String, String> translations) {
        INSTANCE.table.putAll(translations);
    }

    public boolean has(String key) {
        return table.containsKey(key);
    }

    /** The translation, or the key itself when there is none. */
    public String getOrDefault(String key) {
        return table.getOrDefault(key, key);
    }
}
