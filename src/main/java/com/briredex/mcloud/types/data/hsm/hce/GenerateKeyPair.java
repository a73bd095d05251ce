/*
 * Holds a request to generate a key pair: a type and a length, which validate() requires, plus
 * optional exponent and kek byte arrays. An instance is filled from a CBOR map keyed by integer
 * indexes 1 to 4, or from a JSON object keyed by field names. It can be written back to either
 * format or to a readable JSON-like string, and compared by content. JSON input keeps unknown
 * members in additionalProperties and writes them back out. CBOR input rejects unknown indexes,
 * and CBOR output leaves those extra members out. Fields can be set in any order, but validate()
 * should run before code relies on type and len being present.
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
import com.briredex.mcloud.types.common.KeyPairType;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Generate key pair (e.g. network key pair)
 * <p>
 * 
 * 
 */
@SuppressWarnings({
    "unused",
    "deprecation",
    "WeakerAccess"
})
public class GenerateKeyPair
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate
{

    /**
     * Public key exponent for RSA (optional)
     * 
     */
    private byte[] exponent;
    /**
     * Key encryption key under LMK (optional)
     * 
     */
    private byte[] kek;
    /**
     * Key length (RSA: modulus bits)
     * 
     */
    private Integer len;
    /**
     * Key pair type
     * 
     */
    private KeyPairType type;
    // Unknown JSON members, kept in arrival order by the LinkedHashMap. A repeated name replaces
    // the earlier value but keeps its first position, so output order stays stable.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    // Leaves every field null, so validate() fails until type and len are set through the setters.
    public GenerateKeyPair() {
    }

    public GenerateKeyPair(CborObject source) {
        // Any map key outside 1 to 4 makes construction fail with CborException instead of being
        // stored.
        fromCborObject(source);
    }

    public GenerateKeyPair(JsonAny source) {
        // Unknown member names are not an error on this path; they are collected into
        // additionalProperties.
        fromJsonInput(source);
    }

    public GenerateKeyPair(KeyPairType type, Integer len) {
        // Sets only the two fields validate() checks; exponent and kek stay null, so they are left
        // out of every output form.
        this.type = type;
        this.len = len;
    }

    public GenerateKeyPair(KeyPairType type, Integer len, byte[] exponent, byte[] kek) {
        this.type = type;
        this.len = len;
        // The arrays are stored by reference, not copied, so later changes the caller makes to
        // them show up in this object.
        this.exponent = exponent;
        this.kek = kek;
    }

    /**
     * Static constructor from a CBOR value
     */
    public static GenerateKeyPair from(CborValue src) {
        // Unlike the JSON overload, this one does not check for null; src goes straight to
        // asObject().
        return new GenerateKeyPair(src.asObject());
    }

    /**
     * Smart static constructor for nullable objects
     */
    public static GenerateKeyPair from(JsonAny src) {
        // A JSON null gives back null instead of an empty instance. Any other value is read as an
        // object by the constructor.
        return (src.isNull()) ? null : new GenerateKeyPair(src);
    }

    /**
     * CBOR
     * 
     */
    private void fromCborObject(CborObject source) {
        // Each key is read as an int index that matches the schema's index values: 1 type, 2 len,
        // 3 exponent, 4 kek. Indexes not in the map leave their fields as they were, which is what
        // lets mergeFrom overlay data. A repeated index overwrites the earlier value.
        for (CborPair entry : source) {
            int index = entry.getKey().asInt();
            CborValue value = entry.getValue();
            switch (index) {
                case 1: {
                    this.type = KeyPairType.from(value);
                    break;
                }
                case 2: {
                    this.len = value.asInt();
                    break;
                }
                case 3: {
                    this.exponent = value.asBytes();
                    break;
                }
                case 4: {
                    this.kek = value.asBytes();
                    break;
                }
                default: {
                    // CBOR has no counterpart to additionalProperties. When this runs through
                    // mergeFrom, pairs read before the bad key stay applied to the object.
                    throw new CborException("Unexpected member index: "+index);
                }
            }
        }
    }







    /**
     * JSON Input
     * 
     */
    private void fromJsonInput(JsonAny source) {
        // Members are handled one at a time. A name seen twice keeps its last value, and names
        // that are absent leave their fields untouched.
        Iterator<JsonEntry> it = source.readObject();
        for (JsonEntry member; it.hasNext();) {
            member = it.next();
            String fieldName = member.getKey();
            JsonAny memberValue = member.getValue();
            java.lang.String jsonTmp;
            switch (fieldName) {
                case "type": {
                    this.type = KeyPairType.from(memberValue);
                    break;
                }
                case "len": {
                    // Boxed to Integer so that null can still mean the member was absent.
                    this.len = java.lang.Integer.valueOf(memberValue.readInt());
                    break;
                }
                case "exponent": {
                    jsonTmp = memberValue.readString();
                    // exponent travels as a base64 string (schema format base64url) and is stored
                    // here as decoded raw bytes.
                    this.exponent = JsonSource.decode64(jsonTmp);
                    break;
                }
                case "kek": {
                    jsonTmp = memberValue.readString();
                    this.kek = JsonSource.decode64(jsonTmp);
                    break;
                }
                default: {
                    // readAny() captures the whole value whatever its JSON type, so
                    // appendTo(JsonOutput) and toString can echo it back.
                    setAdditionalProperty(fieldName, memberValue.readAny());
                }
            }
        }
    }

    /**
     * JSON SCHEME
     */
    public static String getJsonSchema() {
        // The index values in this schema are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput). Its required list names the same two fields that validate()
        // checks.
        return "{\"$id\":\"https://schema.example/scheme/mcloud/data/hsm/hce/GenerateKeyPair.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateKeyPair\",\"description\":\"Generate key pair (e.g. network key pair)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"description\":\"Key pair type\",\"$ref\":\"../../../common/KeyPairType.json\",\"index\":1,\"_javaField_\":\"type\"},\"len\":{\"description\":\"Key length (RSA: modulus bits)\",\"type\":\"integer\",\"index\":2,\"_javaField_\":\"len\"},\"exponent\":{\"description\":\"Public key exponent for RSA (optional)\",\"type\":\"string\",\"format\":\"base64url\",\"index\":3,\"_javaField_\":\"exponent\"},\"kek\":{\"description\":\"Key encryption key under LMK (optional)\",\"type\":\"string\",\"format\":\"base64url\",\"index\":4,\"_javaField_\":\"kek\"}},\"required\":[\"type\",\"len\"]}";
    }

    /**
     * CBOR
     * 
     */
    @Override
    public CborOutput appendTo(CborOutput target) {
        // Each non-null field is written as its integer key followed by its value, between
        // addMap() and addBreak(). Null fields are skipped.
        target.addMap();
        if (this.type!= null) {
            // type is encoded by its ordinal, its position in KeyPairType's declaration, so
            // reordering the constants changes the encoded number.
            target.add(1L).add(this.type.ordinal());
        }
        if (this.len!= null) {
            target.add(2L).add(this.len.intValue());
        }
        if (this.exponent!= null) {
            target.add(3L).add(this.exponent);
        }
        if (this.kek!= null) {
            target.add(4L).add(this.kek);
        }
        target.addBreak();
        return target;
    }

    /**
     * JSON
     * 
     */
    @Override
    public JsonOutput appendTo(JsonOutput target) {
        // Uses the field names as JSON keys and writes the byte arrays as base64 text; null fields
        // are omitted.
        target.addObjectOpen();
        if (this.type!= null) {
            target.add("type", this.type);
        }
        if (this.len!= null) {
            target.add("len", this.len.intValue());
        }
        if (this.exponent!= null) {
            target.addBase64("exponent", this.exponent, true);
        }
        if (this.kek!= null) {
            target.addBase64("kek", this.kek, true);
        }
        // Extra members follow the known ones in insertion order. They appear only in JSON, never
        // in the CBOR form.
        if (!this.additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                target.add(name, additionalProperties.get(name));
            }
        }
        target.addObjectClose();
        return target;
    }

    /**
     * Two objects are 'equal' if null values also match
     * 
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {return true;}
        if (!(other instanceof GenerateKeyPair)) { return false; }
        GenerateKeyPair rhs = (GenerateKeyPair)other;
        // Byte arrays are compared by content through Arrays.equals. Additional properties also
        // count, so two requests that differ only in an unknown JSON member are not equal.
        return Arrays.equals(this.kek, rhs.kek) && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))) && ((this.type == rhs.type)||((this.type!= null)&&this.type.equals(rhs.type))) && ((this.len == rhs.len)||((this.len!= null)&&this.len.equals(rhs.len))) && Arrays.equals(this.exponent, rhs.exponent);
    }

    /**
     * Get all additional properties
     * <p>
     @return
     *     object with additional properties 
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    /**
     * Get additional property
     * <p>
     @param name - additional property
     @return - JsonAny
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Public key exponent for RSA (optional)
     * 
     */
    public byte[] getExponent() {
        return this.exponent;
    }

    /**
     * Key encryption key under LMK (optional)
     * 
     */
    public byte[] getKek() {
        return this.kek;
    }

    /**
     * Key length (RSA: modulus bits)
     * 
     */
    public Integer getLen() {
        return this.len;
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
        // Combines the same five values as equals with the usual 31 multiplier, using content
        // hashes for the arrays, so equal objects get equal hashes.
        int result = 1;
        result = ((result* 31)+ Arrays.hashCode(this.kek));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.type == null)? 0 :this.type.hashCode()));
        result = ((result* 31)+((this.len == null)? 0 :this.len.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.exponent));
        return result;
    }

    /**
     * CBOR merger
     * 
     */
    @Override
    public void mergeFrom(CborObject source) {
        // Overlays only the indexes present in source onto the current fields.
        fromCborObject(source);
    }

    /**
     * JSON merger
     * 
     */
    @Override
    public void mergeFrom(JsonAny source) {
        // Overlays the members present in source. Existing additional properties are added to, not
        // cleared.
        fromJsonInput(source);
    }

    /**
     * Set additional property
     * <p>
     @param name
     *     property name 
     @param value
     *     property value
     */
    public GenerateKeyPair setAdditionalProperty(String name, JsonAny value) {
        // Replaces any earlier value under the same name, then returns this so calls can be
        // chained.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Public key exponent for RSA (optional)
     * 
     */
    public GenerateKeyPair setExponent(byte[] exponent) {
        this.exponent = exponent;
        return this;
    }

    /**
     * Key encryption key under LMK (optional)
     * 
     */
    public GenerateKeyPair setKek(byte[] kek) {
        this.kek = kek;
        return this;
    }

    /**
     * Key length (RSA: modulus bits)
     * 
     */
    public GenerateKeyPair setLen(Integer len) {
        this.len = len;
        return this;
    }

    /**
     * Key pair type
     * 
     */
    public GenerateKeyPair setType(KeyPairType type) {
        this.type = type;
        return this;
    }

    /**
     * JSON printer, no filter
     * 
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * JSON printer is used by 'toString()'
     * 
     */
    @Override
    public StringBuilder toString(StringBuilder target) {
        // Builds a JSON-like dump. Each present field is appended with a trailing comma, unknown
        // members are grouped under "_More", and the last comma is then turned into a space.
        // Example: with only len 2048 set, the text { "len": 2048, becomes { "len": 2048 }.
        target.append("{ ");// root
        if (this.type!= null) {
            target.append("\"type\": ");
            this.type.toString(target).append(',');
        }
        if (this.len!= null) {
            target.append("\"len\": ");
            target.append(this.len.toString());
            target.append(',');
        }
        if (this.exponent!= null) {
            target.append("\"exponent\": \"");
            JsonOutput.base64url(target, this.exponent).append("\",");
        }
        if (this.kek!= null) {
            target.append("\"kek\": \"");
            JsonOutput.base64url(target, this.kek).append("\",");
        }
        if (!this.additionalProperties.isEmpty()) {
            // This JsonOutput writes into the same builder, so its output lands between the
            // "_More" braces.
            JsonOutput out = new JsonOutput(target);
            target.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
            target.append(" },");
        }
        // If no field is present, the last character is the space after the opening brace, which
        // is overwritten with a space, so the result is "{ }".
        target.setCharAt(target.length()-1, ' ');
        target.append('}');
        return target;
    }

    /**
     * Validator
     * 
     */
    @Override
    public void validate()
        throws ValidationException
    {
        // Checks presence only. len is not range-checked, and exponent and kek may be absent.
        if (this.type== null) {
            throw new PropertyMissingException("type");
        }
        if (this.len== null) {
            throw new PropertyMissingException("len");
        }
    }

}
