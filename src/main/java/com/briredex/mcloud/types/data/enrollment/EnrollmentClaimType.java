/*
 * Lists the 22 enrollment claim kinds, each carrying a string equal to its name, and converts them
 * between CBOR, JSON and text. CBOR uses the constant's position in declaration order while JSON
 * and fromValue use the string, so inserting or reordering constants changes the CBOR numbers but
 * not the JSON form.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Enrollment claim type
 * <p>
 * Enrollment claim type
 */
public enum EnrollmentClaimType implements JsonIoValue {

    OTP("OTP"),
    APP_PIN("APP_PIN"),
    TAC("TAC"),
    PAN("PAN"),
    PAN_CVC("PAN_CVC"),
    BIO_PK("BIO_PK"),
    PUSH_ID("PUSH_ID"),
    ENC_PK("ENC_PK"),
    PASSWORD("PASSWORD"),
    BIO_WK("BIO_WK"),
    ANY_CVM("ANY_CVM"),
    PAN_TAIL("PAN_TAIL"),
    PAN_BIN("PAN_BIN"),
    REG_ID("REG_ID"),
    REG_ADR("REG_ADR"),
    HCE_DFP("HCE_DFP"),
    HCE_LFP("HCE_LFP"),
    CVC("CVC"),
    EXP("EXP"),
    HCE_DSK("HCE_DSK"),
    APP_VER("APP_VER"),
    IAM("IAM");
    private final String value;
    /**
     * Filled once in the static block from values(), mapping each string to its constant for the
     * string lookups.
     */
    private final static Map<String, EnrollmentClaimType> CONSTANTS = new HashMap<>();

    static {
        for (EnrollmentClaimType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    EnrollmentClaimType(String value) {
        this.value = value;
    }

    public static EnrollmentClaimType from(CborValue v) {
        // Indexes values() by the decoded number: 0 gives OTP and 8 gives PASSWORD; a number
        // outside 0 to 21 makes the array access throw.
        return values()[v.asInt()];
    }

    public static EnrollmentClaimType from(JsonAny v) {
        return fromValue(v.readString());
    }

    public static EnrollmentClaimType fromValue(String value) {
        // Returns null for a string that matches no constant; the match is exact and
        // case-sensitive.
        return CONSTANTS.get(value);
    }

    public static EnrollmentClaimType fromValue(String value, EnrollmentClaimType dv) {
        EnrollmentClaimType v = CONSTANTS.get(value);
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
        return buf.append('"').append(toString()).append('"');
    }

    /**
     * Return constant value.
     */
    public String value() {
        return this.value;
    }
}
