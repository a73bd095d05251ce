package com.briredex.mcloud.types.data.cards;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.model.IResult;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response to a one-time token info request. CBOR indexes are result 1, status 2 and cvvTriesLeft
 * 3. They must agree with fromCborObject, appendTo(CborOutput) and the schema's "index" values.
 * Only result is required.
 */
public class OneTimeTokenInfoResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    private Result result;
    private OneTimeTokenStatus status;
    private Integer cvvTriesLeft;
    /**
     * Unknown JSON members, kept in first-seen order. Only JSON fills or writes them; the CBOR
     * form has no slot for them.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * Empty constructor
     */
    public OneTimeTokenInfoResult() {
    }

    /**
     * Constructs message and fills it with supplied CBOR value
     *
     * @param structure - CBOR object
     */
    public OneTimeTokenInfoResult(CborObject structure) {
        fromCborObject(structure);
    }

    /**
     * Constructs message and fills it with supplied JSON value
     *
     * @param input - JSON any
     */
    public OneTimeTokenInfoResult(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Constructs message with given property values
     *
     * @param result - Request processing result code
     */
    public OneTimeTokenInfoResult(Result result) {
        this.result = result;
    }

    /**
     * Constructs message with given property values
     *
     * @param result    - Request processing result code
     * @param status    - One Time Token Status
     * @param cvvTriesLeft - cvv tries left
     */
    public OneTimeTokenInfoResult(Result result, OneTimeTokenStatus status, Integer cvvTriesLeft) {
        this.result = result;
        this.status = status;
        this.cvvTriesLeft = cvvTriesLeft;
    }

    /**
     * Reads CBOR value and returns new instance with the fields decoded
     *
     * @param cborValue - CBOR value to decode
     * @return new instance of the class
     */
    public static OneTimeTokenInfoResult from(CborValue cborValue) {
        return new OneTimeTokenInfoResult(cborValue.asObject());
    }

    /**
     * Reads JSON value and returns new instance with the fields decoded,
     * or {@code null} if the input is {@code Null}
     *
     * @param jsonInput - JSON value to decode
     * @return new instance of the class, or {@code null}
     */
    public static OneTimeTokenInfoResult from(JsonAny jsonInput) {
        // A JSON null maps to a Java null rather than an empty message.
        if (jsonInput.isNull()) return null;
        return new OneTimeTokenInfoResult(jsonInput);
    }

    /**
     * Present indexes overwrite their fields and the others are kept, which mergeFrom relies on.
     * Any index besides 1 to 3 throws CborException, possibly after earlier members were already
     * applied.
     */
    private void fromCborObject(CborObject structure) {
        for (CborPair kv : structure) {
            switch (kv.getKey().asInt()) {
                case 1:
                    result = Result.from(kv.getValue());
                    break;
                case 2:
                    // Status travels as the enum ordinal, so the decoded constant depends on
                    // declaration order in OneTimeTokenStatus.
                    status = OneTimeTokenStatus.from(kv.getValue());
                    break;
                case 3:
                    cvvTriesLeft = kv.getValue().asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + kv.getKey().asInt());
            }
        }
    }

    /**
     * Known names replace their fields; all other names are stored in additionalProperties. A
     * repeated key leaves the last value.
     */
    private void fromJsonInput(JsonAny input) {
        for (Iterator<JsonEntry> it = input.readObject(); it.hasNext(); ) {
            JsonEntry kv = it.next();
            String key = kv.getKey();
            JsonAny jsonValue = kv.getValue();

            switch (key) {
                case "result":
                    result = Result.from(jsonValue);
                    break;
                case "status":
                    // An unrecognized status string yields null here, leaving status unset instead
                    // of failing.
                    status = OneTimeTokenStatus.from(jsonValue);
                    break;
                case "cvvTriesLeft":
                    cvvTriesLeft = jsonValue.readInt();
                    break;
                default:
                    setAdditionalProperty(key, jsonValue.readAny());
                    break;
            }
        }
    }

    /**
     * Returns JSON (JavaScript Object Notation) schema.
     *
     * @return JSON schema string
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/clients/OneTimeTokenInfoResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenInfoResult\",\"description\":\"Response to one time token info\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"status\":{\"$ref\":\"OneTimeTokenStatus.json\",\"description\":\"One Time Token Status\",\"index\":2,\"_javaField_\":\"status\"},\"cvvTriesLeft\":{\"type\":\"integer\",\"description\":\"cvv tries left\",\"index\":3,\"_javaField_\":\"cvvTriesLeft\"}},\"required\":[\"result\"]}";
    }

    /**
     * Appends property values, as CBOR item to supplied structure object.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        // Absent members are left out of the map; addBreak ends it.
        output.addMap();
        if (result != null) {
            output.add(1L).add(result);
        }
        if (status != null) {
            // Written as the ordinal, while the JSON form uses the string value. For example,
            // BLOCKED goes out as 4 in CBOR and as "BLOCKED" in JSON.
            output.add(2L).add(status.ordinal());
        }
        if (cvvTriesLeft != null) {
            output.add(3L).add(cvvTriesLeft.intValue());
        }
        output.addBreak();
        return output;
    }

    /**
     * Appends property values, as JSON object to supplied output object.
     * <p>
     * AdditionalProperties of current object are appended using {@code output.add(JsonString, JsonAny)} method
     *
     * @param output - destination JSON output object
     * @return the destination object
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (result != null) {
            output.add("result", result);
        }
        if (status != null) {
            output.add("status", status);
        }
        if (cvvTriesLeft != null) {
            output.add("cvvTriesLeft", cvvTriesLeft.intValue());
        }
        // Unknown members are appended after the schema members.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet())
                output.add(key, additionalProperties.get(key));
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) return true;
        if (!(other instanceof OneTimeTokenInfoResult)) return false;
        OneTimeTokenInfoResult otherObj = (OneTimeTokenInfoResult)other;
        // Uses the same fields as hashCode. additionalProperties take part, so a message read from
        // JSON with extra members differs from one built in code.
        return ((result == otherObj.result) || (result != null && result.equals(otherObj.result)))
                && ((additionalProperties == otherObj.additionalProperties) ||
                (additionalProperties != null && additionalProperties.equals(otherObj.additionalProperties)))
                && ((status == otherObj.status) || (status != null && status.equals(otherObj.status)))
                && ((cvvTriesLeft == otherObj.cvvTriesLeft) ||
                (cvvTriesLeft != null && cvvTriesLeft.equals(otherObj.cvvTriesLeft)));
    }

    /**
     * Non-schema property map
     *
     * @return property map
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // The live map is returned; writes through it change this message.
        return additionalProperties;
    }

    /**
     * Non-schema property value
     *
     * @param key - property key
     * @return property value, or {@code null}
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * cvv tries left
     *
     * @return cvvTriesLeft
     */
    public Integer getCvvTriesLeft() {
        return cvvTriesLeft;
    }

    /**
     * Request processing result code
     *
     * @return result
     */
    @Override
    public Result getResult() {
        return result;
    }

    /**
     * One Time Token Status
     *
     * @return status
     */
    public OneTimeTokenStatus getStatus() {
        return status;
    }

    @Override
    public int hashCode() {
        // Must cover exactly the fields compared in equals.
        int hashcode = 1;
        hashcode = (hashcode*31) + (result == null? 0 : result.hashCode());
        hashcode = (hashcode*31) + (additionalProperties == null? 0 : additionalProperties.hashCode());
        hashcode = (hashcode*31) + (status == null? 0 : status.hashCode());
        hashcode = (hashcode*31) + (cvvTriesLeft == null? 0 : cvvTriesLeft.hashCode());
        return hashcode;
    }

    /**
     * Fills in fields from given CBOR object.
     *
     * @param cborObject - input CBOR object
     */
    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    /**
     * Fills in fields from given JSON object.
     *
     * @param jsonAny - input JSON object
     */
    @Override
    public void mergeFrom(JsonAny jsonAny) {
        fromJsonInput(jsonAny);
    }

    /**
     * Re-putting an existing key replaces the value but keeps its place in iteration order.
     */
    public OneTimeTokenInfoResult setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return (OneTimeTokenInfoResult)this;
    }

    public OneTimeTokenInfoResult setCvvTriesLeft(Integer cvvTriesLeft) {
        this.cvvTriesLeft = cvvTriesLeft;
        return this;
    }

    @Override
    public OneTimeTokenInfoResult setResult(Result result) {
        this.result = result;
        return this;
    }

    public OneTimeTokenInfoResult setStatus(OneTimeTokenStatus status) {
        this.status = status;
        return (OneTimeTokenInfoResult)this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends message property values to supplied string builder
     */
    @Override
    public StringBuilder toString(StringBuilder s) {
        // Every member is followed by a comma, and the final character is then turned into a
        // space. For example, status AUTHORIZED and cvvTriesLeft 2 give "{ "status":
        // "AUTHORIZED","cvvTriesLeft": 2 }". With nothing set the result is "{ }".
        s.append("{ ");
        if (result != null) {
            s.append("\"result\": ");
            result.toString(s).append(',');
        }
        if (status != null) {
            s.append("\"status\": ");
            status.toString(s).append(',');
        }
        if (cvvTriesLeft != null) {
            s.append("\"cvvTriesLeft\": ").append(cvvTriesLeft.toString()).append(',');

        }
        if (!additionalProperties.isEmpty()) {
            // Shares the builder, so the entries land between the "_More" braces.
            JsonOutput output = new JsonOutput(s);
            s.append("\"_More\": { ");
            for (String key : additionalProperties.keySet())
                output.add(key, additionalProperties.get(key));
            s.append(" },");
        }
        s.setCharAt(s.length()-1, ' ');
        return s.append('}');
    }

    /**
     * Validates resulting object and its members.
     *
     * @throws ValidationException - on structural errors (missing required property goes first)
     */
    @Override
    public void validate() throws ValidationException {
        // A missing result is reported before anything nested. status and cvvTriesLeft are
        // optional and not checked.
        if (result == null) {
            throw new PropertyMissingException("result");
        }
        result.validate();
    }
}
