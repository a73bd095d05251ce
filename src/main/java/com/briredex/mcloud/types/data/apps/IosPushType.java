package com.briredex.mcloud.types.data.apps;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * iOS push type
 * <p>
 */
@SuppressWarnings("unused")
public enum IosPushType
    implements JsonIoValue
{

    /**
     * CBOR decoding picks constants by ordinal. Reordering these or inserting one before the end
     * changes what stored CBOR values decode to.
     */
    SILENT("SILENT"),
    MUTABLE("MUTABLE");
    private final String value;
    private final static Map<String, IosPushType> CONSTANTS = new HashMap<String, IosPushType>();

    static {
        for (IosPushType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private IosPushType(String value) {
        this.value = value;
    }

    /**
     * Factory method for creation
     * 
     * @param value object to read data from
     * @return the {@link IosPushType} constant with the given ordinal
     */
    public static IosPushType from(final CborValue value) {
        // A number outside 0 to 1 throws ArrayIndexOutOfBoundsException rather than returning
        // null.
        return (values()[value.asInt()]);
    }

    /**
     * Factory method for creation
     * 
     * @param value JsonValue to read data from
     * @return the matching {@link IosPushType} constant, or null if none matches
     */
    public static IosPushType from(final JsonAny value) {
        return IosPushType.fromValue(value.readString());
    }

    public static IosPushType fromValue(String value) {
        // Returns null for any string that is not an exact, case-sensitive match. The two-argument
        // form supplies a fallback instead.
        return CONSTANTS.get(value);
    }

    public static IosPushType fromValue(String value, IosPushType defaultType) {
        IosPushType found = CONSTANTS.get(value);
        if (found == null) {
            return defaultType;
        }
        return found;
    }

    /**
     * Append this object to JSON output
     * 
     * @param output JSON output
     * @return the instance of JsonOutput
     */
    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        return output.add(this.value);
    }

    /**
     * Returns the string value of this constant
     * 
     * @return string value
     */
    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Generates and appends json string to stringBuilder
     * 
     * @param stringBuilder StringBuilder to append to
     * @return {@link StringBuilder} instance you could use for appending
     */
    @Override
    @SuppressWarnings("null")
    public StringBuilder toString(final StringBuilder stringBuilder) {
        stringBuilder.append('"');
        stringBuilder.append(this.toString());
        stringBuilder.append('"');
        return stringBuilder;
    }

    /**
     * Gets the value of value
     * 
     * @return The value of value
     */
    public String value() {
        return this.value;
    }

}
