package com.briredex.mcloud.types.data.clients;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Data fields requested
 */
public enum ClientDataType
	implements JsonIoValue
{

	/**
	 * Request Id only
	 */
	ID("ID"),

	/**
	 * Request all fields (for now BASE+DEVICES+APPS)
	 */
	ALL("ALL"),

	/**
	 * Request base fields except lists
	 */
	BASE("BASE"),

	/**
	 * Request list of usage device limits
	 */
	DEVICES("DEVICES"),

	/**
	 * Request list of usage application limits
	 */
	APPS("APPS");
	private final String value;
	/**
	 * Keyed by the wire string, so fromValue returns null for any name not listed.
	 */
	private final static Map<String, ClientDataType> CONSTANTS = new HashMap<String, ClientDataType>();

	static {
		for (ClientDataType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private ClientDataType(String value) {
		this.value = value;
	}

	/**
	 * Creates instance on base CBOR value
	 */
	public static ClientDataType from(CborValue value) {
		// The CBOR form is the ordinal, so 4 maps to APPS. Any value outside 0..4 makes the array
		// access throw. New constants must be appended at the end to keep existing codes.
		return values()[value.asInt()];
	}

	/**
	 * Creates instance on base JSON value
	 */
	public static ClientDataType from(JsonAny value) {
		return fromValue(value.readString());
	}

	public static ClientDataType fromValue(String value) {
		return CONSTANTS.get(value);
	}

	/**
	 * @param value String name
	 * @param nullValue Value that will be returned if input value is unknown
	 * @return Converts string name to value or null
	 */
	public static ClientDataType fromValue(String value, ClientDataType nullValue) {
		// Returns nullValue instead of null for unknown names.
		ClientDataType out = CONSTANTS.get(value);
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
		// Quoted so the output can be embedded directly as a JSON string.
		output.append('\"');
		output.append( toString() );
		output.append('\"');
		return output;
	}

	public String value() {
		return this.value;
	}

}
