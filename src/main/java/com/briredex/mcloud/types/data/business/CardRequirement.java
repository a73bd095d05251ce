/*
 * Holds two optional card flags, for whether a CVV and an expiry date are required, and moves them
 * between memory, JSON and CBOR. JSON keys are the field names, while CBOR uses the integer keys 1
 * and 2, which match the schema's index values. Unknown JSON members are kept in
 * additionalProperties and written back out as JSON, but CBOR reading rejects unknown keys and
 * CBOR writing emits only the two flags. A null flag means absent and is skipped on every output
 * path. Reading merges into the current state, and the constructors and mergeFrom share the same
 * parsing code.
 */
package com.briredex.mcloud.types.data.business;

public class CardRequirement implements com.briredex.mcloud.cbor.CborObjectMessage, com.briredex.mcloud.json.JsonClassSchema, com.briredex.mcloud.json.JsonIoMessage, com.briredex.mcloud.json.validate.HasValidate {
    
    public CardRequirement() {
    }
    
    /**
     * Stores the given flags as they are; a null leaves that flag absent from all output.
     */
    public CardRequirement(Boolean cvvRequired, Boolean expireDateRequired) {
        this.cvvRequired = cvvRequired;
        this.expireDateRequired = expireDateRequired;
    }
    
    public CardRequirement(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }
    
    public CardRequirement(final com.briredex.mcloud.cbor.CborObject cbor) {
        fromCborObject(cbor);
    }
    
    /**
     * Unlike the JSON factory, this one has no null check; the value is converted with asObject,
     * so it must hold a CBOR map.
     */
    public static CardRequirement from(final com.briredex.mcloud.cbor.CborValue cbor) {
        return new CardRequirement(cbor.asObject());
    }
    
    /**
     * A JSON null yields null rather than an empty object, which lets a parent leave its member
     * unset.
     */
    public static CardRequirement from(final com.briredex.mcloud.json.JsonAny json) {
        if (json.isNull()) return null;
        return new CardRequirement(json);
    }
    
    
    /**
     * Insertion-ordered, so unknown JSON members are written back in the order they were read; a
     * repeated name keeps its first position but takes the latest value.
     */
    private java.util.Map<String, com.briredex.mcloud.json.JsonAny> additionalProperties = new java.util.LinkedHashMap<>();
    private Boolean cvvRequired;
    private Boolean expireDateRequired;
    
