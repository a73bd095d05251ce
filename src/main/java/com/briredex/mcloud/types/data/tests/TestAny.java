/*
 * TestAny holds four optional fields (type, status, description, result) and an ordered map of any
 * other keys found in a JSON object. fromJsonInput fills them from a JsonAny object and is shared
 * by the JsonAny constructor, from and mergeFrom. Output goes either through appendTo on a
 * JsonOutput or through toString on a StringBuilder, and both skip null fields. equals and
 * hashCode cover all four fields plus the extra-key map, and validate performs no checks.
 */
package com.briredex.mcloud.types.data.tests;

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

/**
 * An address similar to http://microformats.org/wiki/h-card
 */
@SuppressWarnings("javadoc")
public class TestAny implements JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * A null field means the key is absent, and both writers omit it, so a null field and a missing
   * key look the same after a round trip.
   */
  private String          type;
  private Integer         status;
  private String          description;
  private JsonAny         result;

  /**
   * Holds keys that match none of the four field names, kept in insertion order so output lists
   * them in the order they were read or set; putting an existing key replaces its value.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

  /** Constructor */
  public TestAny() {
  }

  /**
   * Constructor reading fields from a JSON object.
   *
   * @param input JSON value
   */
  public TestAny(final JsonAny input) {
    // Any field present in the input is set; the others stay null.
    fromJsonInput(input);
  }

  /**
   * Constructor initializing all fields
   *
   * @param type
   * @param status Response code
   * @param description Response code description
   * @param result Unknown Json type, to be parsed later
   */
  public TestAny(final String type, final Integer status, final String description, final JsonAny result) {
    super();
    this.type        = type;
    this.status      = status;
    this.description = description;
    this.result      = result;
  }

  /** Factory method for deserialization, returns {@code null} if the JSON value is null */
  public static TestAny from(final JsonAny any) {
    // A JSON null yields null rather than an empty TestAny; any other value is read as an object.
    if (any.isNull()) {
      return null;
    }
    final TestAny jsonPojo = new TestAny(any);
    return jsonPojo;
  }

  /** Deserialization from input.  Will process an object, overwriting any pre-existing fields and adding any additional fields. */
  private void fromJsonInput(final JsonAny any) {
    // Entries are handled in input order, so if a key repeats, the last occurrence wins for both
    // fields and extra keys.
    final Iterator<JsonEntry> it = any.readObject();
    while (it.hasNext()) {
      final JsonEntry e   = it.next();
      final String     key = e.getKey();
      final JsonAny value = e.getValue();
      switch (key) {
      case "type":
        type = value.readString();
        break;
      case "status":
        status = value.readInt();
        break;
      case "description":
        description = value.readString();
        break;
      case "result":
        // Kept as an unparsed JsonAny so a caller can decode it later into whatever type it
        // expects.
        result = value.readAny();
        break;
      default:
        // Routed through the public setter, so an unknown key seen again overwrites its earlier
        // value instead of adding a second entry.
        setAdditionalProperty(e.getKey(), value.readAny());
      }

    }
  }

  /** JSON schema */
  public static String getJsonSchema() {
    // Lists the same four property names that fromJsonInput matches, with their declared JSON
    // types.
    return "{\"$id\":\"https://schemas.example/test.any.schema.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"description\":\"An address similar to http://microformats.org/wiki/h-card\",\"title\":\"TestAny\",\"type\":\"object\",\"properties\":{\"type\":{\"type\":\"string\",\"_javaField_\":\"type\"},\"status\":{\"type\":\"integer\",\"description\":\"Response code\",\"_javaField_\":\"status\"},\"description\":{\"type\":\"string\",\"description\":\"Response code description\",\"_javaField_\":\"description\"},\"result\":{\"type\":\"any\",\"description\":\"Unknown Json type, to be parsed later\",\"_javaField_\":\"result\"}}}";
  }

  /** Generate Json */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    // Extra keys are written after the four named fields, so their order relative to the named
    // ones is not kept from the input.
    output.addObjectOpen();
    if (type != null) {
      output.add("type", type);
    }
    if (status != null) {
      output.add("status", status.intValue());
    }
    if (description != null) {
      output.add("description", description);
    }
    if (result != null) {
      output.add("result", result);
    }
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        JsonAny any = additionalProperties.get(key);
        output.add(key, any);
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
    if ((other instanceof TestAny) == false) {
      return false;
    }
    TestAny rhs = ((TestAny) other);
    // Every field is compared with a null-safe check. Map equality compares entries only, so two
    // objects whose extra keys were added in different orders are still equal.
    return ((((((result == rhs.result) || ((result != null) && result.equals(rhs.result))) && ((description == rhs.description) || ((description != null) && description.equals(rhs.description)))) && ((additionalProperties == rhs.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(rhs.additionalProperties)))) && ((type == rhs.type) || ((type != null) && type.equals(rhs.type)))) && ((status == rhs.status) || ((status != null) && status.equals(rhs.status))));
  }

  /**
   *  Json Schema property type=[object] for unknown properties
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, so changes made through it show up in output, equals and hashCode.
    return this.additionalProperties;
  }

  /**
   *  Json Schema property type=[object] for unknown properties
   */
  public JsonAny getAdditionalProperty(String key) {
    return this.additionalProperties.get(key);
  }

  /**
   *  Response code description
   */
  public String getDescription() {
    return description;
  }

  /**
   *  Unknown Json type, to be parsed later
   */
  public JsonAny getResult() {
    return result;
  }

  /**
   *  Response code
   */
  public Integer getStatus() {
    return status;
  }

  public String getType() {
    return type;
  }

  @Override
  public int hashCode() {
    // Starts at 31 plus the result hash, then multiplies by 31 and adds each remaining field's
    // hash. With every field null and an empty map, this gives 31, 961, 29791, 923521 and finally
    // 28629151.
    int hash = ((result == null) ? 0 : result.hashCode()) + 31;
    hash = hash * 31 + ((description == null) ? 0 : description.hashCode());
    hash = hash * 31 + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
    hash = hash * 31 + ((type == null) ? 0 : type.hashCode());
    hash = hash * 31 + ((status == null) ? 0 : status.hashCode());
    return hash;
  }

  @Override
  public void mergeFrom(final JsonAny any) {
    // Reuses the same reader, so fields in the input overwrite current values, fields absent from
    // it keep theirs, and extra keys accumulate.
    fromJsonInput(any);
  }

  /**
   *  Json Schema property type=[object] for unknown properties
   */
  public TestAny setAdditionalProperty(String key, JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   *  Response code description
   */
  public TestAny setDescription(String description) {
    this.description = description;
    return this;
  }

  /**
   *  Unknown Json type, to be parsed later
   */
  public TestAny setResult(JsonAny result) {
    this.result = result;
    return this;
  }

  /**
   *  Response code
   */
  public TestAny setStatus(Integer status) {
    this.status = status;
    return this;
  }

  public TestAny setType(String type) {
    this.type = type;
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
    // Each present field is followed by a comma, and extra keys are nested under a "_More" object
    // rather than written at top level.
    sb.append("{ ");

    if (type != null) {
      sb.append("\"type\": ");
      JsonOutput.addJsonString(sb, type);
      sb.append(',');
    }

    if (status != null) {
      sb.append("\"status\": ");
      sb.append(status.toString());
      sb.append(',');
    }

    if (description != null) {
      sb.append("\"description\": ");
      JsonOutput.addJsonString(sb, description);
      sb.append(',');
    }

    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }

    if (!additionalProperties.isEmpty()) {
      JsonOutput output = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key: additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
      sb.append(" },");
    }

    // If only status 200 is set, the buffer ends in "200," and becomes "{ \"status\": 200 }". If
    // nothing is set, the space after the brace is overwritten with a space, giving "{ }".
    sb.setCharAt(sb.length() - 1, ' '); // replace the trailing comma
    return sb.append('}');
  }

  @Override
  public void validate() throws ValidationException {
  }

}
