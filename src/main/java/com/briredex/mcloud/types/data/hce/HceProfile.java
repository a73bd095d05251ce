package com.briredex.mcloud.types.data.hce;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;

/**
 * HCE module profile
 * 
 */
public class HceProfile implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Additional properties
     * 
     */
    private java.util.Map<String, JsonAny> additionalProperties = new java.util.LinkedHashMap<String, JsonAny>();
    /**
     * Array of tokens/cards enrolled
     * 
     */
    private java.util.List<HceSchemeCard> cards = new java.util.ArrayList<HceSchemeCard>();
    /**
     * Profile id (e.g.: phone number)
     * 
     */
    private String id;
    /**
     * Profile salt
     * 
     */
    private byte[] salt;
    /**
     * Array of scheme instances
     * 
     */
    private java.util.List<HceSchemeData> schemes = new java.util.ArrayList<HceSchemeData>();

    /**
     * Creates empty HceProfile
     */
    public HceProfile() {
    }

    /**
     * Creates HceProfile from JSON object
     * 
     * @param src JSON object
     */
    public HceProfile(JsonAny src) {
        // Reads a JSON object. Unknown names go to additionalProperties.
        fromJsonInput(src);
    }

    /**
     * Creates HceProfile from its properties
     * 
     * @param cards Array of tokens/cards enrolled
     * @param id Profile id (e.g.: phone number)
     * @param salt Profile salt
     * @param schemes Array of scheme instances
     */
    public HceProfile(java.util.List<HceSchemeCard> cards, String id, byte[] salt, java.util.List<HceSchemeData> schemes) {
        // The lists and salt are stored as given, not copied. Null lists are accepted here, but a
        // later mergeFrom that meets "cards" or "schemes" then throws NullPointerException on add.
        this.cards = cards;
        this.id = id;
        this.salt = salt;
        this.schemes = schemes;
    }

    /**
     * Creates HceProfile from generic JSON object reference
     * @param src generic JSON object
     * @return HceProfile object instance
     */
    public static HceProfile from(JsonAny src) {
        // A JSON null gives null rather than an empty profile.
        if (src.isNull()) {
            return null;
        } else {
            return new HceProfile(src);
        }
    }

    /**
     * Sets the content of the JSON object into the current instance
     * 
     * @param src JSON object input stream
     */
    private void fromJsonInput(JsonAny src) {
        for (Iterator<JsonEntry> field = src.readObject(); field.hasNext(); ) {
            JsonEntry entry = field.next();
            String property = entry.getKey();
            JsonAny value = entry.getValue();
            switch (property) {
            case "cards":
                // Elements are appended to the list already held. mergeFrom therefore adds to the
                // existing cards, and a repeated "cards" name appends twice instead of replacing.
                for (Iterator<JsonAny> item = value.readArray(); item.hasNext(); ) {
                    this.cards.add(HceSchemeCard.from(item.next()));
                }
                break;
            case "id":
                id = value.readString();
                break;
            case "salt":
                // The salt is hex text, while byte fields in HceFrontConfiguration use base64url.
                // The schema marks it as HEX.
                salt = JsonSource.fromHex(value.readString());
                break;
            case "schemes":
                for (Iterator<JsonAny> item = value.readArray(); item.hasNext(); ) {
                    this.schemes.add(HceSchemeData.from(item.next()));
                }
                break;
            default:
                // A repeated unknown name replaces the earlier value.
                setAdditionalProperty(property, value.readAny());
            }
        }
    }

    /**
     * Gets JSON schema for this message
     * @return JSON schema for this message
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/hce/HceProfile.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HceProfile\",\"description\":\"HCE module profile\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"cards\":{\"type\":\"array\",\"items\":{\"$ref\":\"HceSchemeCard.json\"},\"description\":\"Array of tokens/cards enrolled\",\"_javaField_\":\"cards\"},\"id\":{\"type\":\"string\",\"description\":\"Profile id (e.g.: phone number)\",\"_javaField_\":\"id\"},\"salt\":{\"type\":\"string\",\"format\":\"HEX\",\"description\":\"Profile salt\",\"_javaField_\":\"salt\"},\"schemes\":{\"type\":\"array\",\"items\":{\"$ref\":\"HceSchemeData.json\"},\"description\":\"Array of scheme instances\",\"_javaField_\":\"schemes\"}}}";
    }

    /**
     * This type has only a JSON form. Empty and null lists are both left out, so reading the
     * output back gives an empty list. A profile with cards set to null is then not equal to its
     * own round trip. Null elements are skipped, which shortens the written array.
     */
    @Override
    public JsonOutput appendTo(JsonOutput stream) {
        stream.addObjectOpen();
        if ((cards != null)&&(!cards.isEmpty())) {
            stream.addArrayOpen("cards");
            for (HceSchemeCard _temp1 : cards) {
                if (_temp1 != null) {
                    stream.add(_temp1);
                }
            }
            stream.addArrayClose();
        }
        if (id != null) {
            stream.add("id", id);
        }
        if (salt != null) {
            stream.addHex("salt", salt, true);
        }
        if ((schemes != null)&&(!schemes.isEmpty())) {
            stream.addArrayOpen("schemes");
            for (HceSchemeData _temp2 : schemes) {
                if (_temp2 != null) {
                    stream.add(_temp2);
                }
            }
            stream.addArrayClose();
        }
        // Additional properties are flattened into the root after the known fields.
        if (!additionalProperties.isEmpty()) {
            for (String property: additionalProperties.keySet()) {
                stream.add(property, additionalProperties.get(property));
            }
        }
        stream.addObjectClose();
        return stream;
    }

    /**
     * Lists are compared element by element in order and the salt by byte content.
     * additionalProperties take part too.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof HceProfile) == false) {
            return false;
        }
        HceProfile rhs = ((HceProfile) other);
        java.util.List<HceSchemeCard> otherCards = rhs.cards;
        String otherId = rhs.id;
        java.util.List<HceSchemeData> otherSchemes = rhs.schemes;
        java.util.Map<String, JsonAny> otherAdditionalProperties = rhs.additionalProperties;
        return ((((((this.cards == otherCards)||((this.cards!= null)&&this.cards.equals(otherCards)))&&((this.id == otherId)||((this.id!= null)&&this.id.equals(otherId))))&&Arrays.equals(this.salt, rhs.salt))&&((this.schemes == otherSchemes)||((this.schemes!= null)&&this.schemes.equals(otherSchemes))))&&((this.additionalProperties == otherAdditionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(otherAdditionalProperties))));
    }

    /**
     * Returns all additional properties placed in the object root
     * @return dictionary of all additional properties
     */
    public java.util.Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    /**
     * Returns additional property placed in the object root
     * @param key property name
     * @return property value
     */
    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    /**
     * Gets Array of tokens/cards enrolled
     * 
     * @return Array of tokens/cards enrolled
     */
    public java.util.List<HceSchemeCard> getCards() {
        // Returns the live list, so changes made through it change this profile.
        return cards;
    }

    /**
     * Gets Profile id (e.g.: phone number)
     * 
     * @return Profile id (e.g.: phone number)
     */
    public String getId() {
        return id;
    }

    /**
     * Gets Profile salt
     * 
     * @return Profile salt
     */
    public byte[] getSalt() {
        return salt;
    }

    /**
     * Gets Array of scheme instances
     * 
     * @return Array of scheme instances
     */
    public java.util.List<HceSchemeData> getSchemes() {
        return schemes;
    }

    /**
     * Uses the same fields as equals. Arrays.hashCode keeps equal salts hashing alike.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.cards == null)? 0 :this.cards.hashCode()));
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.salt));
        result = ((result* 31)+((this.schemes == null)? 0 :this.schemes.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }

    /**
     * Merges rather than resets: scalars present in src overwrite, and arrays are appended to.
     */
    @Override
    public void mergeFrom(JsonAny src) {
        fromJsonInput(src);
    }

    /**
     * Sets additional property placed in the object root
     * @param key property name
     * @param value property value
     * @return this
     */
    public HceProfile setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Sets Array of tokens/cards enrolled
     * 
     * @param cards Array of tokens/cards enrolled
     * @return this
     */
    public HceProfile setCards(java.util.List<HceSchemeCard> cards) {
        this.cards = cards;
        return this;
    }

    /**
     * Sets Profile id (e.g.: phone number)
     * 
     * @param id Profile id (e.g.: phone number)
     * @return this
     */
    public HceProfile setId(String id) {
        this.id = id;
        return this;
    }

    /**
     * Sets Profile salt
     * 
     * @param salt Profile salt
     * @return this
     */
    public HceProfile setSalt(byte[] salt) {
        this.salt = salt;
        return this;
    }

    /**
     * Sets Array of scheme instances
     * 
     * @param schemes Array of scheme instances
     * @return this
     */
    public HceProfile setSchemes(java.util.List<HceSchemeData> schemes) {
        this.schemes = schemes;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Unlike appendTo, null list elements print as null here and additional properties nest under
     * "_More".
     */
    @Override
    public StringBuilder toString(StringBuilder stream) {
        stream.append("{ ");
        if ((cards != null)&&(!cards.isEmpty())) {
            stream.append("\"cards\": [");
            for (java.util.Iterator<HceSchemeCard> _it1 = cards.iterator(); _it1 .hasNext();) {
                HceSchemeCard _temp1 = _it1 .next();
                if (_temp1 != null) {
                    _temp1.toString(stream);
                } else {
                    stream.append("null");
                }
                // Breaking before the separator puts ", " only between elements, so two cards
                // print as [a, b] rather than [a, b, ].
                if (!_it1 .hasNext()) {
                    break;
                }
                stream.append(", ");
            }
            stream.append("],");
        }
        if (id != null) {
            stream.append("\"id\": ");
            JsonOutput.addJsonString(stream, id);
            stream.append(',');
        }
        if (salt != null) {
            stream.append("\"salt\": \"");
            JsonOutput.hex(salt, stream, true).append("\",");
        }
        if ((schemes != null)&&(!schemes.isEmpty())) {
            stream.append("\"schemes\": [");
            for (java.util.Iterator<HceSchemeData> _it2 = schemes.iterator(); _it2 .hasNext();) {
                HceSchemeData _temp2 = _it2 .next();
                if (_temp2 != null) {
                    _temp2.toString(stream);
                } else {
                    stream.append("null");
                }
                if (!_it2 .hasNext()) {
                    break;
                }
                stream.append(", ");
            }
            stream.append("],");
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput out = new JsonOutput(stream);
            stream.append("\"_More\": { ");
            for (String property: additionalProperties.keySet()) {
                out.add(property, additionalProperties.get(property));
            }
            stream.append(" },");
        }
        // Replaces the comma after the last member with a space. With only id "7" set, { "id":
        // "7", becomes { "id": "7" }, and an empty profile prints { }.
        stream.setCharAt((stream.length()- 1), ' ');
        stream.append('}');
        return stream;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
