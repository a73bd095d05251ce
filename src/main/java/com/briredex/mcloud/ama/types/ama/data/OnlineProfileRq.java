package com.briredex.mcloud.ama.types.ama.data;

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
 * Online plugin profile request
 */
public class OnlineProfileRq implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Plugin data format version, this version = 0 (default)
     */
    private Integer version;
    /**
     * Request to update authentication key (PIN auth) for MAC generation
     */
    private Boolean macPinKey;
    /**
     * Always created by the constructors and never reassigned, so it is never null. Unknown JSON
     * members are kept here in first-seen order.
     */
    private Map<String, JsonAny> additionalProperties;

    /**
     * Defaults match the schema: version 0 and macPinKey false.
     */
    public OnlineProfileRq() {
        this.version = 0;
        this.macPinKey = false;
        this.additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Defaults are applied first, so members absent from the JSON keep them.
     */
    public OnlineProfileRq(JsonAny json) {
        this.version = 0;
        this.macPinKey = false;
        this.additionalProperties = new LinkedHashMap<>();
        fromJsonInput(json);
    }

    /**
     * The arguments replace the defaults. Passing null leaves the field null, and it is then left
     * out of the JSON output.
     */
    public OnlineProfileRq(Integer version, Boolean macPinKey) {
        this.version = 0;
        this.macPinKey = false;
        this.additionalProperties = new LinkedHashMap<>();
        this.version = version;
        this.macPinKey = macPinKey;
    }

    /**
     * Parse Json
     */
    public static OnlineProfileRq from(JsonAny json) {
        // A JSON null gives a null reference rather than a default instance.
        if (json.isNull()) {
            return null;
        } else {
            return new OnlineProfileRq(json);
        }
    }

    /**
     * Parse Json
     */
    private void fromJsonInput(JsonAny json) {
        // Here macPinKey is read as a Boolean flag, not as the EncryptedKey of the same name in
        // OnlinePersoData. A repeated key keeps its last value. Unrecognised keys are kept so they
        // are written back out.
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String entryKey = entry.getKey();
            JsonAny jsonEntry = entry.getValue();
            switch (entryKey) {
                case "version":
                    this.version = jsonEntry.readInt();
                    break;
                case "macPinKey":
                    this.macPinKey = jsonEntry.readBoolean();
                    break;
                default:
                    this.setAdditionalProperty(entryKey, jsonEntry.readAny());
                    break;
            }
        }
    }

    /**
     * @return JSON scheme
     */
    public static String getJsonSchema() {
        // The defaults here (version 0, macPinKey false) must match the constructors.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/ama/data/OnlineProfileRq.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OnlineProfileRq\",\"description\":\"Online plugin profile request\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"macPinKey\":{\"type\":\"boolean\",\"description\":\"Request to update authentication key (PIN auth) for MAC generation\",\"default\":false,\"_javaField_\":\"macPinKey\"}}}";
    }

    /**
     * Add value to Json
     *
     * @param json Json
     * @return Json
     */
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (this.version!= null) {
            json.add("version", version.intValue());
        }
        if (this.macPinKey!= null) {
            json.add("macPinKey", macPinKey.booleanValue());
        }
        // Unknown members follow the known fields, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
        }
        json.addObjectClose();
        return json;
    }

    /**
     * Compare two objects
     *
     * @param other
     * @return true if they are equal
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof OnlineProfileRq)) {
            return false;
        }
        OnlineProfileRq self = ((OnlineProfileRq) other);
        // Unknown members count toward equality, though their order does not.
        return (((this.additionalProperties == self.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(self.additionalProperties)))&&((this.version == self.version)||((this.version!= null)&&this.version.equals(self.version))))&&((this.macPinKey == self.macPinKey)||((this.macPinKey!= null)&&this.macPinKey.equals(self.macPinKey)));
    }

    /**
     * Returns map of any other attributes for this object
     *
     * @return
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // The caller gets the live map, and edits through it change output, equality and hash
        // code.
        return this.additionalProperties;
    }

    /**
     * Returns value of any other attributes for this object
     *
     * @param key
     * @return
     */
    public JsonAny getAdditionalProperty(String key) {
        return this.additionalProperties.get(key);
    }

    /**
     * Request to update authentication key (PIN auth) for MAC generation
     */
    public Boolean getMacPinKey() {
        return macPinKey;
    }

    /**
     * Plugin data format version, this version = 0 (default)
     */
    public Integer getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        int result = 1;
        // Uses the same fields as equals, so equal objects give equal hashes.
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        result = ((result* 31)+((this.macPinKey == null)? 0 :this.macPinKey.hashCode()));
        return result;
    }

    /**
     * Merge values from Json into this object
     *
     * @param json Json
     */
    @Override
    public void mergeFrom(JsonAny json) {
        // Only members present in the input change. Defaults are not restored, and extra members
        // add to those already held.
        fromJsonInput(json);
    }

    /**
     * Sets value of any other attribute for this object
     *
     * @param key
     * @param value
     * @return This instance for chaining
     */
    public OnlineProfileRq setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Request to update authentication key (PIN auth) for MAC generation
     *
     * @param macPinKey Request to update authentication key (PIN auth) for MAC generation
     * @return This instance for chaining
     */
    public OnlineProfileRq setMacPinKey(Boolean macPinKey) {
        this.macPinKey = macPinKey;
        return this;
    }

    /**
     * Plugin data format version, this version = 0 (default)
     *
     * @param version Plugin data format version, this version = 0 (default)
     * @return This instance for chaining
     */
    public OnlineProfileRq setVersion(Integer version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Describe value via JSON
     *
     * @param out output
     * @return output
     */
    @Override
    public StringBuilder toString(StringBuilder out) {
        // Every member is followed by a comma, and the final character is then turned into a
        // space. Example: version 0 with macPinKey false gives "{ "version": 0,"macPinKey": false
        // }". With nothing set the result is "{ }".
        out.append("{ ");
        if (this.version!= null) {
            out.append("\"version\": ");
            out.append(version.toString());
            out.append(',');
        }
        if (this.macPinKey!= null) {
            out.append("\"macPinKey\": ");
            out.append(macPinKey.toString());
            out.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput jsonOut = new JsonOutput(out);
            out.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                jsonOut.add(key, additionalProperties.get(key));
            }
            out.append(" },");
        }
        out.setCharAt((out.length()- 1), ' ');
        out.append('}');
        return out;
    }

    /**
     * Validate consistency of object according to schema.
     */
    @Override
    public void validate()
        throws ValidationException
    {
    }

}
