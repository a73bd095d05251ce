/*
 * Holds the outcome of processing an SMP request: a result code, response bytes and a completion
 * flag. It converts that outcome between CBOR, keyed by the integers 1 to 3, and JSON, keyed by
 * field names. getResult and setResult also satisfy IResult. Both readers write into the existing
 * fields, so constructors and mergeFrom share one decode path per format. CBOR rejects unknown
 * keys, while JSON stores unknown members in a map that is written back, compared and hashed.
 */
package com.briredex.mcloud.types.data.smp;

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
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Result of SMP request processing
 * <pre>
 *     result     : Request processing result code
 *     response   : Response data
 *     completion : Business process finished, saga shall be completed
 * </pre>
 */
public class SmpResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    private Result result;
    private byte[] response;
    private Boolean completion;

    /**
     * Unknown JSON members in arrival order. They are written back to JSON and shown by toString,
     * but the CBOR form never carries them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public SmpResult() {
    }

    public SmpResult(CborObject input) {
        fromCborObject(input);
    }

    public SmpResult(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Stores the given array itself, so later writes by the caller show through in this result.
     */
    public SmpResult(Result aResult, byte[] aResponse, Boolean aCompletion) {
        result = aResult;
        response = aResponse;
        completion = aCompletion;
    }

    public static SmpResult from(CborValue input) {
        return new SmpResult(input.asObject());
    }

    public static SmpResult from(JsonAny input) {
        // A JSON null yields a null result, not an empty object.
        if (input.isNull()) {
            return null;
        } else {
            return new SmpResult(input);
        }
    }

    /**
     * Only keys present change a field; an absent key leaves the previous value, which lets
     * mergeFrom overlay partial input.
     */
    private void fromCborObject(CborObject input) {
        for (CborPair member: input) {
            int key = member.getKey().asInt();
            CborValue memberValue = member.getValue();

            switch (key) {
                case 1:
                    result = Result.from(memberValue);
                    break;
                case 2:
                    response = memberValue.asBytes();
                    break;
                case 3:
                    // Completion stays null unless key 3 is present, so null means "not sent"
                    // rather than false.
                    completion = memberValue.asBoolean();
                    break;
                default:
                    // Keys outside 1 to 3 stop decoding with CborException, and members already
                    // read remain assigned.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    private void fromJsonInput(JsonAny input) {
        Iterator<JsonEntry> members = input.readObject();
        while (members.hasNext()) {
            JsonEntry member = members.next();
            String key = member.getKey();
            JsonAny memberValue = member.getValue();
            switch (key) {
                case "result":
                    result = Result.from(memberValue);
                    break;
                case "response":
                    // Response arrives as base64 text and is stored as the decoded bytes.
                    response = JsonSource.decode64(memberValue.readString());
                    break;
                case "completion":
                    completion = memberValue.readBoolean();
                    break;
                default:
                    // The whole member value is read and kept under its name; a later duplicate
                    // replaces the value in place.
                    setAdditionalProperty(key, memberValue.readAny());
            }
        }
    }

    /**
     * Schema indexes 1 to 3 are the keys written by appendTo(CborOutput) and accepted by
     * fromCborObject.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/smp/SmpResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SmpResult\",\"description\":\"Result of SMP request processing\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"response\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Response data\",\"sensitivity\":\"hide\",\"index\":2,\"_javaField_\":\"response\"},\"completion\":{\"type\":\"boolean\",\"description\":\"Business process finished, saga shall be completed\",\"index\":3,\"_javaField_\":\"completion\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Only non-null fields are written, each as its integer key followed by its value.
        output.addMap();
        if (result != null) {
            output.add(1L).add(result);
        }
        if (response != null) {
            output.add(2L).add(response);
        }
        if (completion != null) {
            // Unboxing happens after the null check, so an absent flag is omitted rather than
            // written as false.
            output.add(3L).add(completion.booleanValue());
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
        if (response != null) {
            output.addBase64("response", response, true);
        }
        if (completion != null) {
            output.add("completion", completion.booleanValue());
        }
        // Extra members come after the known fields, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SmpResult)) {
            return false;
        }
        SmpResult rhs = ((SmpResult) obj);
        // Response bytes are compared by content. The unknown-member map also counts, so results
        // that differ only in extra JSON members are unequal.
        return ((((((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result)))
                && ((this.completion == rhs.completion) || ((this.completion != null) && this.completion.equals(rhs.completion))))
                && ((this.additionalProperties == rhs.additionalProperties) ||
                ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))))
                && Arrays.equals(this.response, rhs.response)));
    }

    /**
     * Returns the live map; changes through it alter this result and its hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public Boolean getCompletion() {
        return completion;
    }

    /**
     * Returns the stored array itself, not a copy.
     */
    public byte[] getResponse() {
        return response;
    }

    @Override
    public Result getResult() {
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same four fields as equals. With all fields null it gives 923521; with only
        // completion true, (961 + 1231) * 31 * 31 = 2106512.
        return (((((((((result == null) ? 0 : result.hashCode())+31)*31
                + ((completion == null) ? 0 : completion.hashCode()))*31
                + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()))*31)+ Arrays.hashCode(response))));
    }

    /**
     * Overlays the CBOR members on the current state; fields not in the input are kept.
     */
    @Override
    public void mergeFrom(CborObject value) {
        fromCborObject(value);
    }

    @Override
    public void mergeFrom(JsonAny value) {
        fromJsonInput(value);
    }

    public SmpResult setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public SmpResult setCompletion(Boolean aCompletion) {
        completion = aCompletion;
        return this;
    }

    public SmpResult setResponse(byte[] aResponse) {
        response = aResponse;
        return this;
    }

    @Override
    public SmpResult setResult(Result aResult) {
        result = aResult;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Has no checks, so any combination of fields, including all null, passes.
     */
    @Override
    public void validate() throws ValidationException {
    }

    @Override
    public StringBuilder toString(StringBuilder output) {
        output.append("{ ");
        if (result != null) {
            output.append("\"result\": ");
            result.toString(output).append(',');
        }
        if (response != null) {
            output.append("\"response\": \"");
            JsonOutput.sensitive(response, output).append("\",");
        }
        if (completion != null) {
            // String.valueOf prints the flag as a bare true or false, without quotes.
            output.append("\"completion\": ").append(String.valueOf(completion)).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // tmp appends into the same builder, so the extra members appear inside "_More".
            JsonOutput tmp = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                tmp.add(name, additionalProperties.get(name));
            }
            output.append(" },");
        }
        // The trailing comma of the last field is replaced by a space before the closing brace.
        // Completion true alone gives { "completion": true }, and an empty result gives { }.
        final int lastChar = output.length()-1;
        output.setCharAt(lastChar, ' ');
        output.append('}');
        return output;
    }

}
