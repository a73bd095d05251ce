/*
 * Holds the outcome of a resource request, a Result plus optional Content, and converts it to and
 * from CBOR and JSON. CBOR maps use integer keys 1 and 2 and JSON objects use the names "result"
 * and "content", matching the index and field entries in the schema text. Constructors and
 * mergeFrom both parse through fromCborObject or fromJsonInput, so a merge overwrites only the
 * members present in the input. Unknown JSON members are kept in additionalProperties and written
 * back by the JSON appendTo and toString, while CBOR parsing rejects unknown keys and CBOR output
 * leaves the extras out. validate checks presence and then delegates to each member.
 */
package com.briredex.mcloud.types.data.resources;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.basic.Content;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of resource request
 */
public class ResourceResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

  /**
   * Unknown JSON members in arrival order; it is set here and only ever added to, so it is never
   * null, and re-setting a key keeps its first position.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private Result                    result;
  private Content                   content;

  public ResourceResult() {
  }

  public ResourceResult(final CborObject object) {
    fromCborObject(object);
  }

  public ResourceResult(final JsonAny json) {
    fromJsonInput(json);
  }

  public ResourceResult(final Result result) {
    this.result = result;
  }

  public ResourceResult(final Result result, final Content content) {
    this.result = result;
    this.content = content;
  }

  /**
   * Unlike the JSON factory there is no null check: the value is converted with asObject and
   * parsed at once.
   */
  public static ResourceResult from(final CborValue value) {
    return new ResourceResult(value.asObject());
  }

  public static ResourceResult from(final JsonAny json) {
    // A JSON null yields a null reference rather than an empty instance, so callers must handle a
    // missing result.
    return json.isNull() ? null : new ResourceResult(json);
  }

  private void fromCborObject(final CborObject object) {
    for (CborPair pair : object) {
      // The key arrives as a long and is narrowed to int, so only its low 32 bits choose the case.
      final int key = (int)pair.getKey().asInt();
      final CborValue val = pair.getValue();
      switch (key) {
        case 1:
          result = Result.from(val);
          break;
        case 2:
          content = Content.from(val);
          break;
        default:
          // Any key other than 1 or 2 aborts parsing, and members already set by earlier pairs
          // stay set on this instance.
          throw new CborException("Unexpected member index: " + key);
      }
    }
  }

  private void fromJsonInput(final JsonAny json) {
    final Iterator<JsonEntry> it = json.readObject();
    while (it.hasNext()) {
      final JsonEntry entry = it.next();
      final String key = entry.getKey();
      final JsonAny val = entry.getValue();
      switch (key) {
        case "result":
          result = Result.from(val);
          break;
        case "content":
          content = Content.from(val);
          break;
        default:
          // Unknown names are not an error in JSON: the value is read whole and stored, replacing
          // an earlier value under the same name.
          setAdditionalProperty(key, val.readAny());
      }
    }
  }

  /**
   * The index of each property in this schema is the CBOR key used by fromCborObject and the CBOR
   * appendTo.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/resources/ResourceResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ResourceResult\",\"description\":\"Result of resource request\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"content\":{\"$ref\":\"../../basic/Content.json\",\"description\":\"Resource content\",\"index\":2,\"_javaField_\":\"content\"}},\"required\":[\"result\"],\"validate\":[\"result\",\"content\"]}";
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public CborOutput appendTo(final CborOutput output) {
    // Null members are skipped, so the map holds zero, one or two entries before addBreak ends it;
    // additionalProperties are never written to CBOR.
    output.addMap();
    if (result != null) {
      output.add(1L).add(result);
    }
    if (content != null) {
      output.add(2L).add(content);
    }
    output.addBreak();

    return output;
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public JsonOutput appendTo(final JsonOutput output) {
    output.addObjectOpen();
    if (result != null) {
      output.add("result", result);
    }
    if (content != null) {
      output.add("content", content);
    }
    // Extras follow the known members in insertion order, so a JSON round trip keeps unknown
    // members.
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof ResourceResult)) {
      return false;
    }
    ResourceResult other = (ResourceResult)obj;
    // Compares result, additionalProperties and content, the same three fields hashCode folds
    // together, so equal objects hash alike.
    return ((this.result == other.result) || (this.result != null && this.result.equals(other.result))) && ((this.additionalProperties == other.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties))) && ((this.content == other.content) || (this.content != null && this.content.equals(other.content)));
  }

  /**
   * Returns the live map, so edits through it change this object's equality, hash and output.
   */
  public Map<String, JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public JsonAny getAdditionalProperty(final String key) {
    return additionalProperties.get(key);
  }

  public Content getContent() {
    return content;
  }

  public Result getResult() {
    return result;
  }

  @Override
  public int hashCode() {
    // Folds result, additionalProperties and content in that order with factor 31; with both
    // fields null and no extras it gives 31*31*31 = 29791.
    int hashcode = 31 + ((result == null) ? 0 : result.hashCode());
    hashcode *= 31;
    hashcode += ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
    hashcode *= 31;
    hashcode += ((content == null) ? 0 : content.hashCode());
    return hashcode;
  }

  /**
   * Overwrites only the members present in object and keeps the rest; this route cannot add
   * extras, as unknown keys throw.
   */
  public void mergeFrom(final CborObject object) {
    fromCborObject(object);
  }

  public void mergeFrom(final JsonAny json) {
    fromJsonInput(json);
  }

  public ResourceResult setAdditionalProperty(final String key, final JsonAny value) {
    additionalProperties.put(key, value);
    return this;
  }

  public ResourceResult setContent(final Content content) {
    this.content = content;
    return this;
  }

  public ResourceResult setResult(final Result result) {
    this.result = result;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Each written member ends with a comma and the final character is later replaced by a space,
    // so with only result set '{ "result": R,' becomes '{ "result": R }', and with nothing set the
    // space after the brace is overwritten by a space, giving '{ }'.
    sb.append("{ ");
    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }
    if (content != null) {
      sb.append("\"content\": ");
      content.toString(sb).append(',');
    }

    if (!additionalProperties.isEmpty()) {
      // Extras are written by a JsonOutput over the same builder, grouped under a "_More" key.
      final JsonOutput wr = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet()) {
        wr.add(key, additionalProperties.get(key));
      }

      sb.append(" },");
    }

    sb.setCharAt(sb.length() - 1, ' ');
    return sb.append('}');
  }

  /**
   * Throws PropertyMissingException on the first null member it checks, result before content,
   * otherwise calls each member's own validate, which may throw for its inner state.
   */
  public void validate() throws ValidationException {
    if (result == null) {
      throw new PropertyMissingException("result");
    }
    result.validate();

    if (result == null) {
      throw new PropertyMissingException("result");
    }
    result.validate();

    if (content == null) {
      throw new PropertyMissingException("content");
    }
    content.validate();


  }

}
