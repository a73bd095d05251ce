/*
 * Writes JSON tokens to an Appendable, tracking only whether a comma is due before the next value.
 * Value writers go through begin, which writes a pending separator and an optional member name;
 * the value is then appended and the flag set. Openers leave the flag clear and closers set it, so
 * commas fall only between siblings. Callers must pair opens and closes themselves, since nesting
 * is not checked.
 */
package com.briredex.mcloud.json;

import com.briredex.mcloud.jlog.JsonLog;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Collection;

/**
 * Compact JSON writer into an Appendable. Subclasses change the layout through the protected
 * write hooks. Public methods wrap IOException in JsonException.
 */
public class JsonOutput {

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    protected Appendable buffer;
    /** A separator goes before the next value; set after each value, cleared after an opener or a name. */
    protected boolean needSeparator;

    public JsonOutput(Appendable buffer) {
        this.buffer = buffer;
    }

    protected void writeObjectOpen() throws IOException {
        buffer.append('{');
    }

    protected void writeObjectClose() throws IOException {
        buffer.append('}');
    }

    protected void writeArrayOpen() throws IOException {
        buffer.append('[');
    }

    protected void writeArrayClose() throws IOException {
        buffer.append(']');
    }

    protected void writeMemberName(String name) throws IOException {
        addJsonString(buffer, name).append(':');
        needSeparator = false;
    }

    protected void writeSeparator() throws IOException {
        buffer.append(',');
    }

    /** Starts a value: the separator if one is due, then the member name unless it is null. */
    private void begin(String name) throws IOException {
        // Example: after addObjectOpen and add("a", 1) the flag is true, so add("b", 2) writes a
        // comma first and addObjectClose gives {"a":1,"b":2}.
        if (needSeparator) {
            writeSeparator();
        }
        needSeparator = false;
        if (name != null) {
            writeMemberName(name);
        }
    }

    private interface Write {
        void run() throws IOException;
    }

