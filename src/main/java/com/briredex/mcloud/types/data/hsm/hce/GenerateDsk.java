/*
 * Holds the fields of a request to generate a DSK: device data, an authentication hash, an
 * iteration count and a SecurityKey named zmk. It converts them to and from CBOR, keyed by integer
 * indexes 1 to 4, and to and from JSON, keyed by field names. Reading goes through from(...), a
 * constructor or mergeFrom into fromCborObject or fromJsonInput, which overwrite only the fields
 * present in the input. Writing goes through the two appendTo methods and toString, which skip
 * null fields. Unknown JSON names are kept in a side map for re-output, while an unknown CBOR
 * index raises CborException.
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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//
// Generate DSK for the app
//
// $comment: Do not change/remove indexes or fields! Keep backward compatibility!
//
//@formatter:off
public class GenerateDsk implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
//@formatter:on

    private byte[] deviceData;
    private byte[] authHash;
    /**
     * Defaults to 1000, matching the schema default. The CBOR and JSON constructors keep this
     * value when index 3 or "iterations" is absent, because the field initializer runs before the
     * constructor body. The four-argument constructor or setIterations can set it to null, and
     * then it is left out of every output.
     */
    private Integer iterations = 1000;
    private SecurityKey zmk;
    /**
     * Stores JSON members with unrecognized names in arrival order, so the JSON appendTo and
     * toString write them back in that order. It is never filled from or written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    
    public GenerateDsk() {
    }

    public GenerateDsk(CborObject cbor) {
        fromCborObject(cbor);
    }

    public GenerateDsk(JsonAny json) {
        fromJsonInput(json);
    }

    public GenerateDsk(byte[] deviceData, byte[] authHash, Integer iterations, SecurityKey zmk) {
        this.deviceData = deviceData;
        this.authHash = authHash;
        this.iterations = iterations;
        this.zmk = zmk;
    }

    /**
     * Accept CBOR-data
     */
    public static GenerateDsk from(CborValue value) {
        // Unlike the JSON overload, there is no null branch, so the value goes straight to
        // asObject.
        return new GenerateDsk(value.asObject());
    }

    /**
     * Accept JSON input
     */
    public static GenerateDsk from(JsonAny json) {
        if (json.isNull()) {
            // A JSON null yields a null reference rather than an empty object, so callers must
            // check the result.
            return null;
        }
        return new GenerateDsk(json);
    }

    // Converts CBOR to object
        private void fromCborObject(CborObject cbor) {
        // Each key is read as an integer index. A repeated index overwrites the earlier value, and
        // fields whose index is absent keep their current values, which is what lets mergeFrom
        // layer input onto an existing object.
        for (CborPair p : cbor) {
            int n = p.getKey().asInt();
            CborValue sv = p.getValue();
            switch (n) {
            case 1:
                deviceData = sv.asBytes();
                break;
            case 2:
                authHash = sv.asBytes();
                break;
            case 3:
                iterations = sv.asInt();
                break;
            case 4:
                zmk = SecurityKey.from(sv);
                break;
            default:
                // An index outside 1 to 4 aborts the read, but fields already assigned from
                // earlier pairs stay set.
                throw new CborException("Unexpected member index: " + n);
            }
        }
    }
    
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> it = json.readObject();
        while(it.hasNext()) {
            JsonEntry v = it.next();
            String k = v.getKey();
            JsonAny sv = v.getValue();
            switch (k) {
            case "deviceData": // index 1
                // In JSON, byte fields travel as base64 text (base64url in the schema) and are
                // decoded back to bytes here.
                deviceData = JsonSource.decode64(sv.readString());
                break;
            case "authHash": // index 2
                authHash = JsonSource.decode64(sv.readString());
                break;
            case "iterations": // index 3
                iterations = sv.readInt();
                break;
            case "zmk": // index 4
                zmk = SecurityKey.from(sv);
                break;
            default:
                // Unknown names are not an error in JSON. A repeated unknown name replaces the
                // earlier stored value.
                setAdditionalProperty(k, sv.readAny());
            }
        }        
    }
    
    /**
     * Returns JSON schema for object
     */
    public static String getJsonSchema() {
        // The "index" values in this schema must match the CBOR indexes in fromCborObject and
        // appendTo, and the property names must match the JSON cases.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateDsk.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateDsk\",\"description\":\"Generate DSK for the app\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"deviceData\":{\"description\":\"Device data for binding\",\"type\":\"string\",\"format\":\"base64url\",\"index\":1,\"_javaField_\":\"deviceData\"},\"authHash\":{\"description\":\"Authentication hash for LDSK\",\"type\":\"string\",\"format\":\"base64url\",\"index\":2,\"_javaField_\":\"authHash\"},\"iterations\":{\"type\":\"integer\",\"description\":\"Number of iterations for LDSK\",\"index\":3,\"default\":1000,\"_javaField_\":\"iterations\"},\"zmk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Zone Master Key for export\",\"index\":4,\"_javaField_\":\"zmk\"}}}";
    }        

    /* (non-Javadoc)
     * @see com.briredex.mcloud.cbor.CborObjectMessage#appendTo(com.briredex.mcloud.cbor.CborOutput)
     */
    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        CborOutput out = cborOutput;
        // Pairs are written between addMap and addBreak in ascending index order. An object with
        // only the default iterations yields a map with the single pair 3 -> 1000.
        out.addMap();
        if (deviceData != null) out.add(1L).add(deviceData);
        if (authHash != null) out.add(2L).add(authHash);
        if (iterations != null) out.add(3L).add(iterations.intValue());
        if (zmk != null) out.add(4L).add(zmk);
        out.addBreak();
        return out;
    }

    /* (non-Javadoc)
     * @see com.briredex.mcloud.json.JsonIoMessage#appendTo(com.briredex.mcloud.json.JsonOutput)
     */
    @Override
    public JsonOutput appendTo(JsonOutput jsonOutput) {
        JsonOutput jos = jsonOutput;
        jos.addObjectOpen();
        if (deviceData != null) jos.addBase64("deviceData", deviceData, true);
        if (authHash != null) jos.addBase64("authHash", authHash, true);
        if (iterations != null) jos.add("iterations", iterations.intValue());
        if (zmk != null) jos.add("zmk", zmk);
        if (!additionalProperties.isEmpty())
            for (String key : additionalProperties.keySet())
                jos.add(key, additionalProperties.get(key));
        jos.addObjectClose();
        return jos;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this)
            return true;
        if (!(o instanceof GenerateDsk))
            return false;
        GenerateDsk obj = (GenerateDsk) o;
        // check values
        if( !(Arrays.equals(deviceData, obj.deviceData)) ) return false;
        if( !(zmk==obj.zmk || (zmk!=null && zmk.equals(obj.zmk))) ) return false;
        if( !(additionalProperties==obj.additionalProperties || (additionalProperties!=null && additionalProperties.equals(obj.additionalProperties))) ) return false;
        if( !(Arrays.equals(authHash, obj.authHash)) ) return false;
        if( !(iterations==obj.iterations || (iterations!=null && iterations.equals(obj.iterations))) ) return false;
        return true;
    }
    
    /**
     * Returns the additional properties storage.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy, so changes through it affect JSON output, equals and
        // hashCode.
        return additionalProperties;
    }

    /** Returns property value in addition properties storage, else null. */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Authentication hash for LDSK
     */
    public byte[] getAuthHash() {
        return authHash;
    }

    /**
     * Device data for binding
     */
    public byte[] getDeviceData() {
        // Returns the stored array itself, so changing its contents changes this object.
        return deviceData;
    }

    /**
     * Number of iterations for LDSK
     */
    public Integer getIterations() {
        return iterations;
    }

    /**
     * Zone Master Key for export
     */
    public SecurityKey getZmk() {
        return zmk;
    }

    @Override
    public int hashCode() {
        // Combines the same five fields that equals compares. A null object contributes 0, and
        // Arrays.hashCode also gives 0 for a null array.
        final int PRIME = 31;
        int result = 1;
        result = PRIME * result + Arrays.hashCode(deviceData);
        result = PRIME * result + ((zmk == null) ? 0 : zmk.hashCode());
        result = PRIME * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = PRIME * result + Arrays.hashCode(authHash);
        result = PRIME * result + ((iterations == null) ? 0 : iterations.hashCode());
        return result;
    }

    /* (non-Javadoc)
     * @see com.briredex.mcloud.cbor.CborObjectMessage#mergeFrom(com.briredex.mcloud.cbor.CborObject)
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        // Merges rather than replaces: only indexes present in cbor are overwritten.
        fromCborObject(cbor);
    }

    /* (non-Javadoc)
     * @see com.briredex.mcloud.json.JsonIoMessage#mergeFrom(com.briredex.mcloud.json.JsonAny)
     */
    @Override
    public void mergeFrom(JsonAny json) {
        // Only names present in json are overwritten, and unknown names are added without clearing
        // the entries already stored.
        fromJsonInput(json);
    }

    /** Sets the specified property value in the additional properties storage. */
    public GenerateDsk setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /**
     * Authentication hash for LDSK
     */
    public GenerateDsk setAuthHash(byte[] authHash) {
        this.authHash = authHash;
        return this;
    }

    /**
     * Device data for binding
     */
    public GenerateDsk setDeviceData(byte[] deviceData) {
        this.deviceData = deviceData;
        return this;
    }

    /**
     * Number of iterations for LDSK
     */
    public GenerateDsk setIterations(Integer iterations) {
        this.iterations = iterations;
        return this;
    }

    /**
     * Zone Master Key for export
     */
    public GenerateDsk setZmk(SecurityKey zmk) {
        this.zmk = zmk;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        if (deviceData != null) JsonOutput.base64url(sb.append("\"deviceData\": \""), deviceData).append("\",");
        if (authHash != null) JsonOutput.base64url(sb.append("\"authHash\": \""), authHash).append("\",");
        if (iterations != null) sb.append("\"iterations\": ").append(iterations.toString()).append(',');
        if (zmk != null) zmk.toString(sb.append("\"zmk\": ")).append(',');
        if (!additionalProperties.isEmpty()) {
            JsonOutput jos = new JsonOutput(sb);
            // Extra properties are grouped under "_More". The JsonOutput wraps the same builder,
            // so its text lands inside these braces.
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) { jos.add(key, additionalProperties.get(key)); }
            sb.append(" },");
        }
        // Turns the last character into a space. With only iterations 1000, "{ \"iterations\":
        // 1000," becomes { "iterations": 1000 }. With nothing set, the space after "{" is
        // overwritten and the result is "{ }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * Performs no checks, since the schema lists no required property.
     */
    @Override
    public void validate() throws ValidationException {
    }
}
