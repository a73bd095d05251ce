/*
 * Carries a value of type Result plus three optional byte arrays (encrypted data, a transport key
 * and an iv), and converts them to and from CBOR maps keyed 1 to 4 and JSON objects keyed by field
 * name. Both readers merge into the current fields, so the parsing constructors and mergeFrom
 * share one path. JSON input keeps unknown members in an ordered side map that JSON output and
 * toString write back, while CBOR input throws on unknown keys and CBOR output omits that map.
 * validate requires the result and delegates to it; nothing else is checked.
 */
package com.briredex.mcloud.types.data.hsm.vault;

import com.briredex.mcloud.json.JsonEntry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SecretDataResult
    implements com.briredex.mcloud.cbor.CborObjectMessage,
        com.briredex.mcloud.json.JsonClassSchema,
        com.briredex.mcloud.json.JsonIoMessage,
        com.briredex.mcloud.json.validate.HasValidate,
        com.briredex.mcloud.model.IResult {

  public SecretDataResult() {}

  public SecretDataResult(com.briredex.mcloud.cbor.CborObject input) {
    fromCborObject(input);
  }

  public SecretDataResult(com.briredex.mcloud.json.JsonAny input) {
    fromJsonInput(input);
  }

  /**
   * Sets only the result and leaves the three byte arrays null, so neither output format writes
   * them.
   */
  public SecretDataResult(com.briredex.mcloud.types.common.Result result) {
    this.result = result;
  }

  public SecretDataResult(
      com.briredex.mcloud.types.common.Result result,
      byte[] encryptedData,
      byte[] transportKey,
      byte[] iv
  ) {
    this.result = result;
    this.encryptedData = encryptedData;
    this.transportKey = transportKey;
    this.iv = iv;
  }

  /**
   * Unlike the JSON overload, this has no null branch; the value goes straight to asObject.
   */
  public static SecretDataResult from(com.briredex.mcloud.cbor.CborValue input) {
    return new SecretDataResult(input.asObject());
  }

  /**
   * A JSON null gives null instead of an empty object.
   */
  public static SecretDataResult from(com.briredex.mcloud.json.JsonAny input) {
    if (input.isNull()) {
      return null;
    }
    return new SecretDataResult(input);
  }

  /**
   * Index 1 holds a nested Result parsed by Result.from, and indexes 2 to 4 hold raw bytes. Any
   * other index throws CborException, by which point earlier pairs may already have been stored.
   */
  private void fromCborObject(com.briredex.mcloud.cbor.CborObject input) {
    for (Iterator<?> iterator = input.iterator(); iterator.hasNext();) {
      com.briredex.mcloud.cbor.CborPair pair = (com.briredex.mcloud.cbor.CborPair) iterator.next();
      int ndx = pair.getKey().asInt();
      var value = pair.getValue();
      switch (ndx) {
        case 1:
          result = com.briredex.mcloud.types.common.Result.from(value);
          break;
        case 2:
          encryptedData = value.asBytes();
          break;
        case 3:
          transportKey = value.asBytes();
          break;
        case 4:
          iv = value.asBytes();
          break;
        default:
          throw new com.briredex.mcloud.cbor.CborException("Unexpected member index: " + ndx);
      }
    }
  }

  // private members

  private Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new LinkedHashMap<>();
  private byte[] encryptedData;
  private byte[] iv;
  /**
   * The schema marks this as required, and it has no default. A fresh or partially parsed object
   * therefore fails validate until it is set.
   */
  private com.briredex.mcloud.types.common.Result result;
  private byte[] transportKey;

  /**
   * Byte members are base64-decoded from strings. Unknown names go to additionalProperties in
   * arrival order; a repeated name replaces its value but keeps its first position in the
   * LinkedHashMap.
   */
  private void fromJsonInput(com.briredex.mcloud.json.JsonAny input) {
    Iterator<JsonEntry> iterator = input.readObject();
    while (iterator.hasNext()) {
      var pair = iterator.next();
      var name = pair.getKey();
      var value = pair.getValue();
      switch (name) {
        case "result":
          result = com.briredex.mcloud.types.common.Result.from(value);
          break;
        case "encryptedData":
          encryptedData = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
          break;
        case "transportKey":
          transportKey = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
          break;
        case "iv":
          iv = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
          break;
        default:
          var additional = value.readAny();
          setAdditionalProperty(name, additional);
          break;
      }
    }
  }

  /**
   * The schema lists result as required and gives each property the index used as its CBOR key.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/vault/SecretDataResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecretDataResult\",\"description\":\"Result of secret data transalation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"encryptedData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Encrypted secret data payload\",\"index\":2,\"_javaField_\":\"encryptedData\"},\"transportKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Transport key for secret data\",\"index\":3,\"_javaField_\":\"transportKey\"},\"iv\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Initial vector\",\"index\":4,\"_javaField_\":\"iv\"}},\"required\":[\"result\"]}";
  }

  // Public methods

  @Override
  public com.briredex.mcloud.cbor.CborOutput appendTo(com.briredex.mcloud.cbor.CborOutput output) {
    // Only non-null fields are written, each as its integer key then its value, and result is
    // passed whole to output.add. addBreak must close the map that addMap opened.
    output.addMap();
    if (result != null) {
      output.add(1L).add(result);
    }
    if (encryptedData != null) {
      output.add(2L).add(encryptedData);
    }
    if (transportKey != null) {
      output.add(3L).add(transportKey);
    }
    if (iv != null) {
      output.add(4L).add(iv);
    }
    output.addBreak();
    return output;
  }

  @Override
  public com.briredex.mcloud.json.JsonOutput appendTo(com.briredex.mcloud.json.JsonOutput output) {
    // Extra members follow the known fields in insertion order, so a JSON round trip keeps them,
    // while the CBOR form drops them.
    output.addObjectOpen();
    if (result != null) {
      output.add("result", result);
    }
    if (encryptedData != null) {
      output.addBase64("encryptedData", encryptedData, true);
    }
    if (transportKey != null) {
      output.addBase64("transportKey", transportKey, true);
    }
    if (iv != null) {
      output.addBase64("iv", iv, true);
    }
    if (!additionalProperties.isEmpty()) {
      for (var key : additionalProperties.keySet()) {
        output.add(key, additionalProperties.get(key));
      }
    }
    output.addObjectClose();
    return output;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this)
      return true;
    if (!(other instanceof SecretDataResult)) {
      return false;
    }
    SecretDataResult obj = (SecretDataResult)other;
    // Arrays are compared by content, and the extra properties count. Two objects with the same
    // known fields but different unknown JSON members are therefore unequal.
    if (!(result == obj.result || (result != null && result.equals(obj.result))) || !java.util.Arrays.equals(encryptedData, obj.encryptedData) || !(additionalProperties == obj.additionalProperties || (additionalProperties != null && additionalProperties.equals(obj.additionalProperties))) || !java.util.Arrays.equals(iv, obj.iv) || !java.util.Arrays.equals(transportKey, obj.transportKey)) {
      return false;
    }
    return true;
  }

  /**
   * Returns the live map, so edits through it change output, equals and hashCode.
   */
  public Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public com.briredex.mcloud.json.JsonAny getAdditionalProperty(String key) {
    return additionalProperties.get(key);
  }

  /**
   * Array getters return the stored array rather than a copy, and the setters store the caller's
   * array as given.
   */
  public byte[] getEncryptedData() {
    return encryptedData;
  }

  public byte[] getIv() {
    return iv;
  }

  /**
   * Belongs to IResult, as does setResult, whose override returns this type so calls can be
   * chained.
   */
  @Override
  public com.briredex.mcloud.types.common.Result getResult() {
    return result;
  }

  public byte[] getTransportKey() {
    return transportKey;
  }

  @Override
  public int hashCode() {
    // The local variable result shadows the field, hence this.result below. The same five values
    // that equals compares are combined here.
    int result = 1;
    result = 31 * result + ((this.result == null)? 0: this.result.hashCode());
    result = 31 * result + java.util.Arrays.hashCode(encryptedData);
    result = 31 * result + ((additionalProperties == null)? 0: additionalProperties.hashCode());
    result = 31 * result + java.util.Arrays.hashCode(iv);
    result = 31 * result + java.util.Arrays.hashCode(transportKey);
    return result;
  }

  /**
   * Only keys present in input overwrite fields; all others keep their values.
   */
  @Override
  public void mergeFrom(com.briredex.mcloud.cbor.CborObject input) {
    fromCborObject(input);
  }

  @Override
  public void mergeFrom(com.briredex.mcloud.json.JsonAny input) {
    fromJsonInput(input);
  }

  public SecretDataResult setAdditionalProperty(String key, com.briredex.mcloud.json.JsonAny value) {
    additionalProperties.put(key, value);
    return this;
  }

  public SecretDataResult setEncryptedData(byte[] encryptedData) {
    this.encryptedData = encryptedData;
    return this;
  }

  public SecretDataResult setIv(byte[] iv) {
    this.iv = iv;
    return this;
  }

  @Override
  public SecretDataResult setResult(com.briredex.mcloud.types.common.Result result) {
    this.result = result;
    return this;
  }

  public SecretDataResult setTransportKey(byte[] transportKey) {
    this.transportKey = transportKey;
    return this;
  }

  @Override
  public String toString() {
    var sb = new StringBuilder();
    return toString(sb).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    // Each part ends with a comma that the later setCharAt turns into a space. result prints
    // through its own toString(StringBuilder), not through JsonOutput.
    sb.append("{ ");
    if (result != null) {
      sb.append("\"result\": ");
      result.toString(sb).append(',');
    }
    if (encryptedData != null) {
      sb.append("\"encryptedData\": \"");
      com.briredex.mcloud.json.JsonOutput.base64url(sb, encryptedData).append("\",");
    }
    if (transportKey != null) {
      sb.append("\"transportKey\": \"");
      com.briredex.mcloud.json.JsonOutput.base64url(sb, transportKey).append("\",");
    }
    if (iv != null) {
      sb.append("\"iv\": \"");
      com.briredex.mcloud.json.JsonOutput.base64url(sb, iv).append("\",");
    }
    // Extra members are grouped under _More, a shape that differs from appendTo(JsonOutput).
    if (!additionalProperties.isEmpty()) {
      var jsonOutput = new com.briredex.mcloud.json.JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (var key : additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key));
      }
      sb.append(" },");
    }
    // Replaces the last trailing comma with a space. With no fields set, it overwrites the space
    // after the opening brace instead, giving "{ }".
    sb.setCharAt(sb.length() - 1, ' ');
    sb.append('}');
    return sb;
  }

  @Override
  public void validate() throws com.briredex.mcloud.json.validate.ValidationException {
    // A missing result fails with PropertyMissingException naming the property. A present one is
    // then checked by its own validate, whose exceptions propagate; the byte arrays are not
    // checked.
    if (result == null) throw new com.briredex.mcloud.json.validate.PropertyMissingException("result");
    result.validate();
  }

}
