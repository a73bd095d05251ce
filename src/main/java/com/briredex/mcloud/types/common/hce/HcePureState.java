/*
 * Holds an HCE Pure state carrying one version string, read from and written to CBOR and JSON.
 * CBOR stores the version under member index 1 and rejects any other index with CborException.
 * JSON input saves unrecognised members in additionalProperties, which only JSON output and
 * toString emit. The constructors and mergeFrom all route through the private parse methods, so a
 * merge changes the version only if the input includes it.
 */
package com.briredex.mcloud.types.common.hce;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class HcePureState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Written as CBOR key 1 or JSON "version"; omitted from output when null.
   */
  private String version;
  /**
   * Holds unknown JSON members in arrival order; CBOR input never adds to it.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();

  public HcePureState() {
  }

  public HcePureState(CborObject object) {
    fromCborObject(object);
  }

  public HcePureState(final JsonAny jsonData) {
    fromJsonInput(jsonData);
  }

  public HcePureState(final String version) {
    this.version = version;
  }

  public static HcePureState from(final CborValue cbor) {
    // Unlike the JSON factory, this never returns null.
    return new HcePureState(cbor.asObject());
  }

  public static HcePureState from(final JsonAny json) {
    // A JSON null value becomes null rather than an empty state.
    return json.isNull() ? null : new HcePureState(json);
  }

  /**
   * Pairs are applied in order, so a duplicate index 1 keeps its last string. Any other index
   * throws, leaving values already read in place.
   */
  private void fromCborObject(final CborObject object) {
    for (final CborPair p : object) {
      final int idx = p.getKey().asInt();
      final CborValue v = p.getValue();
      switch (idx) {
        case 1:
          version = v.asString();
          break;
        default:
          throw new CborException("Unexpected member index: " + idx);
      }
    }
  }

  private void fromJsonInput(final JsonAny jsonData) {
    for (final Iterator<JsonEntry> i = jsonData.readObject(); i.hasNext(); ) {
      final JsonEntry entry = i.next();
      final String key = entry.getKey();
      final JsonAny val = entry.getValue();
      switch (key) {
        case "version":
          version = val.readString();
          break;
        default:
          // Unknown keys go into the map; a duplicate key overwrites the earlier value.
          setAdditionalProperty(key, val.readAny());
      }
    }
  }

  /**
   * The "index" here is the CBOR key used when reading and writing version.
   */
  public static String getJsonSchema() {
    return "{"+
        "\"$id\":\"https://vendor.example/scheme/mcloud/common/hce/HcePureState.json\","+
        "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
        "\"title\":\"HcePureState\","+
        "\"description\":\"HCE Pure profile\","+
        "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
        "\"type\":\"object\","+
        "\"properties\":{"+
          "\"version\":{"+
            "\"type\":\"string\","+
            "\"description\":\"HCE Pure plugin version\","+
            "\"index\":1,"+
            "\"_javaField_\":\"version\""+
          "}"+
        "}"+
      "}";
  }

  @Override
  public CborOutput appendTo(final CborOutput output) {
    // addBreak closes the map opened here; a null version produces an empty map.
    output.addMap();
    if (version != null) {
      output.add(1L).add(version);
    }
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (version != null) {
      output.add("version", version);
    }
    if (!additionalProperties.isEmpty()) {
      for (String xKey : additionalProperties.keySet()) {
        output.add(xKey, additionalProperties.get(xKey));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(final Object other) {
    if (other == this) {
      return true;
    }
    if (!(other instanceof HcePureState)) {
      return false;
    }
    final HcePureState o = (HcePureState)other;
    // Null versions compare equal; map equality does not depend on entry order.
    return (version == o.version || (version != null && version.equals(o.version)))
          && (additionalProperties == o.additionalProperties
              || (additionalProperties != null && additionalProperties.equals(o.additionalProperties)));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public String getVersion() {
    return version;
  }

  @Override
  public int hashCode() {
    // Example: null version with empty map yields (31+0)*31+0 = 961.
    return (31 + (version == null ? 0 : version.hashCode())) * 31
          + (additionalProperties == null ? 0 : additionalProperties.hashCode());
  }

  @Override
  public void mergeFrom(final CborObject other) {
    // The version stays as it was when the input lacks index 1.
    fromCborObject(other);
  }

  @Override
  public void mergeFrom(final JsonAny other) {
    fromJsonInput(other);
  }

  public HcePureState setAdditionalProperty(final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public HcePureState setVersion(final String value) {
    this.version = value;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Every section ends in a comma, which setCharAt swaps for a space. An empty state replaces
    // the space of "{ " and prints "{ }". Version "2" prints { "version": "2" }.
    sb.append("{ ");
    if (version != null) {
      sb.append("\"version\": ");
      JsonOutput.addJsonString(sb, version);
      sb.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // Extra members are appended to the same builder under "_More".
      JsonOutput output = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String xKey : additionalProperties.keySet()) {
        output.add(xKey, additionalProperties.get(xKey));
      }
      sb.append(" },");
    }
    sb.setCharAt(sb.length()-1, ' ');
    sb.append('}');
    return sb;
  }

  @Override
  public void validate() throws ValidationException {
  }

}
