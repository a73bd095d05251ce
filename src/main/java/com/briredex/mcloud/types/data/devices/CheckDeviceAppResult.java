/*
 * Holds a request-processing result and an organization record, and reads and writes them in two
 * forms: CBOR with integer member keys (1 for result, 2 for organization) and JSON with named
 * keys. Every decode path (the CBOR and JSON constructors, the static from factories and
 * mergeFrom) goes through fromCborObject or fromJsonInput. These assign fields as members arrive,
 * so a later duplicate overwrites an earlier one. JSON keeps unknown keys in an insertion-ordered
 * map and writes them back out, while CBOR throws on unknown indexes and never writes that map.
 * Equality and hashing cover all three fields.
 */
package com.briredex.mcloud.types.data.devices;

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
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.OrgInfo;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Check device & app result
 */
public class CheckDeviceAppResult  implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    private OrgInfo organization;
    private Result result;
    /**
     * LinkedHashMap keeps keys in the order they were first read or set, so JSON output reproduces
     * unknown keys in that order; setting an existing key replaces its value but keeps its
     * original position.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public CheckDeviceAppResult() {}
    /**
     * Decodes immediately; any member missing from the input leaves its field null.
     */
    public CheckDeviceAppResult(CborObject cborObject) {
        fromCborObject(cborObject);
    }
    public CheckDeviceAppResult(JsonAny anyJson) {
        fromJsonInput(anyJson);
    }
/**
 * Convenience constructor.
 */
    public CheckDeviceAppResult(Result result, OrgInfo organization) {
        this.result = result;
        this.organization = organization;
    }

    public static CheckDeviceAppResult from(CborValue cborValue) {
        return new CheckDeviceAppResult(cborValue.asObject());
    }

    public static CheckDeviceAppResult from(JsonAny anyJson) {
        // A JSON null gives a null reference, not an empty instance, so callers must check the
        // return value.
        if (anyJson.isNull()) return null;
        return new CheckDeviceAppResult(anyJson);
    }

    private void fromCborObject( CborObject cborObject ) {
        for (CborPair pair : cborObject) {
            // Keys are taken as integers and dispatched by index, so a pair with index 3 throws
            // partway through, leaving fields already assigned from earlier pairs in place.
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1: // result
                    result = Result.from(value);
                    continue;
                case 2: // organization
                    organization = OrgInfo.from(value);
                    continue;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput( JsonAny anyJson ) {
        // Entries are consumed in input order; for {"result":…,"extra":5} the known key is decoded
        // into its field and "extra" is stored through readAny into additionalProperties.
        Iterator<JsonEntry> iterator = anyJson.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch(key) {
                case "result":
                    result = Result.from(value);
                    continue;
                case "organization":
                    organization = OrgInfo.from(value);
                    continue;
                default:
            setAdditionalProperty(key, value.readAny());
            }
        }
    }


    /**
     * Performs no checks, so any combination of fields, including both null, passes.
     */
    @Override
    public void validate() throws ValidationException {
    }

    public OrgInfo getOrganization() {
        return organization;
    }

    @Override
    public Result getResult() {
        return result;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public CheckDeviceAppResult setOrganization(OrgInfo organization) {
        this.organization = organization;
        return this;
    }

    @Override
    public CheckDeviceAppResult setResult(Result result) {
        this.result = result;
        return this;
    }

    public CheckDeviceAppResult setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    @Override
    public int hashCode() {
        int hashCode = 1;
        // Fields are folded in the order result, additionalProperties, organization with the usual
        // 31 multiplier; a null field contributes 0, matching the null-tolerant comparisons in
        // equals.
        hashCode = 31 * hashCode + (result == null ? 0 : result.hashCode());
        hashCode = 31 * hashCode + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        hashCode = 31 * hashCode + (organization == null ? 0 : organization.hashCode());
        return hashCode;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) return true;
        if (!(obj instanceof CheckDeviceAppResult)) return false;
        CheckDeviceAppResult other = (CheckDeviceAppResult)obj;
        return (result == other.result || (result != null && result.equals(other.result)))
            && (additionalProperties == other.additionalProperties || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)))
            && (organization == other.organization || (organization != null && organization.equals(other.organization)));
    }
    /**
     * Appends passed CBOR object with its arguments values.
     */
    @Override
    public CborOutput appendTo( CborOutput out ) {
        out.addMap();
        // Null members are left out entirely rather than written as null, so a reader sees only
        // the indexes actually present; the map is closed by the break marker added below.
        if (result != null) out.add(1L).add(result);
        if (organization != null) out.add(2L).add(organization);
        out.addBreak();
        return out;
    }
    /**
     * Appends passed JSON object with its arguments values.
     */
    @Override
    public JsonOutput appendTo( JsonOutput out ) {
        out.addObjectOpen();
        if (result != null) out.add("result", result);
        if (organization != null) out.add("organization", organization);
        // Unknown JSON keys are written after the known fields, so a JSON round trip keeps them,
        // while the CBOR form drops them.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
        }
        out.addObjectClose();
        return out;
    }

    /**
     * A simple diagnostic output in JSON format (do not use on large objects!).
     */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    @Override
    public StringBuilder toString( StringBuilder sb ) {
        sb.append("{ ");
        if (result != null) {
            sb.append("\"result\": ");
            result.toString(sb).append(',');
        }
        if (organization != null) {
            sb.append("\"organization\": ");
            organization.toString(sb).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so the extra entries it writes land inside
            // the "_More" braces opened on the next line.
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // Overwrites the trailing comma left by the last field written; with no fields it
        // overwrites the space after "{", so an empty object prints as "{ }", and with only result
        // set the output ends as "…X }".
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    public static String getJsonSchema() {
        // The schema indexes 1 and 2 must match the case labels in fromCborObject and the keys
        // written by the CBOR appendTo, since the CBOR form carries only these numbers.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/devices/CheckDeviceAppResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CheckDeviceAppResult\",\"description\":\"Check device & app result\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"organization\":{\"$ref\":\"../../common/OrgInfo.json\",\"description\":\"Organization identification\",\"index\":2,\"_javaField_\":\"organization\"}}}";
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        // Decodes into the existing instance without clearing it, so only members present in the
        // input overwrite fields, and others keep their values.
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny anyJson) {
        // Unknown keys are added to the existing additionalProperties rather than replacing the
        // map, so extras from earlier reads remain.
        fromJsonInput(anyJson);
    }


}
