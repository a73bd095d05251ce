package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Lists a fixed set of constants, each carrying its own name as its string value. A JSON string
 * resolves through a name table, and a CBOR integer resolves by position in declaration order.
 */
public enum Ips implements JsonIoValue
{

    LOCAL("LOCAL"),
    VISA("VISA"),
    MC("MC"),
    AMEX("AMEX"),
    JCB("JCB"),
    CUP("CUP"),
    DINNERS("DINNERS"),
    @SuppressWarnings("UnusedDeclaration")
    MIR("MIR");
    /**
     * Filled by the static block below, which runs after all constants exist.
     */
    private final static Map<String, Ips> CONSTANTS = new HashMap<>();

    static {
        for (Ips c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    private Ips(String value) {
        this.value = value;
    }

    /**
     * The integer is a declaration position: 0 is LOCAL, 2 is MC, 7 is MIR. Numbers outside 0 to 7
     * throw ArrayIndexOutOfBoundsException, and inserting a constant before the end shifts what
     * later numbers decode to.
     */
    public static Ips from(CborValue cbor) {
        return values()[cbor.asInt()];
    }

    public static Ips from(JsonAny json) {
        return fromValue(json.readString());
    }

    /**
     * Returns null for a string matching no constant.
     */
    public static Ips fromValue(String value) {
        return CONSTANTS.get(value);
    }

    /**
     * Returns notFound instead of null when the string is unknown.
     */
    public static Ips fromValue(String value, Ips notFound) {
        Ips found = CONSTANTS.get(value);
        if (found == null) {
            found = notFound;
        }
        return found;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Writes the value between double quotes, so MC becomes "MC".
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append('\"');
        out.append(toString());
        out.append('\"');
        return out;
    }

    public String value() {
        return this.value;
    }

}
// eof (Ips.java)
