/*
 * Carries a push-notification payload, three byte arrays (id, appId, data) and two strings
 * (module, type), converted to and from CBOR and JSON. CBOR uses integer keys 1 to 5 in that field
 * order, while JSON uses the field names and carries the byte arrays as base64 strings.
 * Constructors, the from factories and mergeFrom all feed fromCborObject or fromJsonInput, and the
 * two appendTo overloads write the matching forms. Unknown JSON members are kept in
 * additionalProperties and reappear only in JSON and toString output.
 */
package com.briredex.mcloud.types.basic;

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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

@SuppressWarnings("unused")
public class PushData implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Unknown JSON members in arrival order; every constructor creates the map before any
     * decoding, so fromJsonInput can store into it.
     */
    private Map<String, JsonAny> additionalProperties;

    /**
     * Notification unique id
     */
    private byte[] id;
    /**
     * App instance id (in case of app reinstall)
     */
    private byte[] appId;
    /**
     * Destination sdk/module/plugin (for multi-module apps)
     */
    private String module;
    /**
     * Notification type (app/module specific)
     */
    private String type;
    /**
     * Notification data (opaque)
     */
    private byte[] data;

    public PushData() {
        additionalProperties = new LinkedHashMap<>();
    }

    public PushData(CborObject co) {
        // Decodes the CBOR map at once; an unexpected integer key makes construction fail with
        // CborException.
        additionalProperties = new LinkedHashMap<>();
        fromCborObject(co);
    }

    public PushData(JsonAny ja) {
        additionalProperties = new LinkedHashMap<>();
        fromJsonInput(ja);
    }

    /**
     * Arrays are stored by reference, not copied, so later writes into a passed array change this
     * object, its output and its hash code. A null argument leaves that field out of the output.
     */
    public PushData(byte[] id, byte[] appId, String module, String type, byte[] data) {
        this.id = id;
        this.appId = appId;
        this.module = module;
        this.type = type;
        this.data = data;
        additionalProperties = new LinkedHashMap<>();
    }

    public static PushData from(CborValue value) {
        // No null check here, unlike the JSON factory; value.asObject() decides what happens for a
        // value that is not a map.
        return new PushData(value.asObject());
    }

    public static PushData from(JsonAny ja) {
        // A JSON null yields a null reference rather than an empty instance.
        return ja.isNull() ? null : new PushData(ja);
    }

    @Override
    public void mergeFrom(CborObject co) {
        // Overwrites only fields present in the map; absent fields keep their values.
        fromCborObject(co);
    }

    @Override
    public void mergeFrom(JsonAny ja) {
        // Named fields are overwritten, others kept, and unknown names are added to or replaced in
        // additionalProperties.
        fromJsonInput(ja);
    }

    /**
     * CBOR carries id, appId and data as byte strings read with asBytes, so no base64 step is
     * needed. A repeated key lets the later value win, and a key outside 1 to 5 throws
     * CborException, leaving earlier assignments in place.
     */
    private void fromCborObject(CborObject co) {
        for (CborPair pair : co) {
            int fieldIndex = pair.getKey().asInt();
            CborValue value = pair.getValue();
            switch (fieldIndex) {
                case 1:    //id
                    id = value.asBytes();
                    break;
                case 2:    //appId
                    appId = value.asBytes();
                    break;
                case 3:    //module
                    module = value.asString();
                    break;
                case 4:    //type
                    type = value.asString();
                    break;
                case 5:    //data
                    data = value.asBytes();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + fieldIndex);
            }
        }
    }

    /**
     * Byte fields arrive as JSON strings and are turned back into bytes with JsonSource.decode64;
     * the schema marks them as base64url. Any other name is kept in additionalProperties instead
     * of causing an error.
     */
    private void fromJsonInput(JsonAny ja) {
        for (Iterator<JsonEntry> it = ja.readObject(); it.hasNext(); ) {
            JsonEntry entry = it.next();
            String name = entry.getKey();
            JsonAny value = entry.getValue();
            switch (name) {
                case "id":
                    id = JsonSource.decode64(value.readString());
                    break;
                case "appId":
                    appId = JsonSource.decode64(value.readString());
                    break;
                case "module":
                    module = value.readString();
                    break;
                case "type":
                    type = value.readString();
                    break;
                case "data":
                    data = JsonSource.decode64(value.readString());
                    break;
                default:
                    this.setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * Returns a fixed draft-07 JSON Schema whose index values must match the CBOR keys used in
     * fromCborObject and appendTo(CborOutput).
     */
    static public String getJsonSchema() {
        return "{\"$id\":\"https://schema-host.example/scheme/mcloud/basic/PushData.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PushData\",\"description\":\"Push data for notifications\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Notification unique id\",\"index\":1,\"_javaField_\":\"id\"},\"appId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"App instance id (in case of app reinstall)\",\"index\":2,\"_javaField_\":\"appId\"},\"module\":{\"type\":\"string\",\"description\":\"Destination sdk/module/plugin (for multi-module apps)\",\"index\":3,\"_javaField_\":\"module\"},\"type\":{\"type\":\"string\",\"description\":\"Notification type (app/module specific)\",\"index\":4,\"_javaField_\":\"type\"},\"data\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Notification data (opaque)\",\"index\":5,\"_javaField_\":\"data\"}}}";
    }

    /**
     * Performs no checks, so any mix of null and non-null fields passes.
     */
    @Override
    public void validate() throws ValidationException {
    }

    //fields setters
    public PushData setId(byte[] value) {
        // Setters store the given array itself and return this for chaining.
        id = value;
        return this;
    }

    public PushData setAppId(byte[] value) {
        appId = value;
        return this;
    }

    public PushData setModule(String value) {
        module = value;
        return this;
    }

    public PushData setType(String value) {
        type = value;
        return this;
    }

    public PushData setData(byte[] value) {
        data = value;
        return this;
    }

    //fields getters
    public byte[] getId() {
        // Returns the stored array itself, so writing into it changes this object and its hash
        // code.
        return id;
    }

    public byte[] getAppId() {
        return appId;
    }

    public String getModule() {
        return module;
    }

    public String getType() {
        return type;
    }

    public byte[] getData() {
        return data;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map; changes through it show up in JSON output, toString, equals and
        // hashCode.
        return additionalProperties;
    }

    public PushData setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);

        return this;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is opened with addMap and closed with addBreak; byte fields are written as raw
        // bytes under keys 1, 2 and 5, strings under 3 and 4, and null fields are skipped.
        // additionalProperties are not written, so a CBOR round trip drops them.
        output.addMap();
        if (id != null) {
            output.add(1L).add(id);
        }
        if (appId != null) {
            output.add(2L).add(appId);
        }
        if (module != null) {
            output.add(3L).add(module);
        }
        if (type != null) {
            output.add(4L).add(type);
        }
        if (data != null) {
            output.add(5L).add(data);
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Byte fields are written with addBase64, matching the decode64 step in fromJsonInput;
        // extra members follow the typed fields in insertion order.
        output.addObjectOpen();
        if (id != null) {
            output.addBase64("id", id, true);
        }
        if (appId != null) {
            output.addBase64("appId", appId, true);
        }
        if (module != null) {
            output.add("module", module);
        }
        if (type != null) {
            output.add("type", type);
        }
        if (data != null) {
            output.addBase64("data", data, true);
        }
        if (!additionalProperties.isEmpty()) {
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public String toString() {
        // Delegates to toString(StringBuilder) with a fresh builder.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Byte fields are rendered inline as quoted base64url text, strings through addJsonString,
        // each entry ending in a comma that the final setCharAt turns into a space. With only type
        // set the result is { "type": "..." }, and with nothing set it is "{ }".
        sb.append("{ ");
        if (id != null) {
            sb.append("\"id\": \"");
            JsonOutput.base64url(sb, id).append("\",");
        }
        if (appId != null) {
            sb.append("\"appId\": \"");
            JsonOutput.base64url(sb, appId).append("\",");
        }
        if (module != null) {
            sb.append("\"module\": ");
            JsonOutput.addJsonString(sb, module);
            sb.append(',');
        }
        if (type != null) {
            sb.append("\"type\": ");
            JsonOutput.addJsonString(sb, type);
            sb.append(',');
        }
        if (data != null) {
            sb.append("\"data\": \"");
            JsonOutput.base64url(sb, data).append("\",");
        }
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput is built over the same builder, so the extra members land between the
            // "_More" braces.
            JsonOutput output = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            sb.append(" },");

        }
        sb.setCharAt(sb.length() - 1, ' ');
        return sb.append('}');
    }

    @Override
    public int hashCode() {
        // Arrays.hashCode hashes byte contents and gives 0 for null, so instances with equal bytes
        // in different arrays hash alike, matching equals.
        final int prime = 31;
        int result = 1;
        result = prime * result + Arrays.hashCode(data);
        result = prime * result + Arrays.hashCode(appId);
        result = prime * result + ((module == null) ? 0 : module.hashCode());
        result = prime * result + Arrays.hashCode(id);
        result = prime * result + ((additionalProperties == null) ? 0 : additionalProperties.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Arrays.equals compares byte contents and treats two nulls as equal, so two instances
        // holding distinct arrays with the same bytes are equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof PushData)) {
            return false;
        }
        PushData other = (PushData) obj;
        return Arrays.equals(data, other.data)
            && Arrays.equals(appId, other.appId)
            && (module == other.module || (module != null && module.equals(other.module)))
            && Arrays.equals(id, other.id)
            && (additionalProperties == other.additionalProperties
            || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)))
            && (type == other.type || (type != null && type.equals(other.type)));
    }
}
