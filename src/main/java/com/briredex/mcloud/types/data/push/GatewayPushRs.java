/*
 * Models the reply to a push notification as a JSON object with an id, a SUCCESS/FAIL status, an
 * optional error description, and any other keys kept as extra properties. A JsonAny is read in
 * one pass by fromJsonInput, which the JSON constructor and mergeFrom share, so both fill the same
 * four pieces of state. appendTo writes that state back as JSON, and toString writes a debug form
 * from it. equals and hashCode cover the same state, so a parsed reply compares equal to one built
 * by hand only if their extra properties also match.
 */
package com.briredex.mcloud.types.data.push;

import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * <p>Push notification response</p>
 * <details><summary>JSON schema ./data/notifications/GatewayPushRs.json</summary><pre><code>
 * </code></pre></details>
 *
 */
public class GatewayPushRs implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Operation status
     *
     */
    public enum Status implements JsonIoValue {

        /**
         * Each constant carries the exact string used on the wire, and fromValue matches against
         * that string rather than the Java name.
         */
        SUCCESS("SUCCESS"),
        FAIL("FAIL");

        /**
         * Maps wire string to constant, so that fromValue can look up a status in one map access;
         * the static block below fills it once when the class loads.
         */
        private final static Map<String, Status> CONSTANTS =  new HashMap<>();

        static {
            for (Status c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }


        private final String value;

        Status(String value) {
            this.value = value;
        }

        /**
         * Chooses a constant by declaration position: 0 gives SUCCESS and 1 gives FAIL. Reordering
         * or inserting constants therefore changes how existing CBOR input decodes, and any other
         * index throws ArrayIndexOutOfBoundsException.
         */
        public static Status from(final CborValue value) {
            return values()[value.asInt()];
        }

        public static Status from(final JsonAny value) {
            return Status.fromValue(value.readString());
        }

        /**
         * Lookup is exact and case-sensitive. For example, "FAIL" returns FAIL, but "fail" or any
         * string missing from CONSTANTS throws IllegalArgumentException with that string as the
         * message.
         */
        public static Status fromValue(String value) {
            Status constant = CONSTANTS.get(value);
            if (constant == null) {
                throw new IllegalArgumentException(value);
            } else {
                return constant;
            }
        }

        @Override
        public JsonOutput appendTo(JsonOutput output) {
            // Writes the wire string, not the enum name; for these two constants the two happen to
            // be the same.
            return output.add(value);
        }

        @Override
        public String toString() {
            return this.value;
        }
            /**
             * Gives the quoted form, such as "FAIL" in quotes, which the outer
             * toString(StringBuilder) appends after the "status" key.
             */
            @Override
            public StringBuilder toString(StringBuilder b) {
                return b
                        .append('"')
                        .append(toString())
                        .append('"');
            }

        public String value() {
            return this.value;
        }
    }

    /**
     * Push notification response
     */
    public GatewayPushRs() {
    }

    /**
     * Push notification response
     */
    public GatewayPushRs(JsonAny json) {
        // Parsing starts from the defaults, so a key missing from the input leaves its field null.
        this.fromJsonInput(json);
    }

    /**
     * Push notification response
     */
    public GatewayPushRs(final String id, final Status status, final String errorDescription) {
        this.id = id;
        this.status = status;
        this.errorDescription = errorDescription;
    }

    /**
     * Convert json to class instance
     */
    public static GatewayPushRs from(JsonAny json) {
        // A JSON null becomes a null reference rather than an object with all fields empty.
        if (json.isNull()) return null;
        return new GatewayPushRs(json);
    }

    /**
     * Convert json to class instance
     */
    private void
    fromJsonInput(JsonAny json) {
        // Keys are handled in input order. If a key repeats, the later value overwrites the
        // earlier one, both for known fields and for extra properties.
        Iterator<JsonEntry> objectIterator = json.readObject();
        while (objectIterator.hasNext()) {
            JsonEntry jsonEntry = objectIterator.next();
            String fieldName = jsonEntry.getKey();
            JsonAny fieldValue = jsonEntry.getValue();
            switch (fieldName) {
                case "id":
                    id = fieldValue.readString();
                    break;
                case "status":
                    // An unrecognised status string throws here and stops the loop, and any fields
                    // read before it stay set on this instance.
                    status = Status.from(fieldValue);
                    break;
                case "errorDescription":
                    errorDescription = fieldValue.readString();
                    break;
                default:
                    // A key not named in the switch is kept as a raw value rather than dropped, so
                    // appendTo writes it out again.
                    setAdditionalProperty(fieldName, fieldValue.readAny());
                    break;
            }
        }
    }

    /**
     * JsonClassSchema Interface method
     */
    public static String getJsonSchema() {
        // The property names in this schema string match the cases in fromJsonInput and the keys
        // in appendTo; changing one means changing the others.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/GatewayPushRs.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GatewayPushRs\",\"description\":\"Push notification response\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"Push unique id\",\"_javaField_\":\"id\"},\"status\":{\"type\":\"string\",\"enum\":[\"SUCCESS\",\"FAIL\"],\"description\":\"Operation status\",\"_javaField_\":\"status\"},\"errorDescription\":{\"type\":\"string\",\"description\":\"Error description in case of failure\",\"_javaField_\":\"errorDescription\"}}}";
    }

    /**
     * JSON represenation
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Null fields are skipped entirely rather than written as JSON null. Extra properties
        // follow the three known keys, in the order they were added.
        output.addObjectOpen();
        // FldText
        if (id != null) {
            output.add("id", id);
        }
        // FldEnum
        if (status != null) {
            output.add("status", status);
        }
        // FldText
        if (errorDescription != null) {
            output.add("errorDescription", errorDescription);
        }
        // ClassSchemaExtension
        if (!additionalProperties.isEmpty()) {
            Iterator<String> iter = additionalProperties.keySet().iterator();
            while (iter.hasNext()) {
                String propertyName = iter.next();
                output.add(propertyName, additionalProperties.get(propertyName));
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
        if ((other instanceof GatewayPushRs) == false) {
            return false;
        }
        GatewayPushRs rhs = ((GatewayPushRs) other);
        // Two instances are equal only when id, extra properties, errorDescription and status all
        // match; a null field equals only another null field.
        return ((((this.id == rhs.id)||((this.id!= null)&&this.id.equals(rhs.id)))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&(((this.errorDescription == rhs.errorDescription)||((this.errorDescription!= null)&&this.errorDescription.equals(rhs.errorDescription)))&&((this.status == rhs.status)||((this.status!= null)&&this.status.equals(rhs.status)))));
    }

    /**
     * Returns the live map, so changes made through it appear in later appendTo and toString
     * output and affect equals.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getErrorDescription() {
        return this.errorDescription;
    }

    public String getId() {
        return this.id;
    }

    public Status getStatus() {
        return this.status;
    }

    @Override
    public int hashCode() {
        // Combines the same four values that equals compares, each weighted by 31 with null
        // counting as 0, so equal objects hash the same.
        int result = 1;
        result = ((result* 31)+((this.id == null)? 0 :this.id.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.errorDescription == null)? 0 :this.errorDescription.hashCode()));
        result = ((result* 31)+((this.status == null)? 0 :this.status.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Overlays the input on the current state: fields absent from the input keep their values,
        // and extra properties are added to or replace entries in the existing map.
        this.fromJsonInput(json);
    }

    public GatewayPushRs setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public GatewayPushRs setErrorDescription(String errorDescription) {
        this.errorDescription = errorDescription;
        return this;
    }

    public GatewayPushRs setId(String id) {
        this.id = id;
        return this;
    }

    public GatewayPushRs setStatus(Status status) {
        this.status = status;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }


    /**
     * JSON represenation
     */
    @Override
    public StringBuilder toString(StringBuilder output) {
        // Each present field is written followed by a comma. The last character is then
        // overwritten with a space, so an instance with only id "a" prints as { "id": "a" } and an
        // empty one prints as { }.
        output.append("{ ");
        if (id != null) {
            output.append("\"id\": ");
            JsonOutput.addJsonString(output, id);
            output.append(',');
        }
        if (status != null) {
            output.append("\"status\": ");
            status.toString(output).append(',');
        }
        if (errorDescription != null) {
            output.append("\"errorDescription\": ");
            JsonOutput.addJsonString(output, errorDescription);
            output.append(',');
        }
        // ClassSchemaExtension
        if (!additionalProperties.isEmpty()) {
            final JsonOutput out = new JsonOutput(output);
            // In this debug form, extra properties are nested under a "_More" key, unlike
            // appendTo, which writes them alongside the known keys.
            output.append("\"_More\": { ");
            Iterator<String> iter = additionalProperties.keySet().iterator();
            while (iter.hasNext()) {
                String propertyName = iter.next();
                out.add(propertyName, additionalProperties.get(propertyName));
            }
            output.append(" },");
        }
        output.setCharAt(output.length()- 1, ' ');
        output.append('}');
        return output;
    }

    /**
     * Check object according to schema
     *
     * @throws ValidationException fails to validate
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

    /**
     * A LinkedHashMap keeps the input order of extra keys for output. The map is created here and
     * never reassigned in this class, so the isEmpty checks never meet a null.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Push unique id
     *
     */
    private String id;
    /**
     * Operation status
     *
     */
    private Status status;
    /**
     * Error description in case of failure
     *
     */
    private String errorDescription;

}
