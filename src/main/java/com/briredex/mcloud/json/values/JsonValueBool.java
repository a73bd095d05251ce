/*
 * Wraps one boolean, writing it to output and returning it from readBoolean, the only read this
 * class supports.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

/**
 * Simplified representation of any JSON boolean.
 */
public class JsonValueBool extends JsonValue {

    boolean value;

    public JsonValueBool(boolean value) {
        super(JsonAny.Type.BOOLEAN);
        this.value = value;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public boolean readBoolean() {
        return value;
    }

    @Override
    public String toString() {
        return Boolean.toString(value);
    }

    /**
     * Shared constants for the two possible values, which can be used instead of building new
     * instances.
     */
    public static final JsonValue TRUE = new JsonValueBool(true);
    public static final JsonValue FALSE = new JsonValueBool(false);

}
