/*
 * Holds a version number and two byte arrays, and converts them to and from CBOR maps keyed by the
 * integers 1 to 3 and JSON objects keyed by field name, with the byte arrays carried as base64
 * strings in JSON. Both readers fill fields in place, so the parsing constructors and mergeFrom
 * share one path, and a later parse only overwrites the keys it finds. Unknown JSON names are kept
 * in an ordered side map that JSON output and toString write back. CBOR input rejects unknown
 * keys, and CBOR output never writes that map.
 */
package com.briredex.mcloud.types.data.hsm.vault;

import com.briredex.mcloud.json.JsonEntry;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class SecretDataRequest
    implements com.briredex.mcloud.cbor.CborObjectMessage,
        com.briredex.mcloud.json.JsonClassSchema,
        com.briredex.mcloud.json.JsonIoMessage,
        com.briredex.mcloud.json.validate.HasValidate {

  public SecretDataRequest() {}

  /**
   * Parsing merges into the field defaults, so a map without key 1 leaves version at 0.
   */
  public SecretDataRequest(com.briredex.mcloud.cbor.CborObject input) {
    fromCborObject(input);
  }

  public SecretDataRequest(com.briredex.mcloud.json.JsonAny input) {
    fromJsonInput(input);
  }

  public SecretDataRequest(
      Integer version,
      byte[] encryptedData,
      byte[] publicKey
  ) {
    this.version = version;
    this.encryptedData = encryptedData;
    this.publicKey = publicKey;
  }

  /**
   * Unlike the JSON overload, this has no null branch; the value goes straight to asObject.
   */
  public static SecretDataRequest from(com.briredex.mcloud.cbor.CborValue input) {
    return new SecretDataRequest(input.asObject());
  }

  /**
   * A JSON null gives null rather than an empty request, so callers must check the result.
   */
  public static SecretDataRequest from(com.briredex.mcloud.json.JsonAny input) {
    if (input.isNull()) {
      return null;
    }
    return new SecretDataRequest(input);
  }

  /**
   * Index 1 is version, 2 the encrypted bytes and 3 the public key, matching the index entries in
   * getJsonSchema and the keys written by appendTo(CborOutput). Any other index throws
   * CborException, by which point earlier pairs may already have been stored.
   */
  private void fromCborObject(com.briredex.mcloud.cbor.CborObject input) {
    for (Iterator<?> iterator = input.iterator(); iterator.hasNext();) {
      com.briredex.mcloud.cbor.CborPair pair = (com.briredex.mcloud.cbor.CborPair) iterator.next();
      int ndx = pair.getKey().asInt();
      var value = pair.getValue();
      switch (ndx) {
        case 1:
          version = value.asInt();
          break;
        case 2:
          encryptedData = value.asBytes();
          break;
        case 3:
          publicKey = value.asBytes();
          break;
        default:
          throw new com.briredex.mcloud.cbor.CborException("Unexpected member index: " + ndx);
      }
    }
  }

  // private members

  private Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new LinkedHashMap<>();
  private byte[] encryptedData;
  private byte[] publicKey;
  /**
   * Starts at 0, the schema default, so a fresh request writes version in both formats unless it
   * is set to null.
   */
  private Integer version = 0;

  /**
   * Known names are decoded into fields. Every other name is read as a generic value and stored in
   * additionalProperties. A repeated name replaces the earlier value but keeps its first position
   * in the LinkedHashMap.
   */
  private void fromJsonInput(com.briredex.mcloud.json.JsonAny input) {
    Iterator<JsonEntry> iterator = input.readObject();
    while (iterator.hasNext()) {
      var pair = iterator.next();
      var name = pair.getKey();
      var value = pair.getValue();
      switch (name) {
        case "version":
          version = value.readInt();
          break;
        case "encryptedData":
          encryptedData = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
          break;
        case "publicKey":
          publicKey = com.briredex.mcloud.json.JsonSource.decode64(value.readString());
          break;
        default:
          var additional = value.readAny();
          setAdditionalProperty(name, additional);
          break;
      }
    }
  }

  /**
   * The index and default entries in this schema mirror the CBOR keys and the version default used
   * by this class.
   */
  public static String getJsonSchema() {
    return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/vault/SecretDataRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SecretDataRequest\",\"description\":\"Request to translate secret data\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Secret data translation version supported\",\"index\":1,\"default\":0,\"_javaField_\":\"version\"},\"encryptedData\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Secret data encrypted with HSM\",\"index\":2,\"_javaField_\":\"encryptedData\"},\"publicKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Transport public key\",\"index\":3,\"_javaField_\":\"publicKey\"}}}";
  }

  // Public methods

  @Override
  public com.briredex.mcloud.cbor.CborOutput appendTo(com.briredex.mcloud.cbor.CborOutput output) {
    // Each field is written only when non-null, as its integer key followed by its value. addBreak
    // must close the map opened by addMap.
    output.addMap();
    if (version != null) {
      output.add(1L).add(version.intValue());
    }
    if (encryptedData != null) {
      output.add(2L).add(encryptedData);
    }
    if (publicKey != null) {
      output.add(3L).add(publicKey);
    }
    output.addBreak();
    return output;
  }

  @Override
  public com.briredex.mcloud.json.JsonOutput appendTo(com.briredex.mcloud.json.JsonOutput output) {
    // Known fields come first in a fixed order, then the extra properties in insertion order, so a
    // JSON round trip keeps unknown members.
    output.addObjectOpen();
    if (version != null) {
      output.add("version", version.intValue());
    }
    if (encryptedData != null) {
      output.addBase64("encryptedData", encryptedData, true);
    }
    if (publicKey != null) {
      output.addBase64("publicKey", publicKey, true);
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
    if (!(other instanceof SecretDataRequest)) {
      return false;
    }
    SecretDataRequest obj = (SecretDataRequest)other;
    // Byte arrays are compared by content, and the extra properties count too. Two requests parsed
    // from JSON that differ only in an unknown member are therefore unequal.
    if (!java.util.Arrays.equals(encryptedData, obj.encryptedData) || !java.util.Arrays.equals(publicKey, obj.publicKey) || !(additionalProperties == obj.additionalProperties || (additionalProperties != null && additionalProperties.equals(obj.additionalProperties))) || !(version == obj.version || (version != null && version.equals(obj.version)))) {
      return false;
    }
    return true;
  }

  /**
   * Returns the live map, so edits made through it show up in later output and in equals and
   * hashCode.
   */
  public Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
    return additionalProperties;
  }

  public com.briredex.mcloud.json.JsonAny getAdditionalProperty(String key) {
    return additionalProperties.get(key);
  }

  /**
   * Returns the stored array itself, not a copy. The setters and the constructor likewise keep the
   * caller's array as given.
   */
  public byte[] getEncryptedData() {
    return encryptedData;
  }

  public byte[] getPublicKey() {
    return publicKey;
  }

  public Integer getVersion() {
    return version;
  }

  @Override
  public int hashCode() {
    // Combines the same four values as equals, using content hashes for the arrays, so equal
    // requests hash alike.
    int result = 1;
    result = 31 * result + java.util.Arrays.hashCode(encryptedData);
    result = 31 * result + java.util.Arrays.hashCode(publicKey);
    result = 31 * result + ((additionalProperties == null)? 0: additionalProperties.hashCode());
    result = 31 * result + ((version == null)? 0: version.hashCode());
    return result;
  }

  /**
   * Does not clear existing values; only keys present in input overwrite fields.
   */
  @Override
  public void mergeFrom(com.briredex.mcloud.cbor.CborObject input) {
    fromCborObject(input);
  }

  @Override
  public void mergeFrom(com.briredex.mcloud.json.JsonAny input) {
    fromJsonInput(input);
  }

  public SecretDataRequest setAdditionalProperty(String key, com.briredex.mcloud.json.JsonAny value) {
    additionalProperties.put(key, value);
    return this;
  }

  public SecretDataRequest setEncryptedData(byte[] encryptedData) {
    this.encryptedData = encryptedData;
    return this;
  }

  public SecretDataRequest setPublicKey(byte[] publicKey) {
    this.publicKey = publicKey;
    return this;
  }

  public SecretDataRequest setVersion(Integer version) {
    this.version = version;
    return this;
  }

  @Override
  public String toString() {
    var sb = new StringBuilder();
    return toString(sb).toString();
  }

  @Override
  public StringBuilder toString(StringBuilder sb) {
    // Every field appends a trailing comma. The final setCharAt turns the last comma into a space,
    // so version 2 alone prints { "version": 2 }. With nothing appended, it overwrites the space
    // after the brace, giving "{ }".
    sb.append("{ ");
    if (version != null) {
      sb.append("\"version\": ");
      sb.append(version.toString());
      sb.append(',');
    }
    if (encryptedData != null) {
      sb.append("\"encryptedData\": \"");
      com.briredex.mcloud.json.JsonOutput.base64url(sb, encryptedData).append("\",");
    }
    if (publicKey != null) {
      sb.append("\"publicKey\": \"");
      com.briredex.mcloud.json.JsonOutput.base64url(sb, publicKey).append("\",");
    }
    // Extra properties are nested under a _More key, so this text differs in shape from
    // appendTo(JsonOutput).
    if (!additionalProperties.isEmpty()) {
      var jsonOutput = new com.briredex.mcloud.json.JsonOutput(sb);
      sb.append("\"_More\": { ");
      for (var key : additionalProperties.keySet()) {
        jsonOutput.add(key, additionalProperties.get(key));
      }
      sb.append(" },");
    }
    sb.setCharAt(sb.length() - 1, ' ');
    sb.append('}');
    return sb;
  }

  /**
   * No checks are made, so every state passes, including null fields.
   */
  @Override
  public void validate() throws com.briredex.mcloud.json.validate.ValidationException {
  }

}
