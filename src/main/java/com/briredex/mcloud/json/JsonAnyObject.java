/*
 * Holds raw JSON object text as an OBJECT node without parsing it when constructed. appendTo
 * writes the text unchanged, and each readObject call parses it again through JsonSource. Array
 * and scalar reads throw JsonException.
 */
package com.briredex.mcloud.json;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class JsonAnyObject implements JsonAny {

    String json;

    public JsonAnyObject(String json) {
        this.json = json;
    }

    /**
     * Bytes are decoded as UTF-8 into the stored text.
     */
    public JsonAnyObject(byte[] json) {
        this.json = new String(json, StandardCharsets.UTF_8);
    }

    @Override public JsonOutput appendTo(JsonOutput output) {
        return output.addEntity(json);
    }

    @Override public JsonAny.Type getType() { return JsonAny.Type.OBJECT; }

    @Override public JsonAny readAny() {
        return this;
    }
    @Override public Iterator<JsonAny> readArray() { throw unsupportedOperation(); }
    @Override public boolean readBoolean() { throw unsupportedOperation(); }
    @Override public double readDouble() { throw unsupportedOperation(); }
    @Override public int readInt() { throw unsupportedOperation(); }
    @Override public long readLong() { throw unsupportedOperation(); }
    /**
     * A new JsonSource per call means each iterator starts at the first member.
     */
    @Override public Iterator<JsonEntry> readObject() {
        return new JsonSource(json).readObject();
    }

    @Override public String readString() { throw unsupportedOperation(); }

    private JsonException unsupportedOperation() {
        return new JsonException("Unsupported operation");
    }

    /**
     * Nothing to skip because no read position is kept between calls.
     */
    @Override public void skipValue() { }

    @Override public String toString() {
        return json;
    }
}
