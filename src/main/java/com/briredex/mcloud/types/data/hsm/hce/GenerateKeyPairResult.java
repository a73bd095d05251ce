/*
 * Carries the answer to a key pair generation: a result code plus the public and private keys as
 * byte arrays. Like the request type, it is read from a CBOR map keyed by indexes 1 to 3 or from a
 * JSON object keyed by names, written back to either, and compared by content. Unknown JSON
 * members are kept in additionalProperties, while unknown CBOR indexes are rejected. getResult and
 * setResult implement IResult, so generic code can handle the result code without knowing this
 * type. validate() requires all three fields, although the schema's required list names only
 * result.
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
 * Result of key pair generation
 * <p>
 * 
 * 
 */
@SuppressWarnings({
    "unused",
    "deprecation",
    "WeakerAccess"
})
public class GenerateKeyPairResult
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult
{

    /**
     * Private key under LMK, HSM format
     * 
     */
    private byte[] privateKey;
    /**
     * Public key, PKCS#8 DER encoded
     * 
     */
    private byte[] publicKey;
    /**
     * Request processing result code
     * 
     */
    private Result result;
    // Unknown JSON members in insertion order. A repeated name overwrites its value but keeps its
    // first position.
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public GenerateKeyPairResult() {
    }

    public GenerateKeyPairResult(CborObject source) {
        // Any key other than 1, 2 or 3 makes construction fail with CborException.
        fromCborObject(source);
    }

    public GenerateKeyPairResult(JsonAny source) {
        fromJsonInput(source);
    }

    public GenerateKeyPairResult(Result result) {
        // Builds an answer that carries only a result code. validate() still fails on it until
        // both keys are set.
        this.result = result;
    }

    public GenerateKeyPairResult(Result result, byte[] publicKey, byte[] privateKey) {
        this.result = result;
        this.publicKey = publicKey;
        // The key arrays are stored by reference, not copied.
        this.privateKey = privateKey;
    }

    /**
     * Static constructor from a CBOR value
     */
    public static GenerateKeyPairResult from(CborValue src) {
        // No null handling here; the value goes straight to asObject().
        return new GenerateKeyPairResult(src.asObject());
    }

    /**
     * Smart static constructor for nullable objects
     */
    public static GenerateKeyPairResult from(JsonAny src) {
        // A JSON null gives back null instead of an empty result object.
        return (src.isNull()) ? null : new GenerateKeyPairResult(src);
    }

    /**
     * CBOR
     * 
     */
    private void fromCborObject(CborObject source) {
        // Index 1 is the result code, 2 the public key and 3 the private key, matching the
        // schema's index values. Indexes not in the map leave their fields unchanged, so mergeFrom
        // can overlay data.
        for (CborPair entry : source) {
            int index = entry.getKey().asInt();
            CborValue value = entry.getValue();
            switch (index) {
                case 1: {
                    this.result = Result.from(value);
                    break;
                }
                case 2: {
                    this.publicKey = value.asBytes();
                    break;
                }
                case 3: {
                    this.privateKey = value.asBytes();
                    break;
                }
                default: {
                    // Unknown indexes abort the read. Through mergeFrom, fields read before the
                    // bad key stay applied.
                    throw new CborException("Unexpected member index: "+index);
                }
            }
        }
    }


    // Part of IResult. It can return null on an object that has not passed validate().
    @Override
    public Result getResult() {
        return this.result;
    }

    /**
     * JSON Input
     * 
     */
    private void fromJsonInput(JsonAny source) {
        // Reads members in order. A repeated name keeps its last value, and absent names leave
        // their fields as they were.
        Iterator<JsonEntry> it = source.readObject();
        for (JsonEntry member; it.hasNext();) {
            member = it.next();
            String fieldName = member.getKey();
            JsonAny memberValue = member.getValue();
            java.lang.String jsonTmp;
            switch (fieldName) {
                case "result": {
                    this.result = Result.from(memberValue);
                    break;
                }
                case "publicKey": {
                    jsonTmp = memberValue.readString();
                    // Keys arrive as base64 strings (schema format base64url) and are kept as
                    // decoded bytes.
                    this.publicKey = JsonSource.decode64(jsonTmp);
                    break;
                }
                case "privateKey": {
                    jsonTmp = memberValue.readString();
                    this.privateKey = JsonSource.decode64(jsonTmp);
                    break;
                }
                default: {
                    // Any other member is kept whole so it can be written back out later.
                    setAdditionalProperty(fieldName, memberValue.readAny());
                }
            }
        }
    }

    /**
     * JSON SCHEME
     */
    public static String getJsonSchema() {
        // The index values are the CBOR keys, and the validate list names the two keys that
        // validate() checks beyond the required result.
        return "{\"$id\":\"https://schema.example/scheme/mcloud/data/hsm/hce/GenerateKeyPairResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateKeyPairResult\",\"description\":\"Result of key pair generation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"publicKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Public key, PKCS#8 DER encoded\",\"index\":2,\"_javaField_\":\"publicKey\"},\"privateKey\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Private key under LMK, HSM format\",\"index\":3,\"_javaField_\":\"privateKey\"}},\"required\":[\"result\"],\"validate\":[\"publicKey\",\"privateKey\"]}";
    }

    /**
     * CBOR
     * 
     */
    @Override
    public CborOutput appendTo(CborOutput target) {
        // Writes each non-null field under its integer key between addMap() and addBreak(). Absent
        // fields produce no entry.
        target.addMap();
        if (this.result!= null) {
            // The Result object itself is passed to the writer, unlike the request type, which is
            // written as an ordinal.
            target.add(1L).add(this.result);
        }
        if (this.publicKey!= null) {
            target.add(2L).add(this.publicKey);
        }
        if (this.privateKey!= null) {
            target.add(3L).add(this.privateKey);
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
        target.addObjectOpen();
        if (this.result!= null) {
            target.add("result", this.result);
        }
        if (this.publicKey!= null) {
            target.addBase64("publicKey", this.publicKey, true);
        }
        if (this.privateKey!= null) {
            target.addBase64("privateKey", this.privateKey, true);
        }
        // Extra members are written after the known ones, and only in JSON output.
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
        if (!(other instanceof GenerateKeyPairResult)) { return false; }
        GenerateKeyPairResult rhs = (GenerateKeyPairResult)other;
        // The keys are compared by content, and unknown JSON members take part, so otherwise
        // identical answers with different extras are not equal.
        return ((this.result == rhs.result)||((this.result!= null)&&this.result.equals(rhs.result))) && Arrays.equals(this.privateKey, rhs.privateKey) && Arrays.equals(this.publicKey, rhs.publicKey) && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)));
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

    @Override
    public int hashCode() {
        // Hashes the same four values as equals, using content hashes for the key arrays.
        int result = 1;
        result = ((result* 31)+((this.result == null)? 0 :this.result.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.privateKey));
        result = ((result* 31)+ Arrays.hashCode(this.publicKey));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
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
        // Overlays the members present in source. Previously stored additional properties remain.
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
    public GenerateKeyPairResult setAdditionalProperty(String name, JsonAny value) {
        // Replaces any earlier value under the same name and returns this for chaining.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Private key under LMK, HSM format
     * (Required)
     * 
     */
    public GenerateKeyPairResult setPrivateKey(byte[] privateKey) {
        this.privateKey = privateKey;
        return this;
    }

    /**
     * Public key, PKCS#8 DER encoded
     * (Required)
     * 
     */
    public GenerateKeyPairResult setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
        return this;
    }

    /**
     * Request processing result code
     * (Required)
     * 
     */
    @Override
    public GenerateKeyPairResult setResult(Result result) {
        this.result = result;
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
        // Each present field is followed by a comma, and extras are grouped under "_More". A
        // zero-length key array is still printed, because only null is skipped.
        target.append("{ ");// root
        if (this.result!= null) {
            target.append("\"result\": ");
            this.result.toString(target).append(',');
        }
        if (this.publicKey!= null) {
            target.append("\"publicKey\": \"");
            JsonOutput.base64url(target, this.publicKey).append("\",");
        }
        if (this.privateKey!= null) {
            target.append("\"privateKey\": \"");
            JsonOutput.base64url(target, this.privateKey).append("\",");
        }
        if (!this.additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(target);
            target.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                out.add(name, additionalProperties.get(name));
            }
            target.append(" },");
        }
        // Turns the trailing comma into a space. With no fields, the space after the brace is
        // overwritten instead, giving "{ }".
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
        if (this.result== null) {
            throw new PropertyMissingException("result");
        }
        // Runs Result's own checks before the key checks, so a problem inside the result code is
        // reported before a missing key.
        this.result.validate();
        if (this.publicKey== null) {
            throw new PropertyMissingException("publicKey");
        }
        // An answer with a result code and only one key fails here, so both keys must be set even
        // when the code signals failure.
        if (this.privateKey== null) {
            throw new PropertyMissingException("privateKey");
        }
    }

}
