package com.briredex.mcloud.types.data.cards;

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
import com.briredex.mcloud.types.common.Result;

/**
 * Response to decrement tokens left
 */
@java.lang.SuppressWarnings("all")
public class OneTimeTokenDecrementCVVTriesLeftResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

  /**
   * Additional properties (if any)
   */
  private java.util.Map<java.lang.String, JsonAny> additionalProperties = new java.util.LinkedHashMap<>();

  /**
   * Request processing result code
   */
  private Result result;

  /**
   * Default constructor without arguments
   */
  public OneTimeTokenDecrementCVVTriesLeftResult() {
  }

  /**
   * Initialize object from CBOR object value
   * @param value input
   */
  public OneTimeTokenDecrementCVVTriesLeftResult(final CborObject value) {
    // Any CBOR index other than 1 throws CborException.
    fromCborObject(value);
  }

  /**
   * Initialize object from JSON value
   * @param value input
   */
  public OneTimeTokenDecrementCVVTriesLeftResult(final JsonAny value) {
    // Only "result" is read as a field; every other JSON key lands in additionalProperties.
    fromJsonInput(value);
  }

  /**
   * Initialize object with fields
   * @param result request processing result code
   */
  public OneTimeTokenDecrementCVVTriesLeftResult(final Result result) {
    // A null result is accepted here and is only rejected by validate.
    this.result = result;
  }

  /**
   * Initialize this class instance from CBOR object
   *
   * @param value input
   * @return New instance
   */
  public static OneTimeTokenDecrementCVVTriesLeftResult from(final CborValue value) {
    // No null shortcut here, unlike the JSON overload.
    return new OneTimeTokenDecrementCVVTriesLeftResult(value.asObject());
  }

  /**
   * Initialize this class instance from JSON object
   *
   * @param value input
   * @return New instance or null if no value available
   */
  public static OneTimeTokenDecrementCVVTriesLeftResult from(final JsonAny value) {
    // A JSON null yields null, not an empty instance.
    if (value.isNull()) {
      return null;
    }
    return new OneTimeTokenDecrementCVVTriesLeftResult(value);
  }

  /**
   * Initialize this object from the CBOR object
   *
   * @param value CBOR object input
   */
  private void fromCborObject(final CborObject value) {
    for(CborPair p : value) {
      // The long key is narrowed to int, so a key of 4294967297 also reads as 1.
      int i = (int)p.getKey().asInt();
      CborValue v = p.getValue();

      switch(i) {
        case 1 : {
          // result
          this.result = Result.from(v);
          break;
        }
        default : {
          // Thrown inside the loop, so a result read earlier stays set on this object.
          throw new CborException("Unexpected member index: " + i);
        }
      }
    }
  }

  /**
   * Initialize this object from the JSON input
   *
   * @param value JSON object input
   */
  private void fromJsonInput(final JsonAny value) {
    for(java.util.Iterator<JsonEntry> entries = value.readObject(); entries.hasNext();) {
      JsonEntry entry = entries.next();
      java.lang.String key = entry.getKey();
      JsonAny jsonValue = entry.getValue();

      switch(key) {
        case "result":
          // result
          this.result = Result.from(jsonValue);
          break;
        default:
          // Additional properties
          this.setAdditionalProperty(key, jsonValue.readAny());
          break;
      }
    }
  }

  /**
   * Get a properties JSON schema
   * @return JSON-schema
   */
  public static java.lang.String getJsonSchema() {
    // result is the only property and it is required. Keep index 1 and the name in step with the
    // switches and the encoders.
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/clients/OneTimeTokenDecrementCVVTriesLeftResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenDecrementCVVTriesLeftResult\",\"description\":\"Response to decrement tokens left\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"}},\"required\":[\"result\"]}";
  }

  /**
   * Write to the CBOR encoder
   * @param out output encoder
   * @return The same output encoder
   */
  @java.lang.Override
  public CborOutput appendTo(final CborOutput out) {
    // validate is not called here. A null result gives an empty map, and extras never reach CBOR.
    out.addMap();

    // result
    if(this.result != null) {
      out.add(1L).add(this.result);
    }
    out.addBreak();
    return out;
  }

  /**
   * Write to the JSON encoder
   * @param out Output encoder
   * @return The same output encoder
   */
  @java.lang.Override
  public JsonOutput appendTo(final JsonOutput out) {

    out.addObjectOpen();

    // result
    if(this.result != null) {
      out.add("result", this.result);
    }

    // Additional properties
    if(!this.additionalProperties.isEmpty()) {
      java.util.Iterator<java.lang.String> apn = this.additionalProperties.keySet().iterator();
      while(apn.hasNext()) {
         java.lang.String name = apn.next();
         out.add(name, this.additionalProperties.get(name));
       }
    }

    out.addObjectClose();
    return out;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) return true;
    if ((obj instanceof OneTimeTokenDecrementCVVTriesLeftResult) == false) return false;
    OneTimeTokenDecrementCVVTriesLeftResult target = (OneTimeTokenDecrementCVVTriesLeftResult) obj;

    // Extras take part in equality, so two instances with equal results differ if their extra keys
    // do.
    return(
      (this.result == target.result || (this.result != null && this.result.equals(target.result)))
      && (this.additionalProperties == target.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(target.additionalProperties)))
    );
  }

  /**
   * Get Additional properties (if any)
   * @return Additional properties (if any)
   */
  public java.util.Map<java.lang.String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  /**
   * Get an additional property value
   * @param key - key to find
   * @return value or null
   */
  public JsonAny getAdditionalProperty(final java.lang.String key) {
    return additionalProperties.get(key);
  }

  /**
   * Get Request processing result code
   * @return result - Request processing result code
   */
  @java.lang.Override
  public Result getResult() {
    return this.result;
  }

  @java.lang.Override
  public int hashCode() {
    int result = 1;
    // Mirrors the fields used in equals, so equal instances hash alike.
    result = 31 * result + (this.result == null ? 0 : this.result.hashCode());
    result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
    return result;
  }

  @java.lang.Override
  public void mergeFrom(final CborObject value) {
    fromCborObject(value);
  }

  @java.lang.Override
  public void mergeFrom(final JsonAny value) {
    fromJsonInput(value);
  }

  /**
   * Set an additional property
   * @param key Key
   * @param value Value
   * @return Reference to itself
   */
  public OneTimeTokenDecrementCVVTriesLeftResult setAdditionalProperty(final java.lang.String key, final JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   * Initialize a result field with value
   * @param field The value to set
   * @return Owner of called method
   */
  @java.lang.Override
  public OneTimeTokenDecrementCVVTriesLeftResult setResult(final Result field) {
    this.result = field;
    return this;
  }

  @java.lang.Override
  public java.lang.String toString() {
    return toString(new java.lang.StringBuilder()).toString();
  }

  @java.lang.Override
  public java.lang.StringBuilder toString(final java.lang.StringBuilder output) {
    output.append("{ ");

    // result
    if(this.result != null) {
      output.append("\"result\": ");
      // Any extras print below under "_More", not at top level as appendTo(JsonOutput) writes
      // them.
      this.result.toString(output).append(',');
    }

    // Additional properties
    if(!this.additionalProperties.isEmpty()) {
        final JsonOutput jsonOutput = new JsonOutput(output);
        output.append("\"_More\": { ");
        java.util.Iterator<java.lang.String> apn = this.additionalProperties.keySet().iterator();
        while(apn.hasNext()) {
           java.lang.String name = apn.next();
           jsonOutput.add(name, this.additionalProperties.get(name));
        }
        output.append(" },");
    }

    // Clear last comma
    output.setCharAt(output.length() - 1, ' ');
    // The replaced character is the comma after the last entry, or the space of "{ " when nothing
    // is set, leaving "{  }".
    output.append('}');
    return output;
  }

  @java.lang.Override
  public void validate() throws ValidationException {
    // result
    if(this.result == null) {
      // Checked before result.validate so that call never runs on null.
      throw new PropertyMissingException("result");
    }
    this.result.validate();
  }
}
