/*
 * Names the password hash algorithms and gives each a string value for JSON and its ordinal for
 * CBOR; PasswordHash writes the ordinal via type.ordinal(). Lookups by string go through the map
 * that the static block fills.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum PasswordHashType implements JsonIoValue {
    NONE("NONE"),
    /**
     * The constant name differs from its value: fromValue("SHA256") returns SHA_256, while
     * fromValue("SHA_256") returns null.
     */
    SHA_256("SHA256");
    private final static Map<String, PasswordHashType> CONSTANTS = new HashMap<String, PasswordHashType> ();

    static {
        for (PasswordHashType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    PasswordHashType(String value) {this.value = value;}

    /**
     * Position 0 is NONE and 1 is SHA_256, so these must not be reordered. Any other number throws
     * ArrayIndexOutOfBoundsException.
     */
    public static PasswordHashType from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static PasswordHashType from(JsonAny jsonValue) {
        return PasswordHashType.fromValue(jsonValue.readString());
    }

    public static PasswordHashType fromValue(String v) {
        return CONSTANTS.get(v);
    }

    public static PasswordHashType fromValue(String v, PasswordHashType d) {
        final PasswordHashType c = CONSTANTS.get(v);
        return c == null ? d : c;
    }

    public JsonOutput appendTo(final JsonOutput output) {
        // Writes the value rather than the name, so SHA_256 appears in JSON as "SHA256".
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
