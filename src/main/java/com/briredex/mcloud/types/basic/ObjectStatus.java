/*
 * Lists the lifecycle states an object can be in and converts them to and from JSON, by string
 * value, and CBOR, by ordinal position. A static block builds the value-to-constant map that
 * fromValue, and through it from(JsonAny), consults. An unknown string yields null, or the
 * caller's default in the two-argument form.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum ObjectStatus implements JsonIoValue {
    ACTIVE("ACTIVE"),
    INIT("INIT"),
    BLOCKED("BLOCKED"),
    CLOSED("CLOSED"),
    INVALID("INVALID");
    private final static Map<String, ObjectStatus> CONSTANTS = new HashMap<String, ObjectStatus> ();

    static {
        for (ObjectStatus c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    ObjectStatus(String value) {this.value = value;}

    /**
     * CBOR stores the ordinal, so 0 is ACTIVE and 4 is INVALID, and the constants must keep their
     * order. Any other number throws ArrayIndexOutOfBoundsException.
     */
    public static ObjectStatus from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static ObjectStatus from(JsonAny jsonValue) {
        return ObjectStatus.fromValue(jsonValue.readString());
    }

    public static ObjectStatus fromValue(String v) {
        return CONSTANTS.get(v);
    }

    public static ObjectStatus fromValue(String v, ObjectStatus d) {
        final ObjectStatus c = CONSTANTS.get(v);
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
