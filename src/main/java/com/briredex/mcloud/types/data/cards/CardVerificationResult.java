/*
 * Carries the outcome of a card verification, a required Result and an optional CardInfo, and
 * converts it to and from CBOR and JSON. CBOR keys 1 and 2 map to result and passCard, and any
 * other key throws. JSON matches by name and keeps unknown names in an insertion-ordered map of
 * extras. Parsing accepts a missing result and only validate enforces it, so callers that rely on
 * the mandatory field must call validate after building or reading an object. The result accessors
 * override IResult, and the CBOR writer leaves out the extra properties.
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
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.common.Result;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class CardVerificationResult implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate, IResult {

    /**
     * Created empty by every constructor before any parsing, since the default branch of
     * fromJsonInput writes into it.
     */
    private Map<String,JsonAny> additionalProperties;

    /**
     * Fields:
     * Mandatory;
     */
    private Result result;

    private CardInfo passCard;

     // Empty constructor
    public CardVerificationResult() { 
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        }

    public CardVerificationResult(CborObject from) {
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromCborObject(from);
    }

    public CardVerificationResult(JsonAny from) {
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromJsonInput(from);
    }

        /**
         * Leaves passCard null, and both writers then omit it.
         */
        public CardVerificationResult(
        Result result
    ) { 
            this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.result = result;
     }
        public CardVerificationResult(
        Result result,
        CardInfo passCard
    ) { 
            this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.result = result;
this.passCard = passCard;
     }

    /**
     * Calls asObject without checking for null, unlike the JSON variant below, which returns null
     * for a JSON null.
     */
    public static CardVerificationResult from(CborValue from) {
        return new CardVerificationResult(from.asObject());
    }

    public static CardVerificationResult from(JsonAny from) {
        if (from.isNull()) {
            return null;
        }
        return new CardVerificationResult(from);
    }
    private void fromCborObject(CborObject from) {
        final Iterator<CborPair> it = from.iterator();
        while(it.hasNext()) {
            CborPair pair = it.next();
            // Narrowed to int; only 1 (result) and 2 (passCard) are accepted.
            final int index = (int) pair.getKey().asInt();
            final CborValue value =  pair.getValue();
            switch (index) {
    case 1: 
        // User defined ref-object CardVerificationResult.result with 1 path elements and 0 additional properties.
        this.result= Result.from(value);
        break;

    case 2: 
        // User defined ref-object CardVerificationResult.passCard with 1 path elements and 0 additional properties.
        this.passCard= CardInfo.from(value);
        break;

    // An unknown index throws CborException after earlier pairs have already been applied, so a
    // failing mergeFrom can leave a partial update.
    default: {
  throw new CborException("Unexpected member index: " + index);
}

            }
        }
    }

    private void fromJsonInput(JsonAny from) {
        final Iterator<JsonEntry> it = from.readObject();
        while (it.hasNext()) {
            JsonEntry e = it.next();
            final String name = e.getKey();
            final JsonAny value = e.getValue();
                switch (name) {
    case "result":
        // User defined ref-object CardVerificationResult.result with 1 path elements and 0 additional properties.
        this.result= Result.from(value);
        break;
    case "passCard":
        // User defined ref-object CardVerificationResult.passCard with 1 path elements and 0 additional properties.
        this.passCard= CardInfo.from(value);
        break;
                    // Unknown JSON names are collected instead of rejected, and a repeated name
                    // replaces the stored value.
                    default: {
                        setAdditionalProperty(name, value.readAny());
                    }
                }
            }
    }

/**
 * Generates class schema
 */

