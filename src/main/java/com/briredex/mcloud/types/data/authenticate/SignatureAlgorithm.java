/*
 * Enumerates signature algorithms and ties each to a text code used in JSON and string output,
 * while CBOR input picks a constant by its position. A static map built once from every constant
 * resolves text codes back to constants.
 */
package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SignatureAlgorithm implements JsonIoValue {
    NONE               ("NONE"),
    HMAC_SHA_256       ("HMAC_SHA256"),
    RSA_PKCS_256       ("RSA_PKCS256"),
    RSA_PSS_256        ("RSA_PSS256");

    /**
     * Keyed by the text code and filled once at class load, so fromValue lookups need no scan of
     * values().
     */
    private final static Map<String, SignatureAlgorithm> CONSTANTS = new HashMap<>();
    static {
        for (SignatureAlgorithm c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    SignatureAlgorithm(String value) {
        this.value = value;
    }

    public static SignatureAlgorithm from(CborValue item) {
        // The CBOR form is the declaration position, so reordering or inserting constants changes
        // how stored data decodes; an integer outside 0 to 3 throws
        // ArrayIndexOutOfBoundsException.
        return SignatureAlgorithm.values()[item.asInt()];
    }

    public static SignatureAlgorithm from(JsonAny item) {
        return fromValue(item.readString());
    }

    public static SignatureAlgorithm fromValue(String value) {
        // Returns null for an unknown or null code; for example "HMAC_SHA_256" (the constant name)
        // is not found, only "HMAC_SHA256" is.
        return CONSTANTS.get(value);
    }

    public static SignatureAlgorithm fromValue(String value, SignatureAlgorithm defaultValue) {
        SignatureAlgorithm result = CONSTANTS.get(value);
        return result == null ? defaultValue : result;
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
    public StringBuilder toString(StringBuilder buf) {
        // Wraps the code in double quotes so it reads as a JSON string inside an enclosing
        // toString output.
        buf.append('"');
        buf.append(toString());
        buf.append('"');
        return buf;
    }

    public String value() {
        return this.value;
    }
}
