/*
 * Holds one SMP request (device/app id, payload bytes and mode) and converts it between CBOR,
 * keyed by the integers 1 to 3, and JSON, keyed by field names. Both readers assign into the
 * current fields, so the constructors and mergeFrom share one decode path per format, and a later
 * member overwrites an earlier one. CBOR input with any other key is rejected. JSON keeps unknown
 * members in an ordered map that is written back out and takes part in equals and hashCode.
 * toString builds a JSON-like text that passes the payload through JsonOutput.sensitive instead of
 * printing it as is.
 */
package com.briredex.mcloud.types.data.smp;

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
import com.briredex.mcloud.types.basic.DeviceAppId;

import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * SMP protocol request envelope
 * <pre>
 *     deviceAppId : Device/app identification
 *     payload     : Decrypted message payload
 *     mode        : SMP protocol mode
 * </pre>
 */
public class SmpRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private DeviceAppId deviceAppId;
    private byte[] payload;
    private SmpMode mode;

    /**
     * Keeps unknown JSON members in arrival order. Only the JSON reader and setAdditionalProperty
     * fill it, and the CBOR writer never emits it, so these members are lost on a CBOR round trip.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<String, JsonAny>();

    public SmpRequest() {
    }

    public SmpRequest(CborObject input) {
        fromCborObject(input);
    }

    public SmpRequest(JsonAny input) {
        fromJsonInput(input);
    }

    public SmpRequest(DeviceAppId aDeviceAppId, byte[] aPayload, SmpMode aMode) {
        deviceAppId = aDeviceAppId;
        payload = aPayload;
        mode = aMode;
    }

    public static SmpRequest from(CborValue input) {
        return new SmpRequest(input.asObject());
    }

    public static SmpRequest from(JsonAny input) {
        // A JSON null becomes a null request instead of an empty one.
        if (input.isNull()) {
            return null;
        } else {
            return new SmpRequest(input);
        }
    }

    /**
     * Assigns only the keys present in the input, so fields it lacks keep their current values;
     * mergeFrom relies on this.
     */
    private void fromCborObject(CborObject input) {
        for (CborPair member: input) {
            int key = member.getKey().asInt();
            CborValue memberValue = member.getValue();

            switch (key) {
                case 1:
                    deviceAppId = DeviceAppId.from(memberValue);
                    break;
                case 2:
                    payload = memberValue.asBytes();
                    break;
                case 3:
                    mode = SmpMode.from(memberValue);
                    break;
                // Any key other than 1 to 3 aborts decoding with CborException. Fields read before
                // it stay assigned, unlike JSON, where unknown names are kept.
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    private void fromJsonInput(JsonAny input) {
        Iterator<JsonEntry> members = input.readObject();
        while (members.hasNext()) {
            JsonEntry member = members.next();
            String key = member.getKey();
            JsonAny memberValue = member.getValue();
            switch (key) {
                case "deviceAppId":
                    deviceAppId = DeviceAppId.from(memberValue);
                    break;
                case "payload":
                    // The payload travels as base64 text (base64url in the schema) and is stored
                    // as the decoded bytes.
                    payload = JsonSource.decode64(memberValue.readString());
                    break;
                case "mode":
                    mode = SmpMode.from(memberValue);
                    break;
                default:
                    // A repeated unknown name replaces the earlier value but keeps its original
                    // position in the map.
                    setAdditionalProperty(key, memberValue.readAny());
            }
        }
    }

    /**
     * The index values in this schema are the integer keys used by the CBOR reader and writer.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/data/smp/SmpRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"SmpRequest\",\"description\":\"SMP protocol request envelope\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"deviceAppId\":{\"$ref\":\"../../basic/DeviceAppId.json\",\"description\":\"Device/app identification\",\"index\":1,\"_javaField_\":\"deviceAppId\"},\"payload\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Decrypted message payload\",\"sensitivity\":\"hide\",\"index\":2,\"_javaField_\":\"payload\"},\"mode\":{\"$ref\":\"./SmpMode.json\",\"description\":\"SMP protocol mode\",\"index\":3,\"_javaField_\":\"mode\"}}}";
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Each non-null field is written as its integer key followed by its value. A null field is
        // left out, and the reader then leaves that field null.
        output.addMap();
        if (deviceAppId != null) {
            output.add(1L).add(deviceAppId);
        }
        if (payload != null) {
            output.add(2L).add(payload);
        }
        if (mode != null) {
            // Mode goes out as its ordinal, e.g. MSK as 3, which SmpMode.from(CborValue) maps back
            // by position.
            output.add(3L).add(mode.ordinal());
        }
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (deviceAppId != null) {
            output.add("deviceAppId", deviceAppId);
        }
        if (payload != null) {
            output.addBase64("payload", payload, true);
        }
        if (mode != null) {
            output.add("mode", mode);
        }
        // Unknown members follow the known fields, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String name: additionalProperties.keySet()) {
                output.add(name, additionalProperties.get(name));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SmpRequest)) {
            return false;
        }
        SmpRequest rhs = ((SmpRequest) obj);
        // Payload is compared by content through Arrays.equals. The unknown-member map takes part
        // too, so two requests that differ only in extra JSON members are not equal.
        return (((((this.mode == rhs.mode) || ((this.mode != null) && this.mode.equals(rhs.mode)))
                && ((this.additionalProperties == rhs.additionalProperties) ||
                ((this.additionalProperties != null) && this.additionalProperties.equals(rhs.additionalProperties))))
                && Arrays.equals(this.payload, rhs.payload))
                && ((this.deviceAppId == rhs.deviceAppId) || ((this.deviceAppId != null) && this.deviceAppId.equals(rhs.deviceAppId))));
    }

    /**
     * Hands out the live map, so edits through it change this request, including its equals and
     * hashCode results.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public DeviceAppId getDeviceAppId() {
        return deviceAppId;
    }

    public SmpMode getMode() {
        return mode;
    }

    /**
     * Returns the stored array itself, so writing into it changes the request.
     */
    public byte[] getPayload() {
        return payload;
    }

    @Override
    public int hashCode() {
        // Combines the same four fields as equals. With every field null and no extra members it
        // gives ((31*31)*31)*31 = 923521.
        return ((((((((mode == null) ? 0 : mode.hashCode()) + 31)*31 + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()))*31 + Arrays.hashCode(payload))*31) + ((deviceAppId == null) ? 0 : deviceAppId.hashCode())));
    }

    /**
     * Overlays the CBOR members onto the current state rather than resetting it first.
     */
    @Override
    public void mergeFrom(CborObject value) {
        fromCborObject(value);
    }

    @Override
    public void mergeFrom(JsonAny value) {
        fromJsonInput(value);
    }

    public SmpRequest setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public SmpRequest setDeviceAppId(DeviceAppId aDeviceAppId) {
        deviceAppId = aDeviceAppId;
        return this;
    }

    public SmpRequest setMode(SmpMode aMode) {
        mode = aMode;
        return this;
    }

    public SmpRequest setPayload(byte[] aPayload) {
        payload = aPayload;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    /**
     * Performs no checks: every combination of fields, including all null, passes.
     */
    @Override
    public void validate() throws ValidationException {
    }

    @Override
    public StringBuilder toString(StringBuilder output) {
        output.append("{ ");
        if (deviceAppId != null) {
            output.append("\"deviceAppId\": ");
            deviceAppId.toString(output).append(',');
        }
        if (payload != null) {
            output.append("\"payload\": \"");
            JsonOutput.sensitive(payload, output).append("\",");
        }
        if (mode != null) {
            output.append("\"mode\": ");
            mode.toString(output).append(',');
        }
        if (!additionalProperties.isEmpty()) {
            // tmp writes into the same builder, so the unknown members land inside the "_More"
            // group.
            JsonOutput tmp = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (String name: additionalProperties.keySet()) {
                tmp.add(name, additionalProperties.get(name));
            }
            output.append(" },");
        }
        // Every field appends a trailing comma, and this last character is overwritten with a
        // space before the brace. Mode IEK alone gives { "mode": "IEK" }, and an empty request
        // gives { }.
        final int lastChar = output.length()-1;
        output.setCharAt(lastChar, ' ');
        output.append('}');
        return output;
    }

}
