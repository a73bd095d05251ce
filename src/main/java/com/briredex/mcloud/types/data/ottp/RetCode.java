/*
 * Converts return codes to and from their two wire forms: JSON uses each constant's string, and
 * CBOR uses its declaration position. JSON input is looked up by string in a table built once when
 * the enum loads. CBOR input indexes values() by the integer read, which matches Result.appendTo
 * writing ordinal().
 */
package com.briredex.mcloud.types.data.ottp;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Request processing return code (machine readable)
 */
public enum RetCode implements JsonIoValue {
    /**
     * OK
     */
    OK("OK"),
    /**
     * ERROR
     */
    ERROR("ERROR"),
    /**
     * ERR_TEMP
     */
    ERR_TEMP("ERR_TEMP"),
    /**
     * ERR_FORMAT
     */
    ERR_FORMAT("ERR_FORMAT"),
    /**
     * ERR_RUN
     */
    ERR_RUN("ERR_RUN"),
    /**
     * ERR_CLIENT
     */
    ERR_CLIENT("ERR_CLIENT"),
    /**
     * ERR_TOKEN
     */
    ERR_TOKEN("ERR_TOKEN"),
    /**
     * ERR_TRIES
     */
    ERR_TRIES("ERR_TRIES"),
    /**
     * ERR_DECLINE
     */
    ERR_DECLINE("ERR_DECLINE"),
    /**
     * ERR_CARD
     */
    ERR_CARD("ERR_CARD"),
    /**
     * ERR_DEVICES_LIMIT
     */
    ERR_DEVICES_LIMIT("ERR_DEVICES_LIMIT"),
    /**
     * ERR_TIMEOUT
     */
    ERR_TIMEOUT("ERR_TIMEOUT"),
    /**
     * ERR_TOKENS_LIMIT
     */
    ERR_TOKENS_LIMIT("ERR_TOKENS_LIMIT");

    private final String value;
    private static final Map<String, RetCode> CONSTANTS = new HashMap<>();

    static {
        for (RetCode c : values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    RetCode(String value) {
        this.value = value;
    }

    public String value() {
        return this.value;
    }

    public static RetCode from(CborValue value) {
        // The integer is the declaration position, so reordering or inserting constants changes
        // every CBOR code after it. For example, 0 gives OK and 12 gives ERR_TOKENS_LIMIT, and any
        // value outside 0 to 12 throws ArrayIndexOutOfBoundsException.
        return RetCode.values()[value.asInt()];
    }

    public static RetCode from(JsonAny any) {
        return fromValue(any.readString());
    }

    public static RetCode fromValue(String value) {
        // An unknown string returns null rather than throwing. Result.rc then stays null, and
        // Result.validate reports rc as missing.
        return CONSTANTS.get(value);
    }

    public static RetCode fromValue(String value, RetCode defaultValue) {
        RetCode t = CONSTANTS.get(value);
        return (t == null) ? defaultValue : t;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        return output.add(this.value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // No escaping is applied here; each value consists only of capital letters and
        // underscores.
        return builder.append('"').append(toString()).append('"');
    }
}
