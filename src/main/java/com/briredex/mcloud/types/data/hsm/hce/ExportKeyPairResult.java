/*
 * Carries the outcome of a key pair operation: a Result code, plus a public key and a private key
 * as byte arrays. It converts this data between CBOR, with member indexes 1 to 3, and JSON, with
 * named base64 text fields. Data enters through the constructors, the from factories or mergeFrom,
 * which all route to fromCborObject or fromJsonInput, and leaves through the two appendTo
 * overloads or toString. Unknown JSON names are kept in additionalProperties, while unknown CBOR
 * indexes are rejected. As an IResult it exposes getResult and setResult.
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

public class ExportKeyPairResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

   /**
    * Collects unrecognised JSON members in arrival order. Only JSON output, toString, equals and
    * hashCode use this map; CBOR never does.
    */
   private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
   private Result result;
   private byte[] publicKey;
   private byte[] privateKey;


   public ExportKeyPairResult() {
   }

   public ExportKeyPairResult(CborObject cborObject) {
      fromCborObject(cborObject);
   }

   public ExportKeyPairResult(JsonAny jsonAny) {
      fromJsonInput(jsonAny);
   }

   /**
    * Leaves both keys null, so such an object serialises with only the result member and fails
    * validate.
    */
   public ExportKeyPairResult(Result result) {
      this.result = result;
   }

   /**
    * Keeps the caller's arrays, not copies.
    */
   public ExportKeyPairResult(Result result, byte[] publicKey, byte[] privateKey) {
      this.result = result;
      this.publicKey = publicKey;
      this.privateKey = privateKey;
   }

   public static ExportKeyPairResult from(CborValue cborValue) {
      return new ExportKeyPairResult(cborValue.asObject());
   }

   /**
    * A JSON null gives null, not an empty result.
    */
   public static ExportKeyPairResult from(JsonAny jsonInput) {
      if (jsonInput.isNull()) {
         return null;
      }
      return new ExportKeyPairResult(jsonInput);
   }

   /**
    * Only members present in the map are assigned, so mergeFrom leaves absent fields as they were.
    * Any index other than 1, 2 or 3 throws CborException; for example, key 4 fails with
    * "Unexpected member index: 4".
    */
   private void fromCborObject(CborObject cborObject) {
      for (CborPair entry : cborObject) {
         int i = entry.getKey().asInt();
         CborValue value = entry.getValue();

         switch (i) {
            case 1:
               this.result = Result.from(value);
               break;
            case 2:
               this.publicKey = value.asBytes();
               break;
            case 3:
               this.privateKey = value.asBytes();
               break;
            default:
               throw new CborException("Unexpected member index: "+i);
         }
      }
   }

   private void fromJsonInput(JsonAny jsonAny) {
      Iterator<JsonEntry> entryIterator = jsonAny.readObject();
      while (entryIterator.hasNext()) {
         JsonEntry entry = entryIterator.next();
         String fieldName = entry.getKey();
         JsonAny fieldValue = entry.getValue();

         switch (fieldName) {
            case "result":
               this.result = Result.from(fieldValue);
               break;
            case "publicKey":
               // Both keys arrive as base64 strings and are stored decoded.
               this.publicKey = JsonSource.decode64(fieldValue.readString());
               break;
            case "privateKey":
               this.privateKey = JsonSource.decode64(fieldValue.readString());
               break;
            default:
               // Unknown names are kept rather than rejected, so JSON input with extra fields
               // still parses.
               this.setAdditionalProperty(fieldName, fieldValue.readAny());

         }
      }
   }

  /**
   * The schema lists only result as required and names the two keys under its validate entry, and
   * validate below also demands both keys.
   */
  public static String getJsonSchema(){
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/ExportKeyPairResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ExportKeyPairResult\",\"description\":\"Result of key pair generation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"publicKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Public key, PKCS#8 DER encoded\",\"index\":2,\"_javaField_\":\"publicKey\"},\"privateKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Private key under LMK, HSM format\",\"index\":3,\"_javaField_\":\"privateKey\"}},\"required\":[\"result\"],\"validate\":[\"publicKey\",\"privateKey\"]}";
  }

   @Override
   public CborOutput appendTo(CborOutput out) {
      // Writes an open-ended map closed by addBreak, omitting null members; extra properties are
      // never written here.
      out.addMap();

      if (this.result != null) {
         // Writes the Result object itself, matching Result.from on reading, rather than an enum
         // ordinal.
         out.add(1L).add(this.result);
      }
      if (this.publicKey != null) {
         out.add(2L).add(this.publicKey);
      }
      if (this.privateKey != null) {
         out.add(3L).add(this.privateKey);
      }
      out.addBreak();

      return out;
   }

   @Override
   public JsonOutput appendTo(JsonOutput out) {
      out.addObjectOpen();
      if (this.result != null) {
         out.add("result", this.result);
      }
      if (this.publicKey != null) {
         out.addBase64("publicKey", this.publicKey, true);
      }
      if (this.privateKey != null) {
         out.addBase64("privateKey", this.privateKey, true);
      }

      if (!this.additionalProperties.isEmpty()) {
         for (String propName : this.additionalProperties.keySet()) {
            out.add(propName, this.additionalProperties.get(propName));
         }
      }
      out.addObjectClose();
      return out;
   }

   @Override
   public boolean equals(Object other) {
      if (other == this) {
         return true;
      }
      if (!(other instanceof ExportKeyPairResult)) {
         return false;
      }
      ExportKeyPairResult rhs = ((ExportKeyPairResult) other);
      // Compares arrays by content and includes the extra JSON properties, covering the same
      // fields as hashCode below.
      return ((((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result))) && (Arrays.equals(this.privateKey, rhs.privateKey))) && (Arrays.equals(this.publicKey, rhs.publicKey))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)));
   }

   public Map<String, JsonAny> getAdditionalProperties() {
      return this.additionalProperties;
   }

   public JsonAny getAdditionalProperty(String name) {
      return this.additionalProperties.get(name);
   }

   /**
    * Private key under LMK, HSM format
    *
    */
   public byte[] getPrivateKey() {
      return this.privateKey;
   }

   /**
    * Public key, PKCS#8 DER encoded
    *
    */
   public byte[] getPublicKey() {
      return this.publicKey;
   }

   /**
    * Request processing result code
    *
    */
   @Override
   public Result getResult() {
      return this.result;
   }



   @Override
   public int hashCode() {
      // Combines result, both arrays by content and the extra properties, with a null result
      // contributing 0.
      return ((((((((((this.result == null)? 0 :this.result.hashCode()) + 31) * 31) + (Arrays.hashCode(this.privateKey))) * 31) + (Arrays.hashCode(this.publicKey))) * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode())));
   }

   /**
    * Merges into the existing fields instead of resetting them, for CBOR here and for JSON in the
    * overload below.
    */
   @Override
   public void mergeFrom(CborObject object) {
      fromCborObject(object);
   }

   @Override
   public void mergeFrom(JsonAny jsonInput) {
      fromJsonInput(jsonInput);
   }



   public ExportKeyPairResult setAdditionalProperty(String name, JsonAny value) {
      this.additionalProperties.put(name, value);
      return this;
   }

   /**
    * Private key under LMK, HSM format
    *
    */
   public ExportKeyPairResult setPrivateKey(byte[] privateKey) {
      this.privateKey = privateKey;
      return this;
   }

   /**
    * Public key, PKCS#8 DER encoded
    *
    */
   public ExportKeyPairResult setPublicKey(byte[] publicKey) {
      this.publicKey = publicKey;
      return this;
   }

   /**
    * Request processing result code
    *
    */
   @Override
   public ExportKeyPairResult setResult(Result result) {
      this.result = result;
      return this;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      return toString(sb).toString();
   }

   @Override
   public StringBuilder toString(StringBuilder sb) {
      sb.append("{ ");
      if (this.result != null) {
         sb.append("\"result\": ");
         this.result.toString(sb).append(',');
      }
      if (this.publicKey != null) {
         sb.append("\"publicKey\": \"");
         JsonOutput.base64url(sb, this.publicKey).append("\",");
      }
      if (this.privateKey != null) {
         sb.append("\"privateKey\": \"");
         JsonOutput.base64url(sb, this.privateKey).append("\",");
      }
      if (!this.additionalProperties.isEmpty()) {
         JsonOutput out = new JsonOutput(sb);
         sb.append("\"_More\": { ");
         for (String propName : this.additionalProperties.keySet()) {
            out.add(propName, this.additionalProperties.get(propName));
         }
         sb.append(" },");
      }
      sb.setCharAt((sb.length() - 1), ' ');
      sb.append('}');
      return sb;
   }

   @Override
   public void validate() throws ValidationException {
      // result is checked first because result.validate is called on it next and needs a non-null
      // value. After that, both keys must be present, publicKey first.
      if (this.result == null) {
         throw new PropertyMissingException("result");
      }
      this.result.validate();
      if (this.publicKey == null) {
         throw new PropertyMissingException("publicKey");
      }
      if (this.privateKey == null) {
         throw new PropertyMissingException("privateKey");
      }
   }

}
