/*
 * Enumerates enroll, resign and update events for tokens, apps, devices and clients, twelve
 * constants in all. JSON uses each constant's string value, here equal to its name, and CBOR uses
 * its ordinal. The static block fills the value lookup that both fromValue forms use.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum PastActivityType implements JsonIoValue {
    TOKEN_ENROLL("TOKEN_ENROLL"),
    TOKEN_RESIGN("TOKEN_RESIGN"),
    TOKEN_UPDATE("TOKEN_UPDATE"),
    APP_ENROLL("APP_ENROLL"),
    APP_RESIGN("APP_RESIGN"),
    APP_UPDATE("APP_UPDATE"),
    DEVICE_ENROLL("DEVICE_ENROLL"),
    DEVICE_RESIGN("DEVICE_RESIGN"),
    DEVICE_UPDATE("DEVICE_UPDATE"),
    CLIENT_ENROLL("CLIENT_ENROLL"),
    CLIENT_RESIGN("CLIENT_RESIGN"),
    CLIENT_UPDATE("CLIENT_UPDATE");
    private final static Map<String, PastActivityType> CONSTANTS = new HashMap<String, PastActivityType> ();

    static {
        for (PastActivityType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    PastActivityType(String value) {this.value = value;}

    /**
     * Ordinals come in threes per subject: 0-2 are token events, 3-5 app, 6-8 device and 9-11
     * client, so 7 decodes to DEVICE_RESIGN. New constants belong at the end, and a number outside
     * 0..11 throws ArrayIndexOutOfBoundsException.
     */
    public static PastActivityType from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static PastActivityType from(JsonAny jsonValue) {
        return PastActivityType.fromValue(jsonValue.readString());
    }

    public static PastActivityType fromValue(String v) {
        return CONSTANTS.get(v);
    }

    public static PastActivityType fromValue(String v, PastActivityType d) {
        final PastActivityType c = CONSTANTS.get(v);
        return c == null ? d : c;
    }

    public JsonOutput appendTo(final JsonOutput output) {
        return output.add(value);
    }

    public String toString() {
        return value;
    }

    public StringBuilder toString(final StringBuilder sb) {
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }
}
