/*
 * Enumerates the two success criteria for SAF and converts them between CBOR, where each is an
 * ordinal index, and JSON, where each is its string value. A static map built once from values()
 * serves the string lookups.
 */
package com.briredex.mcloud.types.data.saf;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SafSuccessCriteria
    implements JsonIoValue
{

    HTTP_200("HTTP_200"),
    RESULT_OK("RESULT_OK");
    private final String value;
    private final static Map<String, SafSuccessCriteria> CONSTANTS = new HashMap<String, SafSuccessCriteria>();

    static {
        SafSuccessCriteria[] values = values();
        for (SafSuccessCriteria c : values) {
            CONSTANTS.put(c.value, c);
        }
    }

    private SafSuccessCriteria(String value) {
        this.value = value;
    }

    public static SafSuccessCriteria from(CborValue val) {
        // Indexes values() directly: adding or reordering constants changes what each number
        // means, and a number outside 0 to 1 throws ArrayIndexOutOfBoundsException.
        return values()[val.asInt()];
    }

    public static SafSuccessCriteria from(JsonAny val) {
        return fromValue(val.readString());
    }

    /**
     * Returns null for an unknown string.
     */
    public static SafSuccessCriteria fromValue(String value) {
        SafSuccessCriteria constant = CONSTANTS.get(value);
        return constant;
    }

    /**
     * Returns dflt instead of null for an unknown string.
     */
    public static SafSuccessCriteria fromValue(String value, SafSuccessCriteria dflt) {
        SafSuccessCriteria constant = CONSTANTS.get(value);
        if (constant == null) {
            return dflt;
        } else {
            return constant;
        }
    }

    @Override
    public JsonOutput appendTo(JsonOutput out) {
        return out.add(this.value);
    }

    @Override
    public String toString() {
        return this.value;
    }

    /**
     * Quotes the value, giving "HTTP_200" for HTTP_200.
     */
    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append('"');
        sb.append(toString());
        sb.append('"');
        return sb;
    }

    public String value() {
        return this.value;
    }


}
