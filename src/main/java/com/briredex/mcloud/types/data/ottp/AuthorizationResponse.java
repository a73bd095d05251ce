/*
 * Carries the outcome of an authorization, which is a Result plus an optional expiry string for
 * the funding card, and converts it between CBOR and JSON. CBOR names the fields by integer keys 1
 * and 2 and treats any other key as an error. JSON uses the field names and collects unknown
 * members in an ordered map, which only JSON output and toString write back. The constructors and
 * mergeFrom share the two private readers, all writers skip null fields, and the result is also
 * read and set through IResult.
 */
package com.briredex.mcloud.types.data.ottp;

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

public class AuthorizationResponse implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    private Result result;
    private String fundingExp;
    /**
     * Kept in insertion order, so unknown JSON members come back out in the order they were read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public AuthorizationResponse() {
    }

    public AuthorizationResponse(Result result, String fundingExp) {
        this.result = result;
        this.fundingExp = fundingExp;
    }

    public AuthorizationResponse(CborObject cbor) {
        fromCborObject(cbor);
    }

    public AuthorizationResponse(JsonAny json) {
        fromJsonInput(json);
    }

    public static AuthorizationResponse from(CborValue cbor) {
        return new AuthorizationResponse(cbor.asObject());
    }

    public static AuthorizationResponse from(JsonAny json) {
        // A JSON null yields null, not an empty response; the CBOR factory above has no such
        // check.
        if (json.isNull()) return null;
        return new AuthorizationResponse(json);
    }

    /**
     * Assigns only the keys that appear, so a merge overwrites those fields and keeps the rest.
     */
    private void fromCborObject(CborObject cbor) {

        for (CborPair pair : cbor) {
            int key = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (key) {
                case 1:
                    result = Result.from(value);
                    break;
                case 2:
                    fundingExp = value.asString();
                    break;
                default:
                    // Any key other than 1 or 2 stops decoding with CborException; fields already
                    // read stay assigned when this runs through mergeFrom.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    private void fromJsonInput(JsonAny json) {

        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch (key) {
                case "result":
                    result = Result.from(value);
                    break;
                case "fundingExp":
                    fundingExp = value.readString();
                    break;
                default:
                    // Unknown members are stored instead of rejected; a repeated key replaces the
                    // earlier value.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        // The index values here are the CBOR keys 1 and 2 used by the reader and by the CBOR
        // writer, so they must stay in step.
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/ottp/AuthorizationResponse.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AuthorizationResponse\",\"description\":\"Authorization Response\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"fundingExp\":{\"type\":\"string\",\"description\":\"Expiration date of funding card\",\"index\":2,\"_javaField_\":\"fundingExp\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {

        // The map is closed by addBreak rather than given a size up front, which lets null fields
        // be skipped.
        output.addMap();

        if (result != null) {
            output.add(1L).add(result);
        }

        if (fundingExp != null) {
            // Additional properties are not part of CBOR output, so a response decoded from JSON
            // loses them when it is encoded as CBOR.
            output.add(2L).add(fundingExp);
        }

        output.addBreak();

        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {

        output.addObjectOpen();

        if (result != null) {
            output.add("result", result);
        }

        if (fundingExp != null) {
            output.add("fundingExp", fundingExp);
        }

        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }

        output.addObjectClose();

        return output;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof AuthorizationResponse) == false) {
            return false;
        }
        AuthorizationResponse rhs = ((AuthorizationResponse) other);
        // Null fields equal only nulls; extra JSON members take part in the comparison.
        return (((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result)))
                && ((this.additionalProperties == rhs.additionalProperties)
                || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties)))
                && ((this.fundingExp == rhs.fundingExp) || ((this.fundingExp != null) && this.fundingExp.equals(rhs.fundingExp))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getFundingExp() {
        return this.fundingExp;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    @Override
    public int hashCode() {
        // The local result holds the running hash and shadows the field, which is why the field is
        // read as this.result.
        int result = 1;
        result = ((result * 31) + ((this.result == null) ? 0 : this.result.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.fundingExp == null) ? 0 : this.fundingExp.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public AuthorizationResponse setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public AuthorizationResponse setFundingExp(String fundingExp) {
        this.fundingExp = fundingExp;
        return this;
    }

    @Override
    public AuthorizationResponse setResult(Result result) {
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

        if (result != null) {
            sb.append("\"result\": ");
            result.toString(sb).append(',');
        }

        if (fundingExp != null) {
            sb.append("\"fundingExp\": ");
            // Written through JsonOutput.addJsonString rather than appended raw, because a String
            // has no toString(StringBuilder) of its own.
            JsonOutput.addJsonString(sb, fundingExp);
            sb.append(',');
        }

        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
            sb.append(" },");
        }

        // Turns the trailing comma into a space: with only fundingExp set, "{ "fundingExp": "v","
        // ends as "{ "fundingExp": "v" }" once the brace is added.
        sb.setCharAt(sb.length() - 1, ' ');

        sb.append('}');

        return sb;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
