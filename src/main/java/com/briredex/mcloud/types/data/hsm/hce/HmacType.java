package com.briredex.mcloud.types.data.hsm.hce;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * The Enum HmacType.
 */
public enum HmacType implements JsonIoValue {

	/**
	 * The wire strings differ from the constant names ("HMAC_SHA1" for HMAC_SHA_1), so JSON
	 * parsing must go through fromValue rather than valueOf. CBOR carries the ordinal, so keep
	 * this order and append new constants at the end.
	 */
	HMAC_SHA_1("HMAC_SHA1"),
	HMAC_SHA_256("HMAC_SHA256"),
	HMAC_SHA_384("HMAC_SHA384"),
	HMAC_SHA_512("HMAC_SHA512")
	;

	private final String value;
	private final static Map<String, HmacType> CONSTANTS = new HashMap<String, HmacType>();

	static {
		// The lookup is keyed by wire string and is filled only here.
		for (final HmacType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	/**
	 * Instantiates a new {@link HmacType}.
	 *
	 * @param value the value
	 */
	HmacType(final String value) {
		this.value = value;
	}

	/**
	 * Returns the Java enum corresponding to CBOR ordinal value.
	 *
	 * @param input the ordinal value to decode
	 * @return the Java enum instance corresponding to given unsigned integer value
	 * @throws IndexOutOfBoundsException if value is out of range
	 */
	public static HmacType from(CborValue input) {
		return values()[input.asInt()];
	}

	/**
	 * Returns the Java enum corresponding to string JSON value.
	 *
	 * @param input the string value with case sensitive matching
	 * @return the Java enum instance corresponding to the given string value, or null if string mismatch
	 */
	public static HmacType from(JsonAny input) {
		return fromValue(input.readString());
	}

	/**
	 * Returns the Java enum corresponding to given value.
	 *
	 * @param input the string value with case sensitive matching
	 * @return the Java enum instance corresponding to the given string value, or null if string mismatch
	 */
	public static HmacType fromValue(String input) {
		return CONSTANTS.get(input);
	}

	/**
	 * Returns the Java enum corresponding to given value or default value if input string is invalid.
	 *
	 * @param input the string value with case sensitive matching
	 * @param def the default enum value to use if string mismatch
	 * @return the Java enum instance corresponding to the given string value
	 */
	public static HmacType fromValue(String input, HmacType def) {
		final HmacType result = CONSTANTS.get(input);
		return (result == null ? def : result);
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		return output.add(this.value);
	}

	@Override
	public String toString() {
		// Returns the wire string rather than name(), so logs and string concatenation show, for
		// example, "HMAC_SHA256".
		return this.value;
	}

	@Override
	public StringBuilder toString(final StringBuilder output) {
		return output.append('"').append(this.toString()).append('"');
	}

	public String value() {
		return this.value;
	}
}
