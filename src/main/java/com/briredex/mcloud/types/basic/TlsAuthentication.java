/*
 * Lists the three client-authentication modes for TLS and maps each to a string name, used by JSON
 * and toString. It also maps each to a CBOR integer, which is the constant's position in
 * declaration order.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum TlsAuthentication implements JsonIoValue {
    /**
     * no client authentication is required
     */
    NONE("NONE"),

    /**
     * optional client authentication
     */
    OPTIONAL("OPTIONAL"),

    /**
     * mandatory client authentication
     */
    REQUIRED("REQUIRED");
    
    private final String value;
    /**
     * Lookup from name to constant, filled once by the static block after every constant exists.
     */
    private final static Map<String, TlsAuthentication> CONSTANTS = new HashMap<String, TlsAuthentication>();

    
    static {
        for (TlsAuthentication c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private TlsAuthentication(String value) {
        this.value = value;
    }
   
    public static TlsAuthentication from(CborValue value) {
        // The integer is an index into values(): 0 is NONE, 1 OPTIONAL and 2 REQUIRED. Reordering
        // the constants changes decoding, and an index outside 0..2 throws
        // ArrayIndexOutOfBoundsException.
        return TlsAuthentication.values()[value.asInt()];
    }

    public static TlsAuthentication from(JsonAny value) {
        return TlsAuthentication.fromValue(value.readString());
    }

    public static TlsAuthentication fromValue(String value) {    
        // Matching is case-sensitive, and an unknown or null name returns null.
        return CONSTANTS.get(value);
    }

    public static TlsAuthentication fromValue(String value, TlsAuthentication defaultValue) {    
        TlsAuthentication result= CONSTANTS.get(value);
        if(result==null) return defaultValue;
        return result;
    }

    @Override
    public JsonOutput appendTo(JsonOutput jo) {
        return jo.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Wraps the name in quotes so it reads as a JSON string, unlike toString().
        sb.append('"');
        sb.append(this.toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }
    
}
