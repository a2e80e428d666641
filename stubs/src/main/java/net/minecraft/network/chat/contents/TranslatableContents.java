// Stand-in for the host (Minecraft): net.minecraft.network.chat.contents.TranslatableContents, a translation key with its arguments.
package net.minecraft.network.chat.contents;

import java.util.Arrays;

import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public final class TranslatableContents implements ComponentContents {
    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    /**
     * The translation with "%s" (next argument), "%n$s" (argument n) and "%%" filled in; component arguments give
     * their text. A broken pattern gives the translation as it is.
     */
    @Override
    public String resolve() {
        String pattern = Language.getInstance().getOrDefault(key);
        StringBuilder out = new StringBuilder();
        int next = 0;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c != '%') {
                out.append(c);
                continue;
            }
            int end = i + 1;
            while (end < pattern.length() && Character.isDigit(pattern.charAt(end))) end++;
            if (end == i + 1 && end < pattern.length() && pattern.charAt(end) == '%') {
                out.append('%');
                i = end;
                continue;
            }
            int index;
            if (end < pattern.length() && pattern.charAt(end) == 's' && end == i + 1) {
                index = next++;
            } else if (end > i + 1 && end + 1 < pattern.length() && pattern.charAt(end) == '$' && pattern.charAt(end + 1) == 's') {
                index = Integer.parseInt(pattern.substring(i + 1, end)) - 1;
                end++;
            } else {
                return pattern;
            }
            if (index < 0 || index >= args.length) return pattern;
            Object arg = args[index];
            out.append(arg instanceof Component component ? component.getString() : String.valueOf(arg));
            i = end;
        }
        return out.toString();
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof TranslatableContents t && key.equals(t.key) && Arrays.equals(args, t.args);
    }

    @Override
    public int hashCode() {
        return 31 * key.hashCode() + Arrays.hashCode(args);
    }

    @Override
    public String toString() {
        return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}";
    }
}
