/*
 * Holds a card verification request made of a required card and an optional security key, and
 * converts it to and from CBOR and JSON. CBOR uses integer member indexes (1 for card, 2 for key)
 * and rejects any other index. JSON uses property names and keeps unknown names in an ordered map
 * of extra properties; only JSON output and toString write those extras back. The constructors and
 * mergeFrom methods share one parser per format, so merging overwrites only the members present in
 * the input. Callers should run validate after building or parsing, because parsing itself does
 * not require the card.
 */
package com.briredex.mcloud.types.data.hsm.common;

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
import com.briredex.mcloud.types.basic.CardInfo;
import com.briredex.mcloud.types.basic.SecurityKey;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Card verification request
 */
public class CardVerification implements CborObjectMessage,JsonClassSchema,JsonIoMessage,HasValidate{
    /**
     * LinkedHashMap keeps insertion order, so extras appear in JSON output and toString in the
     * order they were read or set; it is filled only by JSON parsing and setAdditionalProperty,
     * and is never written to CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    /**
     * CBOR member 1 and JSON property "card"; the only member validate insists on.
     */
    private CardInfo card;        // 1: CardInfo       // Card information for verification
    /**
     * CBOR member 2 and JSON property "key"; may stay null, in which case it is left out of every
     * output.
     */
    private SecurityKey key;      // 2: SecurityKey    // Security key for card verification

  //------ constructors

    public CardVerification(){}

    /**
     * Parses immediately; an unknown member index throws from this constructor.
     */
    public CardVerification(CborObject co){
        fromCborObject(co);
    }

    /**
     * Unknown JSON properties do not fail here; they land in additionalProperties.
     */
    public CardVerification(JsonAny in){
        fromJsonInput(in);
    }

    public CardVerification(CardInfo card) {
        this.card = card;
    }

    /**
     * Both references are stored as given, with no validation or copying.
     */
    public CardVerification(CardInfo card, SecurityKey key) {
        this.card = card;
        this.key = key;
    }

    //------ static constructors

    public static CardVerification from(CborValue value) {
        // Unlike the JSON variant, there is no null check here, so the value must be a CBOR map.
        return new CardVerification(value.asObject());
    }

    public static CardVerification from(JsonAny any) {
        // A JSON null yields a null reference rather than an empty request.
        return any.isNull() ? null : new CardVerification(any);
    }

    //------ deserialize methods

    private void fromCborObject(CborObject co){
        // Each pair's integer key selects the field, so a repeated index leaves the last value;
        // any index other than 1 or 2 throws CborException, so CBOR input allows no extra members.
        for(CborPair pair:co){
            switch (pair.getKey().asInt()){
                case 1:
                    card = CardInfo.from(pair.getValue());
                    break;
                case 2:
                    key = SecurityKey.from(pair.getValue());
                    break;
                default:
                    throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }

    private void fromJsonInput(JsonAny in){
        // Entries are matched by name; for example {"card":{...},"note":"x"} sets card and stores
        // "note" as an additional property read with readAny.
        Iterator<JsonEntry> it=in.readObject();
        while (it.hasNext()){
            JsonEntry je=it.next();
            String name=je.getKey();
            JsonAny value=je.getValue();
            switch (name){
                case "card":
                    card = CardInfo.from(value);
                    break;
                case "key":
                    key = SecurityKey.from(value);
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
                    break;
            }
        }
    }

    //------ static methods

    public static String getJsonSchema(){
        // The index values must stay equal to the CBOR keys used in appendTo and fromCborObject;
        // "card" is the only entry in the required list.
        return "{"
            +"\"$id\":\"https://schemas.example/scheme/mcloud/data/hsm/common/CardVerification.json\","
            +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            +"\"title\":\"CardVerification\","
            +"\"description\":\"Card verification request\","
            +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            +"\"type\":\"object\","
            +"\"properties\":{"
                +"\"card\":{"
                    +"\"$ref\":\""+"../../../basic/CardInfo.json"+"\","
                    +"\"description\":\"Card information for verification\","
                    +"\"index\":1,"
                    +"\"_javaField_\":\"card\""
                +"},"

                +"\"key\":{"
                    +"\"$ref\":\""+"../../../basic/SecurityKey.json"+"\","
                    +"\"description\":\"Security key for card verification\","
                    +"\"index\":2,"
                    +"\"_javaField_\":\"key\""
                +"}"

            +"},"

            +"\"required\":["
                +"\"card\""
            +"]"

            +"}";
    }

    //  //  //  CborObjectMessage  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public CborOutput appendTo(CborOutput co){
        co.addMap();
        // Null members are skipped, so a request with only a card writes a map holding just key 1.
        if(card!=null){
            co.add(1L).add(card);
        }
        if(key!=null){
            co.add(2L).add(key);
        }
        co.addBreak();
        return co;
    }

    //  //  //  JsonOutputMessage  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public JsonOutput appendTo(JsonOutput jo){
        jo.addObjectOpen();
        if(card!=null){
            jo.add("card", card);
        }
        if(key!=null){
            jo.add("key", key);
        }
        // Extras follow the two typed members, in map order.
        if(!additionalProperties.isEmpty()){
            for (String pName : this.additionalProperties.keySet()){
                jo.add(pName, additionalProperties.get(pName));
            }
        }
        jo.addObjectClose();
        return jo;
    }

