/*
 * Defines the single enrollment event condition EXT_AUTH and converts it between CBOR, where it is
 * ordinal 0, JSON, where it is the string EXT_AUTH, and text.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment event condition
 */
public enum EnrollmentEventCondition implements JsonIoValue {

    EXT_AUTH("EXT_AUTH");

    private final String value;
    private final static Map<String, EnrollmentEventCondition> CONSTANTS = new HashMap<>();

    static {
        for (EnrollmentEventCondition c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    EnrollmentEventCondition(String value) {
        this.value = value;
    }

    public static EnrollmentEventCondition from(CborValue v) {
        // Only 0 is valid here because there is one constant; any other number makes the array
        // access throw.
        return values()[v.asInt()];
    }

    public static EnrollmentEventCondition from(JsonAny v) {
        return fromValue(v.readString());
    }

    public static EnrollmentEventCondition fromValue(String value) {
        // Returns null for any string but EXT_AUTH; the overload below substitutes the given
        // default instead.
        return CONSTANTS.get(value);
    }

    public static EnrollmentEventCondition fromValue(String value, EnrollmentEventCondition dv) {
        EnrollmentEventCondition v = CONSTANTS.get(value);
        return (v == null)? dv : v;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        return json.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        // Quotes the value so it reads as a JSON string inside an enclosing message's toString
        // output.
        return buf.append('"').append(toString()).append('"');
    }

    /**
     * Return constant value.
     */
    public String value() {
        return this.value;
    }
}
