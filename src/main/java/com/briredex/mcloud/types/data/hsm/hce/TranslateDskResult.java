/*
 * Holds the outcome of a DSK data translation: a Result status and an optional byte array of
 * translated data, with any unknown JSON members kept aside. Instances are built from a CBOR map
 * keyed by integer indexes, from a JSON object keyed by names, or through constructors and chained
 * setters. They are written back in either form through the appendTo overloads. The readers assign
 * only the members they find, so mergeFrom on an existing object overwrites those and leaves the
 * rest. validate checks that both result and data are present before the object is used.
 */
package com.briredex.mcloud.types.data.hsm.hce;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of DSK data translation<br>
 */
public class TranslateDskResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{
  private byte[] data;
  /**
   * Members of incoming JSON that match no known key, kept in arrival order. They are written back
   * by the JSON writer and by toString, never by the CBOR writer, and they count in equals and
   * hashCode.
   */
  private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();
  private Result result;

  public TranslateDskResult () {
  }

  public TranslateDskResult (Result result) {
    this.result = result;
  }

  /**
   * The array is stored by reference, not copied, so later changes by the caller show through
   * getData and in the output.
   */
  public TranslateDskResult (Result result, byte[] data) {
    this.result = result;
    this.data = data;
  }

  public TranslateDskResult (CborObject cbor) {
    fromCborObject(cbor);
  }

  public TranslateDskResult (JsonAny json) {
    fromJsonInput(json);
  }

  /**
   * There is no null case here, unlike the JSON variant: the value is converted with asObject and
   * read as a map.
   */
  public static TranslateDskResult from (CborValue value){
    return new TranslateDskResult (value.asObject());
  }

  public static TranslateDskResult from (JsonAny json){
    // A JSON null yields null rather than an empty object, so callers must check the return value.
    return json.isNull() ? null : new TranslateDskResult (json);
  }

  private void fromCborObject (CborObject cbor) {
    for (Iterator<?> iterator = cbor.iterator(); iterator.hasNext();) {
      CborPair pair = (CborPair) iterator.next();
      // Keys are the integer indexes from the schema: 1 is result and 3 is data, and 2 is not
      // used. Any other key throws CborException, so unknown members are rejected here instead of
      // being kept as they are for JSON.
      int i = (int)pair.getKey().asInt();
      CborValue val = pair.getValue();
      switch (i) {
        case 1:
          result = Result.from(val);
          break;
        case 3:
          data = val.asBytes();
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
      switch (key) {
        case "result":
          result = Result.from(value);
          break;
        case "data":
          // The JSON form carries data as a base64 string, which is decoded into bytes here.
          data = JsonSource.decode64(value.readString());
        break;
        default:
          setAdditionalProperty(key, value.readAny());
          break;
      }
    }
  }

  public static String getJsonSchema () {
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/TranslateDskResult.json\",\"$schema\":" +
    "\"http://json-schema.org/draft-07/schema#\",\"title\":\"TranslateDskResult\",\"description\":\"Result of DSK" +
    " data translation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
    "\"javaInterfaces\":[\"com.openwaygroup.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\"" +
    ":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1," +
    "\"_javaField_\":\"result\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Trnsalted" +
    " data\",\"index\":3,\"_javaField_\":\"data\"}},\"required\":[\"result\"],\"validate\":[\"data\"]}";
  }

  @Override
  public CborOutput appendTo (CborOutput cbor) {
    // The map is opened without a member count and closed by addBreak, which lets null fields
    // simply be skipped. Without the break the map would be left unterminated.
    cbor.addMap();
    if (result != null) {
      cbor.add(1L).add(result);
    }
    if (data != null) {
      cbor.add(3L).add(data);
    }
    cbor.addBreak();
    return cbor;
  }

  @Override
  public JsonOutput appendTo (JsonOutput json) {
    json.addObjectOpen();
    if (result != null) {
      json.add("result", result);
    }
    if (data != null) {
      json.addBase64("data", data, true);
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
    if (!(obj instanceof TranslateDskResult)) {
      return false;
    }
    TranslateDskResult rhs = ((TranslateDskResult)obj);
    // The byte arrays are compared by content through Arrays.equals, so equal bytes held in
    // different arrays still match. hashCode uses Arrays.hashCode to stay consistent with this.
    return ((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result)))
            && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
            && Arrays.equals(this.data, rhs.data);
  }

  public Map<String, JsonAny> getAdditionalProperties () {
    return this.additionalProperties;
  }

  public JsonAny getAdditionalProperty (String name) {
    return this.additionalProperties.get(name);
  }

  public byte[] getData () {
    return this.data;
  }

  @Override
  public Result getResult () {
    return this.result;
  }

  @Override
  public int hashCode () {
    int result = 1;
    result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
    result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    result = ((result* 31)+ Arrays.hashCode(this.data));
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

  public TranslateDskResult setAdditionalProperty (String name, JsonAny value) {
    this.additionalProperties.put(name, value);
    return this;
  }

  public TranslateDskResult setData (byte[] data) {
    this.data = data;
    return this;
  }

  @Override
  public TranslateDskResult setResult (Result result) {
    this.result = result;
    return this;
  }

  @Override
  public String toString () {
    return toString(new StringBuilder()).toString();
  }

  @Override
  public StringBuilder toString (StringBuilder sb) {
    sb.append("{ ");
    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }
    if (data != null) {
      sb.append("\"data\": \"");
      JsonOutput.base64url(sb, data).append("\",");
    }
    if (!additionalProperties.isEmpty()) {
      JsonOutput json = new JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (String key : additionalProperties.keySet()) {
        json.add(key, additionalProperties.get(key));
      }
      sb.append(" },");
    }
    // Every member written ends with a comma, so the last character is replaced by a space. For
    // example, with only result set "{ \"result\": R," becomes "{ \"result\": R }". With nothing
    // set, "{ " becomes "{ }".
    sb.setCharAt((sb.length()- 1), ' ');
    sb.append('}');
    return sb;
  }

  @Override
  public void validate ()
    throws ValidationException {
    // result is checked for presence and then validated itself before data is checked. data is
    // required here although the schema lists it under validate rather than required.
    if (result == null) {
      throw new PropertyMissingException("result");
    }
    result.validate();
    if (data == null) {
      throw new PropertyMissingException("data");
    }
  }
}
