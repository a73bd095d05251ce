/*
 * Holds a card number and expiry for a VDEP activation request, together with a nonce, and
 * converts them between three forms: CBOR maps keyed 1 to 3, JSON objects keyed by name, and a
 * text form for logs. The constructors, the static from factories and mergeFrom all read through
 * fromCborObject or fromJsonInput, and the two appendTo overloads write. Unknown JSON members are
 * kept and written back to JSON, but CBOR takes and writes only the three known members.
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

public class VdepActivationRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
  /**
   * Insertion-ordered store for unknown JSON members; it starts empty and is never replaced, so
   * the code below calls isEmpty on it without a null check.
   */
  private Map<java.lang.String, JsonAny> additionalProperties = new LinkedHashMap<>();
  private String nonce;
  private String pan;
  private String exp;

  public VdepActivationRequest() {}

  public VdepActivationRequest(CborObject cborObject) {
    this.fromCborObject(cborObject);
  }

  public VdepActivationRequest(JsonAny jsonAny) {
    this.fromJsonInput(jsonAny);
  }

  public VdepActivationRequest(String nonce,String pan,String exp) {
    this.nonce = nonce;
    this.pan = pan;
    this.exp = exp;
  }

  /**
   * Unlike the JSON factory this has no null case and always builds an instance from
   * cv.asObject().
   */
  public static VdepActivationRequest from(CborValue cv) {
    return new VdepActivationRequest(cv.asObject());
  }

  public static VdepActivationRequest from(JsonAny ja) {
     // A JSON null gives a null reference rather than an empty request, so callers must check the
     // result.
     if(ja.isNull()) {
       return null;
     }
    return new VdepActivationRequest(ja);
  }

  /**
   * Assigns only the fields whose keys appear, leaving the others as they were, which lets
   * mergeFrom lay input over existing values; a repeated key keeps its last value. A key other
   * than 1, 2 or 3 throws CborException, and fields already assigned from earlier pairs stay
   * changed.
   */
  private void fromCborObject(CborObject cborObject) {
    for(CborPair cp : cborObject) {
      int key = cp.getKey().asInt();
      CborValue value = cp.getValue();
      switch(key) {
        case 1:
          this.nonce = value.asString(); // nonce
          break;
        case 2:
          this.pan = value.asString(); // pan
          break;
        case 3:
          this.exp = value.asString(); // exp
          break;
        default:
          throw new CborException("Unexpected member index: "+key);
      }
    }
  }

  /**
   * Same overlay behaviour as the CBOR reader, except that an unknown name is kept in
   * additionalProperties instead of failing; a repeated unknown name replaces the value but keeps
   * its first position.
   */
  private void fromJsonInput(JsonAny jsonAny) {
    for(Iterator<JsonEntry> iterator = jsonAny.readObject(); iterator.hasNext(); ) {
      JsonEntry entry = iterator.next();
      String key = entry.getKey();
      JsonAny value = entry.getValue();
      switch (key) {
        case "nonce":
          this.nonce = value.readString(); // nonce
          break;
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

  /**
   * The index values here must match the CBOR keys used by fromCborObject and
   * appendTo(CborOutput).
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/hsm/tokenization/VdepActivationRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"VdepActivationRequest\",\"description\":\"Generate VDEP Activation data\",\"type\":\"object\",\"properties\":{\"nonce\":{\"description\":\"Nonce\",\"type\":\"string\",\"index\":1,\"_javaField_\":\"nonce\"},\"pan\":{\"type\":\"string\",\"description\":\"Cardholder primary account number\",\"sensitivity\":\"mask\",\"index\":2,\"_javaField_\":\"pan\"},\"exp\":{\"type\":\"string\",\"description\":\"PAN expiration date (MMYY)\",\"index\":3,\"_javaField_\":\"exp\"}}}";
  }

  @Override
  public CborOutput appendTo(CborOutput out) {
    // The map is closed by addBreak instead of carrying a count, so null fields can simply be
    // skipped.
    out.addMap();
    if(this.nonce != null) {
      out.add(1L).add(this.nonce);
    }
    if(this.pan != null) {
      out.add(2L).add(this.pan);
    }
    if(this.exp != null) {
      out.add(3L).add(this.exp);
    }
    out.addBreak();
    return out;
  }

  @Override
  public JsonOutput appendTo(JsonOutput out) {
    out.addObjectOpen();
    if(this.nonce != null) {
      out.add("nonce", this.nonce);
    }
    if(this.pan != null) {
      out.add("pan", this.pan);
    }
    if(this.exp != null) {
      out.add("exp", this.exp);
    }
    // Extra members come after the known ones, so JSON that is read and written again keeps its
    // unknown members.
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
    if(!(o instanceof VdepActivationRequest)) {
      return false;
    }
    VdepActivationRequest vdepActivationRequest = (VdepActivationRequest) o;
    // Extra members count, so two requests with equal nonce, pan and exp but different unknown
    // JSON members are unequal.
    if((this.additionalProperties == vdepActivationRequest.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(vdepActivationRequest.additionalProperties))) {
    } else {
      return false;
    }
    if((this.pan == vdepActivationRequest.pan)||((this.pan!= null)&&this.pan.equals(vdepActivationRequest.pan))) {
    } else {
      return false;
    }
    if((this.exp == vdepActivationRequest.exp)||((this.exp!= null)&&this.exp.equals(vdepActivationRequest.exp))) {
    } else {
      return false;
    }
    if((this.nonce == vdepActivationRequest.nonce)||((this.nonce!= null)&&this.nonce.equals(vdepActivationRequest.nonce))) {
    } else {
      return false;
    }
    return true;
  }

  /**
   * Returns the live map rather than a copy, so changes to it show up in JSON output, equals and
   * hashCode.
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
   * Nonce
   * 
   */
  public String getNonce() {
    return this.nonce;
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
    // Uses the same four parts as equals; for a new empty request each part adds 0, giving 31,
    // 961, 29791 and then 923521.
    int result = 1;
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+((this.pan == null)? 0 :this.pan.hashCode()));
    result = ((result* 31)+((this.exp == null)? 0 :this.exp.hashCode()));
    result = ((result* 31)+((this.nonce == null)? 0 :this.nonce.hashCode()));
    return result;
  }

  @Override
  public void mergeFrom(CborObject cbor) {
    // Does not reset: merging {"pan":"1"} into a request that has nonce and exp set keeps both of
    // them.
    this.fromCborObject(cbor);
  }

  @Override
  public void mergeFrom(JsonAny json) {
    this.fromJsonInput(json);
  }

  public VdepActivationRequest setAdditionalProperty(String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  /**
   * PAN expiration date (MMYY)
   * 
   */
  public VdepActivationRequest setExp(String exp) {
    this.exp = exp;
    return this;
  }

  /**
   * Nonce
   * 
   */
  public VdepActivationRequest setNonce(String nonce) {
    this.nonce = nonce;
    return this;
  }

  /**
   * Cardholder primary account number
   * 
   */
  public VdepActivationRequest setPan(String pan) {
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
    if(this.nonce != null) {
      // string, "nonce", Nonce
      output.append("\"nonce\": ");
      JsonOutput.addJsonString(output, this.nonce);
      output.append(',');
    }
    if(this.pan != null) {
      // string, "pan", Cardholder primary account number
      output.append("\"pan\": ");
      // Only pan goes through JsonLog.shadow, in line with the schema's mask sensitivity, so this
      // text shows the shadowed value and not the stored one.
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
      JsonOutput more = new JsonOutput(output);
      output.append("\"_More\": { ");
      for(String key : this.additionalProperties.keySet()) {
        more.add(key, this.additionalProperties.get(key));
      }
      output.append(" },");
    }
    // Each member ends with a comma, which becomes a space here: `{ "nonce": "n",` turns into `{
    // "nonce": "n" }`. With nothing set, the space after the brace is overwritten instead, giving
    // "{ }".
    output.setCharAt(output.length()-1, ' ');
    output.append('}');
    return output;
  }

  @Override
  public void validate()throws ValidationException {
  }

}
