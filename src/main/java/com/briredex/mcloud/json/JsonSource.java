/*
 * Parses JSON text at construction by recursive descent into value objects, then answers every
 * JsonAny read by delegating to the parsed root. One cursor, pos, is shared by the private
 * helpers: next skips whitespace and peeks, expect and comma consume one character, and parseValue
 * picks objects, arrays, strings, literals or numbers by the first character. Static helpers
 * beside the parser decode base64 and hex and compare or hash lists and maps of byte arrays by
 * their contents.
 */
package com.briredex.mcloud.json;

import com.briredex.mcloud.json.values.JsonValue;
import com.briredex.mcloud.json.values.JsonValueArray;
import com.briredex.mcloud.json.values.JsonValueBool;
import com.briredex.mcloud.json.values.JsonValueDouble;
import com.briredex.mcloud.json.values.JsonValueLong;
import com.briredex.mcloud.json.values.JsonValueObject;
import com.briredex.mcloud.json.values.JsonValueString;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * JSON text read as a JsonAny. The text is parsed at once into detached values (json/values), so
 * every value read from it outlives the iteration that produced it.
 */
public class JsonSource implements JsonAny {

    private final String text;
    private final JsonAny root;
    private int pos;

    public JsonSource(String json) {
        // Must be set before parseValue runs, since every helper reads text from pos, which starts
        // at 0.
        this.text = json;
        this.root = parseValue();
        // Only whitespace may follow the root value: for "1 2" the check fails with pos at 2.
        skipSpace();
        if (pos < text.length()) {
            throw error("Unexpected text after the value");
        }
    }

    public JsonSource(byte[] utf8) {
        this(new String(utf8, StandardCharsets.UTF_8));
    }

    /**
     * Parses afresh on each call and returns only the root, dropping the source text.
     */
    public static JsonAny readAny(String json) {
        return new JsonSource(json).root;
    }

    /** Decodes base64 or base64url, with or without padding. */
    public static byte[] decode64(String s) {
        // Mapping '-' to '+' and '_' to '/' turns the base64url alphabet into the standard one
        // that the basic decoder reads; null gives null.
        return s == null ? null : Base64.getDecoder().decode(s.replace('-', '+').replace('_', '/'));
    }

    public static byte[] fromHex(String s) {
        if (s == null) {
            return null;
        }
        // An odd length is rejected before any byte is built.
        if ((s.length() & 1) != 0) {
            throw new JsonException("Odd hex length: " + s.length());
        }
        byte[] out = new byte[s.length() / 2];
        for (int i = 0; i < out.length; i++) {
            int hi = Character.digit(s.charAt(2 * i), 16), lo = Character.digit(s.charAt(2 * i + 1), 16);
            if (hi < 0 || lo < 0) {
                throw new JsonException("Not a hex string");
            }
            // Character.digit takes either case, so "0aFF" gives the bytes 0x0a and 0xff.
            out[i] = (byte) (hi << 4 | lo);
        }
        return out;
    }

    public static boolean equals(List<byte[]> a, List<byte[]> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        // Arrays are compared by content and position; two null lists are equal through the a == b
        // check, a single null is not.
        for (int i = 0; i < a.size(); i++) {
            if (!Arrays.equals(a.get(i), b.get(i))) {
                return false;
            }
        }
        return true;
    }

    public static int hashCode(List<byte[]> list) {
        int h = 1;
        if (list != null) {
            for (byte[] e : list) {
                // The same 31-multiplier fold as List.hashCode, but over array contents; a null
                // list hashes to 1, like an empty one.
                h = 31 * h + Arrays.hashCode(e);
            }
        }
        return h;
    }

    public static boolean equals(Map<String, byte[]> a, Map<String, byte[]> b) {
        if (a == b) {
            return true;
        }
        if (a == null || b == null || a.size() != b.size()) {
            return false;
        }
        for (Map.Entry<String, byte[]> e : a.entrySet()) {
            // containsKey is needed because get returns null for a missing key, and
            // Arrays.equals(null, null) would then accept a key absent from b that a maps to null.
            if (!b.containsKey(e.getKey()) || !Arrays.equals(e.getValue(), b.get(e.getKey()))) {
                return false;
            }
        }
        return true;
    }

    public static int hashCode(Map<String, byte[]> map) {
        int h = 0;
        if (map != null) {
            for (Map.Entry<String, byte[]> e : map.entrySet()) {
                // Adds key hash XOR value hash for each entry, so the result does not depend on
                // iteration order; null and empty maps both give 0.
                h += e.getKey().hashCode() ^ Arrays.hashCode(e.getValue());
            }
        }
        return h;
    }

