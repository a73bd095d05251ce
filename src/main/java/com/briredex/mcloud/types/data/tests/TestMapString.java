package com.briredex.mcloud.types.data.tests;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple String,String map
 */
@SuppressWarnings("javadoc")
public class TestMapString implements JsonClassSchema, JsonIoMessage {

  /**
   * Values are plain strings, kept in insertion order.
   */
  private Map<String, String> additionalProperties = new LinkedHashMap<>();

  /** Constructor */
  public TestMapString() {
  }

  /**
   * Constructor reading entries from a JSON object.
   *
   * @param input JSON value
   */
  public TestMapString(final JsonAny input) {
    fromJsonInput(input);
  }

  /** Factory method for deserialization, returns {@code null} if the JSON value is null */
  public static TestMapString from(final JsonAny any) {
    if (any.isNull()) {
      return null;
    }
    final TestMapString jsonPojo = new TestMapString(any);
    return jsonPojo;
  }

  /** Deserialization from input.  Will process an object, overwriting existing entries and adding new ones. */
  private void fromJsonInput(final JsonAny any) {
    final Iterator<JsonEntry> it = any.readObject();
    while (it.hasNext()) {
      final JsonEntry e   = it.next();
      // Every member becomes an entry; a repeated key replaces the earlier value but keeps its
      // first position.
      setAdditionalProperty(e.getKey(), e.getValue());
    }
  }

  /** JSON schema */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/TestMapString.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"Simple String,String map\",\"title\":\"TestMapString\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"string\"}}";
  }

  /**
   * Store a map entry decoded from JSON
   *
   * @param fieldname Field name
   * @param jsonValue JSON representation of field value
   */
  private void setAdditionalProperty(final String fieldname, final JsonAny jsonValue) {
    // readString is applied to every member, so each one must be a string.
    additionalProperties.put(fieldname, jsonValue.readString());
  }

  /** Generate Json */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        String value = additionalProperties.get(key);
        output.add(key, value);
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof TestMapString) == false) {
      return false;
    }
    TestMapString rhs = ((TestMapString) other);
    return ((additionalProperties == rhs.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(rhs.additionalProperties)));
  }

  /**
   * To get a value,
   *
   * @param key Map key to lookup
   * @return The value mapped to the key, or {@code null} if there is none
   */
  public String get(String key) {
    return this.additionalProperties.get(key);
  }

  /**
   *  Simple String,String map
   */
  public Map<String, String> getAdditionalProperties() {
    // Returns the live map, so changes made through it affect output, equals and hashCode.
    return this.additionalProperties;
  }

  @Override
  public void mergeFrom(final JsonAny any) {
    // Entries not named in the input are kept.
    fromJsonInput(any);
  }

  /**
   *  Put a value into the current map
   *
   * @param key Map key to set
   * @param value Value to store in the map
   */
  public TestMapString set(String key, String value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  /** Generate JSON string. */
  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  /** Generate Json. */
  @Override
  public StringBuilder toString(final StringBuilder sb) {
    sb.append("{ ");
    if (!additionalProperties.isEmpty()) {
      JsonOutput output = new JsonOutput(sb);
      for (String key: additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
      // An empty map prints as "{ }"; otherwise a space comes before the closing brace.
      sb.append(' ');
    }
    return sb.append('}');
  }

  @Override
  public int hashCode() {
    int hash = ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
    // Adding a constant keeps equal maps at equal hashes, matching equals; an empty map hashes to
    // 31.
    hash += 31;
    return hash;
  }

}
