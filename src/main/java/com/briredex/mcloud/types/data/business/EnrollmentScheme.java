/*
 * Describes an enrollment scheme by id and name plus two nested requirement objects, a
 * CardRequirement and a StaticDataRequirement, and converts it to and from JSON and CBOR. Each
 * output path writes only non-null members and hands nested objects to their own writers. CBOR
 * uses the integer keys 1 to 4, which are taken from the schema's index values. Unknown JSON
 * members are kept in additionalProperties and written back out in JSON, while CBOR reading
 * rejects unknown keys. Parsing merges into the current state and is shared by the constructors
 * and mergeFrom.
 */
package com.briredex.mcloud.types.data.business;

import com.briredex.mcloud.json.JsonOutput;

public class EnrollmentScheme implements com.briredex.mcloud.cbor.CborObjectMessage, com.briredex.mcloud.json.JsonClassSchema, com.briredex.mcloud.json.JsonIoMessage, com.briredex.mcloud.json.validate.HasValidate {
    
    public EnrollmentScheme() {
    }
    
    /**
     * The nested objects are stored by reference, so later changes made through the caller's card
     * or staticData show up here.
     */
    public EnrollmentScheme(String id, String name, CardRequirement card, StaticDataRequirement staticData) {
        this.id = id;
        this.name = name;
        this.card = card;
        this.staticData = staticData;
    }
    
    public EnrollmentScheme(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }
    
    public EnrollmentScheme(final com.briredex.mcloud.cbor.CborObject cbor) {
        fromCborObject(cbor);
    }
    
    /**
     * There is no null check here; asObject requires a CBOR map.
     */
    public static EnrollmentScheme from(final com.briredex.mcloud.cbor.CborValue cbor) {
        return new EnrollmentScheme(cbor.asObject());
    }
    
    /**
     * Returns null for a JSON null, so a parent can leave this member unset.
     */
    public static EnrollmentScheme from(final com.briredex.mcloud.json.JsonAny json) {
        if (json.isNull()) return null;
        return new EnrollmentScheme(json);
    }
    
    
    /**
     * Keeps unknown JSON members in insertion order so they can be written out again.
     */
    private java.util.Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new java.util.LinkedHashMap<>();
    private String id;
    private String name;
    private CardRequirement card;
    private StaticDataRequirement staticData;
    
