/*
 * Holds the data for exporting a key pair: a key pair type, a private key and a key encryption key
 * as byte arrays, and an optional export type. It converts this data both ways between CBOR, which
 * uses integer member indexes 1 to 4 and enum ordinals, and JSON, which uses field names and
 * base64 text. Input arrives through the constructors, the static from factories or mergeFrom, and
 * each of these routes to fromCborObject or fromJsonInput. Output leaves through the two appendTo
 * overloads or toString. validate is meant to run after building and checks that the three
 * required fields are set.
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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.common.KeyPairType;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class ExportKeyPair implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

   /**
    * Keeps JSON members with unrecognised names in arrival order, so JSON output writes them back
    * after the known fields in that order. CBOR reading never fills this map and CBOR output never
    * writes it.
    */
   private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
   private KeyPairType type;
   private byte[] privateKey;
   private byte[] kek;
   /**
    * Optional: it stays null after the three-argument constructor or input that omits it, and is
    * then left out of both encodings. Nothing in this class substitutes TDES_CBC for a null value.
    */
   private ExportType exportType;


   public ExportKeyPair() {
   }

   public ExportKeyPair(CborObject cborObject) {
      fromCborObject(cborObject);
   }

   public ExportKeyPair(JsonAny jsonAny) {
      fromJsonInput(jsonAny);
   }

   /**
    * Stores the caller's arrays themselves, not copies, so later changes to those arrays show in
    * this object.
    */
   public ExportKeyPair(KeyPairType type, byte[] privateKey, byte[] kek) {
      this.type = type;
      this.privateKey = privateKey;
      this.kek = kek;
   }

   public ExportKeyPair(KeyPairType type, byte[] privateKey, byte[] kek, ExportType exportType) {
      this.type = type;
      this.privateKey = privateKey;
      this.kek = kek;
      this.exportType = exportType;
   }

   /**
    * Unlike the JSON factory, this one passes the value straight to asObject with no null check.
    */
   public static ExportKeyPair from(CborValue cborValue) {
      return new ExportKeyPair(cborValue.asObject());
   }

   public static ExportKeyPair from(JsonAny jsonInput) {
      // A JSON null yields null rather than an empty object, so callers must check the result.
      if (jsonInput.isNull()) {
         return null;
      }
      return new ExportKeyPair(jsonInput);
   }

   /**
    * Assigns only the members present in the map. When reached through mergeFrom, fields missing
    * from the input keep their old values, and for a repeated index the later entry wins.
    */
   private void fromCborObject(CborObject cborObject) {
      for (CborPair entry : cborObject) {
         int i = entry.getKey().asInt();
         CborValue value = entry.getValue();

         switch (i) {
            case 1:
               this.type = KeyPairType.from(value);
               break;
            case 2:
               this.privateKey = value.asBytes();
               break;
            case 3:
               this.kek = value.asBytes();
               break;
            case 4:
               // The export type is read as an ordinal, so 0 gives TDES_CBC.
               this.exportType = ExportType.from(value);
               break;
            default:
               // Unknown indexes are fatal here, whereas unknown JSON names are kept. For example,
               // key 5 throws CborException with "Unexpected member index: 5" and stops the loop,
               // leaving in place any fields set by earlier entries.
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
            case "type":
               this.type = KeyPairType.from(fieldValue);
               break;
            case "privateKey":
               // The JSON string is base64-decoded into raw bytes, and kek below is decoded the
               // same way.
               this.privateKey = JsonSource.decode64(fieldValue.readString());
               break;
            case "kek":
               this.kek = JsonSource.decode64(fieldValue.readString());
               break;
            case "exportType":
               // An unrecognised export type string becomes null through the CONSTANTS lookup
               // instead of raising an error.
               this.exportType = ExportType.from(fieldValue);
               break;
            default:
               // Any other name is kept as a raw value, so a round trip through JSON preserves
               // fields this class does not model.
               this.setAdditionalProperty(fieldName, fieldValue.readAny());

         }
      }
   }

  /**
   * The index values in this schema match the CBOR keys used by fromCborObject and appendTo, and
   * its required list matches the checks in validate.
   */
  public static String getJsonSchema(){
    return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hsm/hce/ExportKeyPair.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ExportKeyPair\",\"description\":\"Export key pair (e.g. network key pair)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"description\":\"Key pair type\",\"$ref\":\"../../../common/KeyPairType.json\",\"index\":1,\"_javaField_\":\"type\"},\"privateKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Private key under LMK, HSM format\",\"index\":2,\"_javaField_\":\"privateKey\"},\"kek\":{\"description\":\"Key encryption key under LMK\",\"type\":\"string\",\"format\":\"base64url\",\"index\":3,\"_javaField_\":\"kek\"},\"exportType\":{\"description\":\"Export type\",\"type\":\"string\",\"oneOf\":[{\"const\":\"TDES_CBC\",\"index\":0,\"description\":\"Triple DES CBC (default)\"}],\"index\":4,\"_javaField_\":\"exportType\"}},\"required\":[\"type\",\"privateKey\",\"kek\"]}";
  }

   @Override
   public CborOutput appendTo(CborOutput out) {
      // Opens an open-ended map that addBreak closes below, so each member is written only when
      // non-null and no member count is needed up front.
      out.addMap();

      if (this.type != null) {
         // Enums are written as their ordinal, the form KeyPairType.from and ExportType.from read
         // back, so reordering enum constants would change the encoding.
         out.add(1L).add(this.type.ordinal());
      }
      if (this.privateKey != null) {
         out.add(2L).add(this.privateKey);
      }
      if (this.kek != null) {
         out.add(3L).add(this.kek);
      }
      if (this.exportType != null) {
         out.add(4L).add(this.exportType.ordinal());
      }
      out.addBreak();

      return out;
   }

   @Override
   public JsonOutput appendTo(JsonOutput out) {
      out.addObjectOpen();
      if (this.type != null) {
         out.add("type", this.type);
      }
      if (this.privateKey != null) {
         out.addBase64("privateKey", this.privateKey, true);
      }
      if (this.kek != null) {
         out.addBase64("kek", this.kek, true);
      }
      if (this.exportType != null) {
         out.add("exportType", this.exportType);
      }

      if (!this.additionalProperties.isEmpty()) {
         // Extra properties are appended after the known fields in the map's insertion order.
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
      if (!(other instanceof ExportKeyPair)) {
         return false;
      }
      ExportKeyPair rhs = ((ExportKeyPair) other);
      // Byte arrays are compared by content with Arrays.equals, where two nulls count as equal.
      // The extra properties are compared too, so two objects that differ only in unknown JSON
      // fields are unequal.
      return (((((Arrays.equals(this.kek, rhs.kek)) && (Arrays.equals(this.privateKey, rhs.privateKey))) && ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))) && ((this.type == rhs.type) || ((this.type != null) && this.type.equals(rhs.type)))) && ((this.exportType == rhs.exportType) || ((this.exportType != null) && this.exportType.equals(rhs.exportType))));
   }

   /**
    * Returns the live map, so changes made through it alter what JSON output, toString and equals
    * see.
    */
   public Map<String, JsonAny> getAdditionalProperties() {
      return this.additionalProperties;
   }

   public JsonAny getAdditionalProperty(String name) {
      return this.additionalProperties.get(name);
   }

   public ExportType getExportType() {
      return this.exportType;
   }

   /**
    * Key encryption key under LMK
    *
    */
   public byte[] getKek() {
      return this.kek;
   }

   /**
    * Private key under LMK, HSM format
    *
    */
   public byte[] getPrivateKey() {
      return this.privateKey;
   }

   /**
    * Key pair type
    *
    */
   public KeyPairType getType() {
      return this.type;
   }



   @Override
   public int hashCode() {
      // Mixes the same five fields that equals compares, using Arrays.hashCode (0 for a null
      // array) for the arrays, so equal objects hash alike.
      return (((((((((((Arrays.hashCode(this.kek) + 31) * 31) + (Arrays.hashCode(this.privateKey))) * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode())) * 31) + ((this.type == null)? 0 :this.type.hashCode())) * 31) + ((this.exportType == null)? 0 :this.exportType.hashCode()))));
   }

   /**
    * Both mergeFrom overloads overlay the input onto this object: fields named in the input are
    * replaced, the rest stay, and extra JSON properties accumulate.
    */
   @Override
   public void mergeFrom(CborObject object) {
      fromCborObject(object);
   }

   @Override
   public void mergeFrom(JsonAny jsonInput) {
      fromJsonInput(jsonInput);
   }



   public ExportKeyPair setAdditionalProperty(String name, JsonAny value) {
      // Replaces an earlier value under the same name while keeping its original position, as
      // LinkedHashMap does.
      this.additionalProperties.put(name, value);
      return this;
   }

   public ExportKeyPair setExportType(ExportType exportType) {
      this.exportType = exportType;
      return this;
   }

   /**
    * Key encryption key under LMK
    *
    */
   public ExportKeyPair setKek(byte[] kek) {
      this.kek = kek;
      return this;
   }

   /**
    * Private key under LMK, HSM format
    *
    */
   public ExportKeyPair setPrivateKey(byte[] privateKey) {
      this.privateKey = privateKey;
      return this;
   }

   /**
    * Key pair type
    *
    */
   public ExportKeyPair setType(KeyPairType type) {
      this.type = type;
      return this;
   }

   @Override
   public String toString() {
      StringBuilder sb = new StringBuilder();
      return toString(sb).toString();
   }

   @Override
   public StringBuilder toString(StringBuilder sb) {
      // Every field written ends with a comma, and the final setCharAt turns the last character
      // into a space. With only exportType set, { "exportType": "TDES_CBC", becomes {
      // "exportType": "TDES_CBC" }. With nothing set, the last character is the space after the
      // brace, giving {  }.
      sb.append("{ ");
      if (this.type != null) {
         sb.append("\"type\": ");
         this.type.toString(sb).append(',');
      }
      if (this.privateKey != null) {
         sb.append("\"privateKey\": \"");
         JsonOutput.base64url(sb, this.privateKey).append("\",");
      }
      if (this.kek != null) {
         sb.append("\"kek\": \"");
         JsonOutput.base64url(sb, this.kek).append("\",");
      }
      if (this.exportType != null) {
         sb.append("\"exportType\": ");
         this.exportType.toString(sb).append(',');
      }
      if (!this.additionalProperties.isEmpty()) {
         JsonOutput out = new JsonOutput(sb);
         // Extra properties are nested under a _More key, and the comma after its closing brace is
         // the one setCharAt below replaces.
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
      // Checks run in declaration order and stop at the first missing field. exportType is
      // optional and is not checked.
      if (this.type == null) {
         throw new PropertyMissingException("type");
      }
      if (this.privateKey == null) {
         throw new PropertyMissingException("privateKey");
      }
      if (this.kek == null) {
         throw new PropertyMissingException("kek");
      }
   }

   public enum ExportType implements JsonIoValue {

      /**
       * Triple DES CBC (default)
       *
       */
      TDES_CBC("TDES_CBC");
      /**
       * Maps each constant's string value to the constant, for the JSON lookups in fromValue.
       */
      private final static Map<String, ExportKeyPair.ExportType> CONSTANTS = new HashMap<>();
      private final String value;

      ExportType(String value) {
         this.value = value;
      }

      public static ExportKeyPair.ExportType from(CborValue cborValue) {
         // Indexes values() by the CBOR integer, so 0 gives TDES_CBC and any other number throws
         // ArrayIndexOutOfBoundsException.
         return ExportKeyPair.ExportType.values()[cborValue.asInt()];
      }

      public static ExportKeyPair.ExportType from(JsonAny jsonInput) {
         return fromValue(jsonInput.readString());
      }

      public static ExportKeyPair.ExportType fromValue(String value) {
         // Returns null for any unknown string, including null.
         return CONSTANTS.get(value);
      }

      public static ExportKeyPair.ExportType fromValue(String value, ExportKeyPair.ExportType defaultValue) {
         ExportKeyPair.ExportType constant = CONSTANTS.get(value);
         if (constant == null) {
            return defaultValue;
         } else {
            return constant;
         }
      }

      @Override
      public JsonOutput appendTo(JsonOutput out) {
         // The JSON form is the string value, while CBOR uses the ordinal written by the outer
         // class.
         return out.add(value);
      }

      @Override
      public String toString() {
         return this.value;
      }

      @Override
      public StringBuilder toString(StringBuilder sb) {
         sb.append('"');
         sb.append(this.toString());
         sb.append('"');
         return sb;
      }

      public String value() {
         return this.value;
      }

      static {
         // Filled in a static block because an enum's static fields are not yet initialised while
         // its constants are being constructed, so the constructor cannot register itself in
         // CONSTANTS.
         for (ExportKeyPair.ExportType c : ExportKeyPair.ExportType.values()) {
            CONSTANTS.put(c.value, c);
         }
      }

   }

}
