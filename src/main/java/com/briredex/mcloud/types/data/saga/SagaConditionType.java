package com.briredex.mcloud.types.data.saga;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

//
// Saga condition type values
//
public enum SagaConditionType implements JsonIoValue {

    /**
     * The ordinal is the CBOR wire value: COMPLETION = 0, FAILURE = 1, COMPLETION_REQ = 2.
     * Reordering or inserting constants changes how stored data decodes, so new constants go at
     * the end.
     */
    COMPLETION ("COMPLETION"),

    FAILURE ("FAILURE"),

    COMPLETION_REQ ("COMPLETION_REQ");

    // string value of the constant:
    private final String value;

    // map of values to constants:
    private final static Map<String, SagaConditionType> CONSTANTS = new HashMap<String, SagaConditionType>();


    // map constants:
    static {
        // This runs after all constants exist, mapping each string value to its constant for JSON
        // decoding.
        for (SagaConditionType c: values()) {
            CONSTANTS.put(c.value, c);
        }	// for values
    }


    // private constructor from code value
    private SagaConditionType(String value) {
        this.value = value;
    }


    //
    // From CBOR
    //
    public static SagaConditionType from(CborValue source) {
        // A CBOR integer outside 0..2 throws ArrayIndexOutOfBoundsException instead of returning
        // null.
        return SagaConditionType.values()[source.asInt()];
    }


    //
    // From JSON
    //
    public static SagaConditionType from(JsonAny source) {
        return SagaConditionType.fromValue(source.readString());
    }


    //
    // from string value
    //
    public static SagaConditionType fromValue(String value) {
        // An unknown or null string returns null.
        return CONSTANTS.get(value);
    }


    //
    // from string value
    //
    public static SagaConditionType fromValue(String value, SagaConditionType defaultValue) {
        SagaConditionType result = CONSTANTS.get(value);
        return (result == null)? defaultValue : result;
    }


    //
    // Write JSON
    //
    @Override
    public JsonOutput appendTo(JsonOutput target) {
        // JSON uses the string value, while CBOR uses the ordinal.
        return target.add(value);
    }


    //
    // toString
    //
    @Override
    public String toString() {
        return this.value;
    }


    //
    // Append to StringBuilder
    //
    @Override
    public StringBuilder toString(StringBuilder target) {
        // Quoted so it fits the JSON-like text produced by the owning object's toString.
        target.append('"');
        target.append(this.toString());
        return target.append('"');
    }


    // String value:
    public String value() {
        return this.value;
    }

}	// enum
