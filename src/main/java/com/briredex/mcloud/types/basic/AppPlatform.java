/*
 * Names the app platforms and maps each constant to and from its string value for JSON, while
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

public enum AppPlatform implements JsonIoValue {

    NONE("NONE"),
    ANDROID("ANDROID"),
    IOS("IOS"),
    CARD("CARD"),
    PC("PC"),
    WEB("WEB");

    private static final Map<String, AppPlatform> CONSTANTS = new HashMap<String, AppPlatform>();
    static {
        for (AppPlatform c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }
    private final String value;
    
    AppPlatform(String value) {
        this.value = value;
    }
    
    /**
     * The number is a zero-based position, so 0 gives NONE and 2 gives IOS. Reordering constants
     * changes what stored numbers decode to, and a number outside 0 to 5 throws
     * ArrayIndexOutOfBoundsException.
     */
    public static AppPlatform from(CborValue cbor) {
        return values()[(int)cbor.asInt()];
    }
    
    public static AppPlatform from(JsonAny json) {
        return fromValue(json.readString());
    }
    
    /**
     * Needs an exact, case-sensitive match and returns null for an unknown or null string.
     */
    public static AppPlatform fromValue(String value) {
        return CONSTANTS.get(value);
    }
    
    public static AppPlatform fromValue(String value, AppPlatform missing) {
        AppPlatform mt = CONSTANTS.get(value);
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
    
    /**
     * Wraps the value in double quotes; every value here is plain capital letters, so it needs no
     * escaping.
     */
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
