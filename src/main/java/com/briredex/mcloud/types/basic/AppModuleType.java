/*
 * Names the app module kinds and maps each constant to and from its string value for JSON, while
 * reading CBOR as a position in declaration order. String lookups use the CONSTANTS map built once
 * at class load, so the declaration order of the constants is part of the CBOR meaning.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum AppModuleType implements JsonIoValue{

    HCE("HCE"),
    QR("QR"),
    AMA("AMA"),
    SMP("SMP"),
    WBOX("WBOX"),
    BUSINESS("BUSINESS"),
    CBPS("CBPS");

    /**
     * Filled from values() in the static block below, which runs before any lookup can use it.
     */
    private static final Map<String, AppModuleType> CONSTANTS = new HashMap<String, AppModuleType>();
    static {
        for (AppModuleType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }
    private final String value;
    
    AppModuleType(String value) {
        this.value = value;
    }
    
    /**
     * The number is a zero-based position, so 1 gives QR. Reordering or inserting constants
     * changes what stored numbers decode to, and a number outside 0 to 6 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static AppModuleType from(CborValue cbor) {
        return values()[(int)cbor.asInt()];
    }
    
    public static AppModuleType from(JsonAny json) {
        return fromValue(json.readString());
    }
    
    /**
     * Needs an exact, case-sensitive match and returns null for an unknown or null string.
     */
    public static AppModuleType fromValue(String value) {
        return CONSTANTS.get(value);
    }
    
    /**
     * Falls back to missing when the string matches no constant.
     */
    public static AppModuleType fromValue(String value, AppModuleType missing) {
        AppModuleType mt = CONSTANTS.get(value);
        return mt == null ? missing : mt;
    }
    
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        return json.add(this.value);
    }
    
    @Override
    public String toString() {
        return this.value;
    }
    
    @Override
    public StringBuilder toString(StringBuilder dst) {
        dst.append('\"');
        dst.append(toString());
        dst.append('\"');
        return dst;
    }
    
    public String value() {
        return this.value;
    }
    
}
