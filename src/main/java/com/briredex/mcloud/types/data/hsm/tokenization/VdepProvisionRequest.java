/*
 * Holds a card number and expiry for a VDEP provisioning request and converts them between CBOR
 * maps keyed 1 and 2, JSON objects keyed by name, and a text form for logs. The constructors, the
 * static from factories and mergeFrom all read through fromCborObject or fromJsonInput, and the
 * two appendTo overloads write. Unknown JSON members are kept in an ordered map and written back
 * to JSON, while CBOR accepts and writes only pan and exp.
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
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class VdepProvisionRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Insertion-ordered store for unknown JSON members; it is never replaced, so isEmpty is called
   * on it without a null check.
   */
  private Map<java.lang.String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String pan;
  private String exp;

  public VdepProvisionRequest() {}

  public VdepProvisionRequest(CborObject cborObject) {
    this.fromCborObject(cborObject);
  }

  public VdepProvisionRequest(JsonAny jsonAny) {
    this.fromJsonInput(jsonAny);
  }

  public VdepProvisionRequest(String pan,String exp) {
    this.pan = pan;
    this.exp = exp;
  }

  /**
   * No null case here, unlike the JSON factory below.
   */
  public static VdepProvisionRequest from(CborValue cv) {
    return new VdepProvisionRequest(cv.asObject());
  }

  public static VdepProvisionRequest from(JsonAny ja) {
     // A JSON null gives a null reference, not an empty request.
     if(ja.isNull()) {
       return null;
     }
    return new VdepProvisionRequest(ja);
  }

  /**
   * Here pan is key 1 and exp key 2, unlike the activation request, where pan is 2. Keys that are
   * absent leave their fields as they were, a repeated key keeps its last value, and any other key
   * throws CborException after earlier pairs have already been applied.
   */
  private void fromCborObject(CborObject cborObject) {
    for(CborPair cp : cborObject) {
      int key = cp.getKey().asInt();
      CborValue value = cp.getValue();
      switch(key) {
        case 1:
          this.pan = value.asString(); // pan
          break;
        case 2:
          this.exp = value.asString(); // exp
          break;
        default:
          throw new CborException("Unexpected member index: "+key);
      }
    }
  }

  /**
   * An unknown name goes into additionalProperties instead of failing; repeating it replaces the
   * value but keeps its first position.
   */
  private void fromJsonInput(JsonAny jsonAny) {
    for(Iterator<JsonEntry> iterator = jsonAny.readObject(); iterator.hasNext(); ) {
      JsonEntry entry = iterator.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      switch (key) {
        case "pan":
          this.pan = value.readString(); // pan
          break;
        case "exp":
          this.exp = value.readString(); // exp
          break;
        default:
          this.setAdditionalProperty(key, value.readAny());
      }
    }
  }

  public static String getJsonSchema() {
    // The index values here must stay in step with the CBOR keys in fromCborObject and
    // appendTo(CborOutput).
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/hsm/tokenization/VdepProvisionRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"VdepProvisionRequest\",\"description\":\"Generate VDEP provisioning authentication data\",\"type\":\"object\",\"properties\":{\"pan\":{\"type\":\"string\",\"description\":\"Cardholder primary account number\",\"sensitivity\":\"mask\",\"index\":1,\"_javaField_\":\"pan\"},\"exp\":{\"type\":\"string\",\"description\":\"PAN expiration date (MMYY)\",\"index\":2,\"_javaField_\":\"exp\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput out) {
    // Ended with addBreak rather than a count, so a null field is just left out.
    out.addMap();
    if(this.pan != null) {
      out.add(1L).add(this.pan);
    }
    if(this.exp != null) {
      out.add(2L).add(this.exp);
    }
    out.addBreak();
    return out;
  }

  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if(this.pan != null) {
      out.add("pan", this.pan);
    }
    if(this.exp != null) {
      out.add("exp", this.exp);
    }
    // Unknown members follow pan and exp, so they survive a JSON read and write.
    if(!this.additionalProperties.isEmpty()) {
      for(String key : this.additionalProperties.keySet()) {
        out.add(key, this.additionalProperties.get(key));
      }
    }
    out.addObjectClose();
    return out;
  }

  @SuppressWarnings({"RedundantIfStatement","EqualsWhichDoesntCheckParameterClass"})
  @Override
  public boolean equals(Object o) {
    if(o == this) return true;
    if(!(o instanceof VdepProvisionRequest)) {
      return false;
    }
    VdepProvisionRequest vdepProvisionRequest = (VdepProvisionRequest) o;
    // Unknown JSON members take part in equality as well as pan and exp.
    if((this.additionalProperties == vdepProvisionRequest.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(vdepProvisionRequest.additionalProperties))) {
    } else {
      return false;
    }
    if((this.pan == vdepProvisionRequest.pan)||((this.pan!= null)&&this.pan.equals(vdepProvisionRequest.pan))) {
    } else {
      return false;
    }
    if((this.exp == vdepProvisionRequest.exp)||((this.exp!= null)&&this.exp.equals(vdepProvisionRequest.exp))) {
    } else {
      return false;
    }
    return true;
  }

  /**
   * Live map, not a copy; changes made through it affect output, equals and hashCode.
   */
  public Map<java.lang.String, JsonAny> getAdditionalProperties() {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty(String name) {
    return this.additionalProperties.get(name);
  }

  /**
   * PAN expiration date (MMYY)
   * 
   */
  public String getExp() {
    return this.exp;
  }

  /**
   * Cardholder primary account number
   * 
   */
  public String getPan() {
    return this.pan;
  }

  @Override
  public int hashCode() {
    // For an empty request each part adds 0, so the result goes 31, 961, then 29791.
    int result = 1;
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+((this.pan == null)? 0 :this.pan.hashCode()));
    result = ((result* 31)+((this.exp == null)? 0 :this.exp.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject cbor) {
    // Overlays rather than resets: merging a map holding only key 2 changes exp and keeps pan.
    this.fromCborObject(cbor);
  }

  @Override
  public void mergeFrom(JsonAny json) {
    this.fromJsonInput(json);
  }

  public VdepProvisionRequest setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * PAN expiration date (MMYY)
   * 
   */
  public VdepProvisionRequest setExp(String exp) {
    this.exp = exp;
    return this;
  }

  /**
   * Cardholder primary account number
   * 
   */
  public VdepProvisionRequest setPan(String pan) {
    this.pan = pan;
    return this;
  }

  @Override
  public String toString() {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder output) {
    output.append("{ ");
    if(this.pan != null) {
      // string, "pan", Cardholder primary account number
      output.append("\"pan\": ");
      // pan is shadowed before printing, in line with the schema's mask sensitivity; exp is
      // printed as stored.
      JsonOutput.addJsonString(output, JsonLog.shadow(this.pan));
      output.append(',');
    }
    if(this.exp != null) {
      // string, "exp", PAN expiration date (MMYY)
      output.append("\"exp\": ");
      JsonOutput.addJsonString(output, this.exp);
      output.append(',');
    }
    if(!this.additionalProperties.isEmpty()) {
      // Extra members are written through a JsonOutput wrapping the same builder, nested under
      // "_More".
      JsonOutput more = new JsonOutput(output);
      output.append("\"_More\": { ");
      for(String key : this.additionalProperties.keySet()) {
        more.add(key, this.additionalProperties.get(key));
      }
      output.append(" },");
    }
    // Turns the last member's trailing comma into a space, so `{ "exp": "1225",` ends as `{ "exp":
    // "1225" }`; with no members the space after the brace is overwritten instead, giving "{ }".
    output.setCharAt(output.length()-1, ' ');
    output.append('}');
    return output;
  }

  @Override
  public void validate()throws ValidationException {
  }

}