    //  //  //  Object methods  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //  //

    @Override
    public boolean equals(Object obj) {
        if(obj == this){
            return true;
        }
        if(!(obj instanceof CardVerification)){
            return false;
        }
        CardVerification other = (CardVerification)obj;
        // Extras take part in equality, so two requests with the same card and key but different
        // additional properties are not equal.
        return (this.additionalProperties == other.additionalProperties || this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties))
        && (this.card == other.card || this.card != null && this.card.equals(other.card))
        && (this.key == other.key || this.key != null && this.key.equals(other.key));
    }

    /**
     * @return	Optional additional properties, in a key-value map.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so changes made through it change this object and its equality and
        // hash.
        return this.additionalProperties;
    }

    /**
     * Optional additional properties, in a key-value map.
     * @param	name	name of the additional property
     * @return	value of the additional property
     */
    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * <pre>
     * description: Card information for verification
     * index: 1
     * </pre>
     * @return	Card information for verification
     */
    public CardInfo getCard(){
        return card;
    }

    /**
     * <pre>
     * description: Security key for card verification
     * index: 2
     * </pre>
     * @return	Security key for card verification
     */
    public SecurityKey getKey(){
        return key;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // For a fresh instance, the empty map hashes to 0, so the result goes 1 → 31 → 961 →
        // 29791.
        result = 31 * result + ((this.additionalProperties == null) ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + ((this.card == null) ? 0 : this.card.hashCode());
        result = 31 * result + ((this.key == null) ? 0 : this.key.hashCode());
        return result;
    }

    @Override
    public void mergeFrom(CborObject co){
        // Members absent from the input keep their current values; present ones are replaced.
        fromCborObject(co);
    }

    @Override
    public void mergeFrom(JsonAny in){
        fromJsonInput(in);
    }

    /**
     * Optional additional properties, in a key-value map.
     * @param	name	name of the additional property
     * @param	value	value of the additional property
     * @return	this object
     */
    public CardVerification setAdditionalProperty(String name, JsonAny value) {
        // An existing entry with the same name is replaced, and its original position in the order
        // is kept.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * <pre>
     * description: Card information for verification
     * index: 1
     * </pre>
     * @param	card	Card information for verification
     */
    public CardVerification setCard(CardInfo card) {
        this.card = card;
        return this;
    }

    /**
     * <pre>
     * description: Security key for card verification
     * index: 2
     * </pre>
     * @param	key	Security key for card verification
     */
    public CardVerification setKey(SecurityKey key) {
        this.key = key;
        return this;
    }

    @Override
    public String toString(){
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        // Every written member ends with a comma, which the step below turns into a space.
        builder.append("{ ");
                if(card!=null){
                    builder.append("\"card\": "); card.toString(builder).append(',');
                }
                if(key!=null){
                    builder.append("\"key\": "); key.toString(builder).append(',');
                }
        if(!additionalProperties.isEmpty()){
            // The writer shares this builder, so the extras are written in JSON form inside the
            // "_More" object.
            JsonOutput jo = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for (String pName : additionalProperties.keySet()){
                jo.add(pName,additionalProperties.get(pName));
            }
            builder.append(" }").append(',');
        }
        // Replaces the last character: with only a card, "{ \"card\": …," becomes "{ \"card\": …
        // }"; with nothing set, it overwrites the space after "{", giving "{ }".
        builder.setCharAt(builder.length()-1,' ');
        builder.append('}');
        return builder;
    }

    @Override
    public void validate() throws ValidationException{
        // A null card fails with PropertyMissingException naming "card"; otherwise the card's own
        // validation runs, while the key is never checked.
        if (card==null) throw new PropertyMissingException("card");
        if (card!=null) card.validate();
    }

}
