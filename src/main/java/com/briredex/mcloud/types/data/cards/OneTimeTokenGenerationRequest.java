/*
 * Carries a funding card and an optional lifetime in hours, and converts them to and from CBOR
 * (integer keys 1 and 2) and JSON (names card and lifeTimeInHours). The constructors and mergeFrom
 * route through fromCborObject or fromJsonInput, so decoding onto an existing instance replaces
 * only the fields present in the input. Unknown JSON members are kept in additionalProperties and
 * echoed back in JSON output and toString. CBOR decoding rejects unknown indexes, and CBOR
 * encoding omits the extras. The schema lists no required property, and validate performs no
 * checks.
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
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.CardInfo;

import java.util.Map;

/**
 * Request to generate one time token
 * 
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * 
 */
public class OneTimeTokenGenerationRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
	
    /**
     * Returns the JSON Schema text. Its per-property index values are the CBOR keys used in
     * appendTo and fromCborObject.
     */
    public static String getJsonSchema() {
    	return "{\"$id\":\"https://schema.example/scheme/mcloud/clients/OneTimeTokenGenerationRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenGenerationRequest\",\"description\":\"Request to generate one time token\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"card\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Funding card for One time token\",\"index\":1,\"_javaField_\":\"card\"},\"lifeTimeInHours\":{\"type\":\"integer\",\"description\":\"life time in hours\",\"index\":2,\"_javaField_\":\"lifeTimeInHours\"}}}";
    }
    
    /**
     * There is no null check here; cborValue must hold an object for asObject to return.
     */
    public static OneTimeTokenGenerationRequest from(CborValue cborValue) {
        return new OneTimeTokenGenerationRequest(cborValue.asObject());
    }

    /**
     * A JSON null gives null, not an instance with empty fields.
     */
    public static OneTimeTokenGenerationRequest from(JsonAny jsonInput) {
        return jsonInput.isNull() ? null : new OneTimeTokenGenerationRequest(jsonInput);
    }

    /**
     * Collects JSON members with unrecognised names in read order; they survive a JSON round trip
     * but not a CBOR one.
     */
    private Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();

    private CardInfo        card;              // Funding card for One time token

    private Integer         lifeTimeInHours;   // life time in hours

    public OneTimeTokenGenerationRequest() {

    }

    public OneTimeTokenGenerationRequest(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    public OneTimeTokenGenerationRequest(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    /**
     * Either argument may be null, and a null field is then left out of every output.
     */
    public OneTimeTokenGenerationRequest(CardInfo card, Integer lifeTimeInHours) {
        this.card = card;
        this.lifeTimeInHours = lifeTimeInHours;
    }

    /**
     * Emits key 1 with the card's own encoding and key 2 as an int, skipping nulls. Extras are
     * never written here.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        output.addMap();
        if(card != null) {
            output.add(1L).add(this.card);
        }
        if(lifeTimeInHours != null) {
            output.add(2L).add(this.lifeTimeInHours.intValue());
        }
        // Ends the map begun by addMap.
        output.addBreak();
        return output;
    }

    /**
     * Writes card and lifeTimeInHours when set, followed by every stored extra under its own name.
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if(card != null) {
            output.add("card", this.card);
        }
        if(lifeTimeInHours != null) {
            output.add("lifeTimeInHours", this.lifeTimeInHours.intValue());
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
        if (!(other instanceof OneTimeTokenGenerationRequest)) {
            return false;
        }
        OneTimeTokenGenerationRequest rhs = (OneTimeTokenGenerationRequest) other;
        // Compares additionalProperties, card and lifeTimeInHours with null-safe checks, so
        // unknown JSON members take part in equality.
        return ((this.additionalProperties == rhs.additionalProperties) || ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))) && (((this.card == rhs.card) || ((this.card != null) && this.card.equals(rhs.card))) && ((this.lifeTimeInHours == rhs.lifeTimeInHours) || ((this.lifeTimeInHours != null) && this.lifeTimeInHours.equals(rhs.lifeTimeInHours))));
    }

    /**
     * The returned map is the object's own storage, so edits through it change equals, hashCode
     * and output.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return (JsonAny) this.additionalProperties.get(name);
    }

    public CardInfo getCard() {
        return this.card;
    }

    public Integer getLifeTimeInHours() {
        return this.lifeTimeInHours;
    }

    @Override
    public int hashCode() {
        // Combines the same three fields as equals, 31 at a time with 0 for null, keeping hashCode
        // consistent with equals.
        return 31 * (31 * (31 * 1 + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode())) + ((this.card == null) ? 0 : this.card.hashCode())) + ((this.lifeTimeInHours == null) ? 0 : this.lifeTimeInHours.hashCode());
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        fromCborObject(cborObject);
    }

    /**
     * A name absent from jsonInput leaves its field untouched. Extras are added or replaced by
     * name and never removed.
     */
    @Override
    public void mergeFrom(JsonAny jsonInput) {
        fromJsonInput(jsonInput);
    }

    public OneTimeTokenGenerationRequest setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenGenerationRequest setCard(CardInfo card) {
        this.card = card;
        return this;
    }

    public OneTimeTokenGenerationRequest setLifeTimeInHours(Integer lifeTimeInHours) {
        this.lifeTimeInHours = lifeTimeInHours;
        return this;
    }

    @Override
    public String toString() {
        return this.toString(new java.lang.StringBuilder()).toString();
    }

    /**
     * Each set field is followed by a comma that the final setCharAt turns into a space. For
     * example, lifeTimeInHours=24 alone gives { "lifeTimeInHours": 24 }, and nothing set gives {
     * }.
     */
    @Override
    public java.lang.StringBuilder toString(java.lang.StringBuilder buffer) {
        buffer.append("{ ");
        if(card != null) {
            buffer.append("\"card\": ");
            this.card.toString(buffer).append(',');
        }
        if(lifeTimeInHours != null) {
            buffer.append("\"lifeTimeInHours\": ").append(this.lifeTimeInHours.toString()).append(',');
        }
        if (!this.additionalProperties.isEmpty()) {
            // Shares the buffer, so the extras are written inside the "_More" braces.
            JsonOutput jsonOutput = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                jsonOutput.add(name, additionalProperties.get(name));
            }
            buffer.append(" },");
        }
        // Overwrites the last character, either a trailing comma or the space after "{", before
        // the closing brace.
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    /**
     * Has no required fields to check. The nested card's own validate is not called.
     */
    @Override
    public void validate() throws ValidationException {
    }

    /**
     * Throws CborException on any index other than 1 or 2, after any earlier pairs have already
     * been assigned. A repeated index keeps its last value.
     */
    private void fromCborObject(CborObject cborObject) {
        for (CborPair cborPair : cborObject) {
            int index = (int) cborPair.getKey().asInt();
            CborValue cborValue = cborPair.getValue();
            switch (index) {
                //Funding card for One time token
                case 1:
                    this.card = CardInfo.from(cborValue);
                    break;
                //life time in hours
                case 2:
                    this.lifeTimeInHours = cborValue.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index );
            }
        }
    }
    
    /**
     * Unrecognised names go to additionalProperties via readAny instead of failing. A repeated
     * name keeps its last value.
     */
    private void fromJsonInput(JsonAny jsonInput) {
        java.util.Iterator<JsonEntry> iterator = jsonInput.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch(name) {
                //Funding card for One time token
                case "card":
                    this.card = CardInfo.from(value);
                    break;
                //life time in hours
                case "lifeTimeInHours":
                    this.lifeTimeInHours = value.readInt();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

}
