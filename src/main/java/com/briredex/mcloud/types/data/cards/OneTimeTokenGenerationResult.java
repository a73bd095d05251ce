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
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.SecurityKey;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Response to a one-time token generation request. Each member has a fixed CBOR index: result 1,
 * token 2, cvk 3, remainingLifeTimeInHours 4. These must stay in step across fromCborObject,
 * appendTo(CborOutput) and the schema's "index" values. Only result is required.
 */
public class OneTimeTokenGenerationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
    private Result result;
    private CardInfo token;
    private SecurityKey cvk;
    private Integer remainingLifeTimeInHours;
    /**
     * Holds JSON members with unknown names, in first-seen order. Only JSON fills or writes it;
     * the CBOR form neither reads nor writes these members.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    /**
     * Empty constructor
     */
    public OneTimeTokenGenerationResult() {
    }

    /**
     * Constructs message and fills it with supplied CBOR value
     *
     * @param structure - CBOR object
     */
    public OneTimeTokenGenerationResult(CborObject structure) {
        fromCborObject(structure);
    }

    /**
     * Constructs message and fills it with supplied JSON value
     *
     * @param input - JSON any
     */
    public OneTimeTokenGenerationResult(JsonAny input) {
        fromJsonInput(input);
    }

    /**
     * Constructs message with given property values
     *
     * @param result - Request processing result code
     */
    public OneTimeTokenGenerationResult(Result result) {
        this.result = result;
    }

    /**
     * Constructs message with given property values
     *
     * @param result                - Request processing result code
     * @param token                 - One time token result
     * @param cvk                   - Security key for card verification
     * @param remainingLifeTimeInHours - life time in hours
     */
    public OneTimeTokenGenerationResult(Result result, CardInfo token, SecurityKey cvk, Integer remainingLifeTimeInHours) {
        this.result = result;
        this.token = token;
        this.cvk = cvk;
        this.remainingLifeTimeInHours = remainingLifeTimeInHours;
    }

    /**
     * Reads CBOR value and returns new instance with the fields decoded
     *
     * @param cborValue - CBOR value to decode
     * @return new instance of the class
     */
    public static OneTimeTokenGenerationResult from(CborValue cborValue) {
        return new OneTimeTokenGenerationResult(cborValue.asObject());
    }

    /**
     * Reads JSON value and returns new instance with the fields decoded,
     * or {@code null} if the input is {@code Null}
     *
     * @param jsonInput - JSON value to decode
     * @return new instance of the class, or {@code null}
     */
    public static OneTimeTokenGenerationResult from(JsonAny jsonInput) {
        // A JSON null gives a Java null rather than an empty result.
        if (jsonInput.isNull()) return null;
        return new OneTimeTokenGenerationResult(jsonInput);
    }

    /**
     * Fields whose index appears in the input are overwritten; the rest keep their current values,
     * which mergeFrom relies on. Any index other than 1 to 4 throws CborException, possibly after
     * earlier members were already applied.
     */
    private void fromCborObject(CborObject structure) {
        for (CborPair kv : structure) {
            switch (kv.getKey().asInt()) {
                case 1:
                    result = Result.from(kv.getValue());
                    break;
                case 2:
                    token = CardInfo.from(kv.getValue());
                    break;
                case 3:
                    cvk = SecurityKey.from(kv.getValue());
                    break;
                case 4:
                    remainingLifeTimeInHours = kv.getValue().asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + kv.getKey().asInt());
            }
        }
    }

    /**
     * Known names overwrite their fields; every other name goes into additionalProperties instead
     * of failing. If a key repeats, the later value wins.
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
                case "token":
                    token = CardInfo.from(jsonValue);
                    break;
                case "cvk":
                    cvk = SecurityKey.from(jsonValue);
                    break;
                case "remainingLifeTimeInHours":
                    remainingLifeTimeInHours = jsonValue.readInt();
                    break;
                default:
                    // readAny keeps the value as a JsonAny so appendTo(JsonOutput) can write it
                    // back.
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
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/clients/OneTimeTokenGenerationResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenGenerationResult\",\"description\":\"Response to one time token generation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"token\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"One time token result\",\"index\":2,\"_javaField_\":\"token\"},\"cvk\":{\"$ref\":\"../../basic/SecurityKey.json\",\"description\":\"Security key for card verification\",\"index\":3,\"_javaField_\":\"cvk\"},\"remainingLifeTimeInHours\":{\"type\":\"integer\",\"description\":\"life time in hours\",\"index\":4,\"_javaField_\":\"remainingLifeTimeInHours\"}},\"required\":[\"result\"]}";
    }

    /**
     * Appends property values, as CBOR item to supplied structure object.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        // Null members are skipped, so absent fields take no space. addBreak closes the map, so
        // entries are emitted without counting them first.
        output.addMap();
        if (result != null) {
            output.add(1L).add(result);
        }
        if (token != null) {
            output.add(2L).add(token);
        }
        if (cvk != null) {
            output.add(3L).add(cvk);
        }
        if (remainingLifeTimeInHours != null) {
            output.add(4L).add(remainingLifeTimeInHours.intValue());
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
        if (token != null) {
            output.add("token", token);
        }
        if (cvk != null) {
            output.add("cvk", cvk);
        }
        if (remainingLifeTimeInHours != null) {
            output.add("remainingLifeTimeInHours", remainingLifeTimeInHours.intValue());
        }
        // Unknown members follow the schema members, in the order their keys were first added.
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
        if (!(other instanceof OneTimeTokenGenerationResult)) return false;
        OneTimeTokenGenerationResult otherObj = (OneTimeTokenGenerationResult)other;
        // Compares the same five fields as hashCode, including additionalProperties. Two messages
        // that differ only in unknown JSON members are therefore not equal.
        return ((result == otherObj.result) || (result != null && result.equals(otherObj.result)))
                && ((remainingLifeTimeInHours == otherObj.remainingLifeTimeInHours) ||
                (remainingLifeTimeInHours != null && remainingLifeTimeInHours.equals(otherObj.remainingLifeTimeInHours)))
                && ((cvk == otherObj.cvk) || (cvk != null && cvk.equals(otherObj.cvk)))
                && ((additionalProperties == otherObj.additionalProperties) ||
                (additionalProperties != null && additionalProperties.equals(otherObj.additionalProperties)))
                && ((token == otherObj.token) ||
                (token != null && token.equals(otherObj.token)));
    }

    /**
     * Non-schema property map
     *
     * @return property map
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy. Changes made through it show up in serialization,
        // equals and hashCode.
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
     * Security key for card verification
     *
     * @return cvk
     */
    public SecurityKey getCvk() {
        return cvk;
    }

    /**
     * life time in hours
     *
     * @return remainingLifeTimeInHours
     */
    public Integer getRemainingLifeTimeInHours() {
        return remainingLifeTimeInHours;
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
     * One time token result
     *
     * @return token
     */
    public CardInfo getToken() {
        return token;
    }

    @Override
    public int hashCode() {
        // Must cover exactly the fields compared in equals, so that equal objects hash equally.
        int hashcode = 1;
        hashcode = (hashcode*31) + (result == null? 0 : result.hashCode());
        hashcode = (hashcode*31) + (remainingLifeTimeInHours == null? 0 : remainingLifeTimeInHours.hashCode());
        hashcode = (hashcode*31) + (cvk == null? 0 : cvk.hashCode());
        hashcode = (hashcode*31) + (additionalProperties == null? 0 : additionalProperties.hashCode());
        hashcode = (hashcode*31) + (token == null? 0 : token.hashCode());
        return hashcode;
    }

    /**
     * Fills in fields from given CBOR object.
     *
     * @param cborObject - input CBOR object
     */
    @Override
    public void mergeFrom(CborObject cborObject) {
        // Present indexes replace current values and absent ones are kept. An unknown index throws
        // part-way, leaving the members before it already applied.
        fromCborObject(cborObject);
    }

    /**
     * Fills in fields from given JSON object.
     *
     * @param jsonAny - input JSON object
     */
    @Override
    public void mergeFrom(JsonAny jsonAny) {
        // Present members replace current values. Unknown names are added to additionalProperties,
        // replacing any entry with the same key.
        fromJsonInput(jsonAny);
    }

    public OneTimeTokenGenerationResult setAdditionalProperty(String key, JsonAny value) {
        // Replacing an existing key keeps its original position in the LinkedHashMap iteration
        // order.
        additionalProperties.put(key, value);
        return (OneTimeTokenGenerationResult)this;
    }

    public OneTimeTokenGenerationResult setCvk(SecurityKey cvk) {
        this.cvk = cvk;
        return this;
    }

    public OneTimeTokenGenerationResult setRemainingLifeTimeInHours(Integer remainingLifeTimeInHours) {
        this.remainingLifeTimeInHours = remainingLifeTimeInHours;
        return this;
    }

    @Override
    public OneTimeTokenGenerationResult setResult(Result result) {
        this.result = result;
        return this;
    }

    public OneTimeTokenGenerationResult setToken(CardInfo token) {
        this.token = token;
        return (OneTimeTokenGenerationResult)this;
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
        // Each present member is written with a trailing comma, and the last character is then
        // overwritten by a space. With only remainingLifeTimeInHours = 24 this gives "{
        // "remainingLifeTimeInHours": 24 }". With no members it gives "{ }", because the
        // overwritten character is the space after the brace.
        s.append("{ ");
        if (result != null) {
            s.append("\"result\": ");
            result.toString(s).append(',');
        }
        if (token != null) {
            s.append("\"token\": ");
            token.toString(s).append(',');
        }
        if (cvk != null) {
            s.append("\"cvk\": ");
            cvk.toString(s).append(',');
        }
        if (remainingLifeTimeInHours != null) {
            s.append("\"remainingLifeTimeInHours\": ").append(remainingLifeTimeInHours.toString()).append(',');

        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so unknown members land between the
            // literal "_More" braces.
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
        // Checked first so a missing result is reported before any nested error. The schema makes
        // token, cvk and the lifetime optional, and they are not checked.
        if (result == null) {
            throw new PropertyMissingException("result");
        }
        result.validate();
    }
}
