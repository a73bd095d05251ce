/*
 * Represents HTTP-style call methods. Each constant converts to and from its string form for JSON
 * and text, and to and from its declaration index for CBOR, with string lookup through a map
 * filled once when the class loads.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum ServiceCallMethod implements JsonIoValue {

	POST("POST"),
	GET("GET"),
	PUT("PUT"),
	DELETE("DELETE"),
	PATCH("PATCH"),
	HEAD("HEAD");

	private final String value;
	private final static Map<String, ServiceCallMethod> CONSTANTS = new HashMap<String, ServiceCallMethod>();

	static {
		for (ServiceCallMethod c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private ServiceCallMethod(String value) {
		this.value = value;
	}

	/**
	 * The integer is the declaration position, so 0 is POST and 5 is HEAD; anything outside that
	 * range throws ArrayIndexOutOfBoundsException.
	 */
	public static ServiceCallMethod from(CborValue v) {
		return values()[v.asInt()];
	}

	public static ServiceCallMethod from(JsonAny a) {
		return fromValue(a.readString());
	}

	public static ServiceCallMethod fromValue(String value) {
		return CONSTANTS.get(value);
	}

	public static ServiceCallMethod fromValue(String value, ServiceCallMethod dflt) {
		ServiceCallMethod v = CONSTANTS.get(value);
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
		// Wraps the value in double quotes for JSON-like text; the value itself is appended
		// without escaping.
		return sb.append('"').append(toString()).append('"');
	}

	public String value() {
		return this.value;
	}

}
