/*
 * DbEncMode is a three-constant enum whose string codes serve JSON and text, while CBOR carries
 * the constant's position instead. A static map, built once from values(), resolves codes back to
 * constants.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum DbEncMode
  implements JsonIoValue
{

  RKE("RKE"),
  EKE("EKE"),
  TKE("TKE");
  private final static Map<String, DbEncMode> CONSTANTS = new HashMap<String, DbEncMode>();
  private final String value;

  static {
    for( DbEncMode c: DbEncMode.values() ){
      CONSTANTS.put(c.value, c);
    }
  }

  private DbEncMode(String value)
  {
    this.value = value;
  }

  public static DbEncMode from(CborValue x)
  {
    // CBOR holds the ordinal, so RKE is 0, EKE 1 and TKE 2. Reordering the constants changes
    // decoding, and an integer outside 0..2 throws ArrayIndexOutOfBoundsException.
    return DbEncMode.values()[(int)x.asInt()];
  }

  public static DbEncMode from(JsonAny x)
  {
	return fromValue(x.readString());
  }

  public static DbEncMode fromValue(String value)
  {
    // Lookup is exact and case-sensitive; an unknown or null code returns null.
    return CONSTANTS.get(value);
  }

  public static DbEncMode fromValue(String value, DbEncMode defaultValue)
  {
    final DbEncMode constant = CONSTANTS.get(value);
    return (constant == null)?defaultValue:constant;
  }

  @Override
  public JsonOutput appendTo(JsonOutput to)
  {
    return to.add(value);
  }

  @Override
  public String toString()
  {
    return this.value;
  }

  @Override
  public StringBuilder toString(StringBuilder to)
  {
    // Wraps the code in double quotes, so TKE becomes "TKE".
    to.append('"');
    to.append(this.toString());
    to.append('"');
    return to;
  }

  public String value()
  {
    return this.value;
  }
}
