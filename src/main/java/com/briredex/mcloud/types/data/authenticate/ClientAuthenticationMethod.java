/*
 * Maps three client authentication methods to their text names for JSON and to their declaration
 * positions for CBOR. A static map built once from values() serves the string lookups, and
 * toString(StringBuilder) writes the name as a quoted JSON string.
 */
package com.briredex.mcloud.types.data.authenticate;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;

import java.util.HashMap;
import java.util.Map;

public enum ClientAuthenticationMethod implements JsonIoValue {
  CAM_KEY("CAM_KEY"),  CAM_PIN("CAM_PIN"),  CAM_BIO("CAM_BIO");
  private final String value;
  /**
   * Keyed by each constant's text value; filled once by the static block.
   */
  private final static Map<String, ClientAuthenticationMethod> CONSTANTS = new HashMap<String, ClientAuthenticationMethod>();
  
  static {
    for (ClientAuthenticationMethod v: values()) {
      CONSTANTS.put(v.value, v);
    }
  }
  
  private ClientAuthenticationMethod(String value) {
    this.value = value;
  }
  
  public static ClientAuthenticationMethod from(CborValue value) {
    // Decodes by position: 0 is CAM_KEY, 1 CAM_PIN, 2 CAM_BIO. Reordering the constants therefore
    // changes what CBOR input means, and an index outside 0 to 2 throws
    // ArrayIndexOutOfBoundsException.
    return values()[value.asInt()];
  }

  public static ClientAuthenticationMethod from(JsonAny any) {
    return fromValue(any.readString());
  }

  public static ClientAuthenticationMethod fromValue(String value) {
    // Returns null for an unknown or null name instead of throwing.
    return CONSTANTS.get(value);
  }

  public static ClientAuthenticationMethod fromValue(String value, ClientAuthenticationMethod defaultValue) {
    ClientAuthenticationMethod cam = CONSTANTS.get(value);
    return cam == null ? defaultValue : cam;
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
  public StringBuilder toString(StringBuilder builder) {
    return builder.append('\"').append(toString()).append('\"');                
  }
  
  public String value() {
    return this.value;
  }
}