    public java.util.Map<String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }
    
    public com.briredex.mcloud.json.JsonAny getAdditionalProperty(final String name) {
        return additionalProperties.get(name);
    }
    
    /**
     * Overwrites any value already stored under the same name, and returns this for chaining.
     */
    public CardRequirement setAdditionalProperty(final String name, final com.briredex.mcloud.json.JsonAny json) {
        additionalProperties.put(name, json);
        return this;
    }
    
    /**
     * CVV is required
     */
    public Boolean getCvvRequired() {
        return cvvRequired;
    }
    
    public CardRequirement setCvvRequired(final Boolean cvvRequired) {
        this.cvvRequired = cvvRequired;
        return this;
    }
    
    /**
     * Expire Date is Required
     */
    public Boolean getExpireDateRequired() {
        return expireDateRequired;
    }
    
    public CardRequirement setExpireDateRequired(final Boolean expireDateRequired) {
        this.expireDateRequired = expireDateRequired;
        return this;
    }
    
    
    /**
     * @return JSON schema
     */
    public static String getJsonSchema() {
        // The index values in this schema are the CBOR map keys used by the CBOR appendTo and
        // fromCborObject, so changing one breaks the reading of stored CBOR data.
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/data/business/CardRequirement.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"CardRequirement\",\"description\":\"card business requirements\",\"$comment\":\"Do not change/remove index or constants! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"cvvRequired\":{\"type\":\"boolean\",\"description\":\"CVV is required\",\"index\":1,\"_javaField_\":\"cvvRequired\"},\"expireDateRequired\":{\"type\":\"boolean\",\"description\":\"Expire Date is Required\",\"index\":2,\"_javaField_\":\"expireDateRequired\"}}}";
    }
    
    @Override public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    /**
     * Builds a readable JSON-like text in which each present field is followed by a comma; unknown
     * members go into a nested "_More" object rather than at the top level.
     */
    @Override public StringBuilder toString(final StringBuilder json) {
        json.append("{ ");
        if (cvvRequired != null) {
            json.append("\"cvvRequired\": ");
            json.append(cvvRequired.toString());
            json.append(',');
        }
        if (expireDateRequired != null) {
            json.append("\"expireDateRequired\": ");
            json.append(expireDateRequired.toString());
            json.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            final com.briredex.mcloud.json.JsonOutput output = new com.briredex.mcloud.json.JsonOutput(json);
            json.append("\"_More\": { ");
            for (final String name : additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
            json.append(" },");
        }
        // Replaces the last character, which is either the trailing comma or, when nothing was
        // written, the space after the brace. With cvvRequired=true, "{ \"cvvRequired\": true,"
        // becomes "{ \"cvvRequired\": true }"; with no fields, "{ " stays "{ " and ends as "{ }".
        json.setCharAt(json.length() - 1, ' ');
        json.append('}');
        return json;
    }
    
    /**
     * Unlike toString, this writes unknown members at the top level beside the known ones, so
     * reading and then writing keeps them in place.
     */
    @Override public com.briredex.mcloud.json.JsonOutput appendTo(final com.briredex.mcloud.json.JsonOutput output) {
        output.addObjectOpen();
        if (cvvRequired != null) {
            output.add("cvvRequired", cvvRequired.booleanValue());
        }
        if (expireDateRequired != null) {
            output.add("expireDateRequired", expireDateRequired.booleanValue());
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
     * Writes a map of integer keys 1 and 2 to booleans, opened with addMap and closed with
     * addBreak; additional properties are not part of the CBOR form.
     */
    @Override
    public com.briredex.mcloud.cbor.CborOutput appendTo(final com.briredex.mcloud.cbor.CborOutput output) {
        output.addMap();
        if (cvvRequired != null) {
            output.add(1L).add(cvvRequired.booleanValue());
        }
        if (expireDateRequired != null) {
            output.add(2L).add(expireDateRequired.booleanValue());
        }
        output.addBreak();
        return output;
    }
    
    /**
     * Only the members present in the input are overwritten; fields the input lacks keep their
     * current values.
     */
    @Override public void mergeFrom(final com.briredex.mcloud.json.JsonAny json) {
        fromJsonInput(json);
    }
    
    private void fromJsonInput(final com.briredex.mcloud.json.JsonAny json) {
        final java.util.Iterator<com.briredex.mcloud.json.JsonEntry> iterator = json.readObject();
        while (iterator.hasNext()) {
            final com.briredex.mcloud.json.JsonEntry entry = iterator.next();
            final String name = entry.getKey();
            final com.briredex.mcloud.json.JsonAny value = entry.getValue();
            switch (name) {
            case "cvvRequired":
                cvvRequired = value.readBoolean();
                break;
            case "expireDateRequired":
                expireDateRequired = value.readBoolean();
                break;
            default:
                // Any other key, including a misspelled one, is stored in additionalProperties
                // instead of failing.
                setAdditionalProperty(name, value.readAny());
            }
        }
    }
    @Override public void mergeFrom(final com.briredex.mcloud.cbor.CborObject cbor) {
        fromCborObject(cbor);
    }
    
    /**
     * Keys are read as ints and matched to the schema indexes. Any other key stops decoding with a
     * CborException, and fields set before that point stay set.
     */
    private void fromCborObject(final com.briredex.mcloud.cbor.CborObject cbor) {
        for (final com.briredex.mcloud.cbor.CborPair pair : cbor) {
            int propIndex = pair.getKey().asInt();
            com.briredex.mcloud.cbor.CborValue value = pair.getValue();
            switch (propIndex) {
            case 1:
                cvvRequired = value.asBoolean();
                break;
            case 2:
                expireDateRequired = value.asBoolean();
                break;
            default:
                throw new com.briredex.mcloud.cbor.CborException("Unexpected member index: " + propIndex);
            }
        }
    }
    
    /**
     * Uses the same three fields as equals, so equal objects hash alike; a null flag counts as 0.
     */
    @Override public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.expireDateRequired == null)? 0 :this.expireDateRequired.hashCode()));
        result = ((result* 31)+((this.cvvRequired == null)? 0 :this.cvvRequired.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        return result;
    }
    
    @Override public boolean equals(final Object other) {
        if (null == other) return false;
        if (other == this) return true;
        if (!(other instanceof CardRequirement)) return false;
        CardRequirement rhs = ((CardRequirement) other);
        // Two nulls compare equal. additionalProperties take part, so objects with the same flags
        // but different unknown members are not equal.
        return (((this.expireDateRequired == rhs.expireDateRequired)||((this.expireDateRequired!= null)&&this.expireDateRequired.equals(rhs.expireDateRequired)))
        && ((this.cvvRequired == rhs.cvvRequired)||((this.cvvRequired!= null)&&this.cvvRequired.equals(rhs.cvvRequired)))
        && ((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))));
    }
    
    @Override public void validate() throws com.briredex.mcloud.json.validate.ValidationException { 
    }
    
}
