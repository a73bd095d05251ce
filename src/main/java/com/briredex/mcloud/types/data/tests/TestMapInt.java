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
 * Simple String,Integer map
 */
@SuppressWarnings("javadoc")
public class TestMapInt implements JsonClassSchema, JsonIoMessage {

  /**
   * Values are plain integers, kept in insertion order.
   */
  private Map<String, Integer> additionalProperties = new LinkedHashMap<>();

  /** Constructor */
  public TestMapInt() {
  }

  /**
   * Constructor reading entries from a JSON object.
   *
   * @param input JSON value
   */
  public TestMapInt(final JsonAny input) {
    fromJsonInput(input);
  }

  /** Factory method for deserialization, returns {@code null} if the JSON value is null */
  public static TestMapInt from(final JsonAny any) {
    if (any.isNull()) {
      return null;
    }
    final TestMapInt jsonPojo = new TestMapInt(any);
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
    return "{\"$id\":\"https://schemas.example/TestMapInt.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"Simple String,Integer map\",\"title\":\"TestMapInt\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"integer\"}}";
  }

  /**
   * Store a map entry decoded from JSON
   *
   * @param fieldname Field name
   * @param jsonValue JSON representation of field value
   */
  private void setAdditionalProperty(final String fieldname, final JsonAny jsonValue) {
    // readInt is applied to every member, so each one must be an integer.
    additionalProperties.put(fieldname, jsonValue.readInt());
  }

  /** Generate Json */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        Integer value = additionalProperties.get(key);
        output.add(key, value.intValue());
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
    if ((other instanceof TestMapInt) == false) {
      return false;
    }
    TestMapInt rhs = ((TestMapInt) other);
    return ((additionalProperties == rhs.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(rhs.additionalProperties)));
  }

  /**
   * To get a value,
   *
   * @param key Map key to lookup
   * @return The value mapped to the key, or {@code null} if there is none
   */
  public Integer get(String key) {
    return this.additionalProperties.get(key);
  }

  /**
   *  Simple String,Integer map
   */
  public Map<String, Integer> getAdditionalProperties() {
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
  public TestMapInt set(String key, Integer value) {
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
        output.add(key, additionalProperties.get(key).intValue());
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
