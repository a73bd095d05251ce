/*
 * Holds the three binary identifiers of a token path (client, app and token) and converts them to
 * and from CBOR maps keyed 1 to 3 and JSON objects with string values. Both readers walk the input
 * pairs and assign only the fields they meet. So the constructors build fresh objects, while
 * mergeFrom lays new input over existing state. JSON members other than the three known names are
 * kept in an insertion-ordered map and written back after the known fields, but they never reach
 * the CBOR form, where an unknown key aborts decoding. Equality and hashing cover the three arrays
 * by content plus that map.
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
public class TokenPath implements
    CborObjectMessage,
    JsonClassSchema,
    JsonIoMessage,
    HasValidate {

    @SuppressWarnings({
        "MismatchedQueryAndUpdateOfCollection",
        "FieldCanBeLocal"})
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private byte[] clientId;
    private byte[] appId;
    private byte[] tokenId;

    public TokenPath() {
    }

    public TokenPath(CborObject cbor) {
        fromCborObject(cbor);
    }

    public TokenPath(JsonAny json) {
        fromJsonInput(json);
    }

    public TokenPath(
        byte[] clientId,
        byte[] appId,
        byte[] tokenId
    ) {
        // The given arrays are stored without copying, so later changes by the caller show through
        // in this object and in its encodings.
        this.clientId = clientId;
        this.appId = appId;
        this.tokenId = tokenId;
    }

    /* Convert CBOR value to struct */
    @SuppressWarnings({
        "unused"
    })
    public static TokenPath from(CborValue cbor) {
        var obj = cbor.asObject();
        return new TokenPath(obj);
    }

    /* Convert JSON input to struct */
    @SuppressWarnings({
        "unused"
    })
    public static TokenPath from(JsonAny json) {
        // A JSON null yields null rather than an empty TokenPath, so callers must handle a missing
        // path.
        if (json.isNull()) {
            return null;
        }
        return new TokenPath(json);
    }

    private void fromCborObject(CborObject cbor) {
        // Each key is read as an integer matching the schema index values; a key outside 1 to 3
        // throws CborException, and fields already assigned from earlier pairs of the same map
        // stay set.
        for (CborPair p : cbor) {
            int i = p.getKey().asInt();
            CborValue value = p.getValue();
            switch ((int) i) {
            case 1: // clientId
                this.clientId = value.asBytes();
                break;
            case 2: // appId
                this.appId = value.asBytes();
                break;
            case 3: // tokenId
                this.tokenId = value.asBytes();
                break;
            default:
                // unknown index
                throw new CborException("Unexpected member index: " + i);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {
        // Known names are decoded with JsonSource.decode64 into bytes; any other member goes to
        // additionalProperties instead of being rejected.
        Iterator<JsonEntry> jObject = json.readObject();
        while (jObject.hasNext()) {
            JsonEntry m = jObject.next();
            String name = m.getKey();
            JsonAny value = m.getValue();
            switch (name) {
            case "clientId":  // Client identification
                this.clientId = JsonSource.decode64(value.readString());
                break;
            case "appId":  // App identification
                this.appId = JsonSource.decode64(value.readString());
                break;
            case "tokenId":  // Token identification
                this.tokenId = JsonSource.decode64(value.readString());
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
        // The index values in this schema are the CBOR map keys used by fromCborObject and
        // appendTo(CborOutput), so the three must change together.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/basic/TokenPath.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"TokenPath\",\"description\":\"Token id path\",\"type\":\"object\",\"properties\":{\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client identification\",\"index\":1,\"_javaField_\":\"clientId\"},\"appId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"App identification\",\"index\":2,\"_javaField_\":\"appId\"},\"tokenId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Token identification\",\"index\":3,\"_javaField_\":\"tokenId\"}}}";
    }



    /*
     * Output TokenPath CBOR object to the output
     */
    @Override
    public CborOutput appendTo(CborOutput out) {
        // Null fields are skipped, so an all-null object yields a map with no pairs;
        // additionalProperties are never written in this form.
        out.addMap();
        if (Objects.nonNull(this.clientId)) {
            out.add(1L);
            out.add(this.clientId);
        }
        if (Objects.nonNull(this.appId)) {
            out.add(2L);
            out.add(this.appId);
        }
        if (Objects.nonNull(this.tokenId)) {
            out.add(3L);
            out.add(this.tokenId);
        }
        out.addBreak();
        return out;
    }

    /*
     * Output TokenPath JSON object to the output
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (Objects.nonNull(this.clientId)) {
            output.addBase64("clientId", this.clientId, true);
        }
        if (Objects.nonNull(this.appId)) {
            output.addBase64("appId", this.appId, true);
        }
        if (Objects.nonNull(this.tokenId)) {
            output.addBase64("tokenId", this.tokenId, true);
        }
        // Extra members follow the known fields in insertion order, so JSON that is read and
        // written again keeps its unknown members.
        if (!additionalProperties.isEmpty()) {
            for (String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    /*
     * Compare two TokenPath objects for equality.
     */
    @SuppressWarnings({
        "RedundantIfStatement"
    })
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof TokenPath) == false) {
            return false;
        }
        TokenPath rhs = ((TokenPath) other);
        // Arrays.equals compares byte content, so paths built from separate arrays with the same
        // bytes are equal; extra JSON members also count, so objects that differ only there are
        // not equal.
        if (!Arrays.equals(this.clientId, rhs.clientId)) {
            return false;
        }
        if (((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) == false) {
            return false;
        }
        if (!Arrays.equals(this.tokenId, rhs.tokenId)) {
            return false;
        }
        if (!Arrays.equals(this.appId, rhs.appId)) {
            return false;
        }
        return true;
    }

    // Returns the live map, not a copy; edits made through it change equality, hashing and JSON
    // output.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public byte[] getAppId() {
        return this.appId;
    }

    public byte[] getClientId() {
        return this.clientId;
    }

    public byte[] getTokenId() {
        return this.tokenId;
    }

    @SuppressWarnings({
        "MagicNumber"
    })
    @Override
    public int hashCode() {
        // Mixes the same four parts that equals compares, so equal objects hash alike; with all
        // arrays null and no extra members each step adds 0, giving 1, 31, 961, 29791, 923521.
        int result = 1;
        result = ((result * 31) + Arrays.hashCode(this.clientId));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + Arrays.hashCode(this.tokenId));
        result = ((result * 31) + Arrays.hashCode(this.appId));
        return result;
    }

    // Lays input over current state: fields absent from the input keep their values, and fields
    // present in it are replaced.
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public TokenPath setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public TokenPath setAppId(byte[] appId) {
        this.appId = appId;
        return this;
    }

    public TokenPath setClientId(byte[] clientId) {
        this.clientId = clientId;
        return this;
    }

    public TokenPath setTokenId(byte[] tokenId) {
        this.tokenId = tokenId;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each written field ends with a comma that is later turned into a space; e.g. with only
        // appId set the text ends in a comma, which becomes a space before the closing brace. With
        // nothing set, the space after the opening brace is the one replaced, giving "{ }".
        sb.append("{ ");
        if (Objects.nonNull(this.clientId)) {
            sb.append("\"clientId\": \"");
            JsonOutput.base64url(sb, this.clientId).append("\",");
        }
        if (Objects.nonNull(this.appId)) {
            sb.append("\"appId\": \"");
            JsonOutput.base64url(sb, this.appId).append("\",");
        }
        if (Objects.nonNull(this.tokenId)) {
            sb.append("\"tokenId\": \"");
            JsonOutput.base64url(sb, this.tokenId).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(sb);
            // Extra members are nested under a _More key instead of sitting beside the known
            // fields.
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
