/*
 * Enumerates the supported key encryption formats, each tied to its wire string, and maps between
 * constants and JSON strings or CBOR integers.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

@SuppressWarnings("unused")
public enum EncryptedKeyFormat implements JsonIoValue {
	HMAC_RSA_V_1("HMAC-RSA-V1"), HMAC_RSA_V_2("HMAC-RSA-V2"), WB_IMAGE_V_1("WB-IMAGE-V1");
	/**
	 * Filled once in the static block with every constant's string, so a lookup by string is a
	 * single map get.
	 */
	private static final Map<String, EncryptedKeyFormat> CONSTANTS = new HashMap<String, EncryptedKeyFormat>();
	private final String value;

	static {
		for (EncryptedKeyFormat c : values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	EncryptedKeyFormat(String value) {
		this.value = value;
	}

	public static EncryptedKeyFormat from(CborValue value) {
		// CBOR carries the constant's position, so reordering the constants changes decoding; an
		// index outside 0..2 throws ArrayIndexOutOfBoundsException.
		return values()[value.asInt()];
	}

	public static EncryptedKeyFormat from(JsonAny json) {
		return fromValue(json.readString());
	}

	public static EncryptedKeyFormat fromValue(String value) {
		// Returns null for any unknown or null string.
		return CONSTANTS.get(value);
	}

	public static EncryptedKeyFormat fromValue(String value, EncryptedKeyFormat defaultValue) {
		EncryptedKeyFormat constant = CONSTANTS.get(value);
		if (constant == null) {
			return defaultValue;
		} else {
			return constant;
		}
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
	public StringBuilder toString(StringBuilder builder) {
		return builder.append('\"').append(this.toString()).append('\"');
	}

	public String value() {
		return this.value;
	}
}
