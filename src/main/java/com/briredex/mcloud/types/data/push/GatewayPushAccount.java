/*
 * Holds a push account made of token, platform and deviceId strings plus any unrecognized JSON
 * keys, and converts it to and from JSON. Parsing enters through from, the JsonAny constructor or
 * mergeFrom, and each of these runs fromJsonInput; output goes through appendTo or toString.
 * GatewayPushRq parses and writes instances of this class as the items of its accounts array. Null
 * fields count as absent: they are omitted on output, and two nulls compare as equal in equals.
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
 * Push notification account
 */
@SuppressWarnings({
        "unused",
        "WeakerAccess"
})
public class GatewayPushAccount
        implements JsonClassSchema, JsonIoMessage, HasValidate
{
    // Written under the key "token"; while it is null, the key is left out of both appendTo and
    // toString output.
    private String token;
    private String platform;
    private String deviceId;
    // Unknown keys in insertion order; this order is reused when they are written back out.
    private Map<String, JsonAny> additionalProperties= new LinkedHashMap<>();

    public GatewayPushAccount() {
    }

    public GatewayPushAccount(JsonAny json) {
        fromJsonInput(json);
    }

    // A JSON null yields null, which GatewayPushRq stores as a null list entry and then skips in
    // appendTo.
    public static GatewayPushAccount from(JsonAny json) {
        if (json.isNull()) {
            return null;
        }
        return new GatewayPushAccount(json);
    }

    public GatewayPushAccount(String token, String platform, String deviceId) {
        this.token = token;
        this.platform = platform;
        this.deviceId = deviceId;
    }

    // Keys are matched case-sensitively, so "deviceId" is recognized, while "device_id" or
    // "deviceid" lands in additionalProperties. A repeated key keeps its last value, and keys that
    // are absent leave their fields untouched.
    private void fromJsonInput(JsonAny json) {
        String name;
        JsonAny value;
        for (Iterator<JsonEntry> it = json.readObject(); it.hasNext(); /**/) {
            JsonEntry field = it.next();
            name = field.getKey();
            value = field.getValue();
            switch (name) {
                case "token":
                    token = value.readString();
                    break;
                case "deviceId":
                    deviceId = value.readString();
                    break;
                case "platform":
                    platform = value.readString();
                    break;
                default:
                    setAdditionalProperty(name, value.readAny());
            }
        }
    }

    /**
     * @see GatewayPushAccount#token
     */
    public String getToken() {
        return this.token;
    }

    /**
     * @see GatewayPushAccount#platform
     */
    public String getPlatform() {
        return this.platform;
    }

    /**
     * @see GatewayPushAccount#deviceId
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/notifications/GatewayPushAccount.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"GatewayPushAccount\",\"description\":\"Push notification account\",\"type\":\"object\",\"properties\":{\"token\":{\"type\":\"string\",\"description\":\"Mobile app push token\",\"_javaField_\":\"token\"},\"platform\":{\"type\":\"string\",\"description\":\"Android/iOS\",\"_javaField_\":\"platform\"},\"deviceId\":{\"type\":\"string\",\"description\":\"android id?\",\"_javaField_\":\"deviceId\"}}}";
    }

    // Emits token, platform and deviceId in that fixed order, followed by the extra keys, skipping
    // any field that is null.
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (token !=null)
            output.add("token", token);
        if (platform !=null)
            output.add("platform", platform);
        if (deviceId !=null)
            output.add("deviceId", deviceId);
        if (!additionalProperties.isEmpty()) {
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
        }
        output.addObjectClose();
        return output;
    }

    /**
     * @see GatewayPushAccount#token
     */
    public GatewayPushAccount setToken(String token) {
        this.token = token;
        return this;
    }

    /**
     * @see GatewayPushAccount#platform
     */
    public GatewayPushAccount setPlatform(String platform) {
        this.platform = platform;
        return this;
    }

    /**
     * @see GatewayPushAccount#deviceId
     */
    public GatewayPushAccount setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    // Hands out the map itself, so changes made through it affect later output, equals and
    // hashCode.
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return (additionalProperties.get(name));
    }

    // Replacing an existing name keeps that key's first position in the LinkedHashMap.
    public GatewayPushAccount setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }


    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    // GatewayPushRq.toString calls this for each non-null account, so this text is embedded inside
    // the request's "accounts" brackets.
    @Override
    public StringBuilder toString(StringBuilder buffer) {
        buffer.append("{ ");
        if (token !=null) {
            buffer.append("\"token\": ");
            JsonOutput.addJsonString(buffer, token);
            buffer.append(',');
        }
        if (platform !=null) {
            buffer.append("\"platform\": ");
            JsonOutput.addJsonString(buffer, platform);
            buffer.append(',');
        }
        if (deviceId !=null) {
            buffer.append("\"deviceId\": ");
            JsonOutput.addJsonString(buffer, deviceId);
            buffer.append(',');
        }
        if (!additionalProperties.isEmpty()) {
            JsonOutput output = new JsonOutput(buffer);
            buffer.append("\"_More\": { ");
            for (String name : additionalProperties.keySet())
                output.add(name, additionalProperties.get(name));
            buffer.append(" },");
        }
        // Replaces the trailing comma, or the space of "{ " when no field was written. With token
        // "t" and platform "p", the text { "token": "t","platform": "p", becomes { "token":
        // "t","platform": "p" }.
        buffer.setCharAt(buffer.length() - 1, ' ');
        buffer.append('}');
        return buffer;
    }

    // Combines the four values that equals compares, so equal accounts hash alike and can be used
    // in hash-based collections.
    @Override
    public int hashCode() {
        int hash = 1;
        hash = ((hash*31)+((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        hash = ((hash*31)+((this.deviceId == null)? 0 :this.deviceId.hashCode()));
        hash = ((hash*31)+((this.platform == null)? 0 :this.platform.hashCode()));
        hash = ((hash*31)+((this.token == null)? 0 :this.token.hashCode()));
        return hash;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof GatewayPushAccount) == false) {
            return false;
        }
        GatewayPushAccount rhs = ((GatewayPushAccount) other);
        return (((((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties)))&&((this.deviceId == rhs.deviceId)||((this.deviceId!= null)&&this.deviceId.equals(rhs.deviceId))))&&((this.platform == rhs.platform)||((this.platform!= null)&&this.platform.equals(rhs.platform))))&&((this.token == rhs.token)||((this.token!= null)&&this.token.equals(rhs.token))));
    }

    // Overwrites only the fields whose keys appear in the JSON, and adds or replaces extra keys.
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    // No checks are made; any combination of values is accepted.
    @Override
    public void validate() throws ValidationException {
    }

}
