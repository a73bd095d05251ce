/*
 * Holds an HCE Pure profile with a single version string, and converts it to and from CBOR and
 * JSON. In CBOR the version is member index 1, and any other index throws CborException. JSON
 * input keeps unknown members in additionalProperties, which JSON output and toString write back
 * but CBOR output leaves out. Constructors and mergeFrom share the private parse methods, so
 * merging overwrites the version only when the input carries it.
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

public class HcePureProfile implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * CBOR index 1, JSON "version"; null is left out of every output form.
   */
  private String version;
  /**
   * Only JSON input adds entries here; insertion order is kept for output.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();

  public HcePureProfile() {
  }

  public HcePureProfile(CborObject object) {
    fromCborObject(object);
  }

  public HcePureProfile(final JsonAny jsonData) {
    fromJsonInput(jsonData);
  }

  public HcePureProfile(final String version) {
    this.version = version;
  }

  public static HcePureProfile from(final CborValue cbor) {
    // Always builds an instance; there is no null shortcut as in the JSON variant.
    return new HcePureProfile(cbor.asObject());
  }

  public static HcePureProfile from(final JsonAny json) {
    // Returns null for a JSON null value.
    return json.isNull() ? null : new HcePureProfile(json);
  }

  /**
   * A repeated index 1 keeps the last value. An unknown index throws after earlier pairs are
   * already applied.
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
          // Unknown keys are stored through the setter; a repeated key replaces the earlier value.
          setAdditionalProperty(key, val.readAny());
      }
    }
  }

  /**
   * The "index" value must match the CBOR key 1 used by the CBOR read and write methods.
   */
  public static String getJsonSchema() {
    return "{"+
        "\"$id\":\"https://vendor.example/scheme/mcloud/common/hce/HcePureProfile.json\","+
        "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
        "\"title\":\"HcePureProfile\","+
        "\"description\":\"HCE Pure profile\","+
        "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
        "\"type\":\"object\","+
        "\"properties\":{"+
          "\"version\":{"+
            "\"type\":\"string\","+
            "\"description\":\"HCE Pure profile version\","+
            "\"index\":1,"+
            "\"_javaField_\":\"version\""+
          "}"+
        "}"+
      "}";
  }

  @Override
  public CborOutput appendTo(final CborOutput output) {
    // The map opened here is closed by addBreak; with a null version, an empty map is written.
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
    if (!(other instanceof HcePureProfile)) {
      return false;
    }
    final HcePureProfile o = (HcePureProfile)other;
    // Null versions are equal to each other; map comparison ignores entry order.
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
    // Example: null version and empty map give (31+0)*31+0 = 961.
    return (31 + (version == null ? 0 : version.hashCode())) * 31
          + (additionalProperties == null ? 0 : additionalProperties.hashCode());
  }

  @Override
  public void mergeFrom(final CborObject other) {
    // Fields absent from the input keep their current values.
    fromCborObject(other);
  }

  @Override
  public void mergeFrom(final JsonAny other) {
    fromJsonInput(other);
  }

  public HcePureProfile setAdditionalProperty(final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public HcePureProfile setVersion(final String value) {
    this.version = value;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Each section ends with a comma, which setCharAt turns into a space. With nothing set, it
    // rewrites the space of "{ ", so the output is "{ }". With version "1", the output is {
    // "version": "1" }.
    sb.append("{ ");
    if (version != null) {
      sb.append("\"version\": ");
      JsonOutput.addJsonString(sb, version);
      sb.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      // Writes the extras into the same builder, inside a "_More" object.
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
