/*
 * Lists the secret encodings NONE, VAULT and HSM, each holding its own name as text. Reads them
 * from CBOR by ordinal and from JSON or strings by that text, and writes JSON as the text.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SecretEncoding implements JsonIoValue {

    NONE("NONE"),

    VAULT("VAULT"),

    HSM("HSM");
    /**
     * Text-to-constant index, built once by the static block below.
     */
    private static final Map<String, SecretEncoding> CONSTANTS = new HashMap<String, SecretEncoding>();

    static {
        for (SecretEncoding c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    SecretEncoding(String value) {
        this.value = value;
    }

    public static SecretEncoding from(CborValue value) {
        // The CBOR form is the ordinal, so reordering constants changes what stored numbers mean:
        // 1 reads as VAULT, and anything outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    public static SecretEncoding from(JsonAny node) {
        return fromValue(node.readString());
    }

    /**
     * An unrecognized or null string gives null; the overload below substitutes a caller default.
     */
    public static SecretEncoding fromValue(String value) {
        SecretEncoding constant = CONSTANTS.get(value);
        return constant;
    }

    public static SecretEncoding fromValue(String value, SecretEncoding defaultValue) {
        SecretEncoding constant = CONSTANTS.get(value);
        if (constant == null) {
            return defaultValue;
        } else {
            return constant;
        }
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Wraps the value in double quotes; no escaping is done, and none is needed for these
        // names.
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
