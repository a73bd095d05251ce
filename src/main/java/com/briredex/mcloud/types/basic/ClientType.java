/*
 * Maps the four client kinds to and from their wire forms. CBOR uses each constant's position in
 * values(); JSON and plain strings use the text value stored in each constant and indexed in
 * CONSTANTS.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum ClientType implements JsonIoValue {

    PRIVATE("PRIVATE"),
    MERCHANT("MERCHANT"),
    FI("FI"),
    OFFICER("OFFICER");

    private final static Map<String, ClientType> CONSTANTS = new HashMap<>();

    static {
        for (ClientType c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    ClientType(String value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    public static ClientType from(CborValue value) {
        // CBOR carries the constant's position, so 0 is PRIVATE and 3 is OFFICER. Reordering or
        // inserting constants changes how stored data decodes, and a number outside 0..3 throws
        // ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    @SuppressWarnings("unused")
    public static ClientType from(JsonAny any) {
        return fromValue(any.readString());
    }

    public static ClientType fromValue(String value) {
        // Returns null for an unknown or differently cased string, such as "private".
        return CONSTANTS.get(value);
    }

    public static ClientType fromValue(String value, ClientType def) {
        ClientType constant = CONSTANTS.get(value);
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
