/*
 * Enumerates the kinds of identifier a LocatorId can carry. Each constant converts to its string
 * name for JSON and toString, and to its declaration position for CBOR. A map filled once at class
 * load resolves names back to constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum LocatorIdType
    implements JsonIoValue
{

    CID("CID"),
    REG_ID("REG_ID"),
    APP_ID("APP_ID"),
    DEV_ID("DEV_ID"),
    TOKEN_ID("TOKEN_ID"),
    SESSION("SESSION"),
    CARD("CARD"),
    SREG_ID("SREG_ID");
    /**
     * Filled by the static block below, which runs after all constants exist.
     */
    private final static Map<String, LocatorIdType> CONSTANTS = new HashMap<String, LocatorIdType>();

    static {
        for (LocatorIdType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    private LocatorIdType(String value) {
        this.value = value;
    }

    public static LocatorIdType from(CborValue cbor) {
        // CBOR carries the ordinal, so any integer outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return LocatorIdType.values()[cbor.asInt()];
    }

    public static LocatorIdType from(JsonAny json) {
        return fromValue(json.readString());
    }

    /**
     * Matching is exact and case-sensitive; any unknown string, including null, gives null.
     */
    public static LocatorIdType fromValue(String value) {
        LocatorIdType constant = CONSTANTS.get(value);
        return constant;
    }

    public static LocatorIdType fromValue(String value, LocatorIdType defaultValue) {
        LocatorIdType constant = CONSTANTS.get(value);
        if (constant == null) {
            return defaultValue;
        } else {
            return constant;
        }
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        return json.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Adds quotes so the value reads as a JSON string inside LocatorId's debug output.
        return sb.append('"').append(toString()).append('"');
    }

    public String value() {
        return this.value;
    }

}
