/*
 * Maps a single optional byte-array field between Java, CBOR and JSON. In CBOR it is the integer
 * key 1; in JSON it is the hex string "SUK_AC". JSON reading keeps any other keys in
 * additionalProperties and writes them back after SUK_AC, while CBOR writing emits only key 1 and
 * CBOR reading rejects every other key. equals and hashCode cover both the array contents and the
 * extra-property map, and toString produces JSON-like text for logs.
 */
package com.briredex.mcloud.types.data.tests;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class TestProp implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Holds JSON keys other than SUK_AC in the order they arrived. They are written back only by the
   * JSON appendTo; the CBOR form never carries them.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap();
  /**
   * Null means absent, so both appendTo methods and toString leave the key out entirely.
   */
  private byte[] sukAc;

  public TestProp() {
  }

  public TestProp(CborObject input) {
    fromCborObject(input);
  }

  public TestProp(JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * Stores the caller's array reference as is, so later changes to that array show through this
   * object.
   */
  public TestProp(byte[] sukAc) {
    this.sukAc = sukAc;
  }

  /**
   * Unlike from(JsonAny), there is no null check here; decoding throws CborException on any map
   * key other than 1.
   */
  public static TestProp from(CborValue input) {
    return new TestProp(input.asObject());
  }

  public static TestProp from(JsonAny input) {
    // A JSON null yields null rather than an empty instance.
    if (input.isNull())
      return null;
    return new TestProp(input);
  }

  @Override
  public CborOutput appendTo(CborOutput output) {
    // The map is opened by addMap and ended by addBreak. Only key 1 goes inside, so additional
    // properties are dropped in a CBOR round trip.
    output.addMap();
    if (sukAc != null)
      output.add(1L).add(sukAc);
    output.addBreak();
    return output;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == this) {
      return true;
    }
    if ((obj instanceof TestProp) == false) {
      return false;
    }
    TestProp other = ((TestProp) obj);
    // Arrays are compared by content; two null arrays count as equal.
    if ((sukAc == null) ? (other.sukAc != null) : (Arrays.equals(sukAc, other.sukAc) == false)) {
      return false;
    }
    if ((additionalProperties == other.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(other.additionalProperties))) {
      return true;
    }
    return false;
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map itself, so callers' puts and removes change this object.
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  public byte[] getSukAc() {
    return sukAc;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Seeded with 1 and combined with 31. For example, a null sukAc and an empty map give
    // 31*(31*1+0)+0 = 961, since an empty map hashes to 0.
    result = ((result * 31) + ((sukAc == null) ? 0 : Arrays.hashCode(sukAc)));
    result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject output) {
    // Only members present in the input are overwritten; a missing key 1 leaves sukAc as it was.
    fromCborObject(output);
  }

  @Override
  public void mergeFrom(JsonAny input) {
    fromJsonInput(input);
  }

  public TestProp setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public TestProp setSukAc(byte[] sukAc) {
    this.sukAc = sukAc;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public void validate()
      throws ValidationException
  {
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (this.sukAc != null)
    {
      // The bytes are written as a hex string, which fromJsonInput decodes with
      // JsonSource.fromHex.
      output.addHex("SUK_AC", this.sukAc, true);
    }
    if (additionalProperties.isEmpty() == false) {
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        // Extra keys are written at the same level as SUK_AC, in insertion order.
        output.add(additionalPropertyName, additionalProperties.get(additionalPropertyName));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    sb.append("{ ");
    if (this.sukAc != null)
    {
      sb.append("\"SUK_AC\": \"");
      JsonOutput.hex(this.sukAc, sb, true).append("\",");
    }
    if (additionalProperties.isEmpty() == false) {
      JsonOutput output = new JsonOutput(sb);
      // In this text form the extras are nested under "_More" instead of sitting beside SUK_AC as
      // in appendTo.
      sb.append("\"_More\": { ");
      Iterator<String> iter = additionalProperties.keySet().iterator();
      while (iter.hasNext()) {
        String additionalPropertyName = iter.next();
        output.add(additionalPropertyName, additionalProperties.get(additionalPropertyName));
      }
      sb.append(" },");
    }
    // Turns the last character into a space: a trailing comma if any field was written, otherwise
    // the space after "{". With no fields this gives "{ }".
    sb.setCharAt((sb.length() - 1), ' ');
    sb.append('}');
    return sb;
  }

  private void fromCborObject(CborObject input) {
    Iterator<CborPair> iter = input.iterator();
    while (iter.hasNext()) {
      CborPair pair = iter.next();
      // Keys must be integers; asInt is applied before the switch.
      int field = pair.getKey().asInt();
      CborValue value = pair.getValue();
      switch (field) {
        case 1: {
          this.sukAc = value.asBytes();
          break;
        }
        default: {
          // Throwing here stops partway, so a value already set from an earlier pair stays in
          // place.
          throw new CborException(("Unexpected member index: " + field));
        }
      }
    }
  }

  private void fromJsonInput(JsonAny input) {
    Iterator<JsonEntry> iter = input.readObject();
    while (iter.hasNext()) {
      JsonEntry current = iter.next();
      String field = current.getKey();
      JsonAny value = current.getValue();
      switch (field) {
        case "SUK_AC": {
          this.sukAc = JsonSource.fromHex(value.readString());
          break;
        }
        default: {
          // Any other key is kept. A repeated name replaces the earlier value but keeps its first
          // position in the LinkedHashMap.
          setAdditionalProperty(field, value.readAny());
        }
      }
    }
  }

  public static String getJsonSchema() {
    // Index 1 in the schema matches the CBOR key in appendTo and fromCborObject, and _javaField_
    // names the Java field behind "SUK_AC".
    return "{\"$id\":\"https://schema.example/TestProp.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"An address similar to http://microformats.org/wiki/h-card\",\"title\":\"TestProp\",\"type\":\"object\",\"properties\":{\"SUK_AC\":{\"type\":\"string\",\"format\":\"HEX\",\"description\":\"Application Cryptogram generation key\",\"index\":1,\"_javaField_\":\"sukAc\"}}}";
  }
}