public static String getJsonSchema(){return("{\"$id\":\"https://schemas.example/scheme/mcloud/clients/CardVerificationResult.json\","+
	"\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
	"\"title\":\"CardVerificationResult\","+
	"\"description\":\"Response to basic card verification\","+
	"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
	"\"javaInterfaces\":[\"com.briredex.mcloud.model.IResult\"],"+
	"\"type\":\"object\","+
	"\"properties\":{\"result\":{\"$ref\":\"../../common/Result.json\",\"description\":\"Request processing result code\",\"index\":1,\"_javaField_\":\"result\"},\"passCard\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Pass this card info to clients service (de-tokenized)\",\"index\":2,\"_javaField_\":\"passCard\"}}"+
	",\"required\":[\"result\"]}");
}

    @Override
    public CborOutput appendTo(CborOutput to) {
        // Writes only non-null fields under their integer keys; extras are not part of the CBOR
        // form, so converting JSON input to CBOR drops them.
        to.addMap();
        if (result!=null){
            to.add(1L).add(result);
        }
        if (passCard!=null){
            to.add(2L).add(passCard);
        }
        to.addBreak();
        return to;
    }

    @Override
    public JsonOutput appendTo(JsonOutput to) {
        to.addObjectOpen();
        if (this.result!=null){
            to.add("result", result);
        }

        if (this.passCard!=null){
            to.add("passCard", passCard);
        }


        // Extras follow the declared members in insertion order.
        if(!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                to.add(key, additionalProperties.get(key));
            }
        }
        to.addObjectClose();
        return to;
    }

    @Override
    public boolean equals(Object another) {
        if (another == this) return true;
        if (!(another instanceof CardVerificationResult)) return false;
        CardVerificationResult temp =(CardVerificationResult) another;
        // Null-safe comparison of all three members, extras included, which matches the members
        // hashCode combines.
        return(((result==temp.result)||(result!=null&&result.equals(temp.result)))&&((passCard==temp.passCard)||(passCard!=null&&passCard.equals(temp.passCard)))&&((additionalProperties==temp.additionalProperties)||(additionalProperties!=null&&additionalProperties.equals(temp.additionalProperties))));
    }

    /**
     * Returns the live map, so caller changes affect equals, hashCode and both text outputs.
     */
    public Map<String,JsonAny> getAdditionalProperties(){
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String key){
        return additionalProperties.get(key);
    }

    /**
    * 
    * Description:
    * "Pass this card info to clients service (de-tokenized)"
    */
    public CardInfo getPassCard(){
        return this.passCard;
    }

    @Override
    public Result getResult(){
        return this.result;
    }

    @Override
    public int hashCode() {
        // Worked example: with result and passCard null and no extras, each member contributes 0,
        // giving (31*31)*31 = 29791.
        return(((((31+((result == null)? 0 :this.result.hashCode()))*31)+((passCard == null)? 0 :this.passCard.hashCode()))*31)+((additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
    }

    @Override
    public void mergeFrom(CborObject from) {
        fromCborObject(from);
    }

    @Override
    public void mergeFrom(JsonAny from) {
        fromJsonInput(from);
    }

    public CardVerificationResult setAdditionalProperty(final String key, final JsonAny value){
        additionalProperties.put(key, value);
        return this;
    }

    /**
    * 
    * Description:
    * "Pass this card info to clients service (de-tokenized)"
    */
    public CardVerificationResult setPassCard(final CardInfo value){
        this.passCard= value;
        return this;
    }

    @Override
    public CardVerificationResult setResult(final Result value){
        this.result= value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder to) {
        // Uses the same comma trimming as AddConsumerCard: the trailing comma, or the space after
        // "{" when nothing is written, becomes a space before "}".
        to.append("{ ");
        if (this.result!=null){
            to.append("\"result\": ");
            result.toString(to).append(',');
        }

        if (this.passCard!=null){
            to.append("\"passCard\": ");
            passCard.toString(to).append(',');
        }


        if(!additionalProperties.isEmpty()) {
            final JsonOutput output= new JsonOutput(to);
            to.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            to.append(" },");
        }
        to.setCharAt(to.length()-1, ' ');
        to.append('}');
        return to;
    }

    @Override
    public void validate() throws ValidationException {
            // Only result is mandatory; a present result is validated recursively, while passCard
            // and the extras are not checked here.
            if (result==null){
                throw new PropertyMissingException("result");
            } else{
                this.result.validate();
            }
    }
}
