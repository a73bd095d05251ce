/*
 * Wraps a single Result value for exchange as a CBOR map under key 1, or as a JSON object under
 * the member result, and exposes it through the IResult getter and setter. Decoding writes only
 * the keys present in the input. JSON members other than result are kept in additionalProperties
 * and echoed by the JSON writer, while any CBOR key other than 1 raises CborException. Equality,
 * hashing and the text form all cover both the result and the extra members.
 */
package com.briredex.mcloud.types.data;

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
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

//@formatter:off
/**
 * Minimal service result response
 * <p>Do not change/remove indexes or fields! Keep backward compatibility!</p>
 */
//@formatter:on
public class ServiceResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    /**
     * Holds unrecognised JSON members in arrival order. The CBOR code neither reads nor writes
     * them, so they are lost on a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>(); // any_more
    private Result result;

    public ServiceResult() {
    }

    public ServiceResult(CborObject from) {
        fromCborObject(from);
    }

    public ServiceResult(JsonAny from) {
        fromJsonInput(from);
    }

    /**
     * Leaves additionalProperties empty. If result is null, both writers emit an empty object.
     */
    public ServiceResult(Result result) {
        this.result = result;
    }

    public static ServiceResult from(CborValue fromValue) {
        return new ServiceResult(fromValue.asObject());
    }

    /**
     * Maps a JSON null to a null reference instead of to a record whose result is null.
     */
    public static ServiceResult from(JsonAny value) {
        if (value.isNull()) {
            return null;
        }
        return new ServiceResult(value);
    }

    /**
     * A repeated key 1 keeps the last value. Any other key throws after earlier pairs have been
     * applied, so mergeFrom can leave this record partly updated.
     */
    private void fromCborObject(CborObject fromObject) {
        int field;
        for (CborPair pair : fromObject) {
            CborValue key = pair.getKey();
            field = key.asInt();
            CborValue value = pair.getValue();
            switch (field) {
                case 1:
                    this.result = Result.from(value);
                    break;

                default:
                    throw new CborException("Unexpected member index: " + field);
            }
        }
    }

    /**
     * Unknown member names are stored rather than rejected. For example, {"result":…,"trace":"x"}
     * sets result and keeps trace as an extra.
     */
    private void fromJsonInput(JsonAny fromObject) {
        for (Iterator<JsonEntry> it = fromObject.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String field = entry.getKey();
            JsonAny value = entry.getValue();
            switch (field) {
                case "result":
                    this.result = Result.from(value);
                    break;

                default:
                    setAdditionalProperty(field, value.readAny()); // any_more
            }
        }
    }

    /**
     * The index 1 in this schema is the CBOR key used by fromCborObject and appendTo, and the
     * schema's own comment asks that it stay fixed.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/ServiceResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ServiceResult\",\"description\":\"Minimal service result response\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput to) {
        // The map is written even when result is null, giving an empty map that decodes back to a
        // record with a null result.
        to.addMap();
        if (result != null) {
            to.add(1).add(result);
        }
        to.addBreak();
        return to;
    }

    @Override
    public JsonOutput appendTo(JsonOutput to) {
        to.addObjectOpen();
        Result result = this.result;
        if (result != null) {
            to.add("result", result);
        }
        if (!additionalProperties.isEmpty()) { // any_more
            for (String key : additionalProperties.keySet()) {
                to.add(key, additionalProperties.get(key));
            }
        }
        to.addObjectClose();
        return to;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ServiceResult)) {
            return false;
        }
        ServiceResult rhs = (ServiceResult) o;
        // Extra JSON members take part in equality, so two records with equal results but
        // different unknown members are unequal.
        return (this.result == rhs.result || (this.result != null && this.result.equals(rhs.result))) && ((this.additionalProperties == rhs.additionalProperties || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties))));
    }

    /**
     * Returns the backing map itself, so changes made by callers show up in the JSON output,
     * equality and hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() { // any_more
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) { // any_more
        return this.additionalProperties.get(name);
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
        int result = 1;
        result = 31 * result + ((this.result == null) ? 0 : this.result.hashCode());
        // Mixes in the same two fields that equals compares, with 0 for a null field.
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        return result;
    }

    @Override
    public void mergeFrom(CborObject from) {
        fromCborObject(from);
    }

    @Override
    public void mergeFrom(JsonAny from) {
        fromJsonInput(from);
    }

    public ServiceResult setAdditionalProperty(String name, JsonAny value) { // any_more
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Request processing result code
     */
    @Override
    public ServiceResult setResult(Result result) {
        this.result = result;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // With no result and no extras, the text { ends with its space reset and becomes { }. With
        // a result, the comma after it becomes the space before the closing brace.
        sb.append("{ ");
        if (result != null) {
            sb.append("\"result\": ");
            result.toString(sb).append(',');
        }
        if (!additionalProperties.isEmpty()) { // any_more
            JsonOutput jsonOutput = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                jsonOutput.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // replace the trailing comma (or the space after the brace)
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }
}
