/*
 * Maps the three authorization states to and from their wire forms. JSON carries each constant's
 * string value, found through a static map that is filled once at class load. CBOR carries the
 * constant's ordinal, so the order in which the constants are declared is part of the binary
 * format.
 */
package com.briredex.mcloud.types.data.ottp;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum AuthState implements JsonIoValue {
    INIT("INIT") // NOSONAR
    , SUCCEED("SUCCEED") // NOSONAR
    , FAIL("FAIL") // NOSONAR
    ;

    /**
     * Filled only by the static block below, keyed by each constant's string value.
     */
    private final static Map<String, AuthState> CONSTANTS = new HashMap<String, AuthState>();

    static {
        for (AuthState auth_State : values()) {
            CONSTANTS.put(auth_State.value, auth_State);
        }
    }

    private final String value;

    AuthState(String value) {
        this.value = value;
    }

    public static AuthState from(CborValue cbor) {
        // Treats the CBOR integer as an index into declaration order, so 1 gives SUCCEED; a
        // negative or too large index throws ArrayIndexOutOfBoundsException.
        return values()[cbor.asInt()];
    }

    public static AuthState from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static AuthState fromValue(String value) {

        // An unknown string or null gives null, because HashMap.get finds no entry.
        return CONSTANTS.get(value);
    }

    public static AuthState fromValue(String value, AuthState defValue) {

        AuthState ret = CONSTANTS.get(value);

        return ret == null ? defValue : ret;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append('"').append(toString()).append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
