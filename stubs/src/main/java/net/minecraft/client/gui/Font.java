// Stand-in for the host (Minecraft): net.minecraft.client.gui.Font, text measuring and line wrapping.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/** Every character is 6 pixels wide here (a plain fixed-width font), lines 9 pixels tall. */
public class Font {
    private static final int CHAR_WIDTH = 6;
    public final int lineHeight = 9;

    public int width(String text) {
        return text.codePointCount(0, text.length()) * CHAR_WIDTH;
    }

    /** The longest start of {@code text} no wider than {@code maxWidth}. */
    public String plainSubstrByWidth(String text, int maxWidth) {
        int chars = Math.max(0, maxWidth / CHAR_WIDTH);
        return chars >= text.codePointCount(0, text.length()) ? text
                : text.substring(0, text.offsetByCodePoints(0, chars));
    }

    public List<FormattedCharSequence> split(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            lines.add(() -> line);
        }
        return lines;
    }

    public List<FormattedText> splitIgnoringLanguage(FormattedText text, int maxWidth) {
        List<FormattedText> lines = new ArrayList<>();
        for (String line : wrap(text.getString(), maxWidth)) {
            lines.add(FormattedText.of(line));
        }
        return lines;
    }

    /**
     * Plumbing: lines no wider than {@code maxWidth}, broken at spaces (which are dropped) and at
     * newlines; a word too long for a line is cut.
     */
    public List<String> wrap(String text, int maxWidth) {
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        List<String> lines = new ArrayList<>();
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                if (line.length() > 0 && line.length() + 1 + word.length() > perLine) {
                    lines.add(line.toString());
                    line.setLength(0);
                } else if (line.length() > 0) {
                    line.append(' ');
                }
                while (word.length() > perLine) {
                    lines.add(word.substring(0, perLine));
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }
}
