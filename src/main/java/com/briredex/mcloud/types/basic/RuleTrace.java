/*
 * Enumerates the rule trace levels OFF, ID, FIRED and ALL, each carrying its own name as its text
 * value. Maps them from CBOR by ordinal and from JSON or strings by that text.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum RuleTrace implements JsonIoValue {

    OFF("OFF"),

    ID("ID"),

    FIRED("FIRED"),

    ALL("ALL");
    /**
     * Lookup by text value, filled once in the static block after all constants exist.
     */
    private static final Map<String, RuleTrace> CONSTANTS = new HashMap<String, RuleTrace>();

    static {
        for (RuleTrace c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    RuleTrace(String value) {
        this.value = value;
    }

    public static RuleTrace from(CborValue value) {
        // CBOR carries the ordinal, so declaration order fixes the encoding: 2 reads as FIRED, and
        // a number outside 0 to 3 throws ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    public static RuleTrace from(JsonAny node) {
        return fromValue(node.readString());
    }

    /**
     * Returns null for unknown or null text; the two-argument form returns its default instead.
     */
    public static RuleTrace fromValue(String value) {
        RuleTrace constant = CONSTANTS.get(value);
        return constant;
    }

    public static RuleTrace fromValue(String value, RuleTrace defaultValue) {
        RuleTrace constant = CONSTANTS.get(value);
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
        // Quotes the value without escaping, which these plain constant names do not need.
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