    @Override public JsonOutput appendTo(JsonOutput output) { return root.appendTo(output); }
    @Override public Type getType() { return root.getType(); }
    @Override public JsonAny readAny() { return root; }
    @Override public Iterator<JsonAny> readArray() { return root.readArray(); }
    @Override public boolean readBoolean() { return root.readBoolean(); }
    @Override public double readDouble() { return root.readDouble(); }
    @Override public int readInt() { return root.readInt(); }
    @Override public long readLong() { return root.readLong(); }
    @Override public Iterator<JsonEntry> readObject() { return root.readObject(); }
    @Override public String readString() { return root.readString(); }
    @Override public void skipValue() { }
    /**
     * Gives back the text as passed in, whitespace included, not a re-serialized form.
     */
    @Override public String toString() { return text; }

    private JsonException error(String message) {
        // pos is the character offset where parsing stopped.
        return new JsonException(message + " at " + pos);
    }

    private void skipSpace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private char next() {
        skipSpace();
        if (pos >= text.length()) {
            throw error("Unexpected end of JSON");
        }
        return text.charAt(pos);
    }

    private void expect(char c) {
        if (next() != c) {
            throw error("Expected '" + c + "'");
        }
        pos++;
    }

    private JsonAny parseValue() {
        char c = next();
        switch (c) {
            case '{': {
                pos++;
                List<JsonEntry> entries = new ArrayList<>();
                // Checking for '}' first lets {} through; otherwise a key string is required, so a
                // trailing comma before '}' fails in parseString.
                if (next() == '}') {
                    pos++;
                } else {
                    do {
                        // Entries keep text order, and a repeated key yields two entries.
                        final String key = parseString();
                        expect(':');
                        final JsonAny value = parseValue();
                        entries.add(new JsonEntry() {
                            @Override public String getKey() { return key; }
                            @Override public JsonAny getValue() { return value; }
                        });
                    } while (comma('}'));
                }
                return new JsonValueObject(entries);
            }
            case '[': {
                pos++;
                List<JsonAny> items = new ArrayList<>();
                // "[1,]" reaches parseValue on ']', goes to parseNumber and fails there as an
                // unexpected token.
                if (next() == ']') {
                    pos++;
                } else {
                    do {
                        items.add(parseValue());
                    } while (comma(']'));
                }
                return new JsonValueArray(items);
            }
            case '"':
                return new JsonValueString(parseString());
            case 't':
                return word("true", JsonValueBool.TRUE);
            case 'f':
                return word("false", JsonValueBool.FALSE);
            case 'n':
                return word("null", JsonValue.NULL);
            default:
                // Any other character is tried as a number, so an unknown character surfaces as
                // "Unexpected token".
                return parseNumber();
        }
    }

    /** After a member or element: true on ',', false on the closing character. */
    private boolean comma(char close) {
        char c = next();
        // pos moves past the character whether or not it is accepted.
        pos++;
        if (c == ',') {
            return true;
        }
        if (c != close) {
            throw error("Expected ',' or '" + close + "'");
        }
        return false;
    }

    private JsonAny word(String word, JsonAny value) {
        // The first letter only chose the branch; the whole word must follow, so "tru" fails.
        if (!text.startsWith(word, pos)) {
            throw error("Unexpected token");
        }
        pos += word.length();
        return value;
    }

    private JsonAny parseNumber() {
        int start = pos;
        boolean integral = true;
        // Takes the longest run of number characters without checking their order; the parses
        // below do the validating.
        while (pos < text.length() && "+-0123456789.eE".indexOf(text.charAt(pos)) >= 0) {
            // A '-' keeps the number integral, so "-12" becomes a long, while "1.0" and "1e3"
            // become the doubles 1.0 and 1000.0.
            integral &= "+.eE".indexOf(text.charAt(pos)) < 0;
            pos++;
        }
        String number = text.substring(start, pos);
        try {
            if (integral) {
                try {
                    // An integer too big for a long, such as twenty nines, throws here and falls
                    // through to a double.
                    return new JsonValueLong(Long.parseLong(number));
                } catch (NumberFormatException tooLong) {
                    // beyond a long: kept as a double
                }
            }
            return new JsonValueDouble(Double.parseDouble(number));
        } catch (NumberFormatException e) {
            // Reset so the error points at the number's start; "-" and "1e" fail both parses.
            pos = start;
            throw error("Unexpected token");
        }
    }

    private String parseString() {
        expect('"');
        StringBuilder sb = new StringBuilder();
        for (;;) {
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char c = text.charAt(pos++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                // Characters other than quote and backslash, control characters included, are
                // copied unchanged.
                sb.append(c);
                continue;
            }
            if (pos >= text.length()) {
                throw error("Unterminated string");
            }
            char e = text.charAt(pos++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    if (pos + 4 > text.length()) {
                        throw error("Bad escape");
                    }
                    sb.append((char) Integer.parseInt(text.substring(pos, pos + 4), 16));
                    pos += 4;
                    break;
                // Any other escaped character stands for itself, which covers \", \\ and \/.
                default: sb.append(e);
            }
        }
    }
}
