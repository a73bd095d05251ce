/*
 * Maps the three deployment kinds to and from their wire forms. CBOR uses each constant's position
 * in values(); JSON and plain strings use the text value stored in each constant and indexed in
 * CONSTANTS.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum CloudInstanceType implements JsonIoValue {

    TEST("TEST"),
    PROD("PROD"),
    DEMO("DEMO");

    private final static Map<String, CloudInstanceType> CONSTANTS = new HashMap<>();

    static {
        for (CloudInstanceType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    CloudInstanceType(String value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    public static CloudInstanceType from(CborValue value) {
        // CBOR carries the position, so 0 is TEST, 1 is PROD and 2 is DEMO. Reordering constants
        // changes how stored data decodes, and any other number throws
        // ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    @SuppressWarnings("unused")
    public static CloudInstanceType from(JsonAny any) {
        return fromValue(any.readString());
    }

    public static CloudInstanceType fromValue(String value) {
        return CONSTANTS.get(value);
    }

    public static CloudInstanceType fromValue(String value, CloudInstanceType def) {
        // An unknown string falls back to the default, so fromValue("QA", PROD) returns PROD.
        CloudInstanceType constant = CONSTANTS.get(value);
        return constant == null ? def : constant;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(value);
    }

    @Override
    public String toString() {
        return value;
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        return builder.append('"').append(toString()).append('"');
    }

    public String value() {
        return this.value;
    }

}
