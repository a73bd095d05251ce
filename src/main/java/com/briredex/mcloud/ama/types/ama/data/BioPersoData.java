/*
 * Holds biometrics plugin personalization data (a format version and an encrypted authentication
 * key) and keeps any unrecognized JSON members in an ordered map; only JSON is supported.
 * Construction from JSON and mergeFrom share one reader that assigns the recognized members and
 * stores all the others. appendTo writes the non-null known fields first and then the extra
 * members at the top level. toString gives a debug form that nests the extras under "_More".
 */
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

public class BioPersoData implements JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Defaults to 0, the schema default; because appendTo skips only null, a default instance
     * still writes "version": 0.
     */
    private Integer version = 0;
    private EncryptedKey authKey;
    /**
     * Insertion order is kept so the extra members are written back in the order they were read.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    public BioPersoData() {
    }
    
    public BioPersoData(Integer version, EncryptedKey authKey) {
        this.version = version;
        this.authKey = authKey;
    }
    
    public BioPersoData(JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * A JSON null gives null instead of an instance with default fields.
     */
    public static BioPersoData from(JsonAny json) {
        return json.isNull() ? null : new BioPersoData(json);
    }
    
    public static String getJsonSchema() {
        return "{\"$id\":\"https://vendor.example/scheme/mcloud/ama/data/BioPersoData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"BioPersoData\",\"description\":\"Biometrics plugin personalization data\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"integer\",\"description\":\"Plugin data format version, this version = 0 (default)\",\"default\":0,\"_javaField_\":\"version\"},\"authKey\":{\"existingJavaType\":\"com.briredex.mcloud.types.data.enrollment.EncryptedKey\",\"type\":\"object\",\"description\":\"Authentication key\",\"_javaField_\":\"authKey\"}}}";
    }
    
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }
    
    /**
     * Every member ends with a comma, and setCharAt replaces the last one with a space: a default
     * instance prints `{ "version": 0 }`, and one with version set to null and nothing else set
     * prints "{ }".
     */
    @Override
    public StringBuilder toString(StringBuilder string) {
        string.append("{ ");
        if (version!= null) {
            string.append("\"version\": ");
            string.append(version.toString());
            string.append(',');
        }
        if (authKey != null) {
            string.append("\"authKey\": "); authKey.toString(string).append(',');
        }
        if (! additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(string);
            string.append("\"_More\": { ");
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
                        string.append(" },");
        }
        string.setCharAt(string.length()-1, ' ');
        string.append('}');
        return string;
    }
    
    /**
     * A repeated name overwrites the earlier value; since fields are assigned in place, mergeFrom
     * keeps any field that the input does not mention.
     */
    private void fromJsonInput(JsonAny json) {
        for (Iterator<JsonEntry> i = json.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String name = entry.getKey();
            JsonAny val = entry.getValue();
            switch (name) {
                case "version": {
                    version = val.readInt();
                    break;
                }
                case "authKey": {
                    authKey = EncryptedKey.from(val);
                    break;
                }
                // Unknown names are stored rather than rejected, so they survive a JSON round
                // trip.
                default: setAdditionalProperty(name, val.readAny());
            }
        }
    }
    
    /**
     * Returns the live map; changes made through it affect appendTo, equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }
    
    public EncryptedKey getAuthKey() {
        return authKey;
    }
    
    public Integer getVersion() {
        return version;
    }
    
    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (version != null) {
            json.add("version", version.intValue() );
        }
        if (authKey != null) {
            json.add("authKey", authKey);
        }
        if (! additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet()) {
                json.add(name, additionalProperties.get(name));
            }
                    }
        json.addObjectClose();
        return json;
    }
    
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }
    
    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (! (obj instanceof BioPersoData)) {
            return false;
        }
        BioPersoData other = ((BioPersoData) obj);
        // Boxed values are compared with equals, so version 0 and a null version are different.
        return ((authKey == other.authKey) || ((authKey!= null) && authKey.equals(other.authKey)))
                && ((additionalProperties == other.additionalProperties) || ((additionalProperties!= null) && additionalProperties.equals(other.additionalProperties)))
                && ((version == other.version) || ((version!= null) && version.equals(other.version)));
    }
    
    @Override
    public int hashCode() {
        int result;
        result = 1;
        // Hashes the same three fields that equals compares, so equal instances get equal hashes.
        result = ((result* 31)+((authKey == null)? 0 :authKey.hashCode()));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((version == null)? 0 :version.hashCode()));
        return result;
    }
    
    public BioPersoData setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }
    
    public BioPersoData setAuthKey(EncryptedKey authKey) {
        this.authKey = authKey;
        return this;
    }
    
    public BioPersoData setVersion(Integer version) {
        this.version = version;
        return this;
    }

    @Override
    public void validate() throws ValidationException {
    }

}
