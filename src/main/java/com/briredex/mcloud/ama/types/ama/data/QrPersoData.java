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
 * Offline QR plugin personalization data
 */
public class QrPersoData implements JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Plugin data format version, this version = 0 (default)
     */
    private Integer version;
    /**
     * Authentication key (PIN auth)
     */
    private EncryptedKey otpPinKey;
    /**
     * Authentication key (BIO auth), optional
     */
    private EncryptedKey otpBioKey;
    /**
     * Every constructor creates this map and nothing reassigns it, so it is never null. It keeps
     * unknown JSON members in first-seen order.
     */
    private Map<String, JsonAny> additionalProperties;

    /**
     * Only version has a default (0). Both keys stay null until set, matching a schema that gives
     * them no default.
     */
    public QrPersoData() {
        this.version = 0;
        this.additionalProperties = new LinkedHashMap<>();
    }

    /**
     * The default version is set first and holds if the JSON lacks "version".
     */
    public QrPersoData(JsonAny json) {
        this.version = 0;
        this.additionalProperties = new LinkedHashMap<>();
        fromJsonInput(json);
    }

    /**
     * The arguments overwrite the default. A null version stays null and is omitted from the JSON
     * output. otpBioKey may be null because that key is optional.
     */
    public QrPersoData(Integer version, EncryptedKey otpPinKey, EncryptedKey otpBioKey) {
        this.version = 0;
        this.additionalProperties = new LinkedHashMap<>();
        this.version = version;
        this.otpPinKey = otpPinKey;
        this.otpBioKey = otpBioKey;
    }

    /**
     * Parse Json
     */
    public static QrPersoData from(JsonAny json) {
        // A JSON null produces a null reference rather than an empty instance.
        if (json.isNull()) {
            return null;
        } else {
            return new QrPersoData(json);
        }
    }

    /**
     * Parse Json
     */
    private void fromJsonInput(JsonAny json) {
        // Only members present in the input are assigned, and for a repeated key the last value
        // wins. Unrecognised keys go to additionalProperties so they reappear in appendTo.
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String entryKey = entry.getKey();
            JsonAny jsonEntry = entry.getValue();
            switch (entryKey) {
                case "version":
                    this.version = jsonEntry.readInt();
                    break;
                case "otpPinKey":
                    this.otpPinKey = EncryptedKey.from(jsonEntry);
                    break;
                case "otpBioKey":
                    this.otpBioKey = EncryptedKey.from(jsonEntry);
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
        // Only version declares a default here (0), and it must match the constructors.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/ama/data/QrPersoData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"QrPersoData\",\"description\":\"Offline QR plugin personalization data\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"otpPinKey\":{\"existingJavaType\":\"com.briredex.mcloud.types.data.enrollment.EncryptedKey\",\"type\":\"object\",\"description\":\"Authentication key (PIN auth)\",\"_javaField_\":\"otpPinKey\"},\"otpBioKey\":{\"existingJavaType\":\"com.briredex.mcloud.types.data.enrollment.EncryptedKey\",\"type\":\"object\",\"description\":\"Authentication key (BIO auth), optional\",\"_javaField_\":\"otpBioKey\"}}}";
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
        if (this.otpPinKey!= null) {
            json.add("otpPinKey", otpPinKey);
        }
        // Since otpBioKey is optional, it is written only when set.
        if (this.otpBioKey!= null) {
            json.add("otpBioKey", otpBioKey);
        }
        // Unknown members come after the known fields, in insertion order.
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
        if (!(other instanceof QrPersoData)) {
            return false;
        }
        QrPersoData self = ((QrPersoData) other);
        // Unknown members are compared too, so objects differing only in extra JSON keys are
        // unequal. Map comparison ignores their order.
        return ((((this.otpPinKey == self.otpPinKey)||((this.otpPinKey!= null)&&this.otpPinKey.equals(self.otpPinKey)))&&((this.otpBioKey == self.otpBioKey)||((this.otpBioKey!= null)&&this.otpBioKey.equals(self.otpBioKey))))&&((this.additionalProperties == self.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(self.additionalProperties))))&&((this.version == self.version)||((this.version!= null)&&this.version.equals(self.version)));
    }

    /**
     * Returns map of any other attributes for this object
     *
     * @return
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map. Edits through it change output, equality and hash code.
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
     * Authentication key (BIO auth), optional
     */
    public EncryptedKey getOtpBioKey() {
        return otpBioKey;
    }

    /**
     * Authentication key (PIN auth)
     */
    public EncryptedKey getOtpPinKey() {
        return otpPinKey;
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
        // Must use the same fields as equals to keep equal objects hashing alike.
        result = ((result* 31)+((this.otpPinKey == null)? 0 :this.otpPinKey.hashCode()));
        result = ((result* 31)+((this.otpBioKey == null)? 0 :this.otpBioKey.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.version == null)? 0 :this.version.hashCode()));
        return result;
    }

    /**
     * Merge values from Json into this object
     *
     * @param json Json
     */
    @Override
    public void mergeFrom(JsonAny json) {
        // Current values are kept for members absent from the input. Defaults are not reset, and
        // extra members accumulate across merges.
        fromJsonInput(json);
    }

    /**
     * Sets value of any other attribute for this object
     *
     * @param key
     * @param value
     * @return This instance for chaining
     */
    public QrPersoData setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * Authentication key (BIO auth), optional
     *
     * @param otpBioKey Authentication key (BIO auth), optional
     * @return This instance for chaining
     */
    public QrPersoData setOtpBioKey(EncryptedKey otpBioKey) {
        this.otpBioKey = otpBioKey;
        return this;
    }

    /**
     * Authentication key (PIN auth)
     *
     * @param otpPinKey Authentication key (PIN auth)
     * @return This instance for chaining
     */
    public QrPersoData setOtpPinKey(EncryptedKey otpPinKey) {
        this.otpPinKey = otpPinKey;
        return this;
    }

    /**
     * Plugin data format version, this version = 0 (default)
     *
     * @param version Plugin data format version, this version = 0 (default)
     * @return This instance for chaining
     */
    public QrPersoData setVersion(Integer version) {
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
        // A comma follows each member, and the last character is then replaced by a space.
        // Example: version 0 alone gives "{ "version": 0 }", and no members give "{ }".
        out.append("{ ");
        if (this.version!= null) {
            out.append("\"version\": ");
            out.append(version.toString());
            out.append(',');
        }
        if (this.otpPinKey!= null) {
            out.append("\"otpPinKey\": ");
            otpPinKey.toString(out).append(',');
        }
        if (this.otpBioKey!= null) {
            out.append("\"otpBioKey\": ");
            otpBioKey.toString(out).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput jsonOut = new JsonOutput(out);
            // Unknown members are nested under "_More" to separate them from the known fields.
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
