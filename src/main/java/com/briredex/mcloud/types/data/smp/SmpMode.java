/*
 * Lists the SMP protocol modes and converts each between the name used in JSON and the position
 * used in CBOR. JSON names are looked up in a table filled once when the class loads. CBOR reads
 * index straight into the declaration order, so reordering the constants changes what a stored
 * number means.
 */
package com.briredex.mcloud.types.data.smp;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SmpMode implements JsonIoValue {

    NONE("NONE"),

    IEK("IEK"),

    TSK("TSK"),

    MSK("MSK");

    private final String value;
    private final static Map<String, SmpMode> CONSTANTS = new HashMap<String, SmpMode>();

    static {
        for (SmpMode c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private SmpMode(String value) {
        this.value = value;
    }

    /**
     * Selects by declaration position, so 2 gives TSK; a number outside 0 to 3 makes the array
     * access throw.
     */
    public static SmpMode from(CborValue value) {
        return values()[value.asInt()];
    }

    public static SmpMode from(JsonAny value) {
        return fromValue(value.readString());
    }

    @Override
    public String toString() {
        return this.value;
    }

    public String value() {
        return this.value;
    }

    /**
     * An unknown name, or null, yields null rather than an exception, and from(JsonAny) passes
     * that null on to its caller.
     */
    public static SmpMode fromValue(String value) {
        SmpMode constant = CONSTANTS.get(value);
        return constant;
    }

    public static SmpMode fromValue(String value, SmpMode defaultValue) {
        SmpMode constant = CONSTANTS.get(value);
        if (constant == null) {
            return defaultValue;
        } else {
            return constant;
        }
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    /**
     * Wraps the name in double quotes so it reads as a JSON string, e.g. "IEK".
     */
    @Override
    public StringBuilder toString(StringBuilder output) {
        return output.append('"').append(toString()).append('"');
    }

}
