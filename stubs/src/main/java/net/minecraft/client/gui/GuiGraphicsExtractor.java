// Stand-in for the host (Minecraft): net.minecraft.client.gui.GuiGraphicsExtractor, what a screen asks to draw in one frame; here the text, the tooltip and the dots are recorded and all other drawing does nothing.
package net.minecraft.client.gui;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

public class GuiGraphicsExtractor {
    /** A piece of text drawn at (x, y), screen pixels. */
    private record Text(String text, int x, int y) {
    }

    private final List<Text> texts = new ArrayList<>();
    private final List<String> tooltip = new ArrayList<>();
    /** Dots (fills of at most 2 x 2 pixels) by colour, each at its middle pixel as "x,y", in the order drawn. */
    private final Map<Integer, Set<String>> dots = new LinkedHashMap<>();
    /** Scissor rectangles {x1, y1, x2, y2}; text starting, or a dot lying, outside the innermost is clipped away. */
    private final Deque<int[]> scissors = new ArrayDeque<>();
    private int offsetX;
    private int offsetY;

    public void fill(int x1, int y1, int x2, int y2, int color) {
        if (x1 < x2 && x2 - x1 <= 2 && y1 < y2 && y2 - y1 <= 2) {
            int atX = (x1 + x2) / 2 + offsetX;
            int atY = (y1 + y2) / 2 + offsetY;
            if (shown(atX, atY)) {
                dots.computeIfAbsent(color, c -> new LinkedHashSet<>()).add(atX + "," + atY);
            }
        }
    }

    public void outline(int x, int y, int width, int height, int color) {
    }

    public void enableScissor(int x1, int y1, int x2, int y2) {
        int[] area = {x1 + offsetX, y1 + offsetY, x2 + offsetX, y2 + offsetY};
        int[] outer = scissors.peek();
        if (outer != null) {
            area = new int[] {Math.max(area[0], outer[0]), Math.max(area[1], outer[1]),
                    Math.min(area[2], outer[2]), Math.min(area[3], outer[3])};
        }
        scissors.push(area);
    }

    public void disableScissor() {
        scissors.pop();
    }

    public void text(Font font, String text, int x, int y, int color, boolean shadow) {
        if (shown(x + offsetX, y + offsetY)) {
            texts.add(new Text(text, x + offsetX, y + offsetY));
        }
    }

    /** Whether the screen pixel (x, y) lies inside the innermost scissor rectangle (or there is none). */
    private boolean shown(int x, int y) {
        int[] area = scissors.peek();
        return area == null || x >= area[0] && x < area[2] && y >= area[1] && y < area[3];
    }

    public void text(Font font, String text, int x, int y, int color) {
        text(font, text, x, y, color, true);
    }

    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {
        text(font, text.getString(), x, y, color, shadow);
    }

    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        text(font, text.text(), x, y, color, shadow);
    }

    public void centeredText(Font font, String text, int x, int y, int color) {
        text(font, text, x - font.width(text) / 2, y, color, true);
    }

    public void centeredText(Font font, Component text, int x, int y, int color) {
        centeredText(font, text.getString(), x, y, color);
    }

    /** The text wrapped to {@code width}, one line under the other. */
    public void textWithWordWrap(Font font, FormattedText text, int x, int y, int width, int color) {
        for (String line : font.wrap(text.getString(), width)) {
            text(font, line, x, y, color, false);
            y += font.lineHeight;
        }
    }

    /** The tooltip shown at the end of this frame (the last one set wins). */
    public void setComponentTooltipForNextFrame(Font font, List<Component> lines, int x, int y) {
        tooltip.clear();
        for (Component line : lines) {
            tooltip.add(line.getString());
        }
    }

    /** Plumbing: what follows is drawn shifted by (dx, dy) (the host moves its pose instead). */
    public void translate(int dx, int dy) {
        offsetX += dx;
        offsetY += dy;
    }

    /** Plumbing: the tooltip's lines, or none. */
    public List<String> tooltip() {
        return List.copyOf(tooltip);
    }

    /** Plumbing: the dots drawn, as "#AARRGGBB: x,y x,y ..." for each colour. */
    public List<String> dots() {
        List<String> lines = new ArrayList<>();
        dots.forEach((color, at) -> lines.add(String.format("#%08X: %s", color, String.join(" ", at))));
        return lines;
    }

    /** Plumbing: the recorded text as it reads on screen: rows top to bottom, pieces on a row left to right. */
    public List<String> lines() {
        Map<Integer, List<Text>> rows = new TreeMap<>();
        for (Text text : texts) {
            rows.computeIfAbsent(text.y(), y -> new ArrayList<>()).add(text);
        }
        List<String> lines = new ArrayList<>();
        for (List<Text> row : rows.values()) {
            row.sort(Comparator.comparingInt(Text::x));
            lines.add(String.join("  ", row.stream().map(Text::text).toList()));
        }
        return lines;
    }
}
