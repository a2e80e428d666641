// Stand-in for the host (Brigadier): com.mojang.brigadier.StringReader, a cursor over a command line.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private static final SimpleCommandExceptionType EXPECTED_INT =
            new SimpleCommandExceptionType(new LiteralMessage("Expected integer"));
    private static final SimpleCommandExceptionType EXPECTED_DOUBLE =
            new SimpleCommandExceptionType(new LiteralMessage("Expected double"));

    private final String string;
    private int cursor;

    public StringReader(String string) {
        this.string = string;
    }

    public String getString() {
        return string;
    }

    public int getCursor() {
        return cursor;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public void skip() {
        cursor++;
    }

    public String getRemaining() {
        return string.substring(cursor);
    }

    public void skipWhitespace() {
        while (canRead() && Character.isWhitespace(peek())) {
            cursor++;
        }
    }

    /** Reads characters accepted by {@code allowed}; used by argument parsers. */
    public String readWhile(java.util.function.IntPredicate allowed) {
        int start = cursor;
        while (canRead() && allowed.test(peek())) {
            cursor++;
        }
        return string.substring(start, cursor);
    }

    /**
     * Unlike Brigadier, whose number reader also accepts '.' and reports a malformed number as an
     * invalid integer, this stub stops at '.'. It reports every failure, whether empty or
     * malformed, as "Expected integer".
     */
    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile(c -> c >= '0' && c <= '9' || c == '-');
        try {
            return Integer.parseInt(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw EXPECTED_INT.createWithContext(this);
        }
    }

    public double readDouble() throws CommandSyntaxException {
        int start = cursor;
        String number = readWhile(c -> c >= '0' && c <= '9' || c == '-' || c == '.');
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            cursor = start;
            throw EXPECTED_DOUBLE.createWithContext(this);
        }
    }
}
