package com.briredex.mcloud.types.data.tests;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Simple String,Bytes map
 */
@SuppressWarnings("javadoc")
public class TestMapBytes implements JsonClassSchema, JsonIoMessage {

  /**
   * Values are raw bytes and travel in JSON as hex strings, as the schema states.
   */
  private Map<String, byte[]> additionalProperties = new LinkedHashMap<>();

  /** Constructor */
  public TestMapBytes() {
  }

  /**
   * Constructor reading entries from a JSON object.
   *
   * @param input JSON value
   */
  public TestMapBytes(final JsonAny input) {
    fromJsonInput(input);
  }

  /** Factory method for deserialization, returns {@code null} if the JSON value is null */
  public static TestMapBytes from(final JsonAny any) {
    if (any.isNull()) {
      return null;
    }
    final TestMapBytes jsonPojo = new TestMapBytes(any);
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
    return "{\"$id\":\"https://schemas.example/TestMapBytes.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"Simple String,Bytes map\",\"title\":\"TestMapBytes\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"string\",\"format\":\"hex\"}}";
  }

  /**
   * Store a map entry decoded from a hex JSON string
   *
   * @param fieldname Field name
   * @param jsonValue JSON representation of field value
   */
  private void setAdditionalProperty(final String fieldname, final JsonAny jsonValue) {
    // Each member must be a string; it is decoded from hex to bytes before it is stored.
    additionalProperties.put(fieldname, JsonSource.fromHex(jsonValue.readString()));
  }

  /** Generate Json */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        byte[] value = additionalProperties.get(key);
        output.addHex(key, value, false);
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
    if ((other instanceof TestMapBytes) == false) {
      return false;
    }
    TestMapBytes rhs = ((TestMapBytes) other);
    // Java compares byte[] by reference, so Map.equals would call equal contents different;
    // comparison goes through JsonSource instead.
    return JsonSource.equals(additionalProperties, rhs.additionalProperties);
  }

  /**
   * To get a value,
   *
   * @param key Map key to lookup
   * @return The value mapped to the key, or {@code null} if there is none
   */
  public byte[] get(String key) {
    // Returns the stored array itself, so writing into it changes this map.
    return this.additionalProperties.get(key);
  }

  /**
   *  Simple String,Bytes map
   */
  public Map<String, byte[]> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @Override
  public void mergeFrom(final JsonAny any) {
    fromJsonInput(any);
  }

  /**
   *  Put a value into the current map
   *
   * @param key Map key to set
   * @param value Value to store in the map
   */
  public TestMapBytes set(String key, byte[] value) {
    // Stores the caller's array as is, so later changes to it show through here.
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
        output.addHex(key, additionalProperties.get(key), false);
      }
      // An empty map prints as "{ }"; otherwise a space comes before the closing brace.
      sb.append(' ');
    }
    return sb.append('}');
  }

  @Override
  public int hashCode() {
    // Uses JsonSource rather than Map.hashCode so the hash agrees with the byte-aware equals; an
    // empty map gives 31.
    int hash = ((additionalProperties == null) ? 0 : JsonSource.hashCode(additionalProperties));
    hash += 31;
    return hash;
  }

}
