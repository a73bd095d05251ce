package com.briredex.mcloud.ama.types.ama.data;

import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.data.enrollment.EncryptedKey;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Online plugin personalization data
 */
public class OnlinePersoData implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Plugin data format version, this version = 0 (default)
     */
    private Integer version;
    /**
     * Authentication key (PIN auth) for MAC generation
     */
    private EncryptedKey macPinKey;
    /**
     * Biometrics protected key pair could be used for online signature
     */
    private Boolean signatureBio;
    /**
     * Holds JSON members that have no matching field, in the order first seen. Every constructor
     * creates the map and no method replaces it, so it is never null.
     */
    private Map<String, JsonAny> additionalProperties;

    /**
     * Defaults match the schema: version 0 and signatureBio false. macPinKey stays null until it
     * is set.
     */
    public OnlinePersoData() {
        this.version = 0;
        this.signatureBio = false;
        this.additionalProperties = new LinkedHashMap<>();
    }

    /**
     * Defaults are set before parsing, so members missing from the JSON keep them.
     */
    public OnlinePersoData(JsonAny json) {
        this.version = 0;
        this.signatureBio = false;
        this.additionalProperties = new LinkedHashMap<>();
        fromJsonInput(json);
    }

    /**
     * The arguments overwrite the defaults. A null argument leaves that field null, and appendTo
     * then omits it.
     */
    public OnlinePersoData(Integer version, EncryptedKey macPinKey, Boolean signatureBio) {
        this.version = 0;
        this.signatureBio = false;
        this.additionalProperties = new LinkedHashMap<>();
        this.version = version;
        this.macPinKey = macPinKey;
        this.signatureBio = signatureBio;
    }

    /**
     * Parse Json
     */
    public static OnlinePersoData from(JsonAny json) {
        // A JSON null yields a null reference, not an instance holding defaults.
        if (json.isNull()) {
            return null;
        } else {
            return new OnlinePersoData(json);
        }
    }

    /**
     * Parse Json
     */
    private void fromJsonInput(JsonAny json) {
        // Only members present in the input are assigned. When a key repeats, the later value
        // wins. Unknown keys go to additionalProperties, so appendTo writes them back out.
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String entryKey = entry.getKey();
            JsonAny jsonEntry = entry.getValue();
            switch (entryKey) {
                case "version":
                    this.version = jsonEntry.readInt();
                    break;
                case "macPinKey":
                    this.macPinKey = EncryptedKey.from(jsonEntry);
                    break;
                case "signatureBio":
                    this.signatureBio = jsonEntry.readBoolean();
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
        // The defaults declared here (version 0, signatureBio false) must stay in step with the
        // constructors.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/ama/data/OnlinePersoData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OnlinePersoData\",\"description\":\"Online plugin personalization data\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"macPinKey\":{\"existingJavaType\":\"com.briredex.mcloud.types.data.enrollment.EncryptedKey\",\"type\":\"object\",\"description\":\"Authentication key (PIN auth) for MAC generation\",\"_javaField_\":\"macPinKey\"},\"signatureBio\":{\"type\":\"boolean\",\"description\":\"Biometrics protected key pair could be used for online signature\",\"default\":false,\"_javaField_\":\"signatureBio\"}}}";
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
            json.add("macPinKey", macPinKey);
        }
        if (this.signatureBio!= null) {
            json.add("signatureBio", signatureBio.booleanValue());
        }
        // Extra members are written after the known fields, in insertion order.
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
        if (!(other instanceof OnlinePersoData)) {
            return false;
        }
        OnlinePersoData self = ((OnlinePersoData) other);
        // Extra members take part in equality, so two objects that differ only in unknown JSON
        // keys are not equal. Map equality ignores insertion order.
        return ((((this.signatureBio == self.signatureBio)||((this.signatureBio!= null)&&this.signatureBio.equals(self.signatureBio)))&&((this.additionalProperties == self.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(self.additionalProperties))))&&((this.version == self.version)||((this.version!= null)&&this.version.equals(self.version))))&&((this.macPinKey == self.macPinKey)||((this.macPinKey!= null)&&this.macPinKey.equals(self.macPinKey)));
    }

    /**
     * Returns map of any other attributes for this object
     *
     * @return
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map. Changes made through it alter output, equality and hash code.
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
     * Authentication key (PIN auth) for MAC generation
     */
    public EncryptedKey getMacPinKey() {
        return macPinKey;
    }

    /**
     * Biometrics protected key pair could be used for online signature
     */
    public Boolean getSignatureBio() {
        return signatureBio;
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
        // Must cover the same fields as equals, so that equal objects hash alike.
        result = ((result* 31)+((this.signatureBio == null)? 0 :this.signatureBio.hashCode()));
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
        // Defaults are not reapplied here. Absent members keep their current values, and extra
        // members accumulate across merges.
        fromJsonInput(json);
    }

    /**
     * Sets value of any other attribute for this object
     *
     * @param key
     * @param value
     * @return This instance for chaining
     */
    public OnlinePersoData setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Authentication key (PIN auth) for MAC generation
     *
     * @param macPinKey Authentication key (PIN auth) for MAC generation
     * @return This instance for chaining
     */
    public OnlinePersoData setMacPinKey(EncryptedKey macPinKey) {
        this.macPinKey = macPinKey;
        return this;
    }

    /**
     * Biometrics protected key pair could be used for online signature
     *
     * @param signatureBio Biometrics protected key pair could be used for online signature
     * @return This instance for chaining
     */
    public OnlinePersoData setSignatureBio(Boolean signatureBio) {
        this.signatureBio = signatureBio;
        return this;
    }

    /**
     * Plugin data format version, this version = 0 (default)
     *
     * @param version Plugin data format version, this version = 0 (default)
     * @return This instance for chaining
     */
    public OnlinePersoData setVersion(Integer version) {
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
        // Each member ends with a comma, and the last character is then overwritten with a space.
        // Example: only version 0 gives "{ "version": 0," and then "{ "version": 0 }". With no
        // members, the space after the brace is replaced, which gives "{ }".
        out.append("{ ");
        if (this.version!= null) {
            out.append("\"version\": ");
            out.append(version.toString());
            out.append(',');
        }
        if (this.macPinKey!= null) {
            out.append("\"macPinKey\": ");
            macPinKey.toString(out).append(',');
        }
        if (this.signatureBio!= null) {
            out.append("\"signatureBio\": ");
            out.append(signatureBio.toString());
            out.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput jsonOut = new JsonOutput(out);
            // Extra members are nested under "_More" to keep them apart from the known fields.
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
