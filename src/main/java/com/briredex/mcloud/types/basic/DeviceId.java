/*
 * Identifies a device by platform and platform-supplied id bytes, and converts that pair to and
 * from CBOR maps keyed 1 and 2 and JSON objects keyed "platform" and "id". The decoding
 * constructors and mergeFrom share one reader per format, which assigns only members present in
 * the input. The writers skip null members. JSON names other than the two known ones are kept in
 * additionalProperties and echoed back. CBOR indexes other than 1 and 2 abort decoding with a
 * CborException. AppPlatform values are written to CBOR by ordinal and decoded through
 * AppPlatform.from.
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
 * Platform/device identification
 */
public class DeviceId implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Keeps unrecognised JSON members in arrival order for re-emission by appendTo(JsonOutput) and
     * toString. The CBOR path never touches it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    // 1
    private AppPlatform platform;
    // 2
    private byte[] id;

    public DeviceId() {
    }

    public DeviceId(final CborObject cbor) {
        fromCborObject(cbor);
    }

    public DeviceId(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * Keeps the caller's array reference for id, so later changes to that array show through.
     */
    public DeviceId(
            AppPlatform platform,
            byte[] id) {
        this.platform = platform;
        this.id = id;
    }

    /**
     * The value is converted with asObject without a null check, so it must be a CBOR map.
     */
    public static DeviceId from(final CborValue cbor) {
        return new DeviceId(cbor.asObject());
    }

    /**
     * A JSON null produces null, which DeviceAppId stores as an absent deviceId.
     */
    public static DeviceId from(final JsonAny json) {
        if(json.isNull()) return null;
        return new DeviceId(json);
    }

    /**
     * A later duplicate index overwrites the earlier one. Indexes that are absent leave the field
     * as it was.
     */
    private void fromCborObject(final CborObject cbor) {
        for(final CborPair pair : cbor) {
            final int index = (int)pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch(index) {
                case 1: this.platform = AppPlatform.from(value); continue;// optional
                case 2: this.id = value.asBytes(); continue;// optional
                // Fails on any index other than 1 or 2. A member decoded earlier from the same map
                // remains assigned.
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
                case "platform": this.platform = AppPlatform.from(value); continue;// optional
                // The id arrives as base64 text and is decoded to raw bytes.
                case "id": this.id = JsonSource.decode64(value.readString()); continue;// optional
                // Unknown names are stored rather than rejected, so new members sent by a peer
                // survive a round trip.
                default: setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * The "index" values in this fixed schema match the CBOR keys in fromCborObject and
     * appendTo(CborOutput).
     */
    public static String getJsonSchema() {
        return
            "{\"$id\":\"https://briredex.com/scheme/mcloud/basic/DeviceId.json\","+
             "\"$schema\":\"http://json-schema.org/draft-07/schema#\","+
             "\"title\":\"DeviceId\","+
             "\"description\":\"Platform/device identification\","+
             "\"type\":\"object\","+
             "\"properties\":{"+
              "\"platform\":{"+
               "\"$ref\":\"AppPlatform.json\","+
               "\"description\":\"Device platform (Android/iOS etc.)\","+
               "\"index\":1,"+
               "\"_javaField_\":\"platform\""+
              "},"+
              "\"id\":{"+
               "\"type\":\"string\","+
               "\"format\":\"base64url\","+
               "\"description\":\"Provided by platform (Android Id, iOS Device id)\","+
               "\"index\":2,"+
               "\"_javaField_\":\"id\""+
              "}"+
             "}"+
            "}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        output.addMap();
        // The platform is sent as its ordinal, so the CBOR meaning depends on AppPlatform's
        // declaration order.
        if(this.platform != null) output.add(1L).add(this.platform.ordinal());
        if(this.id != null) output.add(2L).add(this.id);
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        if(this.platform != null) output.add("platform", this.platform);
        if(this.id != null) output.addBase64("id", this.id, true);
        // Extra members are written after the known ones, in insertion order.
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
        if((other instanceof DeviceId) == false) {
            return false;
        }
        final DeviceId rhs = ((DeviceId) other);
        // The id is compared by content. additionalProperties takes part, so unknown JSON members
        // affect equality.
        return ((Arrays.equals(this.id, rhs.id)&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.platform == rhs.platform)||((this.platform!= null)&&this.platform.equals(rhs.platform))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }

    public byte[] getId() {
        return this.id;
    }

    public AppPlatform getPlatform() {
        return this.platform;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals. With a null id, no extras and a null platform,
        // every term is 0 and the result is 31*(31*(31*1)) = 29791.
        return 31 * (31 * (31 * 1 + Arrays.hashCode(this.id)) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode())) + ((this.platform == null)? 0 :this.platform.hashCode());
    }

    /**
     * Overwrites only the members present in the map.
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
     * Chainable. A value already stored under the same name is replaced.
     */
    public DeviceId setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }

    public DeviceId setId(final byte[] id) {
        this.id = id;
        return this;
    }

    public DeviceId setPlatform(final AppPlatform platform) {
        this.platform = platform;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(final StringBuilder text) {
        // Each member ends with a comma that is trimmed at the end.
        text.append("{ ");
        if(this.platform != null) {
            text.append("\"platform\": ");
            this.platform.toString(text).append(',');
        }
        if(this.id != null) {
            text.append("\"id\": \"");
            JsonOutput.base64url(text, this.id).append("\",");
        }
        if(this.additionalProperties.isEmpty() == false) {
            // Unknown members are written through a JsonOutput over the same builder, inside a
            // "_More" object.
            final JsonOutput output = new JsonOutput(text);
            text.append("\"_More\": { ");
            for(final String name : this.additionalProperties.keySet()) {
                output.add(name, this.additionalProperties.get(name));
            }
            text.append(" },");
        }
        // Turns the last comma into a space. With no members, this replaces the space after "{"
        // and yields "{ }".
        text.setCharAt(text.length()- 1, ' ');
        text.append('}');
        return text;
    }

    @Override
    public void validate()
            throws ValidationException {
    }
}
