/*
 * Holds a consumer card request of three optional fields (a CardInfo, a consumer string and
 * clientId bytes) and converts it to and from CBOR and JSON. CBOR uses the integer keys 1, 2 and 3
 * for those fields and rejects any other key. JSON matches members by name and keeps unrecognised
 * names in an insertion-ordered map of extra properties. The constructors and mergeFrom methods
 * share the same private readers, which overwrite only the fields present in the input. Both
 * writers skip null fields, and the CBOR writer leaves out the extra properties, so those survive
 * only JSON round trips.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.CardInfo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Description:
 * "Request to generate one time token"
 */

public class AddConsumerCard implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Receives JSON members whose names match no declared field; every constructor creates it
     * empty, so the JSON reader's default branch and the writers can use it without a null check.
     */
    private Map<String,JsonAny> additionalProperties;

    /**
     * Description:
     * "Consumer's funding card"
     */
    private CardInfo card;

    /**
     * Description:
     * "Cards consumer identifier"
     */
    private String consumer;

    /**
     * Description:
     * "Client Id form Cards client service"
     */
    private byte[] clientId;

     // Empty constructor
    public AddConsumerCard() { 
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        }

    public AddConsumerCard(CborObject from) {
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromCborObject(from);
    }

    public AddConsumerCard(JsonAny from) {
        // Must run before fromJsonInput, whose default branch calls setAdditionalProperty and
        // would otherwise hit a null map.
        this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        fromJsonInput(from);
    }

        public AddConsumerCard(
        CardInfo card,
        String consumer,
        byte[] clientId
    ) { 
            // Stores the references as given, so the CardInfo and the byte array stay shared with
            // the caller rather than copied.
            this.additionalProperties = new LinkedHashMap<String, JsonAny>();
        this.card = card;
this.consumer = consumer;
this.clientId = clientId;
     }

    /**
     * Calls asObject directly, whereas the JSON variant below turns a JSON null into a null result
     * instead of an object.
     */
    public static AddConsumerCard from(CborValue from) {
        return new AddConsumerCard(from.asObject());
    }

    public static AddConsumerCard from(JsonAny from) {
        if (from.isNull()) {
            return null;
        }
        return new AddConsumerCard(from);
    }
    private void fromCborObject(CborObject from) {
        // Each pair overwrites its matching field, so a repeated key leaves the last value, and
        // fields absent from the input keep what they held before; this is what lets mergeFrom
        // overlay data.
        final Iterator<CborPair> it = from.iterator();
        while(it.hasNext()) {
            CborPair pair = it.next();
            // The key is narrowed to int before matching; 1, 2 and 3 are the indexes the schema
            // assigns to card, consumer and clientId.
            final int index = (int) pair.getKey().asInt();
            final CborValue value =  pair.getValue();
            switch (index) {
    case 1: 
        // User defined ref-object AddConsumerCard.card with 1 path elements and 0 additional properties.
        this.card= CardInfo.from(value);
        break;

    case 2: 
        // java.lang.String
        this.consumer= value.asString();
        break;

    case 3: 
        // byte[]
        this.clientId= value.asBytes();
        break;

    // Any other index aborts with CborException, but fields assigned from earlier pairs stay set,
    // so a failing mergeFrom can leave the object partly updated.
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
    case "card":
        // User defined ref-object AddConsumerCard.card with 1 path elements and 0 additional properties.
        this.card= CardInfo.from(value);
        break;
    case "consumer":
        // java.lang.String
        this.consumer= value.readString();
        break;
    case "clientId":
        // byte[]
        this.clientId= JsonSource.decode64(value.readString());
        break;
                    // Unknown names are kept rather than rejected; a repeated name replaces the
                    // stored value but keeps its first position in the LinkedHashMap.
                    default: {
                        setAdditionalProperty(name, value.readAny());
                    }
                }
            }
    }

/**
 * Generates class schema
 */

