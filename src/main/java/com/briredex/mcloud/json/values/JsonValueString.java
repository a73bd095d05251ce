/*
 * Wraps one string with type STRING. appendTo and readString pass it on unchanged.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

/**
 * Simplified representation of any JSON string.
 */
public class JsonValueString extends JsonValue {

    String value;

    public JsonValueString(String value) {
        super(JsonAny.Type.STRING);
        this.value = value;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public String readString() {
        return value;
    }

    /**
     * Puts quotes around the raw text without escaping it, so a null value prints as "null" with
     * the quotes.
     */
    @Override
    public String toString() {
        return "\"" + value + "\"";
    }

}
