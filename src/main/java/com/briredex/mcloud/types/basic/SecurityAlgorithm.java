/*
 * Lists the security algorithms AES, TDES, RSA and HMAC, each keeping its own name as text.
 * Decodes CBOR by ordinal position, decodes JSON or strings through a text lookup, and writes JSON
 * as that text.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SecurityAlgorithm implements JsonIoValue {

    AES("AES"),

    TDES("TDES"),

    RSA("RSA"),

    HMAC("HMAC");
    /**
     * Maps each text value to its constant; populated once when the enum class initializes.
     */
    private static final Map<String, SecurityAlgorithm> CONSTANTS = new HashMap<String, SecurityAlgorithm>();

    static {
        for (SecurityAlgorithm c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    SecurityAlgorithm(String value) {
        this.value = value;
    }

    public static SecurityAlgorithm from(CborValue value) {
        // Stored CBOR values are ordinals, so the declaration order must stay fixed: 3 reads as
        // HMAC, and a number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    public static SecurityAlgorithm from(JsonAny node) {
        return fromValue(node.readString());
    }

    /**
     * Yields null when the text matches no constant or is null; use the two-argument form to get a
     * fallback.
     */
    public static SecurityAlgorithm fromValue(String value) {
        SecurityAlgorithm constant = CONSTANTS.get(value);
        return constant;
    }

    public static SecurityAlgorithm fromValue(String value, SecurityAlgorithm defaultValue) {
        SecurityAlgorithm constant = CONSTANTS.get(value);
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
        // Emits the value in double quotes without escaping, which the plain uppercase names here
        // never require.
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
