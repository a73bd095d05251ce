package com.briredex.mcloud.types.data.saga;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

//
// Saga processing control flag
//
public enum SagaControlFlag implements JsonIoValue {

    /**
     * The ordinal is the CBOR wire value: NORMAL = 0, COMPLETION_OFF = 1, COMPLETION_ON = 2,
     * TIMEOUT_OFF = 3, TIMEOUT_ON = 4. New constants go at the end.
     */
    NORMAL ("NORMAL"),

    COMPLETION_OFF ("COMPLETION_OFF"),

    COMPLETION_ON ("COMPLETION_ON"),

    TIMEOUT_OFF ("TIMEOUT_OFF"),

    TIMEOUT_ON ("TIMEOUT_ON");

    // string value of the constant:
    private final String value;

    // map of values to constants:
    private final static Map<String, SagaControlFlag> CONSTANTS = new HashMap<String, SagaControlFlag>();


    // map constants:
    static {
        // This runs after all constants exist, mapping each string value to its constant for JSON
        // decoding.
        for (SagaControlFlag c: values()) {
            CONSTANTS.put(c.value, c);
        }	// for values
    }


    // private constructor from code value
    private SagaControlFlag(String value) {
        this.value = value;
    }


    //
    // From CBOR
    //
    public static SagaControlFlag from(CborValue source) {
        // A CBOR integer outside 0..4 throws ArrayIndexOutOfBoundsException.
        return SagaControlFlag.values()[source.asInt()];
    }


    //
    // From JSON
    //
    public static SagaControlFlag from(JsonAny source) {
        return SagaControlFlag.fromValue(source.readString());
    }


    //
    // from string value
    //
    public static SagaControlFlag fromValue(String value) {
        // An unknown or null string returns null.
        return CONSTANTS.get(value);
    }


    //
    // from string value
    //
    public static SagaControlFlag fromValue(String value, SagaControlFlag defaultValue) {
        // This falls back to the given default when the string is unknown or null.
        SagaControlFlag result = CONSTANTS.get(value);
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
        target.append('"');
        target.append(this.toString());
        return target.append('"');
    }


    // String value:
    public String value() {
        return this.value;
    }

}	// enum
