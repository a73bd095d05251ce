/*
 * Holds an HCE profile made of a tokens string and an ordered list of scheme definitions, and
 * converts it to and from CBOR and JSON. CBOR uses integer member indexes (1 for tokens, 2 for
 * schemes), and JSON uses field names. The parse methods fill fields on an existing instance, so
 * constructors and mergeFrom share one path. JSON members with unknown names are kept in
 * additionalProperties and written back out in JSON and toString. CBOR input rejects unknown
 * indexes, and CBOR output never writes the extra members.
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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HceProfile implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * CBOR index 1, JSON "tokens"; null means absent and is then left out of CBOR, JSON and toString
   * output.
   */
  private String tokens;
  /**
   * CBOR index 2. Parsing appends to this list rather than replacing it, so a second merge adds
   * schemes after the ones already held.
   */
  private List<HceSchemeDefinition> schemes = new ArrayList();
  /**
   * Filled only from JSON input, keeping arrival order; a repeated unknown key keeps only its last
   * value.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();

  public HceProfile() {
  }

  public HceProfile(CborObject object) {
    fromCborObject(object);
  }

  public HceProfile(final JsonAny jsonData) {
    fromJsonInput(jsonData);
  }

  /**
   * Keeps the caller's list reference as is, so later parse calls append into that same list.
   */
  public HceProfile(final String tokens, final List<HceSchemeDefinition> schemes) {
    this.tokens = tokens;
    this.schemes = schemes;
  }

  /**
   * Has no null check, unlike the JSON variant; asObject decides what happens on a non-map value.
   */
  public static HceProfile from(final CborValue cbor) {
    return new HceProfile(cbor.asObject());
  }

  public static HceProfile from(final JsonAny json) {
    // A JSON null yields null instead of an empty profile.
    return json.isNull() ? null : new HceProfile(json);
  }

  /**
   * Pairs are applied in input order, so a repeated index 1 leaves the last string. Any index
   * other than 1 or 2 throws, which aborts parsing and leaves fields set by earlier pairs in
   * place.
   */
  private void fromCborObject(final CborObject object) {
    for (final CborPair p : object) {
      final int idx = p.getKey().asInt();
      final CborValue v = p.getValue();
      switch (idx) {
        case 1:
          tokens = v.asString();
          break;
        case 2:
          // The list can be null after setSchemes(null) or the two-argument constructor with null.
          if (schemes == null) {
            schemes = new ArrayList();
          }
          for (final Iterator<CborValue> it = v.asArray(); it.hasNext(); ) {
            schemes.add(HceSchemeDefinition.from(it.next()));
          }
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
        case "tokens":
          tokens = val.readString();
          break;
        case "schemes":
          if (schemes == null) {
            schemes = new ArrayList();
          }
          for (final Iterator<JsonAny> it = val.readArray(); it.hasNext(); ) {
            schemes.add(HceSchemeDefinition.from(it.next()));
          }
          break;
        default:
          setAdditionalProperty(key, val.readAny());
      }
    }
  }

  /**
   * The "index" values must stay equal to the CBOR keys used in fromCborObject and appendTo.
   */
  public static String getJsonSchema() {
    return "{"+
        "\"$id\":\"https://vendor.example/scheme/mcloud/data/hce/HceProfile.json\","+
        "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
        "\"title\":\"HceProfile\","+
        "\"description\":\"HCE module profile (provided by cloud to app)\","+
        "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
        "\"type\":\"object\","+
        "\"properties\":{"+
          "\"tokens\":{"+
            "\"type\":\"string\","+
            "\"description\":\"Scheme tokens\","+
            "\"index\":1,"+
            "\"_javaField_\":\"tokens\""+
          "},"+
          "\"schemes\":{"+
            "\"type\":\"array\","+
            "\"items\":{"+
              "\"$ref\":\"HceScheme.json\""+
            "},"+
            "\"description\":\"HCE schemes\","+
            "\"index\":2,"+
            "\"_javaField_\":\"schemes\""+
          "}"+
        "}"+
      "}";
  }

  @Override
  public CborOutput appendTo(final CborOutput output) {
    // Each addMap or addArray is paired with its own addBreak, with the inner array closed before
    // the outer map.
    output.addMap();
    if (tokens != null) {
      output.add(1L).add(tokens);
    }
    // An empty list is left out just like null, so both read back as an empty list. Null elements
    // are skipped.
    if (schemes != null && !schemes.isEmpty()) {
      output.add(2L).addArray();
      for (final HceSchemeDefinition m : schemes) {
        if (m != null) {
          output.add(m);
        }
      }
      output.addBreak();
    }
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (tokens != null) {
      output.add("tokens", tokens);
    }
    if (schemes != null && !schemes.isEmpty()) {
      output.addArrayOpen("schemes");
      for (final HceSchemeDefinition m : schemes) {
        if (m != null) {
          output.add(m);
        }
      }
      output.addArrayClose();
    }
    // Extra members follow the known fields, in insertion order.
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
    if (!(other instanceof HceProfile)) {
      return false;
    }
    final HceProfile o = (HceProfile)other;
    // Two nulls count as equal. List equality depends on order, but map equality does not.
    return (tokens == o.tokens || (tokens != null && tokens.equals(o.tokens)))
          && (schemes == o.schemes || (schemes != null && schemes.equals(o.schemes)))
          && (additionalProperties == o.additionalProperties
              || (additionalProperties != null && additionalProperties.equals(o.additionalProperties)));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public List<HceSchemeDefinition> getSchemes() {
    return schemes;
  }

  public String getTokens() {
    return tokens;
  }

  @Override
  public int hashCode() {
    // Example: tokens null, empty schemes (hash 1), empty map (hash 0) gives ((31+0)*31+1)*31+0 =
    // 29822.
    return ((31 + (tokens == null ? 0 : tokens.hashCode())) * 31
          + (schemes == null ? 0 : schemes.hashCode())) * 31
          + (additionalProperties == null ? 0 : additionalProperties.hashCode());
  }

  /**
   * Overwrites tokens only when index 1 is present, and appends any schemes.
   */
  @Override
  public void mergeFrom(final CborObject other) {
    fromCborObject(other);
  }

  @Override
  public void mergeFrom(final JsonAny other) {
    fromJsonInput(other);
  }

  public HceProfile setAdditionalProperty(final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public HceProfile setSchemes(final List<HceSchemeDefinition> value) {
    this.schemes = value;
    return this;
  }

  public HceProfile setTokens(final String value) {
    this.tokens = value;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Each section ends with a comma, and setCharAt turns the last one into a space. With no
    // sections, it rewrites the space of "{ ", so the result is "{ }". With tokens "a", the result
    // is { "tokens": "a" }.
    sb.append("{ ");
    if (tokens != null) {
      sb.append("\"tokens\": ");
      JsonOutput.addJsonString(sb, tokens);
      sb.append(',');
    }
    if (schemes != null && !schemes.isEmpty()) {
      sb.append("\"schemes\": [");
      // The loop has no condition because the list is known to be non-empty. Breaking before the
      // separator avoids a trailing ", ". Null elements print as null here, although appendTo
      // skips them.
      for (final Iterator<HceSchemeDefinition> i = schemes.iterator();;) {
        final HceSchemeDefinition m = i.next();
        if (m != null) {
          m.toString(sb);
        } else {
          sb.append("null");
        }
        if (!i.hasNext()) break;
        sb.append(", ");
      }
      sb.append("],");
    }
    if (!additionalProperties.isEmpty()) {
      // Writes into the same builder, grouping the extra members under "_More".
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
