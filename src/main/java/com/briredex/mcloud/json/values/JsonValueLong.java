/*
 * Wraps one long with type INTEGER, readable as either a long or an int.
 */
package com.briredex.mcloud.json.values;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonOutput;

/**
 * Simplified representation of any JSON long.
 */
public class JsonValueLong extends JsonValue {

    long value;

    /**
     * The boxed argument is unboxed on assignment, so passing null throws NullPointerException.
     */
    public JsonValueLong(Long value) {
        super(JsonAny.Type.INTEGER);
        this.value = value;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    /**
     * The narrowing cast keeps only the low 32 bits, so 4294967297 reads as 1.
     */
    @Override
    public int readInt() {
        return (int) value;
    }

    @Override
    public long readLong() {
        return value;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }

}
