/*
 * Maps four authentication outcomes between their string value, used for JSON and text, and their
 * declaration position, used for CBOR. String lookups go through a table filled once when the
 * class loads. CBOR decoding indexes the constant array directly, so the order of the constants is
 * part of the wire format.
 */
package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum AuthenticationDecision
    implements JsonIoValue {

    DECLINE ("DECLINE"),
    APPROVE ("APPROVE"),
    FAILURE ("FAILURE"),
    BLOCKED ("BLOCKED");

    private final String value;

    AuthenticationDecision (String value) {
        this.value = value;
    }

    public static AuthenticationDecision from(CborValue source) {
        // The CBOR integer is the constant's position: 0 gives DECLINE and 3 gives BLOCKED. Any
        // number outside 0..3 throws ArrayIndexOutOfBoundsException.
        return values()[source.asInt()];
    }

    public static AuthenticationDecision from(JsonAny source) {
        return fromValue(source.readString());
    }

    public String value() {
        return value;
    }

    /**
     * Keyed by each constant's string value and filled by the static block below, which runs
     * before any lookup can happen.
     */
    private static final Map<String, AuthenticationDecision> CONSTANTS = new HashMap<>();

    static {
        for (AuthenticationDecision c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    public static AuthenticationDecision fromValue(String value) {
        // An unknown or null string gives null, because HashMap.get returns null for a missing
        // key.
        return CONSTANTS.get(value);
    }

    /** Find enum value by name
     * @param value Enum name
     * @param defaultValue Value to be returned if value is not found
     * @return Enum value or the defaultValue
     */
    public static AuthenticationDecision fromValue(String value, AuthenticationDecision defaultValue) {
        AuthenticationDecision result = CONSTANTS.get(value);
        if (result == null) {
                result = defaultValue;
        }
        return result;
    }

    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    @Override
    public String toString() {
        return value;
    }

    public StringBuilder toString(StringBuilder sb) {
        sb.append('"');
        sb.append(this.toString());
        sb.append('"');
        return sb;
    }

}
