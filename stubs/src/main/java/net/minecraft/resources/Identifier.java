// Stand-in for the host (Minecraft): net.minecraft.resources.Identifier, a namespaced id "namespace:path".
package net.minecraft.resources;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

/**
 * Unlike the game's Identifier, this class is not Comparable.
 */
public final class Identifier {
    public static final String DEFAULT_NAMESPACE = "minecraft";
    /** An id as its "namespace:path" text. */
    public static final Codec<Identifier> CODEC = Codec.STRING.comapFlatMap(text -> {
        try {
            return DataResult.success(parse(text));
        } catch (IllegalArgumentException e) {
            return DataResult.error(e::getMessage);
        }
    }, Identifier::toString);

    private final String namespace;
    private final String path;

    private Identifier(String namespace, String path) {
        // On a bad namespace or path this throws IllegalArgumentException, whereas the game throws
        // its own RuntimeException subclass for invalid ids.
        if (!validNamespace(namespace)) throw new IllegalArgumentException("Bad namespace in id " + namespace + ":" + path);
        if (!validPath(path)) throw new IllegalArgumentException("Bad path in id " + namespace + ":" + path);
        this.namespace = namespace;
        this.path = path;
    }

    public static Identifier fromNamespaceAndPath(String namespace, String path) {
        return new Identifier(namespace, path);
    }

    public static Identifier withDefaultNamespace(String path) {
        return new Identifier(DEFAULT_NAMESPACE, path);
    }

    /** "ns:path", or "path" in the default namespace; throws on bad characters. */
    public static Identifier parse(String text) {
        int colon = text.indexOf(':');
        return colon < 0 ? withDefaultNamespace(text) : new Identifier(colon == 0 ? DEFAULT_NAMESPACE : text.substring(0, colon),
                text.substring(colon + 1));
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    private static boolean validNamespace(String s) {
        return !s.isEmpty() && s.chars().allMatch(Identifier::validNamespaceChar);
    }

    private static boolean validPath(String s) {
        return s.chars().allMatch(c -> validNamespaceChar(c) || c == '/');
    }

    private static boolean validNamespaceChar(int c) {
        return c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '_' || c == '-' || c == '.';
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof Identifier id && namespace.equals(id.namespace) && path.equals(id.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
