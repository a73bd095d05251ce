/*
 * Holds an InfoProvisionType and a condition string and converts them to and from JSON and CBOR.
 * The JSON reader matches the keys type and condition and keeps any other key in an ordered map
 * that is written back out. CBOR uses key 1 for type, stored as the enum ordinal, and key 2 for
 * condition, and it rejects any other key. The JsonAny and CborObject constructors and both
 * mergeFrom methods share the two private readers, which assign only the fields present. Neither
 * field is required: validate performs no checks, and the schema lists no required properties.
 */
package com.briredex.mcloud.types.data.enrollment;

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

public class InfoProvision implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Holds unrecognised JSON keys in read order. JSON output, toString, equals and hashCode include
   * them, but they are not written to CBOR.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String condition;
  private InfoProvisionType type;

  public InfoProvision() {
  }

  public InfoProvision(InfoProvisionType type, String condition) {
    super();
    this.type = type;
    this.condition = condition;
  }

  public InfoProvision(JsonAny src) {
    fromJsonInput(src);
  }

  public InfoProvision(CborObject src) {
    fromCborObject(src);
  }

  /**
   * Has no null check, unlike the JsonAny overload; the value is read through asObject.
   */
  public static InfoProvision from(CborValue value) {
    return new InfoProvision(value.asObject());
  }

  /**
   * A JSON null yields null rather than an empty instance.
   */
  public static InfoProvision from(JsonAny value) {
    if (value.isNull()) return null;
    return new InfoProvision(value);
  }

  /**
   * A type string that matches no constant becomes null through InfoProvisionType.from. An unknown
   * type is therefore read without error and then dropped from output, because null fields are
   * skipped.
   */
  private void fromJsonInput(JsonAny src) {
    for (Iterator<JsonEntry> iterator = src.readObject(); iterator.hasNext(); ) {
      final JsonEntry field = iterator.next();
      final String name = field.getKey();
      JsonAny value = field.getValue();
      switch (name) {
        case "type": {
          this.type = InfoProvisionType.from(value);
          continue;
        }
        case "condition": {
          this.condition = value.readString();
          continue;
        }
        default: {
          setAdditionalProperty(name, value.readAny());
          continue;
        }
      }
    }
  }

  /**
   * Key 1 is decoded by position in InfoProvisionType.values(), so a number outside 0 to 2 throws
   * ArrayIndexOutOfBoundsException. Keys other than 1 and 2 throw CborException.
   */
  private void fromCborObject(CborObject src) {
    for (Iterator<CborPair> it = src.iterator(); it.hasNext(); ) {
      final CborPair pair = it.next();
      final int idx = pair.getKey().asInt();
      CborValue f = pair.getValue();
      switch (idx) {
        case 1: {
          type = InfoProvisionType.from(f);
          continue;
        }
        case 2: {
          condition = f.asString();
          continue;
        }
        default:
          throw new CborException("Unexpected member index: " + idx);
      }
    }
  }

  /**
   * JSON Schema.
   */
  public static String getJsonSchema() {
    // The schema describes the same two properties with their CBOR indexes and has no required
    // list, matching the empty validate.
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/enrollment/InfoProvision.json\",\"$s" +
        "chema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"InfoProvision\",\"description\":" +
        "\"Extended information to be provisioned for app\",\"type\":\"object\",\"properties\":{\"type\":" +
        "{\"$ref\":\"./InfoProvisionType.json\",\"description\":\"Type of information to provision in app" +
        "\",\"index\":1,\"_javaField_\":\"type\"},\"condition\":{\"type\":\"string\",\"description\":\"Co" +
        "ndition code on information use/filtering\",\"index\":2,\"_javaField_\":\"condition\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput dst) {
    // Type is written as its ordinal, for example CONTACTS as 1, which the reader maps back by
    // position. The map is closed with addBreak, so null fields are simply skipped.
    dst.addMap();
    if (this.type != null) {
      dst.add(1L).add(this.type.ordinal());
    }
    if (this.condition != null) {
      dst.add(2L).add(this.condition);
    }
    dst.addBreak();
    return dst;
  }

  @Override
  public JsonOutput appendTo(JsonOutput output) {
    // In JSON, type is written through the enum's appendTo as its string value, so CONTACTS
    // appears as "CONTACTS".
    output.addObjectOpen();
    if (this.type != null) {
      output.add("type", this.type);
    }
    if (this.condition != null) {
      output.add("condition", this.condition);
    }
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

    if ((other instanceof InfoProvision) == false) {
      return false;
    }
    InfoProvision rhs = (InfoProvision) other;
    // Compares condition, extra properties and type null-safely; the enum is compared by identity
    // first.
    return (((this.condition == rhs.condition) || ((this.condition != null) && this.condition.equals(rhs.condition)))
        && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
        && ((this.type == rhs.type) || ((this.type != null) && this.type.equals(rhs.type))));
  }

  /**
   * Returns the live map, so changes made through it alter this instance, its equality and its
   * hash.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String key) {
    return this.additionalProperties.get(key);
  }

  public String getCondition() {
    return this.condition;
  }

  public InfoProvisionType getType() {
    return this.type;
  }

  @Override
  public int hashCode() {
    // Uses the same 31-multiplier scheme as equals' fields. With both fields null and no extras:
    // 31 * (31 * 31 + 0) + 0 = 29791.
    return 31 * (31 * (31 + ((this.condition == null) ? 0 : this.condition.hashCode())) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) + ((this.type == null) ? 0 : this.type.hashCode());
  }

  @Override
  public void mergeFrom(JsonAny src) {
    fromJsonInput(src);
  }

  @Override
  public void mergeFrom(CborObject src) {
    fromCborObject(src);
  }

  public InfoProvision setAdditionalProperty(String key, JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  public InfoProvision setCondition(String condition) {
    this.condition = condition;
    return this;
  }

  public InfoProvision setType(InfoProvisionType type) {
    this.type = type;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder b) {
    // Uses the same trailing-comma replacement as the other types. With only type CARDS set, the
    // output is { "type": "CARDS" }, and an empty instance gives { }.
    b.append("{ ");
    if (this.type != null) {
      b.append("\"type\": ");
      this.type.toString(b);
      b.append(',');
    }
    if (this.condition != null) {
      b.append("\"condition\": ");
      JsonOutput.addJsonString(b, this.condition);
      b.append(',');
    }
    if (!this.additionalProperties.isEmpty()) {
      // Extra properties are nested under a _More key and written by a JsonOutput that appends to
      // the same builder.
      JsonOutput visitor = new JsonOutput(b);
      b.append("\"_More\": { ");
      for (String key : this.additionalProperties.keySet()) {
        visitor.add(key, this.additionalProperties.get(key));
      }
      b.append(" },");
    }
    b.setCharAt(b.length() - 1, ' ');
    b.append('}');
    return b;
  }

  /**
   * Validates this instance.
   *
   * @throws ValidationException Thrown if validation fails.
   */
  @Override
  public void validate() throws ValidationException {
  }
}
