/*
 * Maps between enum constants and their string values through a lookup table built when the class
 * loads; JSON reads go through that table, CBOR reads index the constants by number.
 */
package com.briredex.mcloud.types.data.ts;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Grid auth request type (GridAuthType.json). It declares no constants: a value read from JSON
 * gives null.
 */
public enum GridAuthType implements JsonIoValue {
    ;

    /**
     * Filled from values() and keyed by each constant's string.
     */
    private final static Map<String, GridAuthType> CONSTANTS = new HashMap<String, GridAuthType>();

    static {
        for (GridAuthType type : values()) {
            CONSTANTS.put(type.value, type);
        }
    }

    private final String value;

    GridAuthType(String value) {
        this.value = value;
    }

    public static GridAuthType from(CborValue cbor) {
        // Uses the CBOR integer as an ordinal into values(), which is empty here.
        return values()[cbor.asInt()];
    }

    public static GridAuthType from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static GridAuthType fromValue(String value) {
        // Gives null for any string that is not a key; with no constants that is every string.
        return CONSTANTS.get(value);
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append('"').append(toString()).append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }
}
