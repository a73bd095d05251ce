/*
 * Holds the inputs for generating a key for a new client session (wrapping mode, key length in
 * bytes, an RSA public key as modulus and exponent, and optional DSK, data and pin-block bytes)
 * and converts them to and from CBOR and JSON. CBOR uses integer keys 1 to 8 and writes enum
 * values by ordinal. JSON uses the field names, base64 text for byte arrays and the enums' string
 * values. Reading starts from the field defaults and overwrites only the keys present, so each
 * format's constructor and mergeFrom share one path. JSON members it does not know are kept and
 * written back, while CBOR rejects an unknown index.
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
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generate RGK for the new client session
 * <p>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 */
public class GenerateRgk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Wrapping mode (how to wrap generated key)
     * 
     */
    private PkWrappingMode mode = PkWrappingMode.fromValue("RSA_PKCS");
    /**
     * Requested key length in bytes
     * 
     */
    private Integer keyLen = 16;
    /**
     * Modulus of RSA public key
     * 
     */
    private byte[] rsaModulus;
    /**
     * Exponent of RSA public key
     * 
     */
    private byte[] rsaExponent;
    /**
     * Optional encrypted DSK, to encrypt key for export
     * 
     */
    private byte[] dsk;
    /**
     * Optional data to be encrypted
     * 
     */
    private byte[] data;
    /**
     * Data encryption mode
     * 
     */
    private EncMode encMode = EncMode.fromValue("AES_CBC");
    /**
     * Optional pin block encryption
     * 
     */
    private byte[] pinBlock;
    /**
     * Collects JSON members whose names match none of the eight fields, kept in arrival order
     * because this is a LinkedHashMap. They are written back by the JSON appendTo, shown under
     * _More by toString and counted by equals and hashCode, but the CBOR form leaves them out.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * Leaves the field defaults in place: mode from PkWrappingMode.fromValue("RSA_PKCS"), keyLen
     * 16 and encMode AES_CBC, with every byte array null.
     */
    public GenerateRgk() {
    }

    /**
     * Field initializers run before fromCborObject, so fields absent from the map keep their
     * defaults; an unknown index throws CborException.
     */
    public GenerateRgk(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Absent names keep their defaults, e.g. input {"keyLen":32} gives keyLen 32 with the default
     * mode and encMode AES_CBC still set.
     */
    public GenerateRgk(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Stores each argument as given, with no defaults applied and no arrays copied; a null
     * argument leaves that field null, so it is omitted from both serialized forms and from
     * toString.
     */
    public GenerateRgk(PkWrappingMode mode, Integer keyLen, byte[] rsaModulus, byte[] rsaExponent, byte[] dsk, byte[] data, EncMode encMode, byte[] pinBlock) {
        this.mode = mode;
        this.keyLen = keyLen;
        this.rsaModulus = rsaModulus;
        this.rsaExponent = rsaExponent;
        this.dsk = dsk;
        this.data = data;
        this.encMode = encMode;
        this.pinBlock = pinBlock;
    }

    /**
     * Goes straight to asObject with no null case, unlike the JSON factory below.
     */
    public static GenerateRgk from(CborValue value) {
        return new GenerateRgk(value.asObject());
    }

    public static GenerateRgk from(JsonAny any) {
        // Maps a JSON null to a null reference instead of an object, so callers must handle null
        // for an absent nested value.
        return any.isNull()? null : new GenerateRgk(any);
    }

    /**
     * Walks the pairs in map order, reading each key as an int index; a repeated index leaves the
     * last value. Indexes 1 and 7 decode enums through their from(CborValue) helpers, and for
     * EncMode that is values()[int], so index 7 with value 2 gives DES_3_CBC.
     */
    private void fromCborObject(CborObject cbor) {
        for(CborPair cp: cbor) {
            final int idx = cp.getKey().asInt();
            final CborValue cv = cp.getValue();
            switch(idx) {
                case 1:
                    mode = PkWrappingMode.from(cv);
                    break;
                case 2:
                    keyLen = cv.asInt();
                    break;
                case 3:
                    rsaModulus = cv.asBytes();
                    break;
                case 4:
                    rsaExponent = cv.asBytes();
                    break;
                case 5:
                    dsk = cv.asBytes();
                    break;
                case 6:
                    data = cv.asBytes();
                    break;
                case 7:
                    encMode = EncMode.from(cv);
                    break;
                case 8:
                    pinBlock = cv.asBytes();
                    break;
                default:
                    // Any index other than 1 to 8 aborts the read, but fields set by earlier pairs
                    // stay changed, which matters when mergeFrom runs on an existing object.
                    throw new CborException("Unexpected member index: " + idx);
            }
        }
    }

    private void fromJsonInput(JsonAny any) {
        // Dispatch is by member name, so the order of members in the input does not matter; a
        // repeated name leaves the last value.
        Iterator<JsonEntry> iter = any.readObject();
        while (iter.hasNext()) {
            JsonEntry entry = iter.next();
            final String name = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (name) {
                case "rsaExponent":
                    // Byte fields arrive as base64 strings and are decoded with
                    // JsonSource.decode64, the counterpart of addBase64 in the JSON appendTo.
                    rsaExponent = JsonSource.decode64(value.readString());
                    break;
                case "mode":
                    mode = PkWrappingMode.from(value);
                    break;
                case "encMode":
                    // EncMode.from looks the string up in the value map, so an unknown string sets
                    // encMode to null rather than failing, and the field then drops out of later
                    // output.
                    encMode = EncMode.from(value);
                    break;
                case "keyLen":
                    keyLen = value.readInt();
                    break;
                case "data":
                    data = JsonSource.decode64(value.readString());
                    break;
                case "dsk":
                    dsk = JsonSource.decode64(value.readString());
                    break;
                case "pinBlock":
                    pinBlock = JsonSource.decode64(value.readString());
                    break;
                case "rsaModulus":
                    rsaModulus = JsonSource.decode64(value.readString());
                    break;
                default:
                    // Unknown names are kept as raw JSON so they survive a read-write round trip;
                    // a name seen again replaces the earlier entry.
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    /**
     * Returns the JSON Schema for this type as a constant string. Its per-property index values
     * match the CBOR keys used in appendTo and fromCborObject, and its keyLen and encMode defaults
     * match the field initializers.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateRgk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateRgk\",\"description\":\"Generate RGK for the new client session\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"mode\":{\"description\":\"Wrapping mode (how to wrap generated key)\",\"$ref\":\"../PkWrappingMode.json\",\"index\":1,\"_javaField_\":\"mode\"},\"keyLen\":{\"description\":\"Requested key length in bytes\",\"type\":\"integer\",\"index\":2,\"default\":16,\"_javaField_\":\"keyLen\"},\"rsaModulus\":{\"description\":\"Modulus of RSA public key\",\"type\":\"string\",\"format\":\"base64url\",\"index\":3,\"_javaField_\":\"rsaModulus\"},\"rsaExponent\":{\"description\":\"Exponent of RSA public key\",\"type\":\"string\",\"format\":\"base64url\",\"index\":4,\"_javaField_\":\"rsaExponent\"},\"dsk\":{\"description\":\"Optional encrypted DSK, to encrypt key for export\",\"type\":\"string\",\"format\":\"base64url\",\"index\":5,\"_javaField_\":\"dsk\"},\"data\":{\"description\":\"Optional data to be encrypted\",\"type\":\"string\",\"format\":\"base64url\",\"index\":6,\"_javaField_\":\"data\"},\"encMode\":{\"description\":\"Data encryption mode\",\"type\":\"string\",\"oneOf\":[{\"const\":\"AES_CBC\",\"index\":0,\"description\":\"AES CBC encryption\"},{\"const\":\"AES_CBC_PAD\",\"index\":1,\"description\":\"AES CBC with padding\"},{\"const\":\"DES3_CBC\",\"index\":2,\"description\":\"DES3 CBC encryption\"},{\"const\":\"DES3_CBC_PAD\",\"index\":3,\"description\":\"DES3 CBC with padding\"}],\"default\":\"AES_CBC\",\"index\":7,\"_javaField_\":\"encMode\"},\"pinBlock\":{\"description\":\"Optional pin block encryption\",\"type\":\"string\",\"format\":\"base64url\",\"index\":8,\"_javaField_\":\"pinBlock\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if (mode!= null) {
            output.add(1L);
            // Enums are written by ordinal, so the declaration order of PkWrappingMode and EncMode
            // is part of the wire format; reordering constants would change the meaning of stored
            // data.
            output.add(mode.ordinal());
        }
        if (keyLen!= null) {
            output.add(2L);
            output.add(keyLen);
        }
        if (rsaModulus!= null) {
            output.add(3L);
            output.add(rsaModulus);
        }
        if (rsaExponent!= null) {
            output.add(4L);
            output.add(rsaExponent);
        }
        if (dsk!= null) {
            output.add(5L);
            output.add(dsk);
        }
        if (data!= null) {
            output.add(6L);
            output.add(data);
        }
        if (encMode!= null) {
            output.add(7L);
            output.add(encMode.ordinal());
        }
        if (pinBlock!= null) {
            output.add(8L);
            output.add(pinBlock);
        }
        // Only the eight indexed fields are written, so additionalProperties are lost in a CBOR
        // round trip. The map is closed by addBreak after the last entry, so the entry count,
        // which depends on how many fields are non-null, need not be known when the map is opened.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Writes each non-null field under its name, with enums written through their JsonIoValue
        // output (EncMode as its string value, e.g. DES_3_CBC as "DES3_CBC"). The additional
        // properties follow the known fields, in insertion order.
        output.addObjectOpen();
        if (mode!= null) {
            output.add("mode", ((PkWrappingMode) mode));
        }
        if (keyLen!= null) {
            output.add("keyLen", keyLen);
        }
        if (rsaModulus!= null) {
            output.addBase64("rsaModulus", rsaModulus, true);
        }
        if (rsaExponent!= null) {
            output.addBase64("rsaExponent", rsaExponent, true);
        }
        if (dsk!= null) {
            output.addBase64("dsk", dsk, true);
        }
        if (data!= null) {
            output.addBase64("data", data, true);
        }
        if (encMode!= null) {
            output.add("encMode", ((EncMode) encMode));
        }
        if (pinBlock!= null) {
            output.addBase64("pinBlock", pinBlock, true);
        }
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        // Compares all eight fields plus additionalProperties. Byte arrays are compared by content
        // via Arrays.equals, so instances built from separate but identical arrays are equal.
        if (other == this) {
            return true;
        }
        if ((other instanceof GenerateRgk) == false) {
            return false;
        }
        GenerateRgk rhs = ((GenerateRgk) other);
        return ((((((((((this.mode == rhs.mode)||((this.mode!= null)&&this.mode.equals(rhs.mode)))&&((Arrays.equals(this.rsaExponent, rhs.rsaExponent))))&&((Arrays.equals(this.rsaModulus, rhs.rsaModulus))))&&((Arrays.equals(this.pinBlock, rhs.pinBlock))))&&((Arrays.equals(this.data, rhs.data))))&&((this.keyLen == rhs.keyLen)||((this.keyLen!= null)&&this.keyLen.equals(rhs.keyLen))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((Arrays.equals(this.dsk, rhs.dsk))))&&((this.encMode == rhs.encMode)||((this.encMode!= null)&&this.encMode.equals(rhs.encMode))));
    }

    /**
     * Get AdditionalProperties
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy: changes through it alter what the JSON output,
        // toString, equals and hashCode see.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    /**
     * Get Data
     * <p>
     * Optional data to be encrypted
     * 
     */
    public byte[] getData() {
        // Returns the stored array itself, as do the other byte-array getters, so changing its
        // contents changes this object's serialized form and hash.
        return data;
    }

    /**
     * Get Dsk
     * <p>
     * Optional encrypted DSK, to encrypt key for export
     * 
     */
    public byte[] getDsk() {
        return dsk;
    }

    /**
     * Get EncMode
     * <p>
     * Data encryption mode
     * 
     */
    public EncMode getEncMode() {
        return encMode;
    }

    /**
     * Get KeyLen
     * <p>
     * Requested key length in bytes
     * 
     */
    public Integer getKeyLen() {
        return keyLen;
    }

    /**
     * Get Mode
     * <p>
     * Wrapping mode (how to wrap generated key)
     * 
     */
    public PkWrappingMode getMode() {
        return mode;
    }

    /**
     * Get PinBlock
     * <p>
     * Optional pin block encryption
     * 
     */
    public byte[] getPinBlock() {
        return pinBlock;
    }

    /**
     * Get RsaExponent
     * <p>
     * Exponent of RSA public key
     * 
     */
    public byte[] getRsaExponent() {
        return rsaExponent;
    }

    /**
     * Get RsaModulus
     * <p>
     * Modulus of RSA public key
     * 
     */
    public byte[] getRsaModulus() {
        return rsaModulus;
    }

    @Override
    public int hashCode() {
        // Combines the same nine values as equals with the factor 31, using Arrays.hashCode for
        // byte arrays so equal contents give equal hashes; a null field contributes 0.
        return (((((((((((((((((((this.mode == null)? 0 :this.mode.hashCode())+31)*31)+ Arrays.hashCode(this.rsaExponent))*31)+ Arrays.hashCode(this.rsaModulus))*31)+ Arrays.hashCode(this.pinBlock))*31)+ Arrays.hashCode(this.data))*31)+((this.keyLen == null)? 0 :this.keyLen.hashCode()))*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()))*31)+ Arrays.hashCode(this.dsk))*31)+((this.encMode == null)? 0 :this.encMode.hashCode()));
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Applies the pairs onto the current state: fields whose index appears are replaced and
        // the others keep their values. This is how the CBOR constructor layers data over the
        // defaults.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        // Same overlay rule for JSON: unknown names are added to additionalProperties without
        // clearing the entries already there.
        fromJsonInput(any);
    }

    /**
     * Set AdditionalProperty
     */
    public GenerateRgk setAdditionalProperty(String name, JsonAny value) {
        // Replaces any earlier value under the same name and returns this for chaining, as every
        // setter here does.
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Set Data
     * <p>
     * Optional data to be encrypted
     * 
     */
    public GenerateRgk setData(byte[] data) {
        // Stores the reference as given; null removes the field from every output form.
        this.data = data;
        return this;
    }

    /**
     * Set Dsk
     * <p>
     * Optional encrypted DSK, to encrypt key for export
     * 
     */
    public GenerateRgk setDsk(byte[] dsk) {
        this.dsk = dsk;
        return this;
    }

    /**
     * Set EncMode
     * <p>
     * Data encryption mode
     * 
     */
    public GenerateRgk setEncMode(EncMode encMode) {
        this.encMode = encMode;
        return this;
    }

    /**
     * Set KeyLen
     * <p>
     * Requested key length in bytes
     * 
     */
    public GenerateRgk setKeyLen(Integer keyLen) {
        // Accepts null, which omits keyLen from output instead of restoring the default of 16.
        this.keyLen = keyLen;
        return this;
    }

    /**
     * Set Mode
     * <p>
     * Wrapping mode (how to wrap generated key)
     * 
     */
    public GenerateRgk setMode(PkWrappingMode mode) {
        this.mode = mode;
        return this;
    }

    /**
     * Set PinBlock
     * <p>
     * Optional pin block encryption
     * 
     */
    public GenerateRgk setPinBlock(byte[] pinBlock) {
        this.pinBlock = pinBlock;
        return this;
    }

    /**
     * Set RsaExponent
     * <p>
     * Exponent of RSA public key
     * 
     */
    public GenerateRgk setRsaExponent(byte[] rsaExponent) {
        this.rsaExponent = rsaExponent;
        return this;
    }

    /**
     * Set RsaModulus
     * <p>
     * Modulus of RSA public key
     * 
     */
    public GenerateRgk setRsaModulus(byte[] rsaModulus) {
        this.rsaModulus = rsaModulus;
        return this;
    }

    @Override
    public String toString() {
        // Builds a JSON-like text of the non-null fields for display, using the same base64url
        // encoding as the JSON form.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // The space after the brace lets an empty object close cleanly. With no fields, "{ " has
        // its space overwritten and becomes "{ }". With only keyLen 16, the trailing comma of "{
        // "keyLen": 16," is replaced, giving "{ "keyLen": 16 }".
        builder.append("{ ");
        if (mode!= null) {
            builder.append("\"mode\": ");
            (((PkWrappingMode) mode).toString(builder)).append(',');
        }
        if (keyLen!= null) {
            builder.append("\"keyLen\": ");
            builder.append(keyLen);
            builder.append(',');
        }
        if (rsaModulus!= null) {
            builder.append("\"rsaModulus\": \"");
            // Byte arrays appear as base64url text in quotes. Each entry ends with a comma so that
            // the last one can be overwritten at the close.
            JsonOutput.base64url(builder, rsaModulus).append("\",");
        }
        if (rsaExponent!= null) {
            builder.append("\"rsaExponent\": \"");
            JsonOutput.base64url(builder, rsaExponent).append("\",");
        }
        if (dsk!= null) {
            builder.append("\"dsk\": \"");
            JsonOutput.base64url(builder, dsk).append("\",");
        }
        if (data!= null) {
            builder.append("\"data\": \"");
            JsonOutput.base64url(builder, data).append("\",");
        }
        if (encMode!= null) {
            builder.append("\"encMode\": ");
            (((EncMode) encMode).toString(builder)).append(',');
        }
        if (pinBlock!= null) {
            builder.append("\"pinBlock\": \"");
            JsonOutput.base64url(builder, pinBlock).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so the additional values are appended in
            // place inside the _More object.
            JsonOutput output = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // replace the trailing comma (or the space after the opening brace) before closing
        builder.setCharAt((builder.length()- 1), ' ');
        // The closing brace goes after the character that setCharAt just turned into a space.
        builder.append('}');
        return builder;
    }

    @Override
    public void validate()
        throws ValidationException
    {
    }

    /**
     * Each constant carries its JSON string, which differs from the Java name for the DES
     * variants, e.g. DES_3_CBC maps to "DES3_CBC". JSON uses that string, while CBOR uses the
     * ordinal, from 0 for AES_CBC through 3 for DES_3_CBC_PAD.
     */
    public enum EncMode
        implements JsonIoValue
    {

        AES_CBC("AES_CBC"),
        AES_CBC_PAD("AES_CBC_PAD"),
        DES_3_CBC("DES3_CBC"),
        DES_3_CBC_PAD("DES3_CBC_PAD");
        /**
         * Lookup table from string value to constant. The static block fills it once as the enum
         * class initializes, before any fromValue call can run.
         */
        private final static Map<String, EncMode> CONSTANTS = new HashMap<>();

        static {
            for (EncMode c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private final String value;

        EncMode(String value) {
            this.value = value;
        }

        public static EncMode from(CborValue value) {
            // Indexes values() by the CBOR integer, the inverse of ordinal() in
            // GenerateRgk.appendTo; 1 gives AES_CBC_PAD, and an integer outside 0 to 3 throws
            // ArrayIndexOutOfBoundsException.
            return values()[value.asInt()];
        }

        public static EncMode from(JsonAny any) {
            return fromValue(any.readString());
        }

        public static EncMode fromValue(String value) {
            // Returns null for an unknown string, including a case mismatch such as "aes_cbc",
            // since HashMap keys compare exactly.
            return CONSTANTS.get(value);
        }

        public static EncMode fromValue(String value, EncMode defaultValue) {
            // Falls back to defaultValue for unknown strings. For example, fromValue("DES_3_CBC",
            // AES_CBC) yields AES_CBC because the Java name is not a lookup key.
            EncMode constant = CONSTANTS.get(value);
            if (constant == null) {
                return defaultValue;
            } else {
                return constant;
            }
        }

        @Override
        public JsonOutput appendTo(JsonOutput output) {
            // Writes the string value through JsonOutput.add, so JSON carries e.g. "DES3_CBC"
            // rather than the constant name.
            return output.add(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

        @Override
        public StringBuilder toString(StringBuilder builder) {
            // Wraps the value in double quotes so it reads as a JSON string inside
            // GenerateRgk.toString.
            builder.append('"');
            builder.append(toString());
            builder.append('"');
            return builder;
        }

        public String value() {
            return this.value;
        }

    }

}
