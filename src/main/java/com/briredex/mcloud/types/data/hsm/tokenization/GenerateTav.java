/*
 * Carries the inputs for generating a TAV: a version string, a cardholder PAN and an expiry date,
 * plus any unknown JSON members. It is filled from a CBOR map with integer keys 1 to 3, from a
 * JSON object by name, or through the constructor and chained setters. It is serialized back
 * through the two appendTo overloads. The readers set only the members present, so mergeFrom
 * layers new input over the current values. toString masks the PAN with JsonLog.shadow, while the
 * CBOR and JSON outputs carry it in full.
 */
package com.briredex.mcloud.types.data.hsm.tokenization;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class GenerateTav implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{
  private String version;
  private String pan;
  private String exp;
  /**
   * Unmatched JSON members, kept in arrival order. They are emitted by the JSON writer and by
   * toString, dropped by the CBOR writer, and they take part in equals and hashCode.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

  public GenerateTav () {
  }

  public GenerateTav (String version, String pan, String exp) {
    this.version = version;
    this.pan = pan;
    this.exp = exp;
  }

  public GenerateTav (CborObject cbor) {
    fromCborObject(cbor);
  }

  public GenerateTav (JsonAny json) {
    fromJsonInput(json);
  }

  /**
   * No null check is made here; the value is read as a CBOR map through asObject.
   */
  public static GenerateTav from (CborValue value){
    return new GenerateTav (value.asObject());
  }

  public static GenerateTav from (JsonAny json){
    // A JSON null maps to null rather than to an empty request, so callers must check the result.
    return json.isNull() ? null : new GenerateTav (json);
  }

  private void fromCborObject (CborObject cbor) {
    for (Iterator<?> iterator = cbor.iterator(); iterator.hasNext();) {
      CborPair pair = (CborPair) iterator.next();
      // Indexes 1, 2 and 3 map to version, pan and exp as in the schema. Any other index throws
      // CborException instead of being kept as an additional property.
      int i = (int)pair.getKey().asInt();
      CborValue val = pair.getValue();
      switch (i) {
        case 1:
          version = val.asString();
          break;
        case 2:
          pan = val.asString();
          break;
        case 3:
          exp = val.asString();
          break;
        default:
          throw new CborException("Unexpected member index: " + i);
      }
    }
  }

  private void fromJsonInput (JsonAny json) {
    Iterator<JsonEntry> iterator = json.readObject();
    while (iterator.hasNext()) {
      JsonEntry entry = iterator.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      // Keys are matched by exact name. A repeated key overwrites the earlier value, because each
      // case assigns, and the map put replaces an existing entry with the same name.
      switch (key) {
        case "exp":
          exp = value.readString();
          break;
        case "pan":
          pan = value.readString();
          break;
        case "version":
          version = value.readString();
          break;
        default:
          setAdditionalProperty(key, value.readAny());
          break;
      }
    }
  }

  /**
   * The schema marks pan with sensitivity mask and describes exp as MMYY. Neither rule is enforced
   * by validate, which checks only that the fields are present.
   */
  public static String getJsonSchema () {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/tokenization/GenerateTav.json\",\"$schema\":" +
    "\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateTav\",\"description\":\"Generate TAV for MDES" +
    " tokenization\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
    "\"type\":\"object\",\"properties\":{\"version\":{\"description\":\"TAV version (for apple-pay case: 2)\"," +
    "\"type\":\"string\",\"index\":1,\"_javaField_\":\"version\"},\"pan\":{\"type\":\"string\",\"description\":" +
    "\"Cardholder primary account number\",\"index\":2,\"sensitivity\":\"mask\",\"_javaField_\":\"pan\"},\"exp\"" +
    ":{\"type\":\"string\",\"description\":\"PAN expiration date (MMYY)\",\"index\":3,\"_javaField_\":\"exp\"}}," +
    "\"required\":[\"version\",\"pan\",\"exp\"]}";
  }

  @Override
  public CborOutput appendTo (CborOutput cbor) {
    // The map is opened without a count and closed by addBreak, so absent fields are skipped
    // rather than written as null. Keys must stay at these indexes for fromCborObject to read them
    // back.
    cbor.addMap();
    if (version != null) {
      cbor.add(1L).add(version);
    }
    if (pan != null) {
      cbor.add(2L).add(pan);
    }
    if (exp != null) {
      cbor.add(3L).add(exp);
    }
    cbor.addBreak();
    return cbor;
  }

  @Override
  public JsonOutput appendTo (JsonOutput json) {
    json.addObjectOpen();
    if (version != null) {
      json.add("version", version);
    }
    if (pan != null) {
      // The PAN is written here exactly as stored; masking happens only in toString.
      json.add("pan", pan);
    }
    if (exp != null) {
      json.add("exp", exp);
    }
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        json.add(key, additionalProperties.get(key));
      }
    }
    json.addObjectClose();
    return json;
  }

  @Override
  public boolean equals (Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof GenerateTav)) {
      return false;
    }
    GenerateTav rhs = ((GenerateTav)obj);
    // String fields compare by value, and two nulls count as equal. The same four fields feed
    // hashCode, which starts at 1 and folds each field's hash into the running total with the
    // factor 31.
    return ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
            && ((this.pan == rhs.pan)||((this.pan!= null)&&this.pan.equals(rhs.pan)))
            && ((this.exp == rhs.exp)||((this.exp!= null)&&this.exp.equals(rhs.exp)))
            && ((this.version == rhs.version)||((this.version!= null)&&this.version.equals(rhs.version)));
  }

  public Map<String, JsonAny> getAdditionalProperties () {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty (String name) {
    return this.additionalProperties.get(name);
  }

  public String getExp () {
    return this.exp;
  }

  public String getPan () {
    return this.pan;
  }

  public String getVersion () {
    return this.version;
  }

  @Override
  public int hashCode () {
    int result = 1;
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+((this.pan == null)? 0 :this.pan.hashCode()));
    result = ((result* 31)+((this.exp == null)? 0 :this.exp.hashCode()));
    result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom (CborObject cbor) {
    fromCborObject(cbor);
  }

  @Override
  public void mergeFrom (JsonAny json) {
    fromJsonInput(json);
  }

  public GenerateTav setAdditionalProperty (String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public GenerateTav setExp (String exp) {
    this.exp = exp;
    return this;
  }

  public GenerateTav setPan (String pan) {
    this.pan = pan;
    return this;
  }

  public GenerateTav setVersion (String version) {
    this.version = version;
    return this;
  }

  @Override
  public String toString () {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString (StringBuilder sb) {
    sb.append("{ ");
    if (version != null) {
      sb.append("\"version\": ");
      JsonOutput.addJsonString(sb, version);
      sb.append(',');
    }
    if (pan != null) {
      sb.append("\"pan\": ");
      // toString shows the form returned by JsonLog.shadow, not the stored PAN, which is how the
      // schema's mask sensitivity is applied to printed text.
      JsonOutput.addJsonString(sb, JsonLog.shadow(pan));
      sb.append(',');
    }
    if (exp != null) {
      sb.append("\"exp\": ");
      JsonOutput.addJsonString(sb, exp);
      sb.append(',');
    }
    if (!additionalProperties.isEmpty()) {
      JsonOutput json = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet()) {
        json.add(key, additionalProperties.get(key));
      }
      sb.append(" },");
    }
    // Every member written ends with a comma, so the final character becomes a space before the
    // closing brace. For example, with only version set to "1" the output is { "version": "1" },
    // and an empty object gives { }.
    sb.setCharAt((sb.length()- 1), ' ');
    sb.append('}');
    return sb;
  }

  @Override
  public void validate ()
    throws ValidationException {
    // The fields are checked in schema order, so the exception names the first one that is
    // missing. The content of exp is not checked against the MMYY format.
    if (version == null) {
      throw new PropertyMissingException("version");
    }
    if (pan == null) {
      throw new PropertyMissingException("pan");
    }
    if (exp == null) {
      throw new PropertyMissingException("exp");
    }
  }
}
