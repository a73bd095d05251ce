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
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.common.Result;

/**
 * Response to get consumer card request
 */
@java.lang.SuppressWarnings("all")
public class GetConsumerCardResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

  /**
   * Additional properties (if any)
   */
  private java.util.Map<java.lang.String, JsonAny> additionalProperties = new java.util.LinkedHashMap<>();

  /**
   * Request processing result code
   */
  private Result result;

  /**
   * Consumer's funding card
   */
  private CardInfo card;

  /**
   * Default constructor without arguments
   */
  public GetConsumerCardResult() {
  }

  /**
   * Initialize object from CBOR object value
   * @param value input
   */
  public GetConsumerCardResult(final CborObject value) {
    // Only result (1) and card (2) are accepted; any other CBOR index throws CborException.
    fromCborObject(value);
  }

  /**
   * Initialize object from JSON value
   * @param value input
   */
  public GetConsumerCardResult(final JsonAny value) {
    // Unknown JSON keys are collected in additionalProperties instead of being rejected.
    fromJsonInput(value);
  }

  /**
   * Initialize object with fields
   * @param result request processing result code
   */
  public GetConsumerCardResult(final Result result) {
    // Leaves card null. A null result is accepted here and is only rejected by validate.
    this.result = result;
  }

  /**
   * Initialize object with fields
   * @param result request processing result code
   * @param card consumer's funding card
   */
  public GetConsumerCardResult(final Result result, final CardInfo card) {
    this.result = result;
    this.card = card;
  }

  /**
   * Initialize this class instance from CBOR object
   *
   * @param value input
   * @return New instance
   */
  public static GetConsumerCardResult from(final CborValue value) {
    // No null shortcut here, unlike the JSON overload.
    return new GetConsumerCardResult(value.asObject());
  }

  /**
   * Initialize this class instance from JSON object
   *
   * @param value input
   * @return New instance or null if no value available
   */
  public static GetConsumerCardResult from(final JsonAny value) {
    // A JSON null yields null, not an empty instance.
    if (value.isNull()) {
      return null;
    }
    return new GetConsumerCardResult(value);
  }

  /**
   * Initialize this object from the CBOR object
   *
   * @param value CBOR object input
   */
  private void fromCborObject(final CborObject value) {
    for(CborPair p : value) {
      // The long key is narrowed to int, so a key of 4294967298 would read as index 2.
      int i = (int)p.getKey().asInt();
      CborValue v = p.getValue();

      switch(i) {
        case 1 : {
          // result
          this.result = Result.from(v);
          break;
        }
        case 2 : {
          // card
          this.card = CardInfo.from(v);
          break;
        }
        default : {
          // Thrown inside the loop, so a result read before the bad index stays set.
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
        case "card":
          // card
          this.card = CardInfo.from(jsonValue);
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
    // The schema requires result only. Keep its names and indexes in step with the switches and
    // the encoders.
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/clients/GetConsumerCardResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GetConsumerCardResult\",\"description\":\"Response to get consumer card request\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"card\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Consumer's funding card\",\"index\":2,\"_javaField_\":\"card\"}},\"required\":[\"result\"]}";
  }

  /**
   * Write to the CBOR encoder
   * @param out output encoder
   * @return The same output encoder
   */
  @java.lang.Override
  public CborOutput appendTo(final CborOutput out) {
    // Encoding does not call validate, so a null result is simply omitted. Additional properties
    // have no index and never reach CBOR.
    out.addMap();

    // result
    if(this.result != null) {
      out.add(1L).add(this.result);
    }

    // card
    if(this.card != null) {
      out.add(2L).add(this.card);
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

    // card
    if(this.card != null) {
      out.add("card", this.card);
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
    if ((obj instanceof GetConsumerCardResult) == false) return false;
    GetConsumerCardResult target = (GetConsumerCardResult) obj;

    // additionalProperties take part, so instances with equal result and card still differ if
    // their extras do.
    return(
      (this.result == target.result || (this.result != null && this.result.equals(target.result)))
      && (this.additionalProperties == target.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(target.additionalProperties)))
      && (this.card == target.card || (this.card != null && this.card.equals(target.card)))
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
   * Get Consumer's funding card
   * @return card - Consumer's funding card
   */
  public CardInfo getCard() {
    return this.card;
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
    // Same fields as equals, so equal instances hash alike.
    result = 31 * result + (this.result == null ? 0 : this.result.hashCode());
    result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
    result = 31 * result + (this.card == null ? 0 : this.card.hashCode());
    return result;
  }

  @java.lang.Override
  public void mergeFrom(final CborObject value) {
    // Merges into the current state. A card present in the input replaces the whole card object.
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
  public GetConsumerCardResult setAdditionalProperty(final java.lang.String key, final JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   * Initialize a card field with value
   * @param field The value to set
   * @return Owner of called method
   */
  public GetConsumerCardResult setCard(final CardInfo field) {
    this.card = field;
    return this;
  }

  /**
   * Initialize a result field with value
   * @param field The value to set
   * @return Owner of called method
   */
  @java.lang.Override
  public GetConsumerCardResult setResult(final Result field) {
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
      // Nested values print through their own toString(StringBuilder). Extras below go under
      // "_More" rather than at top level.
      this.result.toString(output).append(',');
    }

    // card
    if(this.card != null) {
      output.append("\"card\": ");
      this.card.toString(output).append(',');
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
    // is set, giving "{  }".
    output.append('}');
    return output;
  }

  @java.lang.Override
  public void validate() throws ValidationException {
    // result
    if(this.result == null) {
      // result is required by the schema. It is checked first so that result.validate below never
      // runs on null.
      throw new PropertyMissingException("result");
    }
    // Only result is validated; card is not checked even when present.
    this.result.validate();
  }
}
