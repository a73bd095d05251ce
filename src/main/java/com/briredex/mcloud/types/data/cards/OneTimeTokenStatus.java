package com.briredex.mcloud.types.data.cards;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Status of a one-time token. CBOR carries the ordinal and JSON the string value. Constants must
 * not be reordered or inserted before existing ones; new ones go at the end.
 */
public enum OneTimeTokenStatus implements JsonIoValue {
    OPEN("OPEN"),
    PRE_AUTHORIZED("PRE_AUTHORIZED"),
    AUTHORIZED("AUTHORIZED"),
    CLOSED("CLOSED"),
    BLOCKED("BLOCKED"),
    OPEN_LOCK("OPEN_LOCK"),
    PRE_AUTH_LOCK("PRE_AUTH_LOCK");

    private final String value;
    /**
     * Initialized before the static block below fills it; the enum constants themselves are
     * already built by then.
     */
    private final static Map<String, OneTimeTokenStatus> CONSTANTS = new HashMap<String, OneTimeTokenStatus>();

    static {
        for (OneTimeTokenStatus c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private OneTimeTokenStatus(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String value() {
        return this.value;
    }

    /**
     * Appends quoted enum constant value to given string builder.
     *
     * @param output destination string builder
     * @return destination string builder
     */
    @Override
    public StringBuilder toString(StringBuilder output) {
        return output.append("\"").append(toString()).append("\"");
    }


    /**
     * Appends enum constant value to given JSON Output destination.
     *
     * @param output - destination JSON Output
     * @return destination JSON Output
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    /**
     * Returns enum constant by given CBOR value (ordinal)
     *
     * @param value - source CBOR instance
     * @return enum constant
     */
    public static OneTimeTokenStatus from(CborValue value) {
        // An ordinal outside 0 to 6 throws ArrayIndexOutOfBoundsException rather than returning
        // null.
        return OneTimeTokenStatus.values()[value.asInt()];
    }

    /**
     * Returns enum constant by given JSON Any
     *
     * @param jsonInput - source JSON instance
     * @return enum constant, or {@code null} if not found
     */
    public static OneTimeTokenStatus from(JsonAny jsonInput) {
        // An unknown string gives null, not an exception.
        return OneTimeTokenStatus.fromValue( jsonInput.readString());
    }

    /**
     * Returns enum constant by given string
     *
     * @param value - source string
     * @return enum constant, or {@code null} if not found
     */
    public static OneTimeTokenStatus fromValue(String value) {
    // Lookup is by exact, case-sensitive value; a null value also returns null.
    OneTimeTokenStatus c = CONSTANTS.get(value);
        if (c == null) {
            return null;
        }
        return c;
    }

    /**
     * Returns enum constant by given string with default value when not found.
     *
     * @param value       - source string
     * @param defaultValue - default value
     * @return enum constant or default value
     */
    public static OneTimeTokenStatus fromValue(String value, OneTimeTokenStatus defaultValue) {
        OneTimeTokenStatus c = CONSTANTS.get(value);
        if (c == null) {
            return defaultValue;
        }
        return c;
    }
}
