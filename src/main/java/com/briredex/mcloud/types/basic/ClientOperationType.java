/*
 * Lists the client operation kinds as constants with matching wire strings. Values are read from
 * JSON by string through the CONSTANTS map and from CBOR by position in values(). Reordering or
 * inserting constants therefore changes how existing CBOR integers decode.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum ClientOperationType implements JsonIoValue {

    SET_CLIENT("SET_CLIENT"),
    GET_CLIENT("GET_CLIENT"),
    DEL_CLIENT("DEL_CLIENT"),
    SET_DEVICE("SET_DEVICE"),
    GET_DEVICE("GET_DEVICE"),
    DEL_DEVICE("DEL_DEVICE"),
    SET_APP("SET_APP"),
    GET_APP("GET_APP"),
    DEL_APP("DEL_APP"),
    SET_TOKEN("SET_TOKEN"),
    GET_TOKEN("GET_TOKEN"),
    DEL_TOKEN("DEL_TOKEN"),
    CH_CLIENT("CH_CLIENT"),
    CH_DEVICE("CH_DEVICE"),
    CH_APP("CH_APP"),
    CH_TOKEN("CH_TOKEN"),
    ADD_HISTORY("ADD_HISTORY"),
    GET_HISTORY("GET_HISTORY"),
    DEL_HISTORY("DEL_HISTORY");
    
    private final String value;
    
    /**
     * Filled by the static block after every constant is built, mapping each wire string to its
     * constant.
     */
    private final static Map<String, ClientOperationType> CONSTANTS = new HashMap<String, ClientOperationType>();
    
    ClientOperationType(final String value) {
        this.value = value;
    }
    
    static {
        for (ClientOperationType c: values()) {
            CONSTANTS.put(c.value, c);
        }
    }
    
	public static ClientOperationType from(final CborValue v) {
		// The CBOR integer is a values() index, so SET_CLIENT is 0 and DEL_HISTORY is 18. Any
		// other number throws ArrayIndexOutOfBoundsException.
		return ClientOperationType.values()[v.asInt()];
	}

	public static ClientOperationType from(final JsonAny v) {
		return ClientOperationType.fromValue(v.readString());
	}

    public static ClientOperationType fromValue(final String value) {
        // Returns null for unknown strings. Lookup is exact and case-sensitive.
        return CONSTANTS.get(value);
    }

	public static ClientOperationType fromValue(final String value, final ClientOperationType defaultValue) {
	    final ClientOperationType v = CONSTANTS.get(value);
	    // Falls back to defaultValue only when no constant matches.
	    return (v == null)? defaultValue : v;
	}
	
	@Override
	public JsonOutput appendTo(final JsonOutput out) {
		return out.add(value);
	}
	
    @Override
    public String toString() {
        return this.value;
    }

    @Override
    public StringBuilder toString(final StringBuilder output) {
        output.append('\"');
        output.append(toString());
        output.append('\"');
        return output;
    }

    public String value() {
        return this.value;
    }
    
}
