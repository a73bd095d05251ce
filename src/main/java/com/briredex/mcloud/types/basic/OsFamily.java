/*
 * Names operating system families and converts them between constants, their string values for
 * JSON, and ordinals for CBOR. The static block indexes the constants by value, so a lookup by
 * string needs no scan.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum OsFamily implements JsonIoValue {
    UNKNOWN("UNKNOWN"),
    LINUX("LINUX"),
    WINDOWS("WINDOWS"),
    DARWIN("DARWIN");
    private final static Map<String, OsFamily> CONSTANTS = new HashMap<String, OsFamily> ();

    static {
        for (OsFamily c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    OsFamily(String value) {this.value = value;}

    /**
     * Decodes by position, so 0 is UNKNOWN and 3 is DARWIN. Any other integer throws
     * ArrayIndexOutOfBoundsException rather than falling back to UNKNOWN.
     */
    public static OsFamily from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static OsFamily from(JsonAny jsonValue) {
        return OsFamily.fromValue(jsonValue.readString());
    }

    public static OsFamily fromValue(String v) {
        return CONSTANTS.get(v);
    }

    /**
     * Returns d when v matches no value, including null, because the map holds no null key.
     */
    public static OsFamily fromValue(String v, OsFamily d) {
        final OsFamily c = CONSTANTS.get(v);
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
