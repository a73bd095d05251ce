/*
 * Maps an application's list of SMP configurations between CBOR, JSON and text forms. CBOR input
 * is a map keyed by integers, and key 1 holds the SMP array. JSON input uses the key "smps", and
 * any other JSON key is kept as a raw value in additionalProperties so it can be written back out.
 * Both readers append to the existing list, so the constructors and mergeFrom share one path.
 * equals, hashCode and toString cover both the list and the extra properties, but CBOR output
 * carries only the SMP list.
 */
package com.briredex.mcloud.types.data.apps;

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

public class SmpsConfiguration implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   Applications SMP Configuration
   */
  private List<SmpConfiguration> smps = new ArrayList<>();
  /**
   Any missing properties will be added to this map
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

  public SmpsConfiguration() {
  }

  public SmpsConfiguration(CborObject object) {
    this.fromCborObject(object);
  }

  public SmpsConfiguration(JsonAny input) {
    this.fromJsonInput(input);
  }

  public SmpsConfiguration(List<SmpConfiguration> smps) {
    // The given list is kept by reference, so later merges append to the caller's list.
    this.smps = smps;
  }

  public static SmpsConfiguration from(CborValue value) {
    return new SmpsConfiguration(value.asObject());
  }

  public static SmpsConfiguration from(JsonAny input) {
    // A JSON null yields null rather than an empty object; the CBOR overload has no such case.
    if (input.isNull()) {
      return null;
    }
    return new SmpsConfiguration(input);
  }

  private void fromCborObject(CborObject object) {
    for (CborPair pair : object) {
      // Keys are read as integers; key 1 matches the "index" given for smps in the schema.
      int ix = pair.getKey().asInt();
      CborValue val = pair.getValue();
      //noinspection SwitchIntDefault
      switch (ix) {
        case 1: {
          // Each array element is decoded and appended, so merging the same data twice duplicates
          // its entries.
          for (Iterator<CborValue> arrayIterator = val.asArray(); arrayIterator.hasNext(); ) {
            this.smps.add(SmpConfiguration.from(arrayIterator.next()));
          }
          break;
        }
        default: {
          // Unlike the JSON reader, an unknown CBOR index is not kept; it aborts decoding with an
          // exception, and members read before it stay in place.
          throw new CborException("Unexpected member index: " + ix);
        }
      }
    }
  }

  private void fromJsonInput(JsonAny input) {
    for (Iterator<JsonEntry> iterator = input.readObject(); iterator.hasNext(); ) {
      JsonEntry entry = iterator.next();
      String key = entry.getKey();
      JsonAny jsonAny = entry.getValue();
      switch (key) {
        case "smps": {
          for (Iterator<JsonAny> arrayIterator = jsonAny.readArray(); arrayIterator.hasNext(); ) {
            JsonAny next = arrayIterator.next();
            this.smps.add(SmpConfiguration.from(next));
          }
          break;
        }
        default: {
          // Unknown keys are stored whole; a repeated key replaces the earlier value.
          this.setAdditionalProperty(key, jsonAny.readAny());
        }
      }
    }
  }

  public static String getJsonSchema() {
    // The schema's index 1 is the CBOR key used by both CBOR methods, and its comment asks that
    // indexes and fields stay fixed for compatibility.
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/apps/SmpsConfiguration.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SmpsConfiguration\",\"description\":\"HCE Front-end configuration\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"smps\":{\"type\":\"array\",\"items\":{\"$ref\":\"./SmpConfiguration.json\"},\"description\":\"Applications SMP Configuration\",\"index\":1,\"_javaField_\":\"smps\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput output) {
    // The map is closed by the final addBreak, so an empty or null list writes just an empty map.
    output.addMap();
    if (this.smps != null && !this.smps.isEmpty()) {
      output.add(1L);
      output.addArray();
      for (SmpConfiguration smp : this.smps) {
        // Null elements are skipped, so the written array can be shorter than the list.
        if (smp != null) {
          output.add(smp);
        }
      }
      output.addBreak();
    }
    output.addBreak();
    return output;
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    output.addObjectOpen();
    if (this.smps != null && !this.smps.isEmpty()) {
      output.addArrayOpen("smps");
      for (SmpConfiguration smp : this.smps) {
        if (smp != null) {
          output.add(smp);
        }
      }
      output.addArrayClose();
    }
    // Extra properties are written only to JSON, so a CBOR round trip drops them.
    if (!this.additionalProperties.isEmpty()) {
      for (String key : this.additionalProperties.keySet()) {
        output.add(key, this.additionalProperties.get(key));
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
    if (!(other instanceof SmpsConfiguration)) {
      return false;
    }
    SmpsConfiguration rhs = ((SmpsConfiguration) other);

    // Two null fields count as equal, and list equality compares elements one by one in order.
    return ((
        (this.smps == rhs.smps)
            || ((this.smps != null) && this.smps.equals(rhs.smps))
    )
        && (
        (this.additionalProperties == rhs.additionalProperties)
            || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))
    ));
  }

  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  /**
   Applications SMP Configuration
   */
  public List<SmpConfiguration> getSmps() {
    return this.smps;
  }

  @Override
  public int hashCode() {
    int result = 1;
    // Combines fields with a 31 multiplier; a null field contributes 0.
    result = ((result * 31) + ((this.smps == null) ? 0 : this.smps.hashCode()));
    result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject object) {
    // Merging appends to the existing list instead of replacing it; for example, a list of 2
    // merged with a CBOR array of 3 holds 5.
    this.fromCborObject(object);
  }

  @Override
  public void mergeFrom(JsonAny input) {
    this.fromJsonInput(input);
  }

  /**
   @see #getAdditionalProperties
   @see #getAdditionalProperty
   */
  public SmpsConfiguration setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   Applications SMP Configuration
   */
  public SmpsConfiguration setSmps(List<SmpConfiguration> smps) {
    this.smps = smps;
    return this;
  }

  @Override
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder output) {
    output.append("{ ");
    if (this.smps != null && !this.smps.isEmpty()) {
      output.append("\"smps\": [");
      // The loop has no condition because the list was just checked to be non-empty, so the first
      // next() is valid. The check after each element stops before appending ", " after the last
      // one.
      for (Iterator<SmpConfiguration> it = this.smps.iterator(); ; ) {
        SmpConfiguration smp = it.next();
        if (smp != null) {
          smp.toString(output);
        } else {
          // Unlike the serializers, toString shows null elements as null instead of dropping them.
          output.append("null");
        }
        if (!it.hasNext()) {
          break;
        }
        output.append(", ");
      }
      output.append("],");
    }
    if (!this.additionalProperties.isEmpty()) {
      // The writer appends to the same builder, so the extra properties land inside the "_More"
      // braces.
      JsonOutput writer = new JsonOutput(output);
      output.append("\"_More\": { ");
      for (String key : this.additionalProperties.keySet()) {
        writer.add(key, this.additionalProperties.get(key));
      }
      output.append(" },");
    }
    // Turns the trailing comma of the last section into a space. With nothing written, it
    // overwrites the space after "{" and gives "{ }"; with a list, it gives "{ "smps": [...] }".
    output.setCharAt(output.length() - 1, ' ');
    output.append('}');
    return output;
  }

  @Override
  public void validate() throws ValidationException {
  }
}
