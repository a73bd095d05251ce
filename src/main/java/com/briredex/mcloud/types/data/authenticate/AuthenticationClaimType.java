package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**Claim type*/
public enum AuthenticationClaimType
    implements JsonIoValue
{
    /**
     * CBOR decoding uses the ordinal, so constants may only be appended. Reordering or inserting
     * changes what stored codes decode to.
     */
    AUTH_TYPE("AUTH_TYPE"),
    /**Authorization app identifier*/
    APP_ID("APP_ID"),
    /**Authorization back URL*/
    BACK_URL("BACK_URL"),
    QR_OTP("QR_OTP");

    private final static Map<String, AuthenticationClaimType> CONSTANTS = new HashMap<>();

    static {
        for (AuthenticationClaimType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    private AuthenticationClaimType(String v) {
        value = v;
    }

    /**Decodes passed CBOR data into this enum value*/
    public static AuthenticationClaimType from(CborValue val) {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException.
        return values()[val.asInt()];
    }

    /**Decodes passed JSON data into this enum value*/
    public static AuthenticationClaimType from(JsonAny any) {
        return fromValue(any.readString());
    }

    /**Returns this enum value by specified text name*/
    public static AuthenticationClaimType fromValue(String v) {
        // Unknown or null text returns null; the fallback overload avoids that.
        return CONSTANTS.get(v);
    }

    /**Returns this enum value by specified text name with fallback if name is not present*/
    public static AuthenticationClaimType fromValue(String v, AuthenticationClaimType fallback) {
        AuthenticationClaimType e = CONSTANTS.get(v);
        return (e == null) ? fallback : e;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        // JSON carries the text value, not the ordinal.
        return out.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override public StringBuilder toString(StringBuilder sb) {
        return sb.append('"').append(toString()).append('"');
    }

    /**Returns string name of this enum value*/
    public String value() {
        return this.value;
    }
}
