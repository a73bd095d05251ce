/*
 * Names the kinds of card identifier, of which PAN is the only one declared, and converts them to
 * and from wire form. JSON uses the string value, looked up through a static map, and CBOR uses
 * the ordinal.
 */
package com.briredex.mcloud.types.data.ottp;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum CardIdType implements JsonIoValue {
    PAN("PAN") // NOSONAR
    ;

    private final static Map<String, CardIdType> CONSTANTS = new HashMap<String, CardIdType>();

    static {
        for (CardIdType cardIdType : values()) {
            CONSTANTS.put(cardIdType.value, cardIdType);
        }
    }

    private final String value;

    CardIdType(String value) {
        this.value = value;
    }

    public static CardIdType from(CborValue cbor) {
        // With one constant, only index 0 decodes, to PAN; any other integer throws
        // ArrayIndexOutOfBoundsException. New constants must go after PAN so that 0 keeps this
        // meaning.
        return values()[cbor.asInt()];
    }

    public static CardIdType from(JsonAny json) {
        return fromValue(json.readString());
    }

    public static CardIdType fromValue(String value) {

        // An unknown string or null gives null; the two-argument form returns a default instead.
        return CONSTANTS.get(value);
    }

    public static CardIdType fromValue(String value, CardIdType defValue) {

        CardIdType ret = CONSTANTS.get(value);

        return ret == null ? defValue : ret;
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
    public StringBuilder toString(StringBuilder sb) {
        sb.append('"').append(toString()).append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }

}
