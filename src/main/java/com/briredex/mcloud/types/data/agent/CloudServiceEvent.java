package com.briredex.mcloud.types.data.agent;

import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

/**
 * Cloud service event
 */
public class CloudServiceEvent implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Gets string representation of the <i>CloudServiceEvent</i> JSON schema
     */
    public static String getJsonSchema() {
        // The "index" values here must match the integer keys used by fromCborObject and the CBOR
        // appendTo.
        return "{"+
                "\"$id\":\"https://schemas.example/scheme/mcloud/data/agent/CloudServiceEvent.json\","+
                "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
                "\"title\":\"CloudServiceEvent\","+
                "\"description\":\"Cloud service event\","+
                "\"type\":\"object\","+
                "\"properties\":{"+
                "\"event\":{"+
                "\"type\":\"string\","+
                "\"description\":\"mCloud event, e.g.: configurationUpdated\","+
                "\"index\":1,"+
                "\"_javaField_\":\"event\""+
                "},"+
                "\"version\":{"+
                "\"type\":\"string\","+
                "\"description\":\"Could be used to detect duplicate event transmission. Version is lexicographically increasing string value\","+
                "\"index\":2,"+
                "\"_javaField_\":\"version\""+
                "}"+
                "}"+
                "}";
    }

    /**
     * mCloud event, e.g.: configurationUpdated
     */
    private java.lang.String event;
    /**
     * Could be used to detect duplicate event transmission. Version is lexicographically increasing string value
     */
    private java.lang.String version;
    /**
     * LinkedHashMap keeps keys in arrival order, so JSON output and toString write them back in
     * the order they were read or set.
     */
    private java.util.Map<java.lang.String, com.briredex.mcloud.json.JsonAny> additionalProperties = new java.util.LinkedHashMap<>();

    /**
     * Constructs empty <i>CloudServiceEvent</i> object
     */
    public CloudServiceEvent() {
    }

    /**
     * Constructs object by reading CBOR values from the given CBOR object
     * @param cborObject  CBOR object to read members from
     */
    public CloudServiceEvent(com.briredex.mcloud.cbor.CborObject cborObject) {
        fromCborObject(cborObject);
    }

    /**
     * Constructs object by reading JSON values from the given JSON object
     * @param jsonObject  JSON object to read members from
     */
    public CloudServiceEvent(com.briredex.mcloud.json.JsonAny jsonObject) {
        fromJsonInput(jsonObject);
    }

    /**
     * Constructs object by the given parameters
     * @param event    mCloud event, e.g.: configurationUpdated
     * @param version  Could be used to detect duplicate event transmission. Version is lexicographically increasing string value
     */
    public CloudServiceEvent(java.lang.String event, java.lang.String version) {
        this.event = event;
        this.version = version;
    }

    /**
     * Reads CborValue and returns corresponding CloudServiceEvent object
     * @param cborValue  CborValue with CloudServiceEvent
     * @return CloudServiceEvent object
     */
    public static CloudServiceEvent from(com.briredex.mcloud.cbor.CborValue cborValue) {
        return new CloudServiceEvent(cborValue.asObject());
    }

    /**
     * Reads JsonAny and returns corresponding CloudServiceEvent object
     * @param jsonAny  JsonAny with CloudServiceEvent
     * @return CloudServiceEvent object or null if given JsonAny is nil
     */
    public static CloudServiceEvent from(com.briredex.mcloud.json.JsonAny jsonAny) {
        // JSON null maps to a null result. The CBOR overload has no such check.
        return jsonAny.isNull() ? null : new CloudServiceEvent(jsonAny);
    }

    /**
     * Read members from the given CBOR object
     * @param cborObject  CBOR object to read from
     * @throws com.briredex.mcloud.cbor.CborException "Unexpected member index: <index>" if occurred member with unknown index
     */
    private void fromCborObject(com.briredex.mcloud.cbor.CborObject cborObject) {
        // Keys are the schema "index" numbers, not names. Unlike JSON input, an unknown index
        // throws instead of being kept as an additional property, so a CBOR map carrying any extra
        // member fails to load.
        for(com.briredex.mcloud.cbor.CborPair cborPair : cborObject) {
            int index = cborPair.getKey().asInt();
            com.briredex.mcloud.cbor.CborValue value = cborPair.getValue();
            switch(index) {
            case 1: 
                event = value.asString();
                break;
            case 2: 
                version = value.asString();
                break;
            default: 
                throw new com.briredex.mcloud.cbor.CborException("Unexpected member index: "+index);
            }
        }
    }

    /**
     * Read members from the given JSON object
     * @param jsonObject  JSON object to read from
     */
    private void fromJsonInput(com.briredex.mcloud.json.JsonAny jsonObject) {
        for(java.util.Iterator<com.briredex.mcloud.json.JsonEntry> iterator = jsonObject.readObject(); iterator.hasNext(); ) {
            com.briredex.mcloud.json.JsonEntry jsonEntry = iterator.next();
            java.lang.String key = jsonEntry.getKey();
            com.briredex.mcloud.json.JsonAny json = jsonEntry.getValue();
            switch(key) {
            case "event": 
                event = json.readString();
                break;
            case "version": 
                version = json.readString();
                break;
            default: 
                // A repeated key replaces the earlier value. The same holds for a repeated "event"
                // or "version", where the last one read wins.
                setAdditionalProperty(key, json.readAny()); // Autostore any additional member
            }
        }
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is closed by addBreak rather than opened with a member count, so null members
        // can simply be skipped. Additional properties are never written here, so a CBOR round
        // trip drops them.
        output.addMap();
        if(event != null) output.add(1L).add(event);
        if(version != null) output.add(2L).add(version);
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if(event != null) output.add("event", event);
        if(version != null) output.add("version", version);
        if(!additionalProperties.isEmpty()) {
            for(String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) return true;
        if(!(other instanceof CloudServiceEvent)) return false;
        CloudServiceEvent that = (CloudServiceEvent)other;
        // Additional properties take part in equality, so two events with the same event and
        // version but different unknown JSON members are not equal. hashCode mixes the same three
        // members to stay consistent with this.
        return (additionalProperties == that.additionalProperties || additionalProperties != null && additionalProperties.equals(that.additionalProperties)) &&
            (event == that.event || event != null && event.equals(that.event)) &&
            (version == that.version || version != null && version.equals(that.version));
    }

    /**
     * Gets unknown additional members
     */
    public java.util.Map<java.lang.String, com.briredex.mcloud.json.JsonAny> getAdditionalProperties() {
        // Returns the live map. Changes made through it alter this object, its equality and its
        // hash code.
        return additionalProperties;
    }

    /**
     * Gets additional member by the given key name
     * @param key  String key name
     */
    public com.briredex.mcloud.json.JsonAny getAdditionalProperty(java.lang.String key) {
        return additionalProperties.get(key);
    }

    /**
     * mCloud event, e.g.: configurationUpdated
     */
    public java.lang.String getEvent() {
        return event;
    }

    /**
     * Could be used to detect duplicate event transmission. Version is lexicographically increasing string value
     */
    public java.lang.String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        int result = 1;
        result = 31*result + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        result = 31*result + (event == null ? 0 : event.hashCode());
        return 31*result + (version == null ? 0 : version.hashCode());
    }

    @Override
    public void mergeFrom(CborObject cborObject) {
        // Only members present in the input are overwritten. Absent ones keep their current
        // values.
        fromCborObject(cborObject);
    }

    @Override
    public void mergeFrom(JsonAny jsonObject) {
        // Only members present in the input are overwritten. Unknown keys are added to or replace
        // entries in the additional properties, and nothing is removed.
        fromJsonInput(jsonObject);
    }

    /**
     * Sets additional member to the given key name
     * @param key    String key name
     * @param value  JsonAny representation to set
     */
    public CloudServiceEvent setAdditionalProperty(java.lang.String key, com.briredex.mcloud.json.JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    /**
     * mCloud event, e.g.: configurationUpdated
     * @param event  mCloud event, e.g.: configurationUpdated
     */
    public CloudServiceEvent setEvent(java.lang.String event) {
        this.event = event;
        return this;
    }

    /**
     * Could be used to detect duplicate event transmission. Version is lexicographically increasing string value
     * @param version  Could be used to detect duplicate event transmission. Version is lexicographically increasing string value
     */
    public CloudServiceEvent setVersion(java.lang.String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder builder) {
        builder.append("{ ");
        if(event != null) {
            builder.append("\"event\": ");
            JsonOutput.addJsonString(builder, event);
            builder.append(',');
        }
        if(version != null) {
            builder.append("\"version\": ");
            JsonOutput.addJsonString(builder, version);
            builder.append(',');
        }
        if(!additionalProperties.isEmpty()) {
            JsonOutput jsonOutput = new JsonOutput(builder);
            builder.append("\"_More\": { ");
            for(String key : additionalProperties.keySet()) {
                jsonOutput.add(key, additionalProperties.get(key));
            }
            builder.append(" },");
        }
        // Every member appends a trailing comma, and this overwrites the last one with a space.
        // With no members it overwrites the space after "{" and gives "{ }". For example, event
        // "a" alone gives { "event": "a" }.
        builder.setCharAt(builder.length()-1, ' ');
        builder.append('}');
        return builder;
    }

    /**
     * The schema declares no required members or formats, so nothing is checked and this never
     * throws.
     */
    @Override
    public void validate() throws ValidationException { }
}
