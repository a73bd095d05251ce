/*
 * Enumerates three key pair kinds, each with a string used for JSON and text, while CBOR
 * identifies a constant by its ordinal.
 */
package com.briredex.mcloud.types.common;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum KeyPairType implements JsonIoValue {
	RSA("RSA"),
	RSA_SKM("RSA_SKM"),
	RSA_SIGN("RSA_SIGN");
	/**
	 * Filled once in the static block from each constant's string, so lookups by value are exact
	 * and case-sensitive.
	 */
	private static final Map<String, KeyPairType> CONSTANTS = new HashMap<String, KeyPairType>();

	static {
		for (KeyPairType c: values()) {
			CONSTANTS.put(c.value, c);
		}
	}

	private final String value;
  public static KeyPairType from(CborValue value) {
   // Indexes values() by the CBOR integer, so constant order is part of the wire format; an
   // integer outside 0 to 2 throws ArrayIndexOutOfBoundsException.
   return KeyPairType.values()[value.asInt()];
  }
  public static KeyPairType from(JsonAny el) {
   return fromValue(el.readString());
  }
	KeyPairType(String value) {
		this.value = value;
	}

	/**
	 * An unknown string, or null, finds no entry and returns null.
	 */
	public static KeyPairType fromValue(String value) {
		return CONSTANTS.get(value);
	}
 
  /**
   * Returns defaultValue instead of null when the string matches no constant.
   */
  public static KeyPairType fromValue(String value, KeyPairType defaultValue) {
   KeyPairType result = CONSTANTS.get(value);
   if (result==null) {
    result=defaultValue;
   }
   return result;
  }
  @Override
  public JsonOutput appendTo(JsonOutput json){
   return json.add(value);
  }
	@Override
	public String toString() {
		return this.value;
	}
 /**
  * Wraps the plain value in double quotes, for example RSA_SIGN becomes "RSA_SIGN".
  */
 @Override
 public StringBuilder toString(StringBuilder buff) {
  buff.append('"');
  buff.append(toString());
  buff.append('"');
  return buff;
 }

 public String value() {
  return this.value;
 }
 


}
