/*
 * Lists the log storage kinds, each with a fixed string value. CBOR carries a constant as its
 * ordinal and JSON as that string, so reordering constants changes what CBOR integers mean and
 * changing a value changes JSON.
 */
package com.briredex.mcloud.types.data.log;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum LogStorageType implements JsonIoValue {
	/**
	 * Elastic Search
	 *
	 */
	ES("ES"),
	/**
	 * Click House
	 *
	 */
	CH("CH")
	;
	private static final Map<String, LogStorageType> CONSTANTS = new HashMap<String, LogStorageType>();
	private final String value;
	static {
		for (LogStorageType term: values() ) {
			CONSTANTS.put(term.value, term);
		}
	}
	private LogStorageType(String value) {
		this.value = value;
	}
	public static LogStorageType from(CborValue input) {
		// The integer is a position in values(): 0 gives ES and 1 gives CH.
		return values()[input.asInt()];
	}
	public static LogStorageType from(JsonAny input) {
		return fromValue(input.readString());
	}
	/**
	 * Returns null for an unknown string, and also for null, since HashMap.get(null) finds no
	 * entry here.
	 */
	public static LogStorageType fromValue(String value) {
		final LogStorageType constant = CONSTANTS.get(value);
		return constant;
	}
	/**
	 * Same lookup, but an unknown string gives defaultValue, e.g. fromValue("x", ES) returns ES.
	 */
	public static LogStorageType fromValue(String value, LogStorageType defaultValue) {
		final LogStorageType constant = CONSTANTS.get(value);
		return (constant==null)? defaultValue : constant;
	}
	@Override
	public JsonOutput appendTo(JsonOutput jsonOutput) {
		return jsonOutput.add(value);
	}
	@Override
	public String toString() {
		return this.value;
	}
	@Override
	public StringBuilder toString(StringBuilder builder) {
		return builder.append('\"').append(this.value).append('\"');
	}

	public String value() {
		return this.value;
	}
	
	
}
