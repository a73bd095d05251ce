/*
 * Lists the states an activity can be in and converts them to and from wire form. CBOR carries a
 * constant's position, while JSON and fromValue use its name through a lookup map filled once when
 * the class loads.
 */
package com.briredex.mcloud.types.data.saf;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum SafActivityStatus implements JsonIoValue {
  
  ACTIVE("ACTIVE"),
  
  BUSY("BUSY"),
  
  COMPLETED("COMPLETED"),
  
  NO_TRIES("NO_TRIES"),
  
  DEADLINE("DEADLINE");
  
  private final String value;
  /**
   * Maps each constant's name to the constant; the static block below fills it once at class load.
   */
  private static final Map<String, SafActivityStatus> CONSTANTS = new HashMap<String, SafActivityStatus>();
  static {
    for (SafActivityStatus c : values()) {
      CONSTANTS.put(c.value, c);
    }
  }
  
  private SafActivityStatus(final String value) {
    this.value = value;
  }
  
  public static SafActivityStatus from(final CborValue cbv) {
    // The CBOR value is used as an index into declaration order, so reordering or inserting
    // constants changes how stored data decodes; a value outside 0 to 4 throws
    // ArrayIndexOutOfBoundsException.
    return values()[cbv.asInt()];
  }
  
  public static SafActivityStatus from(final JsonAny json) {
    return fromValue(json.readString());
  }
  
  public static SafActivityStatus fromValue(final String value) {
    // Matching is exact and case-sensitive, and a name that matches no constant yields null.
    return CONSTANTS.get(value);
  }
  
  public static SafActivityStatus fromValue(final String value, final SafActivityStatus orDefault) {
    final SafActivityStatus dflt = CONSTANTS.get(value);
    return (dflt == null)? orDefault : dflt;
  }
  
  @Override
  public JsonOutput appendTo(final JsonOutput out) {
    return out.add(value);
  }
  
  @Override
  public String toString() {
    return this.value;
  }
  
  @Override
  public StringBuilder toString(final StringBuilder sb) {
    return sb.append('"').append(this.toString()).append('"');
  }
  
  public String value() {
    return this.value;
  }
  
}
