/*
 * Enumerates device form factors. Each constant serialises to JSON as its name string and is
 * decoded from CBOR by its position in declaration order, so the order of the constants is part of
 * the encoding. A map built when the class loads resolves names back to constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum 
		DeviceType
	implements 
		JsonIoValue
{
	// 0
	PHONE("PHONE"),
	// 1
	TABLET("TABLET"),
	// 2
	PHABLET("PHABLET"),
	// 3
	PC("PC"),
	// 4
	TV("TV"),
	// 5
	WATCH("WATCH");
	private final String value;
	private final static Map<String, DeviceType> CONSTANTS = new HashMap<String, DeviceType>();

	static {
		for (DeviceType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private DeviceType(String value) {
		this.value = value;
	}

	public static DeviceType from(final CborValue cbor) {
		// Uses the CBOR integer as an index into values(), so 3 gives PC. Values outside 0 to 5
		// throw ArrayIndexOutOfBoundsException.
		return values()[(int)cbor.asInt()];
	}

	public static DeviceType from(final JsonAny json) {
		return fromValue(json.readString());
	}

	public static DeviceType fromValue(String value) {
		return CONSTANTS.get(value);
	}

	/**
	 * Falls back to def when the name is unknown or null, instead of returning null like the
	 * one-argument form.
	 */
	public static DeviceType fromValue(String value, DeviceType def) {
		final DeviceType enumValue = CONSTANTS.get(value);
		if(enumValue == null) return def;
		return enumValue;
	}

	@Override
	public JsonOutput appendTo(final JsonOutput output) {
		return output.add(this.value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public StringBuilder toString(final StringBuilder text) {
		text.append('"');
		text.append(toString());
		return (text.append('"'));
	}

	public String value() {
		return this.value;
	}
}
