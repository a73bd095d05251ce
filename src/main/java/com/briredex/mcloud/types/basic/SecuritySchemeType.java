/*
 * Converts security scheme constants between two forms: the string value, used by JSON input, JSON
 * output and toString, and the declaration index, used for CBOR. The string-to-constant map is
 * built once in the static block.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SecuritySchemeType implements JsonIoValue {

	NONE("NONE"),
	TPK("TPK"),
	OWFM("OWFM"),
	TLMK("TLMK"),
	TAKB("TAKB"),
	DSK("DSK"),
	VAULT("VAULT"),
	ZMK("ZMK");

	private final String value;
	private final static Map<String, SecuritySchemeType> CONSTANTS = new HashMap<String, SecuritySchemeType>();

	static {
		for (SecuritySchemeType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private SecuritySchemeType(String value) {
		this.value = value;
	}

	/**
	 * Decodes by declaration order, so 0 gives NONE and 7 gives ZMK; adding or reordering
	 * constants changes what stored CBOR integers mean.
	 */
	public static SecuritySchemeType from(CborValue v) {
		return values()[v.asInt()];
	}

	public static SecuritySchemeType from(JsonAny a) {
		return fromValue(a.readString());
	}

	/**
	 * Returns null for an unknown or null string; the two-argument form substitutes the given
	 * default instead.
	 */
	public static SecuritySchemeType fromValue(String value) {
		return CONSTANTS.get(value);
	}

	public static SecuritySchemeType fromValue(String value, SecuritySchemeType dflt) {
		SecuritySchemeType v = CONSTANTS.get(value);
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
