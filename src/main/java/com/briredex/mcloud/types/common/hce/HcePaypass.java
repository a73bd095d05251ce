/*
 * Holds a plugin profile made of one version string, carried in CBOR under integer index 1 or in
 * JSON under the name version. Input goes through fromCborObject or fromJsonInput, both of which
 * assign only what is present, and output through the two appendTo methods and toString skips a
 * null version. Unknown JSON names are retained in additionalProperties and written back in JSON
 * and toString. The CBOR writer emits only the version, and the CBOR reader rejects any other
 * index.
 */
package com.briredex.mcloud.types.common.hce;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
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
 * Application plugin profile
 */
public class HcePaypass implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private String version;
    /**
     * Insertion-ordered holder for JSON members other than version. It is never null and takes
     * part in equals and hashCode.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public HcePaypass() {
        super();
    }

    public HcePaypass(CborObject cborObject) {
        super();
        fromCborObject(cborObject);
    }

    public HcePaypass(JsonAny jsonObject) {
        super();
        fromJsonInput(jsonObject);
    }

    /**
     * Creates instance of HcePaypass class
     * 
     * @param version Plugin/profile version
     */
    public HcePaypass(String version) {
        this.version = version;
    }

    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/common/hce/HcePaypass.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"HcePaypass\",\"description\":\"Application plugin profile\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"version\":{\"type\":\"string\",\"description\":\"Plugin/profile version\",\"index\":1,\"_javaField_\":\"version\"}}}";
    }

    public static HcePaypass from(CborValue cborValue) {
        return new HcePaypass(cborValue.asObject());
    }

    public CborOutput appendTo(CborOutput output) {
        // Writes at most one entry, under key 1. The map is ended by a break marker, so an unset
        // version produces an empty map.
        output.addMap();
        if (version != null)
            output.add(1l).add(version);
        output.addBreak();
        return output;
    }

    public static HcePaypass from(JsonAny jsonValue) {
        // A JSON null gives null instead of an empty instance, which is how HceModuleState ends up
        // with a null paypass.
        if (jsonValue.isNull())
            return null;
        else
            return new HcePaypass(jsonValue);
    }

    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (version != null)
            output.add("version", version);
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
        }
        output.addObjectClose();
        return output;
    }

    public void validate() throws ValidationException {
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof HcePaypass))
            return false;
        HcePaypass object = (HcePaypass) obj;
        return (((version == object.version) || ((version != null) && version.equals(object.version))) && ((additionalProperties == object.additionalProperties) || ((additionalProperties != null) && additionalProperties.equals(object.additionalProperties))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, so edits made through it change this instance's output, equality
        // and hash.
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public String getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Folds version and the property map with multiplier 31. An empty instance gives 31*31 =
        // 961, since the null version and the empty map both contribute 0.
        int result = 1;
        result = ((result * 31) + ((version == null) ? 0 : version.hashCode()));
        result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
        return result;
    }

    public void mergeFrom(CborObject cborObject) {
        // Overwrites version only if the map contains index 1; otherwise the current value is
        // kept.
        fromCborObject(cborObject);
    }

    public void mergeFrom(JsonAny jsonObject) {
        fromJsonInput(jsonObject);
    }

    public HcePaypass setAdditionalProperty(String key, JsonAny value) {
        additionalProperties.put(key, value);
        return this;
    }

    public HcePaypass setVersion(String version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    public StringBuilder toString(StringBuilder output) {
        output.append("{ ");
        if (version != null) {
            output.append("\"version\": ");
            JsonOutput.addJsonString(output, version);
            output.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput json = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (String name : additionalProperties.keySet())
                json.add(name, additionalProperties.get(name));
            output.append(" },");
        }
        // Replaces the comma that ends the last member with a space. Version "2" renders as {
        // "version": "2" }, and an empty instance renders as { }.
        output.setCharAt(output.length() - 1, ' ');
        output.append('}');
        return output;
    }

    private void fromCborObject(CborObject object) {
        // A repeated index 1 keeps the last value, and any other index throws CborException.
        for (CborPair pair : object) {
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    version = value.asString();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(JsonAny jsonObject) {
        for (Iterator<JsonEntry> i = jsonObject.readObject(); i.hasNext();) {
            JsonEntry entry = i.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            // Dispatches on the name's hash first. The case constant only matches a hash, so
            // equals confirms the name. When equals fails, control falls through to default
            // because the break sits inside the if, so a different name with the same hash is
            // stored as an additional property rather than lost.
            switch (name.hashCode()) {
                case 351608024:
                    if (name.equals("version")) {
                        version = value.readString();
                        break;
                    }
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }
}
