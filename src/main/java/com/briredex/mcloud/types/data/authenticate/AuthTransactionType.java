/*
 * Names the authentication transaction types and converts them to and from JSON strings and CBOR
 * integers. JSON goes through a lookup table of string values, while CBOR uses each constant's
 * position, so reordering the constants changes how stored CBOR is read.
 */
package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum AuthTransactionType implements JsonIoValue {

  /**
   * Declaration order is the CBOR code: PAYMENT is 0 and ACCESS is 1.
   */
  PAYMENT("PAYMENT"),
  ACCESS("ACCESS");

  private final static Map<String, AuthTransactionType> CONSTANTS = new HashMap<>();

  static {
    for (AuthTransactionType c : values()) {
      CONSTANTS.put(c.value, c);
    }
  }

  private final String value;

  AuthTransactionType(String value) {
    this.value = value;
  }

  public static AuthTransactionType from(CborValue value) {
    // An integer outside 0..1 throws ArrayIndexOutOfBoundsException rather than returning null.
    return AuthTransactionType.values()[value.asInt()];
  }

  public static AuthTransactionType from(JsonAny input) {
    return fromValue(input.readString());
  }

  public static AuthTransactionType fromValue(String value) {
    // Returns null for an unmatched string; the lookup is case-sensitive, so "payment" yields
    // null.
    return CONSTANTS.get(value);
  }

  public static AuthTransactionType fromValue(String value, AuthTransactionType defaultValue) {
    AuthTransactionType constant = CONSTANTS.get(value);
    if (constant == null) {
      return defaultValue;
    }
    return constant;
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    return output.add(this.value);
  }

  @Override
  public String toString() {
    return this.value;
  }

  @Override
  public StringBuilder toString(StringBuilder output) {
    // Wraps the value in double quotes for JSON-style text, while toString() alone returns it
    // bare.
    output.append('\"');
    output.append(this.toString());
    output.append('\"');
    return output;
  }

  public String value() {
    return this.value;
  }

}