    /** Runs a write, wrapping IOException in JsonException. */
    private JsonOutput write(Write write) {
        try {
            write.run();
            return this;
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    /**
     * Writes a value that is already text (a number, literal or quoted string) and marks a
     * separator as due after it.
     */
    private JsonOutput raw(String name, CharSequence text) {
        return write(() -> {
            begin(name);
            buffer.append(text);
            needSeparator = true;
        });
    }

    /**
     * Takes no name: for a named object, add(name, value) writes the name first, and since that
     * clears needSeparator the object's own begin(null) adds no comma.
     */
    public JsonOutput addObjectOpen() {
        return write(() -> {
            begin(null);
            writeObjectOpen();
        });
    }

    /**
     * Closers skip begin, so no comma goes before a closing bracket; setting the flag afterwards
     * puts one before the next sibling.
     */
    public JsonOutput addObjectClose() {
        return write(() -> {
            writeObjectClose();
            needSeparator = true;
        });
    }

    public JsonOutput addArrayOpen(String name) {
        return write(() -> {
            begin(name);
            writeArrayOpen();
        });
    }

    public JsonOutput addArrayClose() {
        return write(() -> {
            writeArrayClose();
            needSeparator = true;
        });
    }

    public JsonOutput add(String name, JsonAny value) {
        return write(() -> {
            begin(name);
            value.appendTo(this);
        });
    }

    public JsonOutput add(String name, JsonIoValue value) {
        return write(() -> {
            begin(name);
            value.appendTo(this);
        });
    }

    public JsonOutput add(JsonIoValue value) {
        return add(null, value);
    }

    /**
     * A null string becomes the JSON literal null, not an empty string; other strings are escaped
     * into a fresh builder before raw appends them.
     */
    public JsonOutput add(String name, String value) {
        return raw(name, value == null ? "null" : addJsonString(new StringBuilder(), value));
    }

    public JsonOutput add(String value) {
        return add(null, value);
    }

    public JsonOutput add(String name, long value) {
        return raw(name, Long.toString(value));
    }

    public JsonOutput add(String name, int value) {
        return raw(name, Integer.toString(value));
    }

    public JsonOutput add(String name, boolean value) {
        return raw(name, Boolean.toString(value));
    }

    public JsonOutput add(String name, double value) {
        return raw(name, Double.toString(value));
    }

    public JsonOutput add(long value) {
        return add(null, value);
    }

    public JsonOutput add(boolean value) {
        return add(null, value);
    }

    public JsonOutput add(double value) {
        return add(null, value);
    }

    /** A base64 string member; urlSafe picks the base64url alphabet (unpadded) over the standard one. */
    public JsonOutput addBase64(String name, byte[] value, boolean urlSafe) {
        // Example: bytes 0xfb 0xff give "-_8" with urlSafe and "+/8=" with the standard padded
        // alphabet.
        StringBuilder sb = new StringBuilder().append('"');
        return raw(name, (urlSafe ? base64url(sb, value) : base64(sb, value)).append('"'));
    }

    public JsonOutput addBase64(byte[] value, boolean urlSafe) {
        return addBase64(null, value, urlSafe);
    }

    /** A hex string member; upperCase picks the digits A-F over a-f. */
    public JsonOutput addHex(String name, byte[] value, boolean upperCase) {
        return raw(name, hex(value, new StringBuilder().append('"'), upperCase).append('"'));
    }

    /**
     * Each value goes through add(String), so null entries become null and commas fall between
     * them; an empty collection gives [].
     */
    public JsonOutput addStrings(String name, Collection<String> values) {
        addArrayOpen(name);
        for (String value : values) {
            add(value);
        }
        return addArrayClose();
    }

    /** Writes already serialised JSON text as it is. */
    public JsonOutput addEntity(String json) {
        // The text is neither checked nor escaped; it counts as one value, and a separator becomes
        // due after it.
        return raw(null, json);
    }

    public JsonOutput addNull(String name) {
        return raw(name, "null");
    }

    public static StringBuilder addJsonString(StringBuilder sb, String s) {
        try {
            addJsonString((Appendable) sb, s);
            return sb;
        } catch (IOException e) {
            throw new JsonException(e);
        }
    }

    /** Appends s as a quoted JSON string literal, escaping quotes, backslashes and control characters. */
    public static Appendable addJsonString(Appendable a, String s) throws IOException {
        // Only the quote, the backslash and characters below 0x20 are escaped; other characters,
        // non-ASCII included, are written unchanged.
        a.append('"');
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '"': a.append("\\\""); break;
                case '\\': a.append("\\\\"); break;
                case '\n': a.append("\\n"); break;
                case '\r': a.append("\\r"); break;
                case '\t': a.append("\\t"); break;
                case '\b': a.append("\\b"); break;
                case '\f': a.append("\\f"); break;
                default:
                    if (c < 0x20) {
                        a.append("\\u00").append(HEX[c >> 4]).append(HEX[c & 15]);
                    } else {
                        a.append(c);
                    }
            }
        }
        return a.append('"');
    }

    public static StringBuilder base64url(StringBuilder sb, byte[] data) {
        return sb.append(base64url(data));
    }

    public static StringBuilder base64(StringBuilder sb, byte[] data) {
        return sb.append(Base64.getEncoder().encodeToString(data));
    }

    public static String base64url(byte[] data) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(data);
    }

    public static StringBuilder hex(byte[] data, StringBuilder sb, boolean upperCase) {
        for (byte b : data) {
            // The & 15 masks off the sign bits a negative byte brings in: byte -1 (0xff) gives ff,
            // or FF in upper case.
            char hi = HEX[(b >> 4) & 15], lo = HEX[b & 15];
            sb.append(upperCase ? Character.toUpperCase(hi) : hi).append(upperCase ? Character.toUpperCase(lo) : lo);
        }
        return sb;
    }

    /** Masks sensitive bytes for log text: every character of their base64url form is hidden. */
    public static StringBuilder sensitive(byte[] data, StringBuilder sb) {
        return sb.append(JsonLog.shadowAll(base64url(data)));
    }

    public static String toString(JsonIoValue value) {
        StringBuilder sb = new StringBuilder();
        value.appendTo(new JsonOutput(sb));
        return sb.toString();
    }

    public static String toString(JsonAny value) {
        StringBuilder sb = new StringBuilder();
        value.appendTo(new JsonOutput(sb));
        return sb.toString();
    }

    public static byte[] toBytes(JsonIoValue value) {
        return toString(value).getBytes(StandardCharsets.UTF_8);
    }
}
