/*
 * Base for in-memory JSON values, where each subclass sets its kind through the constructor and
 * overrides only the read method that fits it. Every other read throws a JsonException that names
 * the kind. readAny returns the value itself, so a value already held can stand wherever JSON is
 * read from a stream.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonException;
import com.briredex.mcloud.json.JsonOutput;

import java.util.Iterator;

/**
 * Base class for simplified representation of any JSON value.
 */
public abstract class JsonValue implements JsonAny {

    JsonAny.Type type;

    public JsonValue(JsonAny.Type type) {
        this.type = type;
    }

    @Override
    public JsonAny.Type getType() {
        return type;
    }

    @Override
    public JsonAny readAny() {
        return this;
    }

    /**
     * Any read a subclass does not override fails here, so calling readInt on a string value
     * throws with its type in the message.
     */
    @Override
    public Iterator<JsonAny> readArray() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    @Override
    public boolean readBoolean() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    @Override
    public double readDouble() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    @Override
    public int readInt() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    @Override
    public long readLong() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    /**
     * There is nothing to skip, because the value is already fully held in memory and there is no
     * input to move past.
     */
    @Override
    public void skipValue() {
    }

    @Override
    public Iterator<JsonEntry> readObject() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    @Override
    public String readString() {
        throw new JsonException("Unsupported read operation, type: " + getType());
    }

    /**
     * Shared instance for JSON null with type NULL. It writes through addNull and prints as null.
     */
    public static final JsonValue NULL = new JsonValue(JsonAny.Type.NULL) {

        @Override
        public JsonOutput appendTo(JsonOutput out) {
            return out.addNull(null);
        }

        @Override
        public String toString() {
            return "null";
        }
    };

}
