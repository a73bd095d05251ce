/*
 * Carries a result code plus optional tokensLeft and maxCvvTries counts, and converts them to and
 * from CBOR (integer keys 1 to 3) and JSON (property names). The constructors and mergeFrom all
 * decode through the private fromCborObject or fromJsonInput. Decoding into an existing instance
 * therefore overwrites only the fields present in the input. JSON members with unrecognised names
 * are kept in additionalProperties and written back by JSON output and toString. CBOR decoding
 * rejects unknown indexes, and CBOR encoding never writes the extras. Call validate after building
 * or decoding to require that result is set.
 */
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

import java.util.Map;

/**
 * Response to one time token enrollment scheme
 * 
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class OneTimeTokenEnrollmentSchemeResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {
	
    /**
     * Returns this type's JSON Schema text, which marks only "result" as required. It gives each
     * property the same index that the CBOR code uses as its key, so the schema and the switch
     * cases must change together.
     */
    public static String getJsonSchema() {
    	return "{\"$id\":\"https://schema.example/scheme/mcloud/clients/OneTimeTokenEnrollmentSchemeResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenEnrollmentSchemeResult\",\"description\":\"Response to one time token enrollment scheme\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],\"type\":\"object\",\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"tokensLeft\":{\"type\":\"integer\",\"description\":\"tokens left for card\",\"index\":2,\"_javaField_\":\"tokensLeft\"},\"maxCvvTries\":{\"type\":\"integer\",\"description\":\"max cvv tries\",\"index\":3,\"_javaField_\":\"maxCvvTries\"}},\"required\":[\"result\"]}";
    }
    
    /**
     * Unlike the JSON factory, this has no null check: cborValue must hold an object that asObject
     * can return.
     */
    public static OneTimeTokenEnrollmentSchemeResult from(CborValue cborValue) {
        return new OneTimeTokenEnrollmentSchemeResult(cborValue.asObject());
    }

    /**
     * A JSON null yields null rather than an empty instance, so callers must handle a missing
     * object.
     */
    public static OneTimeTokenEnrollmentSchemeResult from(JsonAny jsonInput) {
        return jsonInput.isNull() ? null : new OneTimeTokenEnrollmentSchemeResult(jsonInput);
    }

    /**
     * Holds JSON members whose names match no field, in the order they were read, so they are
     * written back in that order.
     */
    private Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();

    private Result          result;            // Request processing result code

    private Integer         tokensLeft;        // tokens left for card

    private Integer         maxCvvTries;       // max cvv tries

    public OneTimeTokenEnrollmentSchemeResult() {

    }

    /**
     * Any field whose index is absent from the input stays null.
     */
    public OneTimeTokenEnrollmentSchemeResult(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public OneTimeTokenEnrollmentSchemeResult(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    public OneTimeTokenEnrollmentSchemeResult(Result result) {
        this.result = result;
    }

    public OneTimeTokenEnrollmentSchemeResult(Result result, Integer tokensLeft, Integer maxCvvTries) {
        this.result = result;
        this.tokensLeft = tokensLeft;
        this.maxCvvTries = maxCvvTries;
    }

    /**
     * Writes a CBOR map keyed 1, 2, 3 and skips null fields. additionalProperties are not written,
     * so extras taken from JSON are lost on a CBOR round trip.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if(result != null) {
            output.add(1L).add(this.result);
        }
        if(tokensLeft != null) {
            output.add(2L).add(this.tokensLeft.intValue());
        }
        if(maxCvvTries != null) {
            output.add(3L).add(this.maxCvvTries.intValue());
        }
        // The break closes the map begun by addMap.
        output.addBreak();
        return output;
    }

    /**
     * Writes the set fields by name and then each additional property in insertion order.
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if(result != null) {
            output.add("result", this.result);
        }
        if(tokensLeft != null) {
            output.add("tokensLeft", this.tokensLeft.intValue());
        }
        if(maxCvvTries != null) {
            output.add("maxCvvTries", this.maxCvvTries.intValue());
        }
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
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
        if (!(other instanceof OneTimeTokenEnrollmentSchemeResult)) {
            return false;
        }
        OneTimeTokenEnrollmentSchemeResult rhs = (OneTimeTokenEnrollmentSchemeResult) other;
        // Treats two nulls as equal for each field and includes additionalProperties, so objects
        // that differ only in unknown JSON members are unequal.
        return ((this.result == rhs.result) || ((this.result != null) && this.result.equals(rhs.result))) && (((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) && (((this.tokensLeft == rhs.tokensLeft) || ((this.tokensLeft != null) && this.tokensLeft.equals(rhs.tokensLeft))) && ((this.maxCvvTries == rhs.maxCvvTries) || ((this.maxCvvTries != null) && this.maxCvvTries.equals(rhs.maxCvvTries)))));
    }

    /**
     * Returns the live map rather than a copy, so changes made through it affect equals, hashCode
     * and JSON output.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return (JsonAny) this.additionalProperties.get(name);
    }

    public Integer getMaxCvvTries() {
        return this.maxCvvTries;
    }

    @Override
    public Result getResult() {
        return this.result;
    }

    public Integer getTokensLeft() {
        return this.tokensLeft;
    }

    @Override
    public int hashCode() {
        // Folds the same four fields as equals with multiplier 31, using 0 for null, so equal
        // objects get equal hash codes.
        return 31 * (31 * (31 * (31 * 1 + ((this.result == null) ? 0 : this.result.hashCode())) + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) + ((this.tokensLeft == null) ? 0 : this.tokensLeft.hashCode())) + ((this.maxCvvTries == null) ? 0 : this.maxCvvTries.hashCode());
    }

    /**
     * Overwrites only the indexes present in cborObject and leaves the other fields as they were.
     */
    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    public OneTimeTokenEnrollmentSchemeResult setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenEnrollmentSchemeResult setMaxCvvTries(Integer maxCvvTries) {
        this.maxCvvTries = maxCvvTries;
        return this;
    }

    @Override
    public OneTimeTokenEnrollmentSchemeResult setResult(Result result) {
        this.result = result;
        return this;
    }

    public OneTimeTokenEnrollmentSchemeResult setTokensLeft(Integer tokensLeft) {
        this.tokensLeft = tokensLeft;
        return this;
    }

    @Override
    public String toString() {
        return this.toString(new java.lang.StringBuilder()).toString();
    }

    /**
     * Appends a JSON-like text in which every written field ends with a comma, and the last
     * character is then overwritten. For example, only tokensLeft=5 gives { "tokensLeft": 5 }, and
     * an object with nothing set gives { }.
     */
    @Override
    public java.lang.StringBuilder toString(java.lang.StringBuilder buffer) {
        buffer.append("{ ");
        if(result != null) {
            buffer.append("\"result\": ");
            this.result.toString(buffer).append(',');
        }
        if(tokensLeft != null) {
            buffer.append("\"tokensLeft\": ").append(this.tokensLeft.toString()).append(',');
        }
        if(maxCvvTries != null) {
            buffer.append("\"maxCvvTries\": ").append(this.maxCvvTries.toString()).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // This JsonOutput writes into the same buffer, so the extras land between the "_More"
            // braces appended around the loop.
            JsonOutput jsonOutput = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                jsonOutput.add(name, additionalProperties.get(name));
            }
            buffer.append(" },");
        }
        // Replaces the final comma, or the space after "{" when nothing was written, so no
        // trailing comma remains.
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    /**
     * Requires result and then delegates to its own validate. tokensLeft and maxCvvTries are
     * optional and are not range-checked.
     */
    @Override
    public void validate() throws ValidationException {
        if(result == null) {
            throw new PropertyMissingException("result");
        }
        result.validate();
    }

    /**
     * Keys are read as integers. A repeated index lets the later value win. An unknown index
     * throws CborException, possibly after earlier pairs have already been assigned.
     */
    private void fromCborObject(CborObject cborObject) {
        for (CborPair cborPair : cborObject) {
            int index = (int) cborPair.getKey().asInt();
            CborValue cborValue = cborPair.getValue();
            switch (index) {
                //Request processing result code
                case 1:
                    this.result = Result.from(cborValue);
                    break;
                //tokens left for card
                case 2:
                    this.tokensLeft = cborValue.asInt();
                    break;
                //max cvv tries
                case 3:
                    this.maxCvvTries = cborValue.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index );
            }
        }
    }
    
    /**
     * Unknown names never fail here: their values are read with readAny and stored as extras, and
     * a repeated name keeps the later value.
     */
    private void fromJsonInput(JsonAny jsonInput) {
        java.util.Iterator<JsonEntry> iterator = jsonInput.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch(name) {
                //Request processing result code
                case "result":
                    this.result = Result.from(value);
                    break;
                //tokens left for card
                case "tokensLeft":
                    this.tokensLeft = value.readInt();
                    break;
                //max cvv tries
                case "maxCvvTries":
                    this.maxCvvTries = value.readInt();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

}
