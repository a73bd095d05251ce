/*
 * Models the reply to a registration request: a result code plus an optional binary registration
 * id. It converts both ways between this object and CBOR, where members are keyed by integer
 * index, and JSON, where members are keyed by name. JSON members with unknown names are kept in a
 * side map and written back out; CBOR input with an unknown index is rejected. The constructors,
 * factory methods and mergeFrom all decode through the same two private methods, and the appendTo
 * pair and toString render the current state.
 */
package com.briredex.mcloud.types.data.saf;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class SafActivityResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
  
  /**
   * Returns fixed schema text for the two members; the indices it gives them (1 and 2) are the
   * CBOR keys used by fromCborObject and appendTo.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/saf/SafActivityResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SafActivityResult\",\"description\":\"Saf Activity Result\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Saf activity registration result code\",\"index\":1,\"_javaField_\":\"result\"},\"safId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Saf registration id\",\"index\":2,\"_javaField_\":\"safId\"}}}";
  }
  
  /**
   * Holds JSON members whose names match no known field, so a JSON read followed by a JSON write
   * keeps them; LinkedHashMap preserves their input order, and CBOR never reads or writes this
   * map.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
  // Member #1
  private Result result;
  // Member #2
  private byte[] safId;
  
  public SafActivityResult() {}
  
  public SafActivityResult(final CborObject cbo) {
    fromCborObject(cbo);
  }
  
  public SafActivityResult(final JsonAny json) {
    fromJsonInput(json);
  }
  
  /**
   * The array is stored as given, so later changes by the caller show through;
   * additionalProperties still starts empty from its field initializer.
   */
  public SafActivityResult(final Result result, final byte[] safId) {
    super();
    this.result = result;
    this.safId = safId;
  }
  
  /**
   * Unlike the JSON factory below, there is no null check, so the value must be a CBOR map.
   */
  public static SafActivityResult from(final CborValue cbv) {
    return new SafActivityResult(cbv.asObject());
  }
  
  public static SafActivityResult from(final JsonAny json) {
    // A JSON null yields a null reference rather than an empty object.
    if (json.isNull()) return null;
    return new SafActivityResult(json);
  }
  
  /**
   * A repeated index overwrites the earlier value, and members absent from the input keep their
   * previous values, which is what lets mergeFrom layer input onto an existing object.
   */
  private void fromCborObject(final CborObject cbo) {
    for (CborPair cbp : cbo) {
      final int index = cbp.getKey().asInt();
      final CborValue cbv = cbp.getValue();
      switch (index) {
        case 1: // Member 'result'
          this.result = Result.from(cbv);
          break;          
        case 2: // Member 'safId'
          this.safId = cbv.asBytes();
          break;          
        default:
          // CBOR decoding is strict where the JSON path is lenient: any index other than 1 or 2
          // aborts the whole decode.
          throw new CborException("Unexpected member index: " + index);
      }
    }
  }
  
  private void fromJsonInput(final JsonAny json) {
    for (Iterator<JsonEntry> iter = json.readObject(); iter.hasNext();) {
      final JsonEntry entry = iter.next();
      final String name = entry.getKey();
      final JsonAny value = entry.getValue();
      switch (name) {
        case "result":
          this.result = Result.from(value);
          break;          
        case "safId":
          // The JSON form carries safId as base64 text; it is decoded to raw bytes here and
          // encoded again by the JSON appendTo.
          this.safId = JsonSource.decode64(value.readString());
          break;          
        default:
          // For example, input with members result and note keeps note here, and appendTo then
          // writes it after safId.
          setAdditionalProperty(name, value.readAny());
      }
    }
  }
  
  @Override
  public CborOutput appendTo(final CborOutput out) {
    // The map is opened without a size and closed by the break in the return; null members are
    // skipped, so an object with nothing set encodes as an empty map.
    out.addMap();
    if (result != null)
      out.add(1L).add(result);
    if (safId != null)
      out.add(2L).add(safId);
    return out.addBreak();
  }
  
  @Override
  public JsonOutput appendTo(final JsonOutput out) {
    out.addObjectOpen();
    if (result != null)
      out.add("result", result);
    if (safId != null)
      out.addBase64("safId", safId, true);
    if (!additionalProperties.isEmpty()) {
      for (String key : additionalProperties.keySet())
        out.add(key, additionalProperties.get(key));
    }
    return out.addObjectClose();
  }
  
  @Override
  public boolean equals(final Object other) {
    if (other == this)
      return true;
    if (!(other instanceof SafActivityResult))
      return false;
    final SafActivityResult message = (SafActivityResult) other;
    // safId is compared by content through Arrays.equals (two nulls count as equal), and hashCode
    // uses Arrays.hashCode so the two stay consistent.
    return (((result == message.result) || ((result != null) && result.equals(message.result)))
        && (Arrays.equals(safId, message.safId))
        && ((additionalProperties == message.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(message.additionalProperties))))
    ;
  }
  
  public Map<String, JsonAny> getAdditionalProperties() {
    // Returns the live map, so entries added or removed by a caller change what the JSON appendTo
    // and toString write.
    return this.additionalProperties;
  }
  
  public JsonAny getAdditionalProperty(final String name) {
    return this.additionalProperties.get(name);
  }
  
  @Override
  public Result getResult() {
    return result;
  }
  
  public byte[] getSafId() {
    return safId;
  }
  
  @Override
  public int hashCode() {
    int ret = 1;
    ret = (31*ret) + ((result == null)? 0 : result.hashCode());
    ret = (31*ret) + Arrays.hashCode(safId);
    ret = (31*ret) + ((additionalProperties == null)? 0 : additionalProperties.hashCode());
    return ret;
  }
  
  @Override
  public void mergeFrom(final CborObject cbo) {
    fromCborObject(cbo);
  }
  
  @Override
  public void mergeFrom(final JsonAny json) {
    fromJsonInput(json);
  }
  
  public SafActivityResult setAdditionalProperty(final String name, final JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }
  
  @Override
  public SafActivityResult setResult(final Result result) {
    this.result = result;
    return this;
  }
  
  public SafActivityResult setSafId(final byte[] safId) {
    this.safId = safId;
    return this;
  }
  
  public String toString() {
    return this.toString(new StringBuilder()).toString();
  }
  
  @Override
  public StringBuilder toString(final StringBuilder sb) {
    // Each present member is appended followed by a comma, and the final character is overwritten
    // afterwards. With only result set, the text "{ "result": R," becomes "{ "result": R }"; with
    // nothing set, the space after the brace is replaced instead, giving "{  }".
    sb.append("{ ");
    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }
    if (safId != null) {
      sb.append("\"safId\": \"");
      JsonOutput.base64url(sb, safId);
      sb.append("\",");
    }
    if (!additionalProperties.isEmpty()) {
      // The JsonOutput writes into the same builder, so the extra entries land inline inside the
      // "_More" group.
      final JsonOutput out = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet())
        out.add(key, additionalProperties.get(key));
      sb.append(" },");
    }
    sb.setCharAt(sb.length() - 1, ' ');
    return sb.append('}');
  }
  
  /**
   * Checks validity according to JSON-scheme
   */
  @Override
  public void validate() throws ValidationException {}
}
