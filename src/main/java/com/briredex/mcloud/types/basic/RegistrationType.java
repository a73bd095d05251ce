/*
 * Lists the kinds of registration id. Each constant carries a string equal to its name, which is
 * used in JSON, while CBOR uses the ordinal. A static map built from values() resolves strings
 * back to constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum RegistrationType implements JsonIoValue
{
    GID("GID"),
    NID("NID"),
    PID("PID"),
    PASSPORT("PASSPORT"),
    VAT("VAT"),
    SSN("SSN"),
    POSTAL("POSTAL"),
    PHONE("PHONE"),
    EMAIL("EMAIL"),
    WEB("WEB"),
    SOCIAL("SOCIAL"),
    LOGIN("LOGIN"),
    HOME("HOME"),
    WORK("WORK"),
    ORG("ORG"),
    CBS_ID("CBS_ID"),
    CMS_ID("CMS_ID"),
    CONSUMER("CONSUMER"),
    CBS_BRANCH("CBS_BRANCH");

    /**
     * Filled once at class load; lookups are exact and case-sensitive, so "gid" yields null.
     */
    private static final Map<String, RegistrationType> CONSTANTS = new HashMap<String, RegistrationType>();

    static
    {
        for (RegistrationType c : values()) { CONSTANTS.put(c.value, c); }
    }

    private final String value;

    private RegistrationType(String value) { this.value = value; }

    public static RegistrationType from(CborValue value)
    {
       // Decoding by position means constants must not be reordered; an integer 2 gives PID, and
       // an integer past the last constant throws ArrayIndexOutOfBoundsException.
       return RegistrationType.values()[value.asInt()];
    }

    public static RegistrationType from(JsonAny value)
    {
       return fromValue(value.readString());
    }

    /**
     * Returns null for an unknown string, including a null input.
     */
    public static RegistrationType fromValue(String value) { return(CONSTANTS.get(value)); }

    public static RegistrationType fromValue(String value, RegistrationType defaultValue)
    {
       final RegistrationType result = CONSTANTS.get(value);
       return((result == null) ? defaultValue : result);
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) { return output.add(value); }

    @Override
    public String toString() { return(value); }

    /**
     * Wraps the plain value in quotes, so a nested registration prints as "type": "GID".
     */
    @Override
    public StringBuilder toString(StringBuilder strb) { return strb.append('"').append(toString()).append('"'); }

    public String value() { return(value); }
}