    public java.util.Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }
    
    public com.briredex.mcloud.json.JsonAny getAdditionalProperty(final String name) {
        return additionalProperties.get(name);
    }
    
    /**
     * Replaces any existing entry with the same name, and returns this for chaining.
     */
    public EnrollmentScheme setAdditionalProperty(final String name, final com.briredex.mcloud.json.JsonAny json) {
        additionalProperties.put(name, json);
        return this;
    }
    
    /**
     * Enrollment Scheme ID
     */
    public String getId() {
        return id;
    }
    
    public EnrollmentScheme setId(final String id) {
        this.id = id;
        return this;
    }
    
    /**
     * Enrollment Scheme Name
     */
    public String getName() {
        return name;
    }
    
    public EnrollmentScheme setName(final String name) {
        this.name = name;
        return this;
    }
    
    /**
     * Card requirement
     */
    public CardRequirement getCard() {
        return card;
    }
    
    /**
     * Stored by reference, so later changes to the passed object are visible here and in equals
     * and hashCode.
     */
    public EnrollmentScheme setCard(final CardRequirement card) {
        this.card = card;
        return this;
    }
    
    /**
     * Static data requirement
     */
    public StaticDataRequirement getStaticData() {
        return staticData;
    }
    
    public EnrollmentScheme setStaticData(final StaticDataRequirement staticData) {
        this.staticData = staticData;
        return this;
    }
    
    
    /**
     * @return JSON schema
     */
    public static String getJsonSchema() {
        // The index entries 1 to 4 are the CBOR keys used in the CBOR appendTo and fromCborObject;
        // changing them breaks the reading of CBOR already written.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/business/EnrollmentScheme.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"EnrollmentScheme\",\"description\":\"Enrollment scheme\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Enrollment Scheme ID\",\"index\":1,\"_javaField_\":\"id\"},\"name\":{\"type\":\"string\",\"description\":\"Enrollment Scheme Name\",\"index\":2,\"_javaField_\":\"name\"},\"card\":{\"$ref\":\"CardRequirement.json\",\"description\":\"Card requirement\",\"index\":3,\"_javaField_\":\"card\"},\"staticData\":{\"$ref\":\"StaticDataRequirement.json\",\"description\":\"Static data requirement\",\"index\":4,\"_javaField_\":\"staticData\"}}}";
    }
    
    @Override public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    /**
     * Appends a JSON-like text. Strings are escaped through JsonOutput.addJsonString, nested
     * objects append themselves into the same builder, and unknown members go into a nested
     * "_More" object.
     */
    @Override public StringBuilder toString(final StringBuilder json) {
        json.append("{ ");
        if (id != null) {
            json.append("\"id\": ");
            JsonOutput.addJsonString(json, id);
            json.append(',');
        }
        if (name != null) {
            json.append("\"name\": ");
            JsonOutput.addJsonString(json, name);
            json.append(',');
        }
        if (card != null) {
            json.append("\"card\": ");
            // The nested toString ends with '}', so this comma separates it from the next member;
            // if it is the last member, the comma is removed later.
            card.toString(json).append(',');
        }
        if (staticData != null) {
            json.append("\"staticData\": ");
            staticData.toString(json).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final com.briredex.mcloud.json.JsonOutput output = new com.briredex.mcloud.json.JsonOutput(json);
            json.append("\"_More\": { ");
            for (final String name : additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
            json.append(" },");
        }
        // Overwrites the final comma, or the space after "{ " when nothing was written, so an
        // empty scheme prints "{ }".
        json.setCharAt(json.length() - 1, ' ');
        json.append('}');
        return json;
    }
    
    /**
     * Writes the known members first and then the unknown ones at the same level; nested
     * requirements are handed to output.add as whole objects.
     */
    @Override public com.briredex.mcloud.json.JsonOutput appendTo(final com.briredex.mcloud.json.JsonOutput output) {
        output.addObjectOpen();
        if (id != null) {
            output.add("id", id);
        }
        if (name != null) {
            output.add("name", name);
        }
        if (card != null) {
            output.add("card", card);
        }
        if (staticData != null) {
            output.add("staticData", staticData);
        }
        if (!additionalProperties.isEmpty()) {
            for (final String name : additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }
    
    /**
     * Keys 1 to 4 map to id, name, card and staticData. Nested requirements are passed to
     * output.add as whole objects, and additional properties are left out of the CBOR form.
     */
    @Override
    public com.briredex.mcloud.cbor.CborOutput appendTo(final com.briredex.mcloud.cbor.CborOutput output) {
        output.addMap();
        if (id != null) {
            output.add(1L).add(id);
        }
        if (name != null) {
            output.add(2L).add(name);
        }
        if (card != null) {
            output.add(3L).add(card);
        }
        if (staticData != null) {
            output.add(4L).add(staticData);
        }
        output.addBreak();
        return output;
    }
    
    @Override public void mergeFrom(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Reads members in input order, so a repeated key takes its last value. A JSON null for card
     * or staticData sets that member to null through the from factories.
     */
    private void fromJsonInput(final com.briredex.mcloud.json.JsonAny json) {
        final java.util.Iterator<com.briredex.mcloud.json.JsonEntry> iterator = json.readObject();
        while (iterator.hasNext()) {
            final com.briredex.mcloud.json.JsonEntry entry = iterator.next();
            final String name = entry.getKey();
            final com.briredex.mcloud.json.JsonAny value = entry.getValue();
            switch (name) {
            case "id":
                id = value.readString();
                break;
            case "name":
                // The local variable name holds the member key, so the field has to be reached
                // through this here.
                this.name = value.readString();
                break;
            case "card":
                // Builds a new CardRequirement instead of merging into the existing one, so card
                // flags missing from this input are not carried over from the old card.
                card = CardRequirement.from(value);
                break;
            case "staticData":
                staticData = StaticDataRequirement.from(value);
                break;
            default:
                setAdditionalProperty(name, value.readAny());
            }
        }
    }
    @Override public void mergeFrom(final com.briredex.mcloud.cbor.CborObject cbor) {
        fromCborObject(cbor);
    }
    
    /**
     * Any key other than 1 to 4 throws a CborException, and members read before it stay assigned.
     */
    private void fromCborObject(final com.briredex.mcloud.cbor.CborObject cbor) {
        for (final com.briredex.mcloud.cbor.CborPair pair : cbor) {
            int propIndex = pair.getKey().asInt();
            com.briredex.mcloud.cbor.CborValue value = pair.getValue();
            switch (propIndex) {
            case 1:
                id = value.asString();
                break;
            case 2:
                // No local variable shadows the field here, so name refers to the field itself.
                name = value.asString();
                break;
            case 3:
                card = CardRequirement.from(value);
                break;
            case 4:
                staticData = StaticDataRequirement.from(value);
                break;
            default:
                throw new com.briredex.mcloud.cbor.CborException("Unexpected member index: " + propIndex);
            }
        }
    }
    
    /**
     * Hashes the same five fields that equals compares; a null counts as 0, and nested objects
     * contribute their own hashCode.
     */
    @Override public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.name == null)? 0 :this.name.hashCode()));
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.staticData == null)? 0 :this.staticData.hashCode()));
        result = ((result* 31)+((this.card == null)? 0 :this.card.hashCode()));
        return result;
    }
    
    @Override public boolean equals(final Object other) {
        if (null == other) return false;
        if (other == this) return true;
        if (!(other instanceof EnrollmentScheme)) return false;
        EnrollmentScheme rhs = ((EnrollmentScheme) other);
        // Nested requirements are compared by value through their own equals, not by reference,
        // and two nulls count as equal.
        return (((this.name == rhs.name)||((this.name!= null)&&this.name.equals(rhs.name)))
        && ((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))
        && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))
        && ((this.staticData == rhs.staticData)||((this.staticData!= null)&&this.staticData.equals(rhs.staticData)))
        && ((this.card == rhs.card)||((this.card!= null)&&this.card.equals(rhs.card))));
    }
    
    @Override public void validate() throws com.briredex.mcloud.json.validate.ValidationException { 
    }
    
}
