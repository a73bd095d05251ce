/*
 * Maps the four compression choices to and from their wire forms. CBOR uses each constant's
 * position in values(); JSON and plain strings use the text value stored in each constant and
 * indexed in CONSTANTS.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum Compressor implements JsonIoValue {

    NONE("NONE"),
    SNAPPY("SNAPPY"),
    DEFLATE("DEFLATE"),
    /**
     * The text value differs from the constant name: fromValue("LZ4") returns LZ_4, while
     * fromValue("LZ_4") returns null.
     */
    LZ_4("LZ4");

    private final static Map<String, Compressor> CONSTANTS = new HashMap<>();

    static {
        for (Compressor c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    Compressor(String value) {
        this.value = value;
    }

    @SuppressWarnings("unused")
    public static Compressor from(CborValue value) {
        // CBOR carries the position, so 0 is NONE and 3 is LZ_4. Reordering constants changes how
        // stored data decodes, and any other number throws ArrayIndexOutOfBoundsException.
        return values()[value.asInt()];
    }

    @SuppressWarnings("unused")
    public static Compressor from(JsonAny any) {
        return fromValue(any.readString());
    }

    public static Compressor fromValue(String value) {
        return CONSTANTS.get(value);
    }

    public static Compressor fromValue(String value, Compressor def) {
        Compressor constant = CONSTANTS.get(value);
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
