/*
 * Keeps an ordered map from string keys to long values and converts it to and from JSON and CBOR.
 * The JSON form is a flat object of key-number pairs. The CBOR form is a map whose only member,
 * integer index 0, holds the key-value map. Both readers put into the existing map, so mergeFrom
 * and the constructors add or overwrite entries and never remove them.
 */
package com.briredex.mcloud.ama.types.ama.data;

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

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * String to Long dictionary
 */
public class AmaCounters
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage
{

  /**
   * Insertion order is kept for all outputs; a repeated key keeps its first position and takes the
   * latest value.
   */
  private Map<String, Long> additionalProperties = new LinkedHashMap<>();

  public AmaCounters() {
  }

  public AmaCounters(CborObject message) {
    fromCborObject(message);
  }

  public AmaCounters(JsonAny message) {
    fromJsonInput(message);
  }

  /**
   * Unlike the JSON variant, this has no null check; the value is read directly as a CBOR object.
   */
  public static AmaCounters from(CborValue value) {
    return new AmaCounters(value.asObject());
  }

  public static AmaCounters from(JsonAny json) {
    if(json.isNull()) {
      return null;
    }
    return new AmaCounters(json);
  }

  private void fromCborObject(CborObject message) 
  {
    // Keys of the outer map are member indexes, not names. Only index 0 is defined, and any other
    // index aborts with CborException, possibly after earlier entries were already merged.
    for (CborPair entry : message) {
      int index1 = entry.getKey().asInt();
      CborValue value1 = entry.getValue();
      switch(index1) {
        case 0:
          // Each inner key is read as a string and its value as a long, overwriting any existing
          // entry with the same key.
          for (CborPair entry1 : value1.asObject()) {
            String key1 = entry1.getKey().asString();
            additionalProperties.put(key1, entry1.getValue().asLong());
          }
          break;
        default:
          throw new CborException("Unexpected member index: "+ index1);
      }
    }
  }

  private void fromJsonInput(JsonAny message) 
  {
    // Every entry is treated as a counter, since the type has no fixed properties;
    // setAdditionalProperty reads each value as a long.
    Iterator<JsonEntry> j=message.readObject();
    while (j.hasNext()) {
      JsonEntry entry=j.next();
      setAdditionalProperty(entry.getKey(), entry.getValue());
    }
  }

  /**
   * The "index":0 member matches the CBOR member index 0 that fromCborObject and appendTo use for
   * the map.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/ama/data/AmaCounters.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"String to Long dictionary\",\"title\":\"AmaCounters\",\"type\":\"object\",\"additionalProperties\":{\"type\":\"integer\",\"format\":\"long\",\"index\":0}}";
  }

  private void setAdditionalProperty(String key, JsonAny value) {
    additionalProperties.put(key, value.readLong());
  }

  @Override
  public CborOutput appendTo(final CborOutput cborOutput) {
    // Both maps are closed with addBreak, and an empty dictionary writes only the outer map and
    // its break, with no index 0. For {"a": 5}, the output is: outer map, key 0, inner map with
    // "a" mapped to 5, break, break.
    cborOutput.addMap();
    if (!additionalProperties.isEmpty()) {
      cborOutput.add(0L).addMap();
      for (String key1: additionalProperties.keySet()) {
        cborOutput.add(key1).add(additionalProperties.get(key1).longValue());
      }
      cborOutput.addBreak();
    }
    cborOutput.addBreak();
    return cborOutput;
  }

  @Override
  public JsonOutput appendTo(final JsonOutput jsonOutput) {
    // JSON has no wrapping index, unlike the CBOR form: {"a": 5} is written as that flat object.
    jsonOutput.addObjectOpen();
    if (!additionalProperties.isEmpty()) {
      for (String key1: additionalProperties.keySet()) {
        jsonOutput.add(key1, additionalProperties.get(key1).longValue());
      }
    }
    jsonOutput.addObjectClose();
    return jsonOutput;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) {
      return true;
    }
    if ((other instanceof AmaCounters) == false) {
      return false;
    }
    AmaCounters rhs = ((AmaCounters) other);
    return (((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
  }

  /**
   * Returns null when the key is absent, as Map.get does.
   */
  public Long get(String key) {
    return this.additionalProperties.get(key);
  }

  public Map<String, Long> getAdditionalProperties() {
    return this.additionalProperties;
  }

  @Override
  public int hashCode() {
    int result = 1;
    result = ((result* 31)+((this.additionalProperties 
                          == null)? 0 :this.additionalProperties.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject message) {
    fromCborObject(message);
  }

  @Override
  public void mergeFrom(JsonAny message) {
    fromJsonInput(message);
  }

  /**
   * Overwrites any existing value for the key and returns this for chaining.
   */
  public AmaCounters set(String key, Long value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder builder) {
    // An empty dictionary prints { }. Otherwise, a JsonOutput writes the entries into the same
    // builder, followed by a space before the closing brace.
    builder.append("{ ");
    if (!additionalProperties.isEmpty()) {
      JsonOutput jsonOutput = new JsonOutput(builder);
      for (String key: additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key).longValue());
      }
      builder.append(' ');
    }
    builder.append('}');
    return builder;
  }
}
