/*
 * Holds the identifying details of a device and application, and converts them to and from two
 * forms: CBOR maps keyed by the integers 1 to 5, and JSON objects keyed by member name. The
 * constructors and mergeFrom share one decoding path per format, which walks the input once and
 * assigns each recognised member. Both writers emit only the non-null members, in index order.
 * Unrecognised JSON names are kept in additionalProperties and written back out, but an
 * unrecognised CBOR index stops decoding with a CborException. DeviceId nests as member 1 and is
 * handled through its own from and appendTo methods.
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

/**
 * Device/App Identification
 */
public class DeviceAppId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Collects JSON members whose names match no field, keyed by name in arrival order
     * (LinkedHashMap), so appendTo(JsonOutput) and toString can reproduce them. Nothing in the
     * CBOR path reads or fills it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    // 1
    private DeviceId deviceId;
    // 2
    private String appType;
    // 3
    private byte[] appId;
    // 4
    private String appVersion;
    // 5
    private byte[] clientId;

    public DeviceAppId() {
    }

    /**
     * Starts from all-null fields and fills only the indexes present in the map, so absent members
     * stay null.
     */
    public DeviceAppId(final CborObject cbor) {
        fromCborObject(cbor);
    }

    public DeviceAppId(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Stores the caller's array references as given; later changes to those arrays show through
     * this object. additionalProperties starts empty.
     */
    public DeviceAppId(
            DeviceId deviceId,
            String appType,
            byte[] appId,
            String appVersion,
            byte[] clientId) {
        this.deviceId = deviceId;
        this.appType = appType;
        this.appId = appId;
        this.appVersion = appVersion;
        this.clientId = clientId;
    }

    /**
     * Unlike the JSON overload there is no null check here: the value must be a CBOR map, since
     * asObject is called directly.
     */
    public static DeviceAppId from(final CborValue cbor) {
        return new DeviceAppId(cbor.asObject());
    }

    /**
     * A JSON null yields a null DeviceAppId rather than an empty one, so optional nested members
     * decode to null.
     */
    public static DeviceAppId from(final JsonAny json) {
        if(json.isNull()) return null;
        return new DeviceAppId(json);
    }

    /**
     * Assignments overwrite, so a repeated index keeps the last value. Fields whose index is
     * absent keep their current value, which is what lets mergeFrom layer updates.
     */
    private void fromCborObject(final CborObject cbor) {
        for(final CborPair pair : cbor) {
            // The CBOR key is narrowed to int before the switch, so indexes are expected to be
            // small integers.
            final int index = (int)pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch(index) {
                case 1: this.deviceId = DeviceId.from(value); continue;// optional
                case 2: this.appType = value.asString(); continue;// optional
                case 3: this.appId = value.asBytes(); continue;// optional
                case 4: this.appVersion = value.asString(); continue;// optional
                case 5: this.clientId = value.asBytes(); continue;// optional
                // Any index other than 1 to 5 aborts the whole decode. Fields already assigned
                // from earlier pairs stay set on this object.
                default: throw new CborException("Unexpected member index: "+index);
            }
        }
    }

    private void fromJsonInput(final JsonAny json) {
        final Iterator<JsonEntry> it = json.readObject();
        while(it.hasNext()) {
            final JsonEntry entry = it.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch(key) {
                case "deviceId": this.deviceId = DeviceId.from(value); continue;// optional
                case "appType": this.appType = value.readString(); continue;// optional
                // JSON carries byte members as base64 text, matching the base64url format in the
                // schema and in toString.
                case "appId": this.appId = JsonSource.decode64(value.readString()); continue;// optional
                case "appVersion": this.appVersion = value.readString(); continue;// optional
                case "clientId": this.clientId = JsonSource.decode64(value.readString()); continue;// optional
                // Unknown keys are stored rather than rejected. A repeated unknown key replaces
                // the earlier value through setAdditionalProperty.
                default: setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * Returns fixed schema text for the five members. Each property's "index" matches the CBOR key
     * used in fromCborObject and appendTo(CborOutput), so any change to a member must be made in
     * all three places.
     */
    public static String getJsonSchema() {
        return
            "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/DeviceAppId.json\","+
             "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
             "\"title\":\"DeviceAppId\","+
             "\"description\":\"Device/App Identification\","+
             "\"type\":\"object\","+
             "\"properties\":{"+
              "\"deviceId\":{"+
               "\"$ref\":\"./DeviceId.json\","+
               "\"description\":\"Device id & platform\","+
               "\"index\":1,"+
               "\"_javaField_\":\"deviceId\""+
              "},"+
              "\"appType\":{"+
               "\"type\":\"string\","+
               "\"description\":\"Application type name\","+
               "\"index\":2,"+
               "\"_javaField_\":\"appType\""+
              "},"+
              "\"appId\":{"+
               "\"type\":\"string\","+
               "\"format\":\"base64url\","+
               "\"description\":\"128 bit unique identifier\","+
               "\"index\":3,"+
               "\"_javaField_\":\"appId\""+
              "},"+
              "\"appVersion\":{"+
               "\"type\":\"string\","+
               "\"description\":\"Application version\","+
               "\"index\":4,"+
               "\"_javaField_\":\"appVersion\""+
              "},"+
              "\"clientId\":{"+
               "\"type\":\"string\","+
               "\"format\":\"base64url\","+
               "\"description\":\"Device owner client id if known\","+
               "\"index\":5,"+
               "\"_javaField_\":\"clientId\""+
              "}"+
             "}"+
            "}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        // The map is opened without a member count and closed by addBreak, so members can be
        // skipped when null without counting them first.
        output.addMap();
        if(this.deviceId != null) output.add(1L).add(this.deviceId);
        if(this.appType != null) output.add(2L).add(this.appType);
        if(this.appId != null) output.add(3L).add(this.appId);
        if(this.appVersion != null) output.add(4L).add(this.appVersion);
        if(this.clientId != null) output.add(5L).add(this.clientId);
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        if(this.deviceId != null) output.add("deviceId", this.deviceId);
        if(this.appType != null) output.add("appType", this.appType);
        // Byte arrays go out as base64 strings so fromJsonInput can decode them with decode64.
        if(this.appId != null) output.addBase64("appId", this.appId, true);
        if(this.appVersion != null) output.add("appVersion", this.appVersion);
        if(this.clientId != null) output.addBase64("clientId", this.clientId, true);
        // Extra members follow the known ones, in insertion order, so a JSON round trip keeps
        // unknown data.
        if(!this.additionalProperties.isEmpty()) {
            for(final String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object other) {
        if(other == this) {
            return true;
        }
        if((other instanceof DeviceAppId) == false) {
            return false;
        }
        final DeviceAppId rhs = ((DeviceAppId) other);
        // Byte arrays compare by content via Arrays.equals. additionalProperties is included, so
        // two objects that differ only in an unknown JSON member are unequal.
        return (((((((this.appVersion == rhs.appVersion)||((this.appVersion!= null)&&this.appVersion.equals(rhs.appVersion)))&&Arrays.equals(this.clientId, rhs.clientId))&&((this.appType == rhs.appType)||((this.appType!= null)&&this.appType.equals(rhs.appType))))&&Arrays.equals(this.appId, rhs.appId))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.deviceId == rhs.deviceId)||((this.deviceId!= null)&&this.deviceId.equals(rhs.deviceId))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    public byte[] getAppId() {
        return this.appId;
    }

    public String getAppType() {
        return this.appType;
    }

    public String getAppVersion() {
        return this.appVersion;
    }

    public byte[] getClientId() {
        return this.clientId;
    }

    public DeviceId getDeviceId() {
        return this.deviceId;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields as equals with multiplier 31, so equal objects hash alike.
        // With every field null and no extras, each term is 0 and the result is 31^6 = 887503681.
        return 31 * (31 * (31 * (31 * (31 * (31 * 1 + ((this.appVersion == null)? 0 :this.appVersion.hashCode())) + Arrays.hashCode(this.clientId)) + ((this.appType == null)? 0 :this.appType.hashCode())) + Arrays.hashCode(this.appId)) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode())) + ((this.deviceId == null)? 0 :this.deviceId.hashCode());
    }

    /**
     * Only members present in the input are overwritten; everything else is kept.
     */
    @Override
    public void mergeFrom(final CborObject cbor) {
        fromCborObject(cbor);
    }

    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Returns this so calls can be chained. put replaces an existing value under the same name.
     */
    public DeviceAppId setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public DeviceAppId setAppId(final byte[] appId) {
        this.appId = appId;
        return this;
    }

    public DeviceAppId setAppType(final String appType) {
        this.appType = appType;
        return this;
    }

    public DeviceAppId setAppVersion(final String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public DeviceAppId setClientId(final byte[] clientId) {
        this.clientId = clientId;
        return this;
    }

    public DeviceAppId setDeviceId(final DeviceId deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder text) {
        // Every member writes a trailing comma, and the last comma is later swapped for a space.
        text.append("{ ");
        if(this.deviceId != null) {
            text.append("\"deviceId\": ");
            this.deviceId.toString(text).append(',');
        }
        if(this.appType != null) {
            text.append("\"appType\": ");
            JsonOutput.addJsonString(text, this.appType);
            text.append(',');
        }
        if(this.appId != null) {
            text.append("\"appId\": \"");
            JsonOutput.base64url(text, this.appId).append("\",");
        }
        if(this.appVersion != null) {
            text.append("\"appVersion\": ");
            JsonOutput.addJsonString(text, this.appVersion);
            text.append(',');
        }
        if(this.clientId != null) {
            text.append("\"clientId\": \"");
            JsonOutput.base64url(text, this.clientId).append("\",");
        }
        if(this.additionalProperties.isEmpty() == false) {
            // Extra members are written through a JsonOutput built over the same builder, nested
            // under a "_More" object.
            final JsonOutput output = new JsonOutput(text);
            text.append("\"_More\": { ");
            for(final String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
            text.append(" },");
        }
        // Replaces the final character, either the last trailing comma or, with no members, the
        // space after "{", so an empty object prints as "{ }".
        text.setCharAt(text.length()- 1, ' ');
        text.append('}');
        return text;
    }

    @Override
    public void validate()
            throws ValidationException {
    }
}
