/*
 * Holds the answer to a one-time token request: a processing result, the generated token as card
 * information, and the hours the token still has to live, each of which may be null. It reads and
 * writes CBOR keyed by the integers 1 to 3 and JSON keyed by field names, in the layout the
 * embedded JSON Schema describes. Nested Result and CardInfo values are decoded by their own from
 * methods and encoded by handing the objects to the output. Unknown JSON names go into an ordered
 * side map that JSON output and toString repeat; unknown CBOR keys raise CborException, and the
 * side map never appears in CBOR.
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
import com.briredex.mcloud.types.basic.CardInfo;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Time Token Response
 */
public class OneTimeTokenResponse implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Returned by getJsonSchema; each property's index is the integer key the CBOR code uses, and
     * the $ref entries name the schemas of the nested Result and CardInfo types.
     */
    private static final String JSON_SCHEMA =
            "{\"$id\":\"https://briredex.com/scheme/mcloud/data/ottp/OneTimeTokenResponse.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenResponse\",\"description\":\"One Time Token Response\",\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"Result.json\",\"description\":\"Request processing result\",\"index\":1,\"_javaField_\":\"result\"},\"token\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"generated one time token\",\"index\":2,\"_javaField_\":\"token\"},\"remainingLifeTimeInHours\":{\"type\":\"integer\",\"description\":\"remaining token life time in hours\",\"index\":3,\"_javaField_\":\"remainingLifeTimeInHours\"}}}";

    /**
     * Unrecognised JSON members in the order they were read; used for JSON only, so a CBOR round
     * trip drops them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private Result result;
    private CardInfo token;
    private Integer remainingLifeTimeInHours;

    public OneTimeTokenResponse() {
    }

    public OneTimeTokenResponse(CborObject cborData) {
        fromCborObject(cborData);
    }

    public OneTimeTokenResponse(JsonAny jsonData) {
        fromJsonInput(jsonData);
    }

    /**
     * Leaves the side map empty; null arguments are allowed, and all writers omit null fields.
     */
    public OneTimeTokenResponse(Result result, CardInfo token, Integer remainingLifeTimeInHours) {
        this.result = result;
        this.token = token;
        this.remainingLifeTimeInHours = remainingLifeTimeInHours;
    }

    public static OneTimeTokenResponse from(CborValue v) {
        return new OneTimeTokenResponse(v.asObject());
    }

    public static OneTimeTokenResponse from(JsonAny s) {
        // A JSON null maps to a null response instead of one with all fields unset; the CBOR
        // overload above has no such branch and always constructs.
        return s.isNull() ? null : new OneTimeTokenResponse(s);
    }

    /**
     * Applies only the keys present; a key outside 1 to 3 throws CborException after any earlier
     * keys were already applied, which leaves the object partly updated.
     */
    private void fromCborObject(CborObject cborData) {
        for (Iterator iterator = cborData.iterator(); iterator.hasNext();) {
            final CborPair e = (CborPair) iterator.next();
            final int key = e.getKey().asInt();
            final CborValue value = e.getValue();
            switch (key) {
                case 1:
                    result = Result.from(value);
                    break;
                case 2:
                    // The token is replaced whole by the newly decoded CardInfo rather than merged
                    // into the one already held.
                    token = CardInfo.from(value);
                    break;
                case 3:
                    remainingLifeTimeInHours = value.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Uses the same overlay rule as the CBOR reader, except that unknown names become extras; for
     * example {"remainingLifeTimeInHours":5,"note":"x"} sets the hours and stores note.
     */
    private void fromJsonInput(JsonAny jsonData) {
        final Iterator<JsonEntry> jit = jsonData.readObject();
        while (jit.hasNext()) {
            final JsonEntry entry = jit.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case "result":
                    result = Result.from(value);
                    break;
                case "token":
                    token = CardInfo.from(value);
                    break;
                case "remainingLifeTimeInHours":
                    remainingLifeTimeInHours = value.readInt();
                    break;
                default:
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        return JSON_SCHEMA;
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Opens a map with no count, and the break below closes it; the nested result and token
        // are written as values inside it, each after its integer key.
        output.addMap();
        if (result != null) output.add(1L).add(result);
        if (token != null) output.add(2L).add(token);
        // The null check on the same line guards this unboxing.
        if (remainingLifeTimeInHours != null) output.add(3L).add(remainingLifeTimeInHours.intValue());
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        final Result xresult = result;
        if (xresult != null) output.add("result", xresult);
        final CardInfo xtoken = token;
        if (xtoken != null) output.add("token", xtoken);
        final Integer xremaining = remainingLifeTimeInHours;
        if (xremaining != null) output.add("remainingLifeTimeInHours", xremaining.intValue());
        // Extras go last, in insertion order, after the declared fields.
        if (!additionalProperties.isEmpty())
            for (String key : additionalProperties.keySet())
                output.add(key, additionalProperties.get(key));
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object o) {
        // Null-tolerant comparison of all four fields, extras included; hashCode covers the same
        // fields, so equal responses hash alike.
        return (o == this) || ((o instanceof OneTimeTokenResponse) &&
                ((result == ((OneTimeTokenResponse) o).result) || ((result != null) && (result.equals(((OneTimeTokenResponse) o).result)))) &&
                ((remainingLifeTimeInHours == ((OneTimeTokenResponse) o).remainingLifeTimeInHours) || ((remainingLifeTimeInHours != null) && (remainingLifeTimeInHours.equals(((OneTimeTokenResponse) o).remainingLifeTimeInHours)))) &&
                ((additionalProperties == ((OneTimeTokenResponse) o).additionalProperties) || ((additionalProperties != null) && (additionalProperties.equals(((OneTimeTokenResponse) o).additionalProperties)))) &&
                ((token == ((OneTimeTokenResponse) o).token) || ((token != null) && (token.equals(((OneTimeTokenResponse) o).token)))));
    }

    /**
     * Returns the live map, so edits made by the caller change this object's output, equality and
     * hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public Integer getRemainingLifeTimeInHours() {
        return remainingLifeTimeInHours;
    }

    public Result getResult() {
        return result;
    }

    public CardInfo getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        // Named result1 because the name result would shadow the field; with every field null and
        // no extras, the fold runs 31, 961, 29791 and 923521.
        int result1 = 1;
        result1 = ((result1 * 31) + ((result == null) ? 0 : result.hashCode()));
        result1 = ((result1 * 31) + ((remainingLifeTimeInHours == null) ? 0 : remainingLifeTimeInHours.hashCode()));
        result1 = ((result1 * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
        result1 = ((result1 * 31) + ((token == null) ? 0 : token.hashCode()));
        return result1;
    }

    @Override
    public void mergeFrom(CborObject cborData) {
        fromCborObject(cborData);
    }

    @Override
    public void mergeFrom(JsonAny jsonData) {
        fromJsonInput(jsonData);
    }

    /**
     * Putting a name that already exists replaces its value but keeps its first position in
     * iteration.
     */
    public OneTimeTokenResponse setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenResponse setRemainingLifeTimeInHours(Integer remainingLifeTimeInHours) {
        this.remainingLifeTimeInHours = remainingLifeTimeInHours;
        return this;
    }

    public OneTimeTokenResponse setResult(Result result) {
        this.result = result;
        return this;
    }

    public OneTimeTokenResponse setToken(CardInfo token) {
        this.token = token;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder to) {
        // Each entry ends in a comma, which the setCharAt below turns into a space; only
        // remainingLifeTimeInHours = 5 yields { "remainingLifeTimeInHours": 5 }, and an empty
        // response yields "{  }".
        to.append("{ ");
        // Nested objects render themselves into the same builder through their own
        // toString(StringBuilder).
        if (result != null) result.toString(to.append("\"result\": ")).append(',');
        if (token != null) token.toString(to.append("\"token\": ")).append(',');
        if (remainingLifeTimeInHours != null)
            to.append("\"remainingLifeTimeInHours\": ").append(remainingLifeTimeInHours.toString()).append(',');
        if (!additionalProperties.isEmpty()) {
            // Shares the builder, so the extras appear inside the _More braces.
            final JsonOutput out = new JsonOutput(to);
            to.append("\"_More\": { ");
            for (String key : additionalProperties.keySet())
                out.add(key, additionalProperties.get(key));
            to.append(" },");
        }
        to.setCharAt(to.length() - 1, ' ');
        return to.append('}');
    }

    @Override
    public void validate() throws ValidationException {
    }
}
