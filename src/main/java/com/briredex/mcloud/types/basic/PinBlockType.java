/*
 * Names the PIN block formats and converts them between constants, JSON string values and CBOR
 * ordinals. The static block fills the value map once all constants exist, and fromValue and
 * from(JsonAny) then read it. A string with no match yields null or the given default.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum PinBlockType implements JsonIoValue {
    ISO_0("ISO_0"),
    ISO_1("ISO_1"),
    ISO_2("ISO_2"),
    ISO_3("ISO_3"),
    THALES_41("THALES_41");
    private final static Map<String, PinBlockType> CONSTANTS = new HashMap<String, PinBlockType> ();

    static {
        for (PinBlockType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    PinBlockType(String value) {this.value = value;}

    /**
     * Index 0 is ISO_0, up to 4 for THALES_41. Inserting a constant in the middle would shift the
     * meaning of stored values, and an out-of-range number throws ArrayIndexOutOfBoundsException.
     */
    public static PinBlockType from(final CborValue value) {
        return values()[value.asInt()];
    }

    public static PinBlockType from(JsonAny jsonValue) {
        return PinBlockType.fromValue(jsonValue.readString());
    }

    public static PinBlockType fromValue(String v) {
        return CONSTANTS.get(v);
    }

    public static PinBlockType fromValue(String v, PinBlockType d) {
        final PinBlockType c = CONSTANTS.get(v);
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
