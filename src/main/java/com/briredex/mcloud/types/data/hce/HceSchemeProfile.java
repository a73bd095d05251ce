/*
 * Models an enrolment profile made of a list of enrolled cards and a list of scheme instances,
 * read from and written to JSON. Every way in (the JsonAny constructor, from and mergeFrom) goes
 * through fromJsonInput, and the output comes from appendTo(JsonOutput) or the looser text form
 * toString(StringBuilder). JSON members other than cards and schemes are not dropped: they are
 * kept in additionalProperties in the order read and written back after the two arrays.
 * getJsonSchema returns a fixed draft-07 schema text that describes the two array properties.
 */
package com.briredex.mcloud.types.data.hce;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class HceSchemeProfile implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Array of tokens/cards enrolled
     */
    private List<HceSchemeCard> cards = new ArrayList<HceSchemeCard>();
    /**
     * Array of scheme instances
     */
    private List<HceSchemeData> schemes = new ArrayList<HceSchemeData>();
    /**
     * Insertion-ordered map of unknown JSON members, so appendTo writes them back in the order
     * they were read. It is created here and no method replaces it, so within this class it is
     * never null, although equals and hashCode still check for null.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public HceSchemeProfile() {
    }

    /**
     * The input is read with readObject, so it is expected to be a JSON object.
     */
    public HceSchemeProfile(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Keeps the given list references as they are and does not copy them. A null list is allowed,
     * and appendTo and toString then leave that property out.
     */
    public HceSchemeProfile(List<HceSchemeCard> cards, List<HceSchemeData> schemes) {
        this.cards = cards;
        this.schemes = schemes;
    }

    /**
     * A JSON null gives a null profile rather than an empty one. Any other value is parsed by the
     * constructor.
     */
    public static HceSchemeProfile from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new HceSchemeProfile(json);
    }

    /**
     * Parsed elements are added to the lists already held and never replace them. Merging into a
     * filled profile, or reading a key that appears twice, therefore grows the list; for example,
     * merging a profile that has one card into a profile with two cards leaves three.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry pair = i.next();
            String name = pair.getKey();
            JsonAny value = pair.getValue();
            switch (name) {
                case "cards":
                    for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
                        cards.add(HceSchemeCard.from(j.next()));
                    }
                    break;
                case "schemes":
                    for (Iterator<JsonAny> j = value.readArray(); j.hasNext();) {
                        schemes.add(HceSchemeData.from(j.next()));
                    }
                    break;
                // An unknown name is stored through setAdditionalProperty, so a later value under
                // the same name overwrites the earlier one.
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * Static text. Each array refers to its item schema by a relative $ref, and _javaField_ ties
     * each property to the field of the same name.
     */
    public static String getJsonSchema() {
        return "{"
                +"\"$id\":\"https://vendor.example/scheme/mcloud/data/hce/HceSchemeProfile.json\","
                +"\"$schema\":\"http://json-schema.org/draft-07/schema#\","
                +"\"title\":\"HceSchemeProfile\","
                +"\"description\":\"HCE scheme profile\","
                +"\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
                +"\"type\":\"object\","
                +"\"properties\":{\"cards\":{\"type\":\"array\",\"items\":{\"$ref\":\"HceSchemeCard.json\"},\"description\":\"Array of tokens/cards enrolled\",\"_javaField_\":\"cards\"},"
                +"\"schemes\":{\"type\":\"array\",\"items\":{\"$ref\":\"HceSchemeData.json\"},\"description\":\"Array of scheme instances\",\"_javaField_\":\"schemes\"}}"
                +"}";
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // A null or empty list is left out entirely, so an empty profile writes just an open and a
        // close object. Null elements inside a list are skipped, which can make a written array
        // shorter than the list.
        json.addObjectOpen();
        if (cards != null && !cards.isEmpty()) {
            json.addArrayOpen("cards");
            for (HceSchemeCard item : cards) {
                if (item != null) {
                    json.add(item);
                }
            }
            json.addArrayClose();
        }
        if (schemes != null && !schemes.isEmpty()) {
            json.addArrayOpen("schemes");
            for (HceSchemeData item : schemes) {
                if (item != null) {
                    json.add(item);
                }
            }
            json.addArrayClose();
        }
        // Extra members are written last, after the known arrays, in map order.
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object object) {
        // The two lists and the map are compared null-safely with their own equals. Lists compare
        // element by element in order, so the same cards in a different order make the profiles
        // unequal.
        boolean equal = true;
        if (object == this) {
            return true;
        }
        if (!(object instanceof HceSchemeProfile)) {
            return false;
        }
        HceSchemeProfile that = ((HceSchemeProfile) object);
        equal = ((this.cards == that.cards)||((this.cards!= null)&&this.cards.equals(that.cards)));
        equal = (equal&&((this.schemes == that.schemes)||((this.schemes!= null)&&this.schemes.equals(that.schemes))));
        equal = (equal&&((this.additionalProperties == that.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(that.additionalProperties))));
        return equal;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Array of tokens/cards enrolled
     */
    public List<HceSchemeCard> getCards() {
        return cards;
    }

    /**
     * Array of scheme instances
     */
    public List<HceSchemeData> getSchemes() {
        return schemes;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, with the usual 31 multiplier, so
        // equal profiles get equal hashes.
        int result = 1;
        result = ((result* 31)+((this.cards == null)? 0 :this.cards.hashCode()));
        result = ((result* 31)+((this.schemes == null)? 0 :this.schemes.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    public HceSchemeProfile setAdditionalProperty(String key, JsonAny json) {
        this.additionalProperties.put(key, json);
        return this;
    }

    /**
     * Array of tokens/cards enrolled
     */
    public HceSchemeProfile setCards(List<HceSchemeCard> cards) {
        this.cards = cards;
        return this;
    }

    /**
     * Array of scheme instances
     */
    public HceSchemeProfile setSchemes(List<HceSchemeData> schemes) {
        this.schemes = schemes;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder json) {
        json.append("{ ");
        if (cards != null && !cards.isEmpty()) {
            json.append("\"cards\": [");
            for (Iterator<HceSchemeCard> i = cards.iterator(); i.hasNext();) {
                HceSchemeCard cardsItem = i.next();
                if (cardsItem!= null) {
                    cardsItem.toString(json);
                }
                else {
                    json.append("null");
                }
                // Leaves the loop before the separator, so the last element is not followed by ",
                // ".
                if (!i.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (schemes != null && !schemes.isEmpty()) {
            json.append("\"schemes\": [");
            for (Iterator<HceSchemeData> i = schemes.iterator(); i.hasNext();) {
                HceSchemeData schemesItem = i.next();
                if (schemesItem!= null) {
                    schemesItem.toString(json);
                }
                else {
                    json.append("null");
                }
                if (!i.hasNext()) {
                    break;
                }
                json.append(", ");
            }
            json.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps the same builder, so output.add writes straight into json
            // between the "_More" braces.
            JsonOutput output = new JsonOutput(json);
            json.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            json.append(" },");
        }
        // Turns the last character into a space before the closing brace. With no content, "{ "
        // becomes "{ }"; with cards present, the trailing "]," becomes "] " and then "] }".
        json.setCharAt((json.length()- 1), ' ');
        json.append('}');
        return json;
    }

    @Override
    public void validate() throws ValidationException {
    }
}
