package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Each constant is written to JSON as its value string but read back from CBOR by position, so the
 * declaration order is part of the CBOR format.
 */
public enum JsonEncoding implements JsonIoValue {

  /**
   * JSON encoding
   */
  JSON("JSON"),

  /**
   * CBOR encoding
   */
  CBOR("CBOR"),

  /**
   * no serialization, the data passed as is
   */
  ASIS("ASIS");

  private final String value;

  JsonEncoding(String v) {
    value = v;
  }

  /**
   * Transforms CBOR numeric enum value to JSONEncoding enum value.
   *
   * @param value CBOR integer value
   * @return Enum value declared in JSONEncoding enum
   */
  public static JsonEncoding from(CborValue value) {
    // The integer is used as the ordinal, so 0 is JSON, 1 is CBOR and 2 is ASIS. Reordering the
    // constants changes this mapping, and any other number throws ArrayIndexOutOfBoundsException.
    int index = (int) value.asInt();
    return values()[index];
  }

  /**
   * Transforms JSON text (readString()) enum value to JSONEncoding enum value.
   *
   * @param any JSON text (readString())
   * @return Enum value declared in JSONEncoding enum
   */
  public static JsonEncoding from(JsonAny any) {
    return fromValue(any.readString());
  }

  /**
   * Transforms String enum value to JSONEncoding enum value.
   *
   * @param value String value
   * @return Enum value declared in JSONEncoding enum
   */
  public static JsonEncoding fromValue(String value) {
    // Returns null for a string that matches no constant, including null, and the match is
    // case-sensitive.
    return CONSTANTS.get(value);
  }

  /**
   * Transforms String value to JSONEncoding enum value and returns second parameter for undefined
   * values.
   *
   * @param value String value
   * @param def value to return if the value was not found for other constants
   * @return Enum value declared in JSONEncoding enum
   */
  public static JsonEncoding fromValue(String value, JsonEncoding def) {
    JsonEncoding res = CONSTANTS.get(value);
    if (res == null) {
      res = def;
    }
    return res;
  }

  /**
   * Filled by the static block below, which runs only after every constant has been built, so
   * constructors must not use this map.
   */
  private static final Map<String, JsonEncoding> CONSTANTS = new HashMap<>();

  static {
    for (JsonEncoding c : values()) {
      CONSTANTS.put(c.value, c);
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
  public StringBuilder toString(StringBuilder b) {
    b.append('\"').append(toString()).append('\"');
    return b;
  }

  public String value() {
    return this.value;
  }

}
