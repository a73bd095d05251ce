/*
 * Enumerates operation result codes, from OK through the ERR_ variants. Each constant's string
 * equals its name and is what JSON reads and writes, while CBOR carries the ordinal. A static map
 * built once from values() turns strings back into constants, and the array from values() turns
 * integers back into them. As a result, both the spelling and the order of constants are part of
 * the wire format.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum RetCode implements JsonIoValue
{
    OK("OK"),
    ERROR("ERROR"),
    ERR_TEMP("ERR_TEMP"),
    ERR_FORMAT("ERR_FORMAT"),
    ERR_PLATFORM("ERR_PLATFORM"),
    ERR_NOT_FOUND("ERR_NOT_FOUND"),
    ERR_RUN("ERR_RUN"),
    ERR_CLIENT("ERR_CLIENT"),
    ERR_TRIES("ERR_TRIES"),
    ERR_SECURITY("ERR_SECURITY"),
    ERR_BLOCKED("ERR_BLOCKED"),
    ERR_SESSION("ERR_SESSION"),
    ERR_DECLINE("ERR_DECLINE"),
    ERR_VERSION("ERR_VERSION"),
    ERR_CONF("ERR_CONF"),
    ERR_CARD("ERR_CARD"),
    ERR_ATTEMPT("ERR_ATTEMPT"),
    ERR_MOVED("ERR_MOVED"),
    ERR_SERVICE("ERR_SERVICE"),
    ERR_DUPLICATE("ERR_DUPLICATE"),
    ERR_MODEL("ERR_MODEL"),
    ERR_UPDATE("ERR_UPDATE"),
    ERR_APP_TYPE("ERR_APP_TYPE"),
    ERR_SAGA_EXISTS("ERR_SAGA_EXISTS"),
    ERR_ENROLLED("ERR_ENROLLED"),
    ERR_NO_SIM("ERR_NO_SIM"),
    ERR_PHONE_MISMATCH("ERR_PHONE_MISMATCH"),
    ERR_DEBUG_MODE("ERR_DEBUG_MODE"),
    ERR_DEBUGGER("ERR_DEBUGGER"),
    ERR_DEVICE("ERR_DEVICE"),
    ERR_ACTION("ERR_ACTION"),
    ERR_HSM("ERR_HSM"),
    ERR_SAGA_STATUS("ERR_SAGA_STATUS"),
    ERR_NOT_SUPPORTED("ERR_NOT_SUPPORTED"),
    ERR_DEVICES_LIMIT("ERR_DEVICES_LIMIT"),
    ERR_NOP("ERR_NOP"),
    ERR_TIMEOUT("ERR_TIMEOUT"),
    ERR_LIMIT("ERR_LIMIT"),
    ERR_CVV("ERR_CVV"),
    ERR_CARD_EXPIRED("ERR_CARD_EXPIRED"),
    ERR_REQUEST("ERR_REQUEST"),
    ERR_CONNECT("ERR_CONNECT"),
    ERR_CCOM("ERR_CCOM");

    /**
     * This holds one entry per constant, keyed by its value string. A duplicate string would leave
     * only the later constant reachable.
     */
    private static final Map<String, RetCode> CONSTANTS = new HashMap<String, RetCode>();

    static
    {
        for (RetCode c : values()) { CONSTANTS.put(c.value, c); }
    }

    private final String value;

    private RetCode(String value) { this.value = value; }

    public static RetCode from(CborValue value)
    {
       // The integer is used as an index into declaration order, so 0 is OK, 1 is ERROR and 2 is
       // ERR_TEMP. New codes must be added at the end to keep existing numbers valid. A negative
       // or too-large integer throws ArrayIndexOutOfBoundsException.
       return RetCode.values()[value.asInt()];
    }

    public static RetCode from(JsonAny value)
    {
       // An unrecognised JSON string yields null, not an exception.
       return fromValue(value.readString());
    }

    public static RetCode fromValue(String value) { return(CONSTANTS.get(value)); }

    /**
     * Substitutes the given default when the string has no match; for example, "err_temp" returns
     * the default because the lookup is case-sensitive.
     */
    public static RetCode fromValue(String value, RetCode defaultValue)
    {
       final RetCode result = CONSTANTS.get(value);
       return((result == null) ? defaultValue : result);
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) { return output.add(value); }

    @Override
    public String toString() { return(value); }

    /**
     * The quoted form is used when a code is embedded in a JSON-like toString.
     */
    @Override
    public StringBuilder toString(StringBuilder strb) { return strb.append('"').append(toString()).append('"'); }

    public String value() { return(value); }
}
