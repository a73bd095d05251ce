/*
 * Lists the ten enrollment event kinds and converts them between CBOR, JSON and text. CBOR carries
 * the declaration position, while JSON and fromValue carry the string, which equals each
 * constant's name, so the declaration order fixes the CBOR numbers.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment event type
 */
public enum EnrollmentEventType implements JsonIoValue {

    NEW_APP("NEW_APP"),
    RESIGN("RESIGN"),
    UPDATE("UPDATE"),
    CALLBACK("CALLBACK"),
    ADD_CARD("ADD_CARD"),
    DEL_CARD("DEL_CARD"),
    ADD_TOKEN("ADD_TOKEN"),
    DEL_TOKEN("DEL_TOKEN"),
    CHECK("CHECK"),
    CHECK_APP_STATUS("CHECK_APP_STATUS");
    private final String value;
    private final static Map<String, EnrollmentEventType> CONSTANTS = new HashMap<>();

    static {
        for (EnrollmentEventType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    EnrollmentEventType(String value) {
        this.value = value;
    }

    public static EnrollmentEventType from(CborValue v) {
        // A decoded number n selects the nth constant: 0 gives NEW_APP and 9 gives
        // CHECK_APP_STATUS; anything outside 0 to 9 makes the array access throw.
        return values()[v.asInt()];
    }

    public static EnrollmentEventType from(JsonAny v) {
        return fromValue(v.readString());
    }

    public static EnrollmentEventType fromValue(String value) {
        // Returns null when no constant has that string; use the two-argument overload to get a
        // default instead.
        return CONSTANTS.get(value);
    }

    public static EnrollmentEventType fromValue(String value, EnrollmentEventType dv) {
        EnrollmentEventType v = CONSTANTS.get(value);
        return (v == null)? dv : v;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Writes the string, not the ordinal, so JSON output does not depend on declaration order.
        return json.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder buf) {
        return buf.append('"').append(toString()).append('"');
    }

    /**
     * Return constant value.
     */
    public String value() {
        return this.value;
    }
}
