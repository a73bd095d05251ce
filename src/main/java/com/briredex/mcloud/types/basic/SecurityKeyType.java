/*
 * Maps the fourteen security key type constants to and from their wire forms. JSON carries the
 * string value, found through a static map filled once at class load, while CBOR carries the
 * declaration index; toString and JSON output emit the string value.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SecurityKeyType implements JsonIoValue {

	TEMP("TEMP"),
	KEN_PK("KEN_PK"),
	AUTH_PK("AUTH_PK"),
	MAC_WK("MAC_WK"),
	OTP_PIN_WK("OTP_PIN_WK"),
	OTP_BIO_WK("OTP_BIO_WK"),
	SMP_WK("SMP_WK"),
	WBOX_WK("WBOX_WK"),
	HCE_DSK("HCE_DSK"),
	HCE_LDSK("HCE_LDSK"),
	HCE_UDK("HCE_UDK"),
	/**
	 * The stored string is "CVK1", not the constant name, so JSON lookup must go through fromValue
	 * rather than valueOf.
	 */
	CVK_1("CVK1"),
	CVK_2("CVK2"),
	ESK("ESK");
	private final String value;
	private final static Map<String, SecurityKeyType> CONSTANTS = new HashMap<String, SecurityKeyType>();

	static {
		for (SecurityKeyType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private SecurityKeyType(String value) {
		this.value = value;
	}

	/**
	 * The CBOR integer is the position in declaration order, so 1 gives KEN_PK; an index outside 0
	 * to 13 throws ArrayIndexOutOfBoundsException.
	 */
	public static SecurityKeyType from(CborValue v) {
		return values()[v.asInt()];
	}

	public static SecurityKeyType from(JsonAny a) {
		return fromValue(a.readString());
	}

	public static SecurityKeyType fromValue(String value) {
		return CONSTANTS.get(value);
	}

	public static SecurityKeyType fromValue(String value, SecurityKeyType dflt) {
		SecurityKeyType v = CONSTANTS.get(value);
		if (v == null) {
			return dflt;
		}
		return v;
	}

	@Override
	public JsonOutput appendTo(JsonOutput to) {
		return to.add(value);
	}

	@Override
	public String toString() {
		return this.value;
	}

	@Override
	public StringBuilder toString(StringBuilder sb) {
		return sb.append('"').append(toString()).append('"');
	}

	public String value() {
		return this.value;
	}

}
