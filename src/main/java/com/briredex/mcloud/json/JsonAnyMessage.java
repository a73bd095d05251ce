/*
 * Presents a JsonIoMessage as an OBJECT node. Until readObject runs, appendTo delegates writing to
 * the message. The first readObject serializes the message into json and caches it. From then on,
 * both appendTo and readObject reuse that cached text rather than the message.
 */
package com.briredex.mcloud.json;

import java.util.Iterator;

public class JsonAnyMessage implements JsonAny {

    String json;
    JsonIoMessage message;

    public JsonAnyMessage(JsonIoMessage message) {
        this.message = message;
    }

    @Override public JsonOutput appendTo(JsonOutput output) {
        // A local copy is read once, so the null check and the write see the same value.
        String json = this.json;
        if(json != null) {
            return output.addEntity(json);
        }
        return message.appendTo(output);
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
     * Serializes lazily on first use; every call then parses the cached text anew with JsonSource.
     */
    @Override public Iterator<JsonEntry> readObject() {
        if(this.json == null) {
            this.json = JsonOutput.toString(message);
        }
        return new JsonSource(json).readObject();
    }

    @Override public String readString() { throw unsupportedOperation(); }

    private JsonException unsupportedOperation() {
        return new JsonException("Unsupported operation");
    }

    @Override public void skipValue() { }

    /**
     * Uses the message's own toString, not the cached json text.
     */
    @Override public String toString() { return this.message.toString(); }

}
