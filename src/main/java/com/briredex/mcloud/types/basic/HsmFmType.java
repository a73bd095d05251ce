/*
 * Lists the module types, each carrying its name as its string value. A JSON string resolves
 * through a name table filled once at class load, and a CBOR integer resolves by position in
 * declaration order.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * HSM Functional Module type
 * 
 */
public enum HsmFmType implements JsonIoValue
{

    ASFM_HCE("ASFM_HCE"),
    ASFM_ZPK("ASFM_ZPK");
    /**
     * Filled by the static block, which runs after all constants exist. A lookup of an unknown
     * string returns null.
     */
    private final static Map<String, HsmFmType> CONSTANTS = new HashMap<>();

    static {
        for (HsmFmType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }

    private final String value;

    private HsmFmType(String value) {
        this.value = value;
    }

    /**
     * The integer is a declaration position, so 0 gives ASFM_HCE and 1 gives ASFM_ZPK; any other
     * number throws ArrayIndexOutOfBoundsException.
     */
    public static HsmFmType from(CborValue cbor) {
        return values()[cbor.asInt()];
    }

    public static HsmFmType from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static HsmFmType fromValue(String value) {
        return CONSTANTS.get(value);
    }

    /**
     * Returns notFound when the string matches no constant.
     */
    public static HsmFmType fromValue(String value, HsmFmType notFound) {
        HsmFmType found = CONSTANTS.get(value);
        if (found == null) {
            found = notFound;
        }
        return found;
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(StringBuilder out) {
        out.append('\"');
        out.append(toString());
        out.append('\"');
        return out;
    }

    public String value() {
        return this.value;
    }

}
// eof (HsmFmType.java)
