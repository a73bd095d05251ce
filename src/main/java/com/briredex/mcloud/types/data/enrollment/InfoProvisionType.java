/*
 * Enumerates three information types, each carrying a string equal to its constant name, and maps
 * them between JSON strings and CBOR integers. A static map built once from values() turns strings
 * back into constants. CBOR decoding instead uses the position in values(), so the declaration
 * order defines the CBOR encoding.
 */
package com.briredex.mcloud.types.data.enrollment;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

/**
 * Information Provision Type. Known values: CARDS, CONTACTS, REGISTRATION.
 */
public enum InfoProvisionType implements JsonIoValue {
  CARDS("CARDS"),
  CONTACTS("CONTACTS"),
  REGISTRATION("REGISTRATION"),
  ;

  /**
   * Filled by the static block once all constants exist. Lookups of unknown strings return null.
   */
  private static final Map<String, InfoProvisionType> CONSTANTS = new HashMap<>();

  static {
    for (InfoProvisionType c : values()) {
      CONSTANTS.put(c.value, c);
    }
  }

  private final String value;

  InfoProvisionType(final String value) {
    this.value = value;
  }

  public static InfoProvisionType from(CborValue src) {
    // Indexes by ordinal, so 0 gives CARDS and 2 gives REGISTRATION; any other number throws
    // ArrayIndexOutOfBoundsException.
    return InfoProvisionType.values()[src.asInt()];
  }

  public static InfoProvisionType from(JsonAny src) {
    return fromValue(src.readString());
  }

  public static InfoProvisionType fromValue(final String value) {
    return CONSTANTS.get(value);
  }

  /**
   * Returns def when value matches no constant; for example, fromValue("OTHER", CARDS) gives
   * CARDS.
   */
  public static InfoProvisionType fromValue(final String value, final InfoProvisionType def) {
    final InfoProvisionType res = CONSTANTS.get(value);
    return res == null ? def : res;
  }


  @Override
  public JsonOutput appendTo(JsonOutput visitor) {
    return visitor.add(value);
  }

  @Override
  public String toString() {
    return value;
  }

  @Override
  public StringBuilder toString(final StringBuilder b) {
    // Wraps the value in double quotes, so CARDS is appended as "CARDS".
    b.append('\"');
    b.append(toString());
    b.append('\"');
    return b;
  }

  public String value() {
    return value;
  }

}
