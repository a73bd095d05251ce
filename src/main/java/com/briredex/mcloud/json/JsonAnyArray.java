/*
 * Holds raw JSON array text as an ARRAY node without parsing it when constructed. appendTo writes
 * the text unchanged as one entity, and each readArray call parses it again through JsonSource.
 * Scalar and object reads throw JsonException.
 */
package com.briredex.mcloud.json;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class JsonAnyArray implements JsonAny {

    String json;

    public JsonAnyArray(String json) {
        this.json = json;
    }

    /**
     * Bytes are decoded as UTF-8 into the stored text.
     */
    public JsonAnyArray(byte[] json) {
        this.json = new String(json, StandardCharsets.UTF_8);
    }

    @Override public JsonOutput appendTo(JsonOutput output) {
        return output.addEntity(json);
    }

    @Override public JsonAny.Type getType() { return JsonAny.Type.ARRAY; }

    @Override public JsonAny readAny() {
        return this;
    }
    /**
     * A fresh JsonSource is built on every call, so repeated calls each iterate from the first
     * element.
     */
    @Override public Iterator<JsonAny> readArray() {
        return new JsonSource(json).readArray();
    }

    @Override public boolean readBoolean() { throw unsupportedOperation(); }
    @Override public double readDouble() { throw unsupportedOperation(); }
    @Override public int readInt() { throw unsupportedOperation(); }
    @Override public long readLong() { throw unsupportedOperation(); }
    @Override public Iterator<JsonEntry> readObject() { throw unsupportedOperation(); }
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
