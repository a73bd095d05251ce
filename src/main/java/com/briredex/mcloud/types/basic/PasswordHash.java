/*
 * Holds a stored password, either as a salt and hash pair or as clear data, tagged with a
 * PasswordHashType, and moves it between CBOR, JSON and a log-friendly string. CBOR uses a map
 * with integer keys 1 to 4 and rejects any other key. JSON uses field names, decodes salt and hash
 * from base64, and keeps unknown fields in additionalProperties. Those extra fields go back out to
 * JSON and into toString but are not written to CBOR, so a CBOR round trip drops them. Both
 * parsers assign only the fields present, which lets mergeFrom layer input onto an existing
 * object.
 */
package com.briredex.mcloud.types.basic;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.jlog.JsonLog;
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

public class PasswordHash implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Insertion-ordered, so extra JSON fields are written back in the order they were read. A
     * repeated key keeps its first position but takes the latest value.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private PasswordHashType type;
    private byte[] salt;
    private byte[] hash;
    private String data;

    public PasswordHash() {
    }

    public PasswordHash(final CborObject input) {
        fromCborObject(input);
    }

    public PasswordHash(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Matches the schema case for clear data. Salt and hash stay null, so neither is serialized.
     */
    public PasswordHash(PasswordHashType type, String data) {
        this.type = type;
        this.data = data;
    }

    /**
     * Matches the schema case of type, salt and hash. The arrays are stored as given, not copied,
     * so later caller changes to them show up here and alter equals and hashCode.
     */
    public PasswordHash(PasswordHashType type, byte[] salt, byte[] hash) {
        this.type = type;
        this.salt = salt;
        this.hash = hash;
    }

    public PasswordHash(PasswordHashType type, byte[] salt, byte[] hash, String data) {
        this.type = type;
        this.salt = salt;
        this.hash = hash;
        this.data = data;
    }

    /**
     * Unlike the JSON factory, this has no null check, and the value must be a CBOR map.
     */
    public static PasswordHash from(final CborValue value) {
        return new PasswordHash(value.asObject());
    }

    public static PasswordHash from(JsonAny jsonValue) {
        if (jsonValue.isNull()) return null;
        return new PasswordHash(jsonValue);
    }

    /**
     * Each map key must be an integer from 1 to 4, and it decides how the value is decoded; type
     * is read as an ordinal through PasswordHashType.from. Any other key aborts with
     * CborException, possibly after earlier fields were already assigned.
     */
    private void fromCborObject(final CborObject input) {
        for (Iterator<?> i = input.iterator(); i.hasNext(); ) {
            final CborPair pair = (CborPair) i.next();
            final int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    type = PasswordHashType.from(value);
                    break;
                case 2:
                    salt = value.asBytes();
                    break;
                case 3:
                    hash = value.asBytes();
                    break;
                case 4:
                    data = value.asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Known keys fill the typed fields, and salt and hash arrive as base64 text that is decoded to
     * bytes. Any other key is kept as raw JSON in additionalProperties, so unknown fields survive
     * a JSON round trip instead of failing it.
     */
    private void fromJsonInput(JsonAny input) {
        for (Iterator<JsonEntry> i = input.readObject(); i.hasNext(); ) {
            JsonEntry m = i.next();
            String key = m.getKey();
            final JsonAny value = m.getValue();

            switch (key) {
                case "type":
                    type = PasswordHashType.from(value);
                    break;
                case "salt":
                    salt = JsonSource.decode64(value.readString());
                    break;
                case "hash":
                    hash = JsonSource.decode64(value.readString());
                    break;
                case "data":
                    data = value.readString();
                    break;
                default:
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    /**
     * Each field's index in this schema matches the CBOR key used by fromCborObject and
     * appendTo(CborOutput). Its cases list the two accepted combinations: type with salt and hash,
     * or type with data.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/PasswordHash.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PasswordHash\",\"description\":\"Password hash/data\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"type\":{\"$ref\":\"PasswordHashType.json\",\"description\":\"Type of hash\",\"index\":1,\"_javaField_\":\"type\"},\"salt\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Salt used for password hashing\",\"index\":2,\"_javaField_\":\"salt\"},\"hash\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Hash of password data\",\"index\":3,\"_javaField_\":\"hash\"},\"data\":{\"type\":\"string\",\"description\":\"Password data in case when clear data is required\",\"index\":4,\"sensitivity\":\"hide\",\"_javaField_\":\"data\"}},\"cases\":{\"type, salt, hash\":[\"type\",\"salt\",\"hash\"],\"type, data\":[\"type\",\"data\"]}}";
    }

    /**
     * Opens a map, writes only the non-null fields as key/value pairs, then ends with a break. The
     * type goes out as its ordinal, so SHA_256 becomes 1 under key 1.
     */
    public CborOutput appendTo(final CborOutput output) {
        output.addMap();
        if (type != null) output.add(1L).add(type.ordinal());
        if (salt != null) output.add(2L).add(salt);
        if (hash != null) output.add(3L).add(hash);
        if (data != null) output.add(4L).add(data);
        output.addBreak();
        return output;
    }

    /**
     * Writes the non-null fields by name, with salt and hash as base64, then each extra property.
     * Here data is written unmasked, unlike in toString.
     */
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        if (type != null) output.add("type", type);
        if (salt != null) output.addBase64("salt", salt, true);
        if (hash != null) output.addBase64("hash", hash, true);
        if (data != null) output.add("data", data);
        if (!additionalProperties.isEmpty()) for (Iterator<String> i = additionalProperties.keySet().iterator(); i.hasNext(); ) {
            final String k = i.next();
            output.add(k, additionalProperties.get(k));
        }
        output.addObjectClose();
        return output;
    }

    /**
     * Compares byte arrays by content and includes the extra JSON properties, so two objects that
     * differ only in an unknown JSON field are unequal.
     */
    public boolean equals(Object rhs) {
        if (rhs == this) return true;
        if (!(rhs instanceof PasswordHash)) return false;
        final PasswordHash that = (PasswordHash) rhs;
        return Arrays.equals(this.salt, that.salt)
                && (this.additionalProperties == that.additionalProperties || this.additionalProperties != null && this.additionalProperties.equals(that.additionalProperties))
                && (this.type == that.type || this.type != null && this.type.equals(that.type))
                && (this.data == that.data || this.data != null && this.data.equals(that.data))
                && Arrays.equals(this.hash, that.hash);
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return (this.additionalProperties);
    }

    public JsonAny getAdditionalProperty(String name) {
        return (this.additionalProperties.get(name));
    }

    public String getData() {
        return (this.data);
    }

    public byte[] getHash() {
        return (this.hash);
    }

    public byte[] getSalt() {
        return (this.salt);
    }

    public PasswordHashType getType() {
        return (this.type);
    }

    /**
     * Mixes the same five fields as equals, arrays by content, so equal objects hash alike.
     * Mutating salt or hash after the object is used as a map key changes the result.
     */
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + Arrays.hashCode(this.salt));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.type == null) ? 0 : this.type.hashCode()));
        result = ((result * 31) + ((this.data == null) ? 0 : this.data.hashCode()));
        result = ((result * 31) + Arrays.hashCode(this.hash));
        return result;
    }

    /**
     * Overwrites only the fields present in c and leaves the rest as they are. It throws on an
     * unknown key, as the CBOR constructor does.
     */
    public void mergeFrom(final CborObject c) {
        fromCborObject(c);
    }

    public void mergeFrom(final JsonAny c) {
        fromJsonInput(c);
    }

    public PasswordHash setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public PasswordHash setData(String data) {
        this.data = data;
        return this;
    }

    public PasswordHash setHash(byte[] hash) {
        this.hash = hash;
        return this;
    }

    public PasswordHash setSalt(byte[] salt) {
        this.salt = salt;
        return this;
    }

    public PasswordHash setType(PasswordHashType type) {
        this.type = type;
        return this;
    }

    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Builds JSON-like text in which every present field appends a trailing comma, and the last
     * character is then replaced by a space. With only type set, { "type": "SHA256", becomes {
     * "type": "SHA256" }.
     */
    public StringBuilder toString(final StringBuilder sb) {
        sb.append("{ ");
        if (type != null) {
            sb.append("\"type\": ");
            type.toString(sb).append(',');
        }
        if (salt != null) {
            sb.append("\"salt\": \"");
            JsonOutput.base64url(sb, salt).append("\",");
        }
        if (hash != null) {
            sb.append("\"hash\": \"");
            JsonOutput.base64url(sb, hash).append("\",");
        }
        if (data != null) {
            sb.append("\"data\": ");
            // data goes through JsonLog.shadowAll first, so this text differs from the JSON form
            // of the same field.
            JsonOutput.addJsonString(sb, JsonLog.shadowAll(data));
            sb.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // This JsonOutput wraps the same builder, so extra properties land directly in sb
            // inside the _More object.
            final JsonOutput o = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (Iterator<String> i2 = additionalProperties.keySet().iterator(); i2.hasNext(); ) {
                final String k = i2.next();
                o.add(k, additionalProperties.get(k));
            }
            sb.append(" },");
        }
        // At least "{ " was appended above, so the last character always belongs to this call.
        // With nothing set, "{ " becomes "{ }".
        sb.setCharAt(sb.length() - 1, ' ');
        return sb.append('}');
    }

    @Override
    public void validate() throws ValidationException {
    }
}
