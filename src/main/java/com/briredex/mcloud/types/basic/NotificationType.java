/*
 * Defines the notification kinds and converts them to and from two wire forms: JSON carries each
 * constant's string value, and CBOR carries its ordinal. The static block fills a map from string
 * value to constant. fromValue and from(JsonAny) read through that map, while from(CborValue)
 * indexes values() directly.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum NotificationType implements JsonIoValue {
    TEXT("TEXT"),
    OTP("OTP"),
    TRANSACTION("TRANSACTION");
    /**
     * Keyed by value, not by constant name, so an unknown or null string finds nothing.
     */
    private final static Map<String, NotificationType> CONSTANTS = new HashMap<String, NotificationType> ();

    static {
        for (NotificationType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    NotificationType(String value) {this.value = value;}

    /**
     * Reads the ordinal, so 1 gives OTP. Reordering or inserting constants changes what stored
     * CBOR means, and a number outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    public static NotificationType from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static NotificationType from(JsonAny jsonValue) {
        return NotificationType.fromValue(jsonValue.readString());
    }

    public static NotificationType fromValue(String v) {
        return CONSTANTS.get(v);
    }

    public static NotificationType fromValue(String v, NotificationType d) {
        final NotificationType c = CONSTANTS.get(v);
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