public static String getJsonSchema(){return("{\"$id\":\"https://schemas.example/scheme/mcloud/clients/AddConsumerCard.json\","+
	"\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
	"\"title\":\"AddConsumerCard\","+
	"\"description\":\"Request to generate one time token\","+
	"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","+
	"\"type\":\"object\","+
	"\"properties\":{\"card\":{\"$ref\":\"../../basic/CardInfo.json\",\"description\":\"Consumer\'s funding card\",\"index\":1,\"_javaField_\":\"card\"},\"consumer\":{\"type\":\"string\",\"description\":\"Cards consumer identifier\",\"index\":2,\"_javaField_\":\"consumer\"},\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client Id form Cards client service\",\"index\":3,\"_javaField_\":\"clientId\"}}"+
	"}");
}

    @Override
    public CborOutput appendTo(CborOutput to) {
        // Keys are the same integers fromCborObject expects, and only non-null fields are written
        // before addBreak closes the map; additionalProperties are not written, so extras read
        // from JSON are dropped here.
        to.addMap();
        if (card!=null){
            to.add(1L).add(card);
        }
        if (consumer!=null){
            to.add(2L).add(consumer);
        }
        if (clientId!=null){
            to.add(3L).add(clientId);
        }
        to.addBreak();
        return to;
    }

    @Override
    public JsonOutput appendTo(JsonOutput to) {
        to.addObjectOpen();
        if (this.card!=null){
            to.add("card", card);
        }

        if (this.consumer!=null){
            to.add("consumer", consumer);
        }

        if (this.clientId!=null){
            to.addBase64("clientId", clientId, true);
        }


        // Extras follow the declared members, in the order they were first inserted.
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
        if (!(another instanceof AddConsumerCard)) return false;
        AddConsumerCard temp =(AddConsumerCard) another;
        // clientId is compared by content through Arrays.equals, matching Arrays.hashCode in
        // hashCode, and the other members use null-safe equals, so objects that differ only in
        // extra properties are unequal.
        return(Arrays.equals(clientId, temp.clientId)&&(additionalProperties==temp.additionalProperties||(additionalProperties!=null&&additionalProperties.equals(temp.additionalProperties)))&&(card==temp.card||(card!=null&&card.equals(temp.card)))&&(consumer==temp.consumer||(consumer!=null&&consumer.equals(temp.consumer))));
    }

    /**
     * Returns the live map, so changes the caller makes alter this object's JSON output, equals
     * and hashCode.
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
    * "Consumer's funding card"
    */
    public CardInfo getCard(){
        return this.card;
    }

    /**
    * 
    * Description:
    * "Client Id form Cards client service"
    */
    public byte[] getClientId(){
        return this.clientId;
    }

    /**
    * 
    * Description:
    * "Cards consumer identifier"
    */
    public String getConsumer(){
        return this.consumer;
    }

    @Override
    public int hashCode() {
        // Worked example: with every field null and no extras, Arrays.hashCode(null) and the empty
        // map both give 0, so the value is ((31*31)*31)*31 = 923521.
        return(((((((31+ Arrays.hashCode(clientId))*31)+((additionalProperties == null)? 0 :this.additionalProperties.hashCode()))*31)+((card == null)? 0 :this.card.hashCode()))*31)+((consumer == null)? 0 :this.consumer.hashCode()));
    }

    @Override
    public void mergeFrom(CborObject from) {
        fromCborObject(from);
    }

    @Override
    public void mergeFrom(JsonAny from) {
        fromJsonInput(from);
    }

    public AddConsumerCard setAdditionalProperty(final String key, final JsonAny value){
        additionalProperties.put(key, value);
        return this;
    }

    /**
    * 
    * Description:
    * "Consumer's funding card"
    */
    public AddConsumerCard setCard(final CardInfo value){
        this.card= value;
        return this;
    }

    /**
    * 
    * Description:
    * "Client Id form Cards client service"
    */
    public AddConsumerCard setClientId(final byte[] value){
        this.clientId= value;
        return this;
    }

    /**
    * 
    * Description:
    * "Cards consumer identifier"
    */
    public AddConsumerCard setConsumer(final String value){
        this.consumer= value;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder to) {
        // Builds a JSON-like debug string in which each written member ends with a comma, and the
        // last character is then overwritten with a space before the closing brace; with nothing
        // set, "{ " keeps its space and the result is "{ }".
        to.append("{ ");
        if (this.card!=null){
            to.append("\"card\": ");
            card.toString(to).append(',');
        }

        if (this.consumer!=null){
            to.append("\"consumer\": ");
            JsonOutput.addJsonString(to,consumer);
            to.append(',');
        }

        if (this.clientId!=null){
            to.append("\"clientId\": \"");
            JsonOutput.base64url(to,clientId).append("\",");
        }


        if(!additionalProperties.isEmpty()) {
            final JsonOutput output= new JsonOutput(to);
            // Extra properties are nested under a "_More" key and written through a JsonOutput
            // that appends to the same builder.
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
    }
}
