/*
 * Enumerates the saga event kinds, each carrying the string that is written to and read from JSON,
 * plus a lookup map from that string back to the constant. JSON identifies a kind by its string,
 * while CBOR identifies it by declaration position.
 */
package com.briredex.mcloud.types.data.saga;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Saga Event Type
 */
public enum SagaEventType implements JsonIoValue {

    SAGA_EVENT("SAGA_EVENT"),

    SAGA_BEGIN("SAGA_BEGIN"),

    SAGA_END("SAGA_END"),

    SAGA_FAIL("SAGA_FAIL"),

    SAGA_REVERSAL("SAGA_REVERSAL"),

    SAGA_RESUME("SAGA_RESUME"),

    SAGA_PUT("SAGA_PUT");
    private final String value;
    /**
     * Filled once by the static block from values(), keyed by each constant's string.
     */
    private final static Map<String, SagaEventType> CONSTANTS = new HashMap<String, SagaEventType>();

    static {
        for (SagaEventType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private SagaEventType(String value) {
        this.value = value;
    }

    /**
     * Writes the value to the JSON output
     */
    @Override
    public JsonOutput appendTo(JsonOutput to) {
        return to.add(value);
    }

    /**
     * @return builder with the quoted value appended
     */
    @Override
    public StringBuilder toString(StringBuilder to) {
        to.append('"');
        to.append(toString());
        to.append('"');
        return to;
    }

    public String value() {
        return this.value;
    }

    public static SagaEventType from(CborValue cbor) {
        // Uses the integer as an index into declaration order, so 2 gives SAGA_END. Reordering or
        // inserting constants changes what stored numbers mean, and an out-of-range number throws.
        return SagaEventType.values()[cbor.asInt()];
    }

    public static SagaEventType from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static SagaEventType fromValue(String value) {
        // Returns null when no constant has exactly this string; matching is case-sensitive.
        return CONSTANTS.get(value);
    }

    public static SagaEventType fromValue(String value, SagaEventType defaultValue) {
        SagaEventType retval = fromValue(value);
        return retval == null ? defaultValue : retval;
    }

    @Override
    public String toString() {
        return value;
    }

}
