package com.briredex.mcloud.types.data.clients;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Client Key change type
 */
public enum ChangeKeyType
	implements JsonIoValue
{

	/**
	 * Increment used by usage counter
	 */
	ADD_USED("ADD_USED"),

	/**
	 * Increment failed by same as used
	 */
	ADD_FAILED("ADD_FAILED"),

	/**
	 * Activate key (set limits for usage counter)
	 */
	ACTIVATE("ACTIVATE"),

	/**
	 * Change status to new one
	 */
	SET_STATUS("SET_STATUS");
	private final String value;
	/**
	 * Keyed by the wire string, so fromValue returns null for any name not listed.
	 */
	private final static Map<String, ChangeKeyType> CONSTANTS = new HashMap<String, ChangeKeyType>();

	static {
		for (ChangeKeyType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private ChangeKeyType(String value) {
		this.value = value;
	}

	/**
	 * Creates instance on base CBOR value
	 */
	public static ChangeKeyType from(CborValue value) {
		// The CBOR form is the ordinal, so 3 maps to SET_STATUS. Any value outside 0..3 makes the
		// array access throw. New constants must be appended at the end to keep existing codes.
		return values()[value.asInt()];
	}

	/**
	 * Creates instance on base JSON value
	 */
	public static ChangeKeyType from(JsonAny value) {
		return fromValue(value.readString());
	}

	public static ChangeKeyType fromValue(String value) {
		return CONSTANTS.get(value);
	}

	/**
	 * @param value String name
	 * @param nullValue Value that will be returned if input value is unknown
	 * @return Converts string name to value or null
	 */
	public static ChangeKeyType fromValue(String value, ChangeKeyType nullValue) {
		// Returns nullValue instead of null for unknown or null-mapped names.
		ChangeKeyType out = CONSTANTS.get(value);
		if( out == null ) return nullValue;
		return out;
	}

	@Override
	public JsonOutput appendTo(JsonOutput output) {
		return output.add(value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public StringBuilder toString(StringBuilder output) {
		// Quoted so the result is a valid JSON string within ChangeKey.toString.
		output.append('\"');
		output.append( toString() );
		output.append('\"');
		return output;
	}

	public String value() {
		return this.value;
	}

}
