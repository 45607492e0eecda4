// Stand-in for Brigadier, written for building and testing this plug-in.
package com.mojang.brigadier;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.DynamicCommandExceptionType;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class StringReader {
    private static final SimpleCommandExceptionType EXPECTED_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Expected quote to start a string"));
    private static final SimpleCommandExceptionType UNCLOSED_QUOTE = new SimpleCommandExceptionType(new LiteralMessage("Unclosed quoted string"));
    private static final DynamicCommandExceptionType INVALID_ESCAPE = new DynamicCommandExceptionType(c -> new LiteralMessage("Invalid escape sequence '" + c + "' in quoted string"));
    private static final DynamicCommandExceptionType EXPECTED = new DynamicCommandExceptionType(kind -> new LiteralMessage("Expected " + kind));
    private static final DynamicCommandExceptionType INVALID = new DynamicCommandExceptionType(m -> new LiteralMessage((String) m));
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

    public String getRemaining() {
        return string.substring(cursor);
    }

    public boolean canRead() {
        return cursor < string.length();
    }

    public char peek() {
        return string.charAt(cursor);
    }

    public char read() {
        return string.charAt(cursor++);
    }

    public void skip() {
        cursor++;
    }

    public static boolean isAllowedInUnquotedString(char c) {
        return c >= '0' && c <= '9' || c >= 'A' && c <= 'Z' || c >= 'a' && c <= 'z' || c == '_' || c == '-' || c == '.' || c == '+';
    }

    public String readUnquotedString() {
        int start = cursor;
        while (canRead() && isAllowedInUnquotedString(peek())) skip();
        return string.substring(start, cursor);
    }

    public String readQuotedString() throws CommandSyntaxException {
        // Only a double quote opens a quoted string here. Brigadier also accepts a single quote,
        // and it returns an empty string rather than throwing when nothing is left to read.
        if (!canRead() || peek() != '"') throw EXPECTED_QUOTE.create();
        skip();
        StringBuilder out = new StringBuilder();
        while (canRead()) {
            char c = read();
            if (c == '"') return out.toString();
            if (c == '\\') {
                if (!canRead()) break;
                char e = read();
                if (e != '"' && e != '\\') throw INVALID_ESCAPE.create(e);
                c = e;
            }
            out.append(c);
        }
        throw UNCLOSED_QUOTE.create();
    }

    public String readString() throws CommandSyntaxException {
        return canRead() && peek() == '"' ? readQuotedString() : readUnquotedString();
    }

    public int readInt() throws CommandSyntaxException {
        int start = cursor;
        String text = readNumber("integer");
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw INVALID.create("Invalid integer '" + text + "'");
        }
    }

    public long readLong() throws CommandSyntaxException {
        int start = cursor;
        String text = readNumber("long");
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            cursor = start;
            throw INVALID.create("Invalid long '" + text + "'");
        }
    }

    /**
     * Takes everything up to the next space. Brigadier stops at the first character other than a
     * digit, '.' or '-', so "5x" fails here as an invalid integer instead of giving 5.
     */
    private String readNumber(String kind) throws CommandSyntaxException {
        int start = cursor;
        while (canRead() && peek() != ' ') skip();
        if (cursor == start) throw EXPECTED.create(kind);
        return string.substring(start, cursor);
    }
}
