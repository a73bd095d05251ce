/*
 * Lists device capabilities as constants whose JSON form is their name string and whose CBOR form
 * is their position in declaration order. Reordering or inserting constants therefore changes what
 * CBOR integers mean. Names are looked up through a map filled once when the class loads.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum 
		DeviceCapability
	implements 
		JsonIoValue
{
	// 0
	NFC("NFC"),
	// 1
	FINGERPRINT("FINGERPRINT"),
	// 2
	IRIS_SCAN("IRIS_SCAN"),
	// 3
	FACE_SCAN("FACE_SCAN"),
	// 4
	EMV("EMV"),
	// 5
	QR_SCAN("QR_SCAN"),
	// 6
	PHONE("PHONE"),
	// 7
	PUSH("PUSH"),
	// 8
	SMS("SMS");
	private final String value;
	private final static Map<String, DeviceCapability> CONSTANTS = new HashMap<String, DeviceCapability>();

	static {
		for (DeviceCapability c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private DeviceCapability(String value) {
		this.value = value;
	}

	public static DeviceCapability from(final CborValue cbor) {
		// Indexes values() by the CBOR integer, so 5 gives QR_SCAN. A value outside 0 to 8 throws
		// ArrayIndexOutOfBoundsException.
		return values()[(int)cbor.asInt()];
	}

	public static DeviceCapability from(final JsonAny json) {
		return fromValue(json.readString());
	}

	/**
	 * Returns null for a name that matches no constant, including wrong case.
	 */
	public static DeviceCapability fromValue(String value) {
		return CONSTANTS.get(value);
	}

	public static DeviceCapability fromValue(String value, DeviceCapability def) {
		final DeviceCapability enumValue = CONSTANTS.get(value);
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
