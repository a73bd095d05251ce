/*
 * Holds one version of secret data: an integer version number, the secret bytes, and two enum
 * settings for how the data is encoded and how it is stored encrypted. It converts to and from
 * CBOR maps keyed 1 to 4 and JSON objects, with the bytes as base64url text in JSON. Reading the
 * enums is left to SecretEncoding and DbEncMode. Readers assign only the members they meet, so
 * constructors build new objects while mergeFrom lays input over existing state. Unknown JSON
 * members are kept and written back, while an unknown CBOR key stops decoding with an exception.
 */
package com.briredex.mcloud.types.basic;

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

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

@SuppressWarnings({
    "WeakerAccess",
    "UnnecessaryLocalVariable",
    "RedundantSuppression"
})
public class VersionSecret implements
    CborObjectMessage,
    JsonClassSchema,
    JsonIoMessage,
    HasValidate {

    @SuppressWarnings({
        "MismatchedQueryAndUpdateOfCollection",
        "FieldCanBeLocal"})
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    // Boxed so that absence differs from zero: a null version is left out of both encodings, while
    // 0 is written.
    private Integer version;
    private byte[] data;
    private SecretEncoding dataEnc;
    private DbEncMode dbEncMode;

    public VersionSecret() {
    }

    public VersionSecret(CborObject cbor) {
        fromCborObject(cbor);
    }

    public VersionSecret(JsonAny json) {
        fromJsonInput(json);
    }

    public VersionSecret(
        Integer version,
        byte[] data,
        SecretEncoding dataEnc,
        DbEncMode dbEncMode
    ) {
        // The data array is stored by reference, so a caller that later changes or wipes it
        // changes this object too.
        this.version = version;
        this.data = data;
        this.dataEnc = dataEnc;
        this.dbEncMode = dbEncMode;
    }

    /* Convert CBOR value to struct */
    @SuppressWarnings({
        "unused"
    })
    public static VersionSecret from(CborValue cbor) {
        var obj = cbor.asObject();
        return new VersionSecret(obj);
    }

    /* Convert JSON input to struct */
    @SuppressWarnings({
        "unused"
    })
    public static VersionSecret from(JsonAny json) {
        // A JSON null gives null rather than an empty VersionSecret.
        if (json.isNull()) {
            return null;
        }
        return new VersionSecret(json);
    }

    private void fromCborObject(CborObject cbor) {
        // Keys 1 to 4 match the schema index values; any other key throws CborException after
        // earlier pairs of the map have already been assigned.
        for (CborPair p : cbor) {
            int i = p.getKey().asInt();
            CborValue value = p.getValue();
            switch ((int) i) {
            case 1: // version
                this.version = value.asInt();
                break;
            case 2: // data
                this.data = value.asBytes();
                break;
            case 3: // dataEnc
                // Decoding is left to SecretEncoding.from, which has to read what appendTo writes
                // for key 3, namely the constant's ordinal.
                this.dataEnc = SecretEncoding.from(value);
                break;
            case 4: // dbEncMode
                this.dbEncMode = DbEncMode.from(value);
                break;
            default:
                // unknown index
                throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> jObject = json.readObject();
        while (jObject.hasNext()) {
            JsonEntry m = jObject.next();
            String name = m.getKey();
            JsonAny value = m.getValue();
            switch (name) {
            case "version":  // Secret data version
                this.version = value.readInt();
                break;
            case "data":  // Secret data
                this.data = JsonSource.decode64(value.readString());
                break;
            case "dataEnc":  // Secret data protection encoding type
                this.dataEnc = SecretEncoding.from(value);
                break;
            case "dbEncMode":  // DB Encryption mode for this secret/version
                this.dbEncMode = DbEncMode.from(value);
                break;
            default:
                // Set additional property
                setAdditionalProperty(name, value.readAny());
            }
        }
    }

    @SuppressWarnings({
        "unused"
    })
    public static String getJsonSchema() {
        // Index values are the CBOR keys used by fromCborObject and appendTo(CborOutput), and the
        // schema's own comment asks that indexes and fields stay fixed for backward compatibility.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/VersionSecret.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"VersionSecret\",\"description\":\"Secret data with version\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Secret data version\",\"index\":1,\"_javaField_\":\"version\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Secret data\",\"index\":2,\"_javaField_\":\"data\"},\"dataEnc\":{\"$ref\":\"./SecretEncoding.json\",\"description\":\"Secret data protection encoding type\",\"index\":3,\"_javaField_\":\"dataEnc\"},\"dbEncMode\":{\"$ref\":\"./DbEncMode.json\",\"description\":\"DB Encryption mode for this secret/version\",\"index\":4,\"_javaField_\":\"dbEncMode\"}}}";
    }



    /*
     * Output VersionSecret CBOR object to the output
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        // Null members are omitted, so a reader finds them still absent; the intValue unboxing
        // below is reached only after the null check.
        out.addMap();
        if (Objects.nonNull(this.version)) {
            out.add(1L);
            out.add(this.version.intValue());
        }
        if (Objects.nonNull(this.data)) {
            out.add(2L);
            out.add(this.data);
        }
        if (Objects.nonNull(this.dataEnc)) {
            out.add(3L);
            // Enums are written by ordinal, so the declaration order of SecretEncoding and
            // DbEncMode is part of the stored form.
            out.add(this.dataEnc.ordinal());
        }
        if (Objects.nonNull(this.dbEncMode)) {
            out.add(4L);
            out.add(this.dbEncMode.ordinal());
        }
        out.addBreak();
        return out;
    }

    /*
     * Output VersionSecret JSON object to the output
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (Objects.nonNull(this.version)) {
            output.add("version", this.version.intValue());
        }
        if (Objects.nonNull(this.data)) {
            output.addBase64("data", this.data, true);
        }
        if (Objects.nonNull(this.dataEnc)) {
            // JSON receives the enum value itself through JsonOutput.add, unlike CBOR, where only
            // the ordinal is written.
            output.add("dataEnc", this.dataEnc);
        }
        if (Objects.nonNull(this.dbEncMode)) {
            output.add("dbEncMode", this.dbEncMode);
        }
        if (!additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    /*
     * Compare two VersionSecret objects for equality.
     */
    @SuppressWarnings({
        "RedundantIfStatement"
    })
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof VersionSecret) == false) {
            return false;
        }
        VersionSecret rhs = ((VersionSecret) other);
        // Compares the extra JSON members, the data bytes by content, and the other three members
        // by equals with null matching null; hashCode uses the same five parts.
        if (((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) == false) {
            return false;
        }
        if (!Arrays.equals(this.data, rhs.data)) {
            return false;
        }
        // The == test catches both-null and the same boxed instance; otherwise Integer.equals
        // compares values, so a version of 128 read twice still matches.
        if (((this.version == rhs.version) || ((this.version != null) && this.version.equals(rhs.version))) == false) {
            return false;
        }
        if (((this.dataEnc == rhs.dataEnc) || ((this.dataEnc != null) && this.dataEnc.equals(rhs.dataEnc))) == false) {
            return false;
        }
        if (((this.dbEncMode == rhs.dbEncMode) || ((this.dbEncMode != null) && this.dbEncMode.equals(rhs.dbEncMode))) == false) {
            return false;
        }
        return true;
    }

    // Returns the live map; edits made through it change equality, hashing and JSON output.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public byte[] getData() {
        return this.data;
    }

    public SecretEncoding getDataEnc() {
        return this.dataEnc;
    }

    public DbEncMode getDbEncMode() {
        return this.dbEncMode;
    }

    public Integer getVersion() {
        return this.version;
    }

    @Override
    public int hashCode() {
        // Each null part and an empty map add 0, so an all-empty object hashes to 1 multiplied by
        // 31 five times, 28629151.
        int result = 1;
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + Arrays.hashCode(this.data));
        result = ((result * 31) + ((this.version == null) ? 0 : this.version.hashCode()));
        result = ((result * 31) + ((this.dataEnc == null) ? 0 : this.dataEnc.hashCode()));
        result = ((result * 31) + ((this.dbEncMode == null) ? 0 : this.dbEncMode.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Lays input over current state: members missing from the input keep their values and
        // extra properties accumulate.
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public VersionSecret setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public VersionSecret setData(byte[] data) {
        this.data = data;
        return this;
    }

    public VersionSecret setDataEnc(SecretEncoding dataEnc) {
        this.dataEnc = dataEnc;
        return this;
    }

    public VersionSecret setDbEncMode(DbEncMode dbEncMode) {
        this.dbEncMode = dbEncMode;
        return this;
    }

    public VersionSecret setVersion(Integer version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each written member ends with a comma that the final setCharAt turns into a space; e.g.
        // version 2 alone gives "{ "version": 2," and then "{ "version": 2 }".
        sb.append("{ ");
        if (Objects.nonNull(this.version)) {
            sb.append("\"version\": ");
            sb.append(this.version.toString());
            sb.append(',');
        }
        if (Objects.nonNull(this.data)) {
            sb.append("\"data\": \"");
            JsonOutput.base64url(sb, this.data).append("\",");
        }
        if (Objects.nonNull(this.dataEnc)) {
            sb.append("\"dataEnc\": ");
            // The enum writes itself into sb and returns it, so the comma lands after its text.
            this.dataEnc.toString(sb).append(',');
        }
        if (Objects.nonNull(this.dbEncMode)) {
            sb.append("\"dbEncMode\": ");
            this.dbEncMode.toString(sb).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String name : this.additionalProperties.keySet()) {
                out.add(name, this.additionalProperties.get(name));
            }
            sb.append(" },");
        }
        // Replace the trailing separator with a space before closing
        sb.setCharAt((sb.length() - 1), ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
