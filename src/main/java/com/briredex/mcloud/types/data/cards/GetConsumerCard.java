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
import com.briredex.mcloud.json.validate.ValidationException;

/**
 * Request to get consumer card info
 */
@java.lang.SuppressWarnings("all")
public class GetConsumerCard implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

  /**
   * Additional properties (if any)
   */
  private java.util.Map<java.lang.String, JsonAny> additionalProperties = new java.util.LinkedHashMap<>();

  /**
   * Cards consumer identifier
   */
  private java.lang.String consumer;

  /**
   * Client Id form Cards client service
   */
  private byte[] clientId;

  /**
   * Cardholder primary account number
   */
  private java.lang.String pan;

  /**
   * Default constructor without arguments
   */
  public GetConsumerCard() {
  }

  /**
   * Initialize object from CBOR object value
   * @param value input
   */
  public GetConsumerCard(final CborObject value) {
    // Any CBOR member index other than 1 to 3 throws CborException, so unlike the JSON path
    // nothing reaches additionalProperties from CBOR.
    fromCborObject(value);
  }

  /**
   * Initialize object from JSON value
   * @param value input
   */
  public GetConsumerCard(final JsonAny value) {
    // Unknown JSON keys are kept in additionalProperties rather than rejected.
    fromJsonInput(value);
  }

  /**
   * Initialize object with fields
   * @param consumer cards consumer identifier
   * @param clientId client Id form Cards client service
   * @param pan cardholder primary account number
   */
  public GetConsumerCard(final java.lang.String consumer, final byte[] clientId, final java.lang.String pan) {
    this.consumer = consumer;
    // The array is stored by reference, so later changes the caller makes to it show in this
    // object and in its encodings.
    this.clientId = clientId;
    this.pan = pan;
  }

  /**
   * Initialize this class instance from CBOR object
   *
   * @param value input
   * @return New instance
   */
  public static GetConsumerCard from(final CborValue value) {
    // Unlike from(JsonAny), there is no null shortcut here; the value goes straight to asObject.
    return new GetConsumerCard(value.asObject());
  }

  /**
   * Initialize this class instance from JSON object
   *
   * @param value input
   * @return New instance or null if no value available
   */
  public static GetConsumerCard from(final JsonAny value) {
    // A JSON null yields null rather than an empty instance, so callers must check the return
    // value.
    if (value.isNull()) {
      return null;
    }
    return new GetConsumerCard(value);
  }

  /**
   * Initialize this object from the CBOR object
   *
   * @param value CBOR object input
   */
  private void fromCborObject(final CborObject value) {
    // Fields are assigned as pairs arrive. A repeated index overwrites the earlier value, and
    // fields absent from the input keep what this object already held, which mergeFrom relies on.
    for(CborPair p : value) {
      // The long key is narrowed to int, so only its low 32 bits choose the case: a key of
      // 4294967297 reads as 1.
      int i = (int)p.getKey().asInt();
      CborValue v = p.getValue();

      switch(i) {
        case 1 : {
          // consumer
          this.consumer = v.asString();
          break;
        }
        case 2 : {
          // clientId
          this.clientId = v.asBytes();
          break;
        }
        case 3 : {
          // pan
          this.pan = v.asString();
          break;
        }
        default : {
          // Thrown inside the loop, so members read before the bad index stay assigned on this
          // object.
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
        case "consumer":
          // consumer
          this.consumer = jsonValue.readString();
          break;
        case "clientId":
          // clientId
          this.clientId = com.briredex.mcloud.json.JsonSource.decode64(jsonValue.readString());
          break;
        case "pan":
          // pan
          this.pan = jsonValue.readString();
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
    // Names and indexes here must match the switch cases and the encoders; the schema's own
    // comment forbids changing or removing them.
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/clients/GetConsumerCard.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GetConsumerCard\",\"description\":\"Request to get consumer card info\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"consumer\":{\"type\":\"string\",\"description\":\"Cards consumer identifier\",\"index\":1,\"_javaField_\":\"consumer\"},\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client Id form Cards client service\",\"index\":2,\"_javaField_\":\"clientId\"},\"pan\":{\"type\":\"string\",\"description\":\"Cardholder primary account number\",\"index\":3,\"sensitivity\":\"mask\",\"_javaField_\":\"pan\"}}}";
  }

  /**
   * Write to the CBOR encoder
   * @param out output encoder
   * @return The same output encoder
   */
  @java.lang.Override
  public CborOutput appendTo(final CborOutput out) {
    // Indexes 1 to 3 must match fromCborObject and the schema. Null fields are left out, and
    // additional properties are never written to CBOR.
    out.addMap();

    // consumer
    if(this.consumer != null) {
      out.add(1L).add(this.consumer);
    }

    // clientId
    if(this.clientId != null) {
      out.add(2L).add(this.clientId);
    }

    // pan
    if(this.pan != null) {
      out.add(3L).add(this.pan);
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

    // consumer
    if(this.consumer != null) {
      out.add("consumer", this.consumer);
    }

    // clientId
    if(this.clientId != null) {
      out.addBase64("clientId", this.clientId, true);
    }

    // pan
    if(this.pan != null) {
      out.add("pan", this.pan);
    }

    // Additional properties
    if(!this.additionalProperties.isEmpty()) {
      java.util.Iterator<java.lang.String> apn = this.additionalProperties.keySet().iterator();
      while(apn.hasNext()) {
         java.lang.String name = apn.next();
         // Extras are written after the known fields, in the order they were first inserted.
         out.add(name, this.additionalProperties.get(name));
       }
    }

    out.addObjectClose();
    return out;
  }

  @java.lang.Override
  public boolean equals(final java.lang.Object obj) {
    if (obj == this) return true;
    if ((obj instanceof GetConsumerCard) == false) return false;
    GetConsumerCard target = (GetConsumerCard) obj;

    // clientId is compared by content, and additionalProperties take part, so two instances that
    // differ only in extras are not equal.
    return(
      java.util.Arrays.equals(this.clientId, target.clientId)
      && (this.additionalProperties == target.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(target.additionalProperties)))
      && (this.pan == target.pan || (this.pan != null && this.pan.equals(target.pan)))
      && (this.consumer == target.consumer || (this.consumer != null && this.consumer.equals(target.consumer)))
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
   * Get Client Id form Cards client service
   * @return clientId - Client Id form Cards client service
   */
  public byte[] getClientId() {
    return this.clientId;
  }

  /**
   * Get Cards consumer identifier
   * @return consumer - Cards consumer identifier
   */
  public java.lang.String getConsumer() {
    return this.consumer;
  }

  /**
   * Get Cardholder primary account number
   * @return pan - Cardholder primary account number
   */
  public java.lang.String getPan() {
    return this.pan;
  }

  @java.lang.Override
  public int hashCode() {
    int result = 1;
    // Uses the same fields as equals, with Arrays.hashCode for the byte content, so equal
    // instances hash alike. The hash changes if a field is mutated while the object sits in a
    // hash-based collection.
    result = 31 * result + java.util.Arrays.hashCode(this.clientId);
    result = 31 * result + (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
    result = 31 * result + (this.pan == null ? 0 : this.pan.hashCode());
    result = 31 * result + (this.consumer == null ? 0 : this.consumer.hashCode());
    return result;
  }

  @java.lang.Override
  public void mergeFrom(final CborObject value) {
    // Merges into the current state: fields present in the input overwrite, and the others keep
    // their values.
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
  public GetConsumerCard setAdditionalProperty(final java.lang.String key, final JsonAny value) {
    this.additionalProperties.put(key, value);
    return this;
  }

  /**
   * Initialize a clientId field with value
   * @param field The value to set
   * @return Owner of called method
   */
  public GetConsumerCard setClientId(final byte[] field) {
    this.clientId = field;
    return this;
  }

  /**
   * Initialize a consumer field with value
   * @param field The value to set
   * @return Owner of called method
   */
  public GetConsumerCard setConsumer(final java.lang.String field) {
    this.consumer = field;
    return this;
  }

  /**
   * Initialize a pan field with value
   * @param field The value to set
   * @return Owner of called method
   */
  public GetConsumerCard setPan(final java.lang.String field) {
    this.pan = field;
    return this;
  }

  @java.lang.Override
  public java.lang.String toString() {
    return toString(new java.lang.StringBuilder()).toString();
  }

  @java.lang.Override
  public java.lang.StringBuilder toString(final java.lang.StringBuilder output) {
    output.append("{ ");

    // consumer
    if(this.consumer != null) {
      output.append("\"consumer\": ");
      JsonOutput.addJsonString(output, this.consumer);
      output.append(',');
    }

    // clientId
    if(this.clientId != null) {
      output.append("\"clientId\": \"");
      JsonOutput.base64url(output, this.clientId).append('\"').append(',');
    }

    // pan
    if(this.pan != null) {
      output.append("\"pan\": ");
      // Only toString routes pan through JsonLog.shadow, in line with the schema's "mask"
      // sensitivity; appendTo(JsonOutput) writes it as stored.
      JsonOutput.addJsonString(output, com.briredex.mcloud.jlog.JsonLog.shadow(this.pan));
      output.append(',');
    }

    // Additional properties
    if(!this.additionalProperties.isEmpty()) {
        final JsonOutput jsonOutput = new JsonOutput(output);
        // Here extras are grouped under a "_More" key, unlike appendTo(JsonOutput), which writes
        // them at top level.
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
    // The replaced character is always one this method wrote: either the comma after the last
    // entry, or the space of "{ " when nothing is set, giving "{  }".
    output.append('}');
    return output;
  }

  /**
   * The schema lists no required properties, so every field may be null and nothing is checked.
   */
  @java.lang.Override
  public void validate() throws ValidationException {
  }
}
