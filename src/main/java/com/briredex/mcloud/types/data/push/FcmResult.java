/*
 * Holds one message-status record made of three optional strings and converts it to and from JSON
 * with this project's JsonAny and JsonOutput types. Input enters through from, the JsonAny
 * constructor or mergeFrom, and each of these runs fromJsonInput; output goes through appendTo for
 * JSON or through toString for a readable form. Keys other than the three known ones are kept in
 * additionalProperties in arrival order, so they survive a read-then-write round trip. A null
 * field means absent: it is skipped on output, and two nulls compare as equal.
 */
package com.briredex.mcloud.types.data.push;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Representing the status of the messages processed
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class FcmResult
        implements JsonClassSchema, JsonIoMessage, HasValidate
{
    // Serialized under the key message_id; null means the key was absent or never set.
    private String messageId;
    private String registrationId;
    private String error;
    // LinkedHashMap keeps unknown keys in the order they were read or set, which is the order
    // appendTo and toString emit them.
    private Map<String, JsonAny> additionalProperties= new LinkedHashMap<>();


    public FcmResult() {
    }

    public FcmResult(JsonAny json) {
        fromJsonInput(json);
    }

    // Returns null rather than an empty object when the JSON value is null, so callers can tell a
    // missing result from one with no fields.
    public static FcmResult from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new FcmResult(json);
    }

    public FcmResult(String messageId, String registrationId, String error) {
        this.messageId = messageId;
        this.registrationId = registrationId;
        this.error = error;
    }

    // Maps each known key to its field; a key seen twice keeps its last value, and any other key
    // goes to additionalProperties through readAny. Fields whose keys are absent keep their
    // current values, which is what lets mergeFrom update an existing object.
    private void fromJsonInput(JsonAny json) {
        String name;
        JsonAny value;
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); /**/) {
            JsonEntry field = it.next();
            name = field.getKey();
            value = field.getValue();
            switch (name) {
                case "message_id":
                    messageId = value.readString();
                    break;
                case "registration_id":
                    registrationId = value.readString();
                    break;
                case "error":
                    error = value.readString();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * @see FcmResult#messageId
     */
    public String getMessageId() {
        return this.messageId;
    }

    /**
     * @see FcmResult#registrationId
     */
    public String getRegistrationId() {
        return this.registrationId;
    }

    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/FcmResult.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"FcmResult\",\"description\":\"Representing the status of the messages processed\",\"type\":\"object\",\"properties\":{\"message_id\":{\"type\":\"string\",\"description\":\"String specifying a unique ID for each successfully processed message.\",\"_javaField_\":\"messageId\"},\"registration_id\":{\"type\":\"string\",\"description\":\"Optional string specifying the registration token for the client app that the message was processed and sent to\",\"_javaField_\":\"registrationId\"},\"error\":{\"type\":\"string\",\"description\":\"String specifying the error that occurred when processing the message for the recipient\",\"_javaField_\":\"error\"}}}";
    }

    // Writes message_id, registration_id, error and then the extra keys between object open and
    // close, leaving out each null field so that an absent value is not written as JSON null.
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (messageId!=null)
            output.add("message_id", messageId);
        if (registrationId!=null)
            output.add("registration_id", registrationId);
        if (error!=null)
            output.add("error", error);
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
        }
        output.addObjectClose();
        return output;
    }

    /**
     * @see FcmResult#error
     */
    public String getError() {
        return this.error;
    }

    /**
     * @see FcmResult#messageId
     */
    public FcmResult setMessageId(String messageId) {
        this.messageId = messageId;
        return this;
    }

    /**
     * @see FcmResult#registrationId
     */
    public FcmResult setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        return this;
    }

    /**
     * @see FcmResult#error
     */
    public FcmResult setError(String error) {
        this.error = error;
        return this;
    }

    // Returns the live map, not a copy, so entries added through it are written by appendTo and
    // counted by equals and hashCode.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return (additionalProperties.get(name));
    }

    // put replaces any earlier value under the same name but keeps that key's original position in
    // the LinkedHashMap.
    public FcmResult setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }


    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    // Each present field is followed by a comma, and extra keys are nested under "_More" instead
    // of sitting at the top level as they do in appendTo.
    @Override
    public StringBuilder toString(StringBuilder buffer) {
        buffer.append("{ ");
        if (messageId!=null) {
            buffer.append("\"message_id\": ");
            JsonOutput.addJsonString(buffer, messageId);
            buffer.append(',');
        }
        if (registrationId!=null) {
            buffer.append("\"registration_id\": ");
            JsonOutput.addJsonString(buffer, registrationId);
            buffer.append(',');
        }
        if (error!=null) {
            buffer.append("\"error\": ");
            JsonOutput.addJsonString(buffer, error);
            buffer.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
            buffer.append(" },");
        }
        // Overwrites the last character, which is either a trailing comma or, when nothing was
        // written, the space of "{ ". An empty object therefore prints as "{ }", and one holding
        // only error "x" prints as { "error": "x" }.
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    // Uses the same four values that equals compares, so equal objects get equal hashes.
    @Override
    public int hashCode() {
        int hash = 1;
        hash = ((hash*31)+((this.registrationId == null)? 0 :this.registrationId.hashCode()));
        hash = ((hash*31)+((this.messageId == null)? 0 :this.messageId.hashCode()));
        hash = ((hash*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        hash = ((hash*31)+((this.error == null)? 0 :this.error.hashCode()));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof FcmResult) == false) {
            return false;
        }
        FcmResult rhs = ((FcmResult) other);
        return (((((this.registrationId == rhs.registrationId)||((this.registrationId!= null)&&this.registrationId.equals(rhs.registrationId)))&&((this.messageId == rhs.messageId)||((this.messageId!= null)&&this.messageId.equals(rhs.messageId))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.error == rhs.error)||((this.error!= null)&&this.error.equals(rhs.error))));
    }

    // Present keys overwrite fields, absent keys leave them unchanged, and extra keys are added to
    // or replaced in additionalProperties.
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    // Performs no checks and never throws, so every mix of null and non-null fields passes.
    @Override
    public void validate() throws ValidationException {
    }

}
