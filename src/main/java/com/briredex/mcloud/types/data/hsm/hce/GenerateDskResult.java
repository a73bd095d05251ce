/*
 * Carries the outcome of a DSK generation: a Result, two SecurityKey values named dsk and ldsk,
 * and a nonce byte array. It converts them to and from CBOR under integer indexes 1 to 4 and to
 * and from JSON under field names. Parsing enters through from(...), a constructor or mergeFrom
 * and runs fromCborObject or fromJsonInput, which overwrite only the fields present. The appendTo
 * methods and toString emit only non-null fields. The class also implements IResult through
 * getResult and setResult, and validate insists that result is present before delegating to the
 * Result's own validate.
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
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//
// Result of DSK generation
//
// $comment: Do not change/remove indexes or fields! Keep backward compatibility!
//
//@formatter:off
public class GenerateDskResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
//@formatter:on

    private Result result;
    /**
     * dsk and ldsk share the SecurityKey type, so on the wire only the index (2 versus 3) or the
     * name tells them apart. Swapping either mapping would silently exchange the keys.
     */
    private SecurityKey dsk;
    private SecurityKey ldsk;
    private byte[] nonce;
    /**
     * Keeps JSON members with unrecognized names in arrival order for re-output to JSON and
     * toString. CBOR neither fills nor writes this map.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    
    public GenerateDskResult() {
    }

    public GenerateDskResult(CborObject cbor) {
        fromCborObject(cbor);
    }

    public GenerateDskResult(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Builds a result with only the outcome set. This is enough for validate to pass as long as
     * the Result itself validates.
     */
    public GenerateDskResult(Result result) {
        this.result = result;
    }

    public GenerateDskResult(Result result, SecurityKey dsk, SecurityKey ldsk, byte[] nonce) {
        this.result = result;
        this.dsk = dsk;
        this.ldsk = ldsk;
        this.nonce = nonce;
    }

    /**
     * Accept CBOR-data
     */
    public static GenerateDskResult from(CborValue value) {
        // Unlike the JSON overload, there is no null branch, so the value goes straight to
        // asObject.
        return new GenerateDskResult(value.asObject());
    }

    /**
     * Accept JSON input
     */
    public static GenerateDskResult from(JsonAny json) {
        // A JSON null gives a null reference, not an empty result.
        if (json.isNull()) {
            return null;
        }
        return new GenerateDskResult(json);
    }

    // Converts CBOR to object
        private void fromCborObject(CborObject cbor) {
        // A repeated index overwrites the earlier value, and absent indexes leave fields
        // untouched, which is how mergeFrom layers data.
        for (CborPair p : cbor) {
            int n = p.getKey().asInt();
            CborValue sv = p.getValue();
            switch (n) {
            case 1:
                result = Result.from(sv);
                break;
            case 2:
                dsk = SecurityKey.from(sv);
                break;
            case 3:
                ldsk = SecurityKey.from(sv);
                break;
            case 4:
                nonce = sv.asBytes();
                break;
            default:
                // Any index other than 1 to 4 stops the read, but fields set from earlier pairs
                // remain.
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
            case "result": // index 1
                result = Result.from(sv);
                break;
            case "dsk": // index 2
                dsk = SecurityKey.from(sv);
                break;
            case "ldsk": // index 3
                ldsk = SecurityKey.from(sv);
                break;
            case "nonce": // index 4
                // The nonce arrives as base64 text (base64url in the schema) and is stored as
                // decoded bytes.
                nonce = JsonSource.decode64(sv.readString());
                break;
            default:
                // Unknown names are kept rather than rejected, and a repeated name replaces the
                // stored value.
                setAdditionalProperty(k, sv.readAny());
            }
        }        
    }
    
    /**
     * Returns JSON schema for object
     */
    public static String getJsonSchema() {
        // Schema indexes must stay aligned with the CBOR cases and appendTo, and its "required"
        // list names only "result", which is the one check validate performs.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/hce/GenerateDskResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GenerateDskResult\",\"description\":\"Result of DSK generation\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"dsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Data Security Key\",\"index\":2,\"_javaField_\":\"dsk\"},\"ldsk\":{\"$ref\":\"../../../basic/SecurityKey.json\",\"description\":\"Lite Data Security Key\",\"index\":3,\"_javaField_\":\"ldsk\"},\"nonce\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"DSK Nonce\",\"index\":4,\"_javaField_\":\"nonce\"}},\"required\":[\"result\"]}";
    }        

    /* (non-Javadoc)
     * @see com.briredex.mcloud.cbor.CborObjectMessage#appendTo(com.briredex.mcloud.cbor.CborOutput)
     */
    @Override
    public CborOutput appendTo(CborOutput cborOutput) {
        CborOutput out = cborOutput;
        // Entries are written in ascending index order between addMap and addBreak. A result-only
        // object produces a one-pair map under index 1.
        out.addMap();
        if (result != null) out.add(1L).add(result);
        if (dsk != null) out.add(2L).add(dsk);
        if (ldsk != null) out.add(3L).add(ldsk);
        if (nonce != null) out.add(4L).add(nonce);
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
        if (result != null) jos.add("result", result);
        if (dsk != null) jos.add("dsk", dsk);
        if (ldsk != null) jos.add("ldsk", ldsk);
        if (nonce != null) jos.addBase64("nonce", nonce, true);
        // Extra properties follow the known fields in insertion order, so a JSON round trip keeps
        // them.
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
        if (!(o instanceof GenerateDskResult))
            return false;
        GenerateDskResult obj = (GenerateDskResult) o;
        // check values
        if( !(result==obj.result || (result!=null && result.equals(obj.result))) ) return false;
        if( !(ldsk==obj.ldsk || (ldsk!=null && ldsk.equals(obj.ldsk))) ) return false;
        if( !(additionalProperties==obj.additionalProperties || (additionalProperties!=null && additionalProperties.equals(obj.additionalProperties))) ) return false;
        if( !(dsk==obj.dsk || (dsk!=null && dsk.equals(obj.dsk))) ) return false;
        if( !(Arrays.equals(nonce, obj.nonce)) ) return false;
        return true;
    }
    
    /**
     * Returns the additional properties storage.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so edits through it change output, equals and hashCode.
        return additionalProperties;
    }

    /** Returns property value in addition properties storage, else null. */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Data Security Key
     */
    public SecurityKey getDsk() {
        return dsk;
    }

    /**
     * Lite Data Security Key
     */
    public SecurityKey getLdsk() {
        return ldsk;
    }

    /**
     * DSK Nonce
     */
    public byte[] getNonce() {
        // Returns the stored array itself, so changing its contents changes this object.
        return nonce;
    }

    /**
     * Request processing result code
     */
    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public int hashCode() {
        final int PRIME = 31;
        // The local variable shadows the field named result, so the field must be reached as
        // this.result below.
        int result = 1;
        result = PRIME * result + ((this.result == null) ? 0 : this.result.hashCode());
        result = PRIME * result + ((ldsk == null) ? 0 : ldsk.hashCode());
        result = PRIME * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = PRIME * result + ((dsk == null) ? 0 : dsk.hashCode());
        result = PRIME * result + Arrays.hashCode(nonce);
        return result;
    }

    /* (non-Javadoc)
     * @see com.briredex.mcloud.cbor.CborObjectMessage#mergeFrom(com.briredex.mcloud.cbor.CborObject)
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        // Merges: only indexes present in cbor are overwritten.
        fromCborObject(cbor);
    }

    /* (non-Javadoc)
     * @see com.briredex.mcloud.json.JsonIoMessage#mergeFrom(com.briredex.mcloud.json.JsonAny)
     */
    @Override
    public void mergeFrom(JsonAny json) {
        // Merges: only names present in json are overwritten, and unknown names are added to the
        // map.
        fromJsonInput(json);
    }

    /** Sets the specified property value in the additional properties storage. */
    public GenerateDskResult setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /**
     * Data Security Key
     */
    public GenerateDskResult setDsk(SecurityKey dsk) {
        this.dsk = dsk;
        return this;
    }

    /**
     * Lite Data Security Key
     */
    public GenerateDskResult setLdsk(SecurityKey ldsk) {
        this.ldsk = ldsk;
        return this;
    }

    /**
     * DSK Nonce
     */
    public GenerateDskResult setNonce(byte[] nonce) {
        this.nonce = nonce;
        return this;
    }

    /**
     * Request processing result code
     */
    @Override
    public GenerateDskResult setResult(Result result) {
        // Returns this so that IResult callers can chain further setters.
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        sb.append("{ ");
        // Each present field is appended with a trailing comma, and the last comma is turned into
        // a space before the closing brace.
        if (result != null) result.toString(sb.append("\"result\": ")).append(',');
        if (dsk != null) dsk.toString(sb.append("\"dsk\": ")).append(',');
        if (ldsk != null) ldsk.toString(sb.append("\"ldsk\": ")).append(',');
        if (nonce != null) JsonOutput.base64url(sb.append("\"nonce\": \""), nonce).append("\",");
        if (!additionalProperties.isEmpty()) {
            JsonOutput jos = new JsonOutput(sb);
            // Extras are grouped under "_More", written by a JsonOutput that shares this builder.
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) { jos.add(key, additionalProperties.get(key)); }
            sb.append(" },");
        }
        // For example, with only result set, the final comma becomes a space. With nothing set,
        // the space after "{" is overwritten, giving "{ }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
        // A missing result raises PropertyMissingException naming "result". Otherwise the check
        // passes on to the Result's own validate.
        if (result == null) {
            throw new PropertyMissingException("result");
        }
        result.validate();
    }
}
