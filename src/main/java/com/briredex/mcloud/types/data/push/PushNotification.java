/*
 * Models a push notification request that can be read from and written to both CBOR and JSON. In
 * CBOR, each field is keyed by a fixed integer index from 1 to 5. In JSON, it is keyed by its
 * property name. Both decoders write into the same five fields, and the public constructors and
 * mergeFrom overloads go through them. The JSON side keeps unknown keys as extra properties, while
 * the CBOR side rejects unknown indexes and never writes the extras. equals, hashCode and the
 * debug toString all cover the five fields plus the extras.
 */
package com.briredex.mcloud.types.data.push;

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
import com.briredex.mcloud.types.basic.AppPlatform;
import com.briredex.mcloud.types.basic.PushData;
import com.briredex.mcloud.types.basic.PushId;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 *
 * <p>Push notification request</p>
 * <details><summary>JSON schema ./data/notifications/PushNotification.json</summary><pre><code>
 * Do not change/remove indexes or fields! Keep backward compatibility!
 * </code></pre></details>
 *
 */
public class PushNotification implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Push notification request
     */
    public PushNotification() {
    }

    /**
     * Push notification request
     */
    public PushNotification(CborObject cbor) {
        // Decodes the CBOR map into fields; an unknown index throws CborException from inside the
        // constructor.
        this.fromCborObject(cbor);
    }

    /**
     * Push notification request
     */
    public PushNotification(JsonAny json) {
        this.fromJsonInput(json);
    }

    /**
     * Push notification request
     */
    public PushNotification(final PushId pushId, final PushData data, final String appType, final AppPlatform platform, final Long deadline) {
        this.pushId = pushId;
        this.data = data;
        this.appType = appType;
        this.platform = platform;
        this.deadline = deadline;
    }

    /**
     * Convert cbor to class instance
     */
    public static PushNotification from(CborValue cbor) {
        // Unlike the JSON factory, this one has no null check and always builds an instance from
        // cbor.asObject().
        return new PushNotification(cbor.asObject());
    }

    /**
     * Convert json to class instance
     */
    public static PushNotification from(JsonAny json) {
        if (json.isNull()) return null;
        return new PushNotification(json);
    }

    /**
     * Convert cbor to class instance
     */
    private void fromCborObject(CborObject cbor) {
        // Map keys are read as integers and cast to int, and each index picks one field; a
        // repeated index leaves the last value in place.
        final Iterator<CborPair> objectIterator = cbor.iterator();
        while (objectIterator.hasNext()) {
            CborPair pair = objectIterator.next();
            int fieldIndex = (int) pair.getKey().asInt();
            CborValue fieldValue = pair.getValue();
            // The indexes must stay in step with appendTo(CborOutput) and with the "index" values
            // in getJsonSchema: 1 is pushId, 2 is data, 3 is appType, 4 is platform and 5 is
            // deadline.
            switch (fieldIndex) {
                case 1:
                    pushId = PushId.from(fieldValue);
                    break;
                case 2:
                    data = PushData.from(fieldValue);
                    break;
                case 3:
                    appType = fieldValue.asString();
                    break;
                case 4:
                    platform = AppPlatform.from(fieldValue);
                    break;
                case 5:
                    // The long read here is boxed into deadline, so any deadline present in the
                    // CBOR input makes the field non-null.
                    deadline = fieldValue.asLong();
                    break;
                default:
                    // The CBOR path is strict: any index outside 1 to 5 aborts decoding, and
                    // fields read before it stay set.
                    throw new CborException("Unexpected member index: " + fieldIndex);
            }
        }
    }

    /**
     * Convert json to class instance
     */
    private void fromJsonInput(JsonAny json) {
        // Keys repeat in effect the CBOR switch by name. Absent keys leave fields untouched, which
        // is why mergeFrom can overlay a partial update.
        Iterator<JsonEntry> objectIterator = json.readObject();
        while (objectIterator.hasNext()) {
            JsonEntry jsonEntry = objectIterator.next();
            String fieldName = jsonEntry.getKey();
            JsonAny fieldValue = jsonEntry.getValue();
            switch (fieldName) {
                case "pushId":
                    pushId = PushId.from(fieldValue);
                    break;
                case "data":
                    data = PushData.from(fieldValue);
                    break;
                case "appType":
                    appType = fieldValue.readString();
                    break;
                case "platform":
                    platform = AppPlatform.from(fieldValue);
                    break;
                case "deadline":
                    deadline = fieldValue.readLong();
                    break;
                default:
                    // Unknown JSON keys are kept, not rejected, so JSON input is more lenient than
                    // CBOR input.
                    setAdditionalProperty(fieldName, fieldValue.readAny());
                    break;
            }
        }
    }

    /**
     * JsonClassSchema Interface method
     */
    public static String getJsonSchema() {
        // The "index" entries in this schema are the CBOR keys used by fromCborObject and
        // appendTo(CborOutput); the class header's rule against changing indexes applies to both.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/PushNotification.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"PushNotification\",\"description\":\"Push notification request\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"pushId\":{\"$ref\":\"../../basic/PushId.json\",\"description\":\"Notification address\",\"index\":1,\"_javaField_\":\"pushId\"},\"data\":{\"$ref\":\"../../basic/PushData.json\",\"description\":\"Notification data\",\"index\":2,\"_javaField_\":\"data\"},\"appType\":{\"type\":\"string\",\"description\":\"In multi-app environment some app types may use different push service settings\",\"index\":3,\"_javaField_\":\"appType\"},\"platform\":{\"$ref\":\"../../basic/AppPlatform.json\",\"description\":\"Device platform (Android/iOS etc.)\",\"index\":4,\"_javaField_\":\"platform\"},\"deadline\":{\"type\":\"integer\",\"format\":\"long\",\"description\":\"Push notification deadline\",\"index\":5,\"_javaField_\":\"deadline\"}}}";
    }

    /**
     * CBOR representation
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        // Fields are written as integer-keyed pairs, and null fields are left out, so the decoder
        // leaves them null.
        output.addMap();
        // FldRef
        if (pushId != null) {
            output.add(1L).add(pushId);
        }
        // FldRef
        if (data != null) {
            output.add(2L).add(data);
        }
        // FldText
        if (appType != null) {
            output.add(3L).add(appType);
        }
        // FldEnum
        if (platform != null) {
            // The platform goes out as its ordinal position, so reordering AppPlatform constants
            // changes what existing CBOR data means.
            output.add(4L).add(platform.ordinal());
        }
        // FldLong
        if (deadline != null) {
            // Unboxed before writing, which the null check above makes possible; for example,
            // deadline 1000 is written as key 5 followed by the number 1000.
            output.add(5L).add(deadline.longValue());
        }
        // Closes the map opened by addMap. Extra properties are not part of the CBOR form, so a
        // JSON-to-CBOR round trip drops them.
        output.addBreak();
        return output;
    }

    /**
     * JSON represenation
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Null fields are omitted rather than written as null. Here platform is passed as an
        // object rather than an ordinal, so its JSON form comes from AppPlatform itself.
        output.addObjectOpen();
        // FldRef
        if (pushId != null) {
            output.add("pushId", pushId);
        }
        // FldRef
        if (data != null) {
            output.add("data", data);
        }
        // FldText
        if (appType != null) {
            output.add("appType", appType);
        }
        // FldEnum
        if (platform != null) {
            output.add("platform", platform);
        }
        // FldLong
        if (deadline != null) {
            // Written as a JSON number via longValue, matching the integer/long type in the
            // schema.
            output.add("deadline", deadline.longValue());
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
        if ((other instanceof PushNotification) == false) {
            return false;
        }
        PushNotification rhs = ((PushNotification) other);
        // Equality compares all five fields and the extra-property map, with null matching only
        // null.
        return ((((((((this.pushId == rhs.pushId)||((this.pushId!= null)&&this.pushId.equals(rhs.pushId)))&&((this.data == rhs.data)||((this.data!= null)&&this.data.equals(rhs.data))))&&((this.appType == rhs.appType)||((this.appType!= null)&&this.appType.equals(rhs.appType))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.deadline == rhs.deadline)||((this.deadline!= null)&&this.deadline.equals(rhs.deadline))))&&((this.platform == rhs.platform)||((this.platform!= null)&&this.platform.equals(rhs.platform)))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return this.additionalProperties.get(name);
    }

    public String getAppType() {
        return this.appType;
    }

    public PushData getData() {
        return this.data;
    }

    public Long getDeadline() {
        return this.deadline;
    }

    public AppPlatform getPlatform() {
        return this.platform;
    }

    public PushId getPushId() {
        return this.pushId;
    }

    @Override
    public int hashCode() {
        // Combines the same six values that equals compares, each weighted by 31 with null
        // counting as 0.
        int result = 1;
        result = ((result* 31)+((this.pushId == null)? 0 :this.pushId.hashCode()));
        result = ((result* 31)+((this.data == null)? 0 :this.data.hashCode()));
        result = ((result* 31)+((this.appType == null)? 0 :this.appType.hashCode()));
        result = ((result* 31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.deadline == null)? 0 :this.deadline.hashCode()));
        result = ((result* 31)+((this.platform == null)? 0 :this.platform.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cbor) {
        // Overlays CBOR input: indexes present overwrite their fields, and the rest keep their
        // current values.
        this.fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(JsonAny json) {
        // Overlays JSON input the same way and also adds or replaces extra properties.
        this.fromJsonInput(json);
    }

    /**
     * Adds or replaces one extra property; appendTo(JsonOutput) writes it out, but
     * appendTo(CborOutput) does not.
     */
    public PushNotification setAdditionalProperty(String name, JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public PushNotification setAppType(String appType) {
        this.appType = appType;
        return this;
    }

    public PushNotification setData(PushData data) {
        this.data = data;
        return this;
    }

    public PushNotification setDeadline(Long deadline) {
        this.deadline = deadline;
        return this;
    }

    public PushNotification setPlatform(AppPlatform platform) {
        this.platform = platform;
        return this;
    }

    public PushNotification setPushId(PushId pushId) {
        this.pushId = pushId;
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
        // Builds the debug form by appending each present field with a trailing comma, then
        // turning the final character into a space; with only deadline 5 set, the result is {
        // "deadline": 5 }.
        output.append("{ ");
        if (pushId != null) {
            output.append("\"pushId\": ");
            pushId.toString(output).append(',');
        }
        if (data != null) {
            output.append("\"data\": ");
            data.toString(output).append(',');
        }
        if (appType != null) {
            output.append("\"appType\": ");
            JsonOutput.addJsonString(output, appType);
            output.append(',');
        }
        if (platform != null) {
            output.append("\"platform\": ");
            platform.toString(output).append(',');
        }
        if (deadline != null) {
            output.append("\"deadline\": ");
            // Appended as the bare decimal digits of the Long, with no quoting.
            output.append(deadline.toString());
            output.append(',');
        }
        // ClassSchemaExtension
        if (!additionalProperties.isEmpty()) {
            final JsonOutput out = new JsonOutput(output);
            // Extra properties are grouped under "_More" in this debug form only; the JSON form
            // lists them next to the known keys.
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
     * Holds the extra JSON keys in insertion order. It is created here and never reassigned, so
     * the code that reads it does not need a null check.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Notification address
     *
     */
    private PushId pushId;
    /**
     * Notification data
     *
     */
    private PushData data;
    /**
     * In multi-app environment some app types may use different push service settings
     *
     */
    private String appType;
    /**
     * Device platform (Android/iOS etc.)
     *
     */
    private AppPlatform platform;
    /**
     * Push notification deadline
     *
     */
    private Long deadline;

}
