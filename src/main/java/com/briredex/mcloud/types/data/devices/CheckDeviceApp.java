/*
 * Holds a device/app identifier, device information and a list of string tags, and converts them
 * to and from CBOR, keyed by indexes 1 to 3, and JSON, keyed by field name. Both decoders back the
 * constructors and the mergeFrom methods; they overwrite deviceAppId and deviceInfo but append to
 * the checks list. The CBOR and JSON appendTo methods and toString skip null members and an empty
 * checks list. Unknown JSON names are held in additionalProperties and written back as JSON, while
 * an unknown CBOR index throws a CborException.
 */
package com.briredex.mcloud.types.data.devices;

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
import com.briredex.mcloud.types.basic.DeviceAppId;
import com.briredex.mcloud.types.common.DeviceInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CheckDeviceApp implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    
    /**
     * Starts empty so both decoders can add to it; after setChecks(null) a list must be set again
     * before decoding any checks array, since items are added in place.
     */
    private List<String> checks = new ArrayList<>();
    private DeviceAppId deviceAppId;
    private DeviceInfo deviceInfo;
    
    /**
     * Insertion-ordered, so unknown JSON members are re-emitted in the order read; a repeated name
     * keeps only its last value.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    
    public CheckDeviceApp() {}
    
    public CheckDeviceApp(final CborObject data) {
        fromCborObject(data);
    }
    
    public CheckDeviceApp(final JsonAny json) {
        fromJsonInput(json);
    }
    
    /**
     * Stores the given list itself rather than a copy, so changes the caller makes afterwards
     * appear in this object, its outputs, equals and hashCode.
     */
    public CheckDeviceApp(
        final DeviceAppId deviceAppId,
        final DeviceInfo deviceInfo,
        final List<String> checks) {
        
        this.deviceAppId = deviceAppId;
        this.deviceInfo = deviceInfo;
        this.checks = checks;
    }
    
    /**
     * Has no null check, unlike the JSON variant, and always builds an instance from the value's
     * object form.
     */
    public static CheckDeviceApp from(final CborValue data) {
        return new CheckDeviceApp(data.asObject());
    }
    
    public static CheckDeviceApp from(final JsonAny json) {
        // A JSON null yields null rather than an empty instance.
        if (json.isNull()) return null;
        else return new CheckDeviceApp(json);
    }
    
    private void fromCborObject(final CborObject data) {
        CborValue value;
        for (Iterator<?> pairs = data.iterator(); pairs.hasNext();) {
            CborPair pair = (CborPair) pairs.next();
            // Keys are the schema's index numbers: 1 is deviceAppId, 2 is deviceInfo and 3 is
            // checks; any other index throws, so unknown CBOR members are never kept.
            switch ((int)pair.getKey().asInt()) {
                case 1:
                    value = pair.getValue();
                    this.deviceAppId = DeviceAppId.from(value);
                    break;
                case 2:
                    value = pair.getValue();
                    this.deviceInfo = DeviceInfo.from(value);
                    break;
                case 3:
                    value = pair.getValue();
                    // Each item is read with asString and appended, so two checks arrays, or a
                    // mergeFrom onto existing tags, concatenate; for example ["a"] then ["b", "c"]
                    // gives three tags.
                    Iterator<CborValue> items = value.asArray();
                    while (items.hasNext()) {
                        checks.add(items.next().asString());
                    }
                    break;
                default: throw new CborException("Unexpected member index: " + pair.getKey().asInt());
            }
        }
    }
    
    private void fromJsonInput(final JsonAny json) {
        JsonAny value;
        Iterator<JsonEntry> entries = json.readObject();
        while (entries.hasNext()) {
            JsonEntry each = entries.next();
            String key = each.getKey();
            value = each.getValue();
            // A repeated "deviceAppId" or "deviceInfo" key overwrites the earlier value, while a
            // repeated "checks" key appends its items.
            switch (key) {
                case "deviceAppId":
                    this.deviceAppId = DeviceAppId.from(value);
                    break;
                case "deviceInfo":
                    this.deviceInfo = DeviceInfo.from(value);
                    break;
                case "checks":
                    Iterator<JsonAny> items = value.readArray();
                    while (items.hasNext()) {
                        this.checks.add(items.next().readString());
                    }
                    break;
                default:
                    // Unrecognised names are kept instead of failing, so they survive a JSON read
                    // and write.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }
    
    /**
     * The "index" values here must match the CBOR keys used in fromCborObject and
     * appendTo(CborOutput); the schema's own comment forbids changing them.
     */
    public static String getJsonSchema() {
        return "{"
            + "\"$id\":\"https://vendor.example/scheme/mcloud/data/devices/CheckDeviceApp.json\","
            + "\"$schema\":\"http://json-schema.org/draft-07/schema#\","
            + "\"title\":\"CheckDeviceApp\","
            + "\"description\":\"Check device & app information\","
            + "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\","
            + "\"type\":\"object\","
            + "\"properties\":{"
            + "\"deviceAppId\":{"
            + "\"$ref\":\"../../basic/DeviceAppId.json\","
            + "\"description\":\"Device/app identification\","
            + "\"index\":1,"
            + "\"_javaField_\":\"deviceAppId\"},"
            + "\"deviceInfo\":{"
            + "\"$ref\":\"../../common/DeviceInfo.json\","
            + "\"description\":\"Device information\","
            + "\"index\":2,"
            + "\"_javaField_\":\"deviceInfo\"},"
            + "\"checks\":{"
            + "\"type\":\"array\","
            + "\"items\":{\"type\":\"string\"},"
            + "\"description\":\"List of tags to be checked vs restrictions\","
            + "\"index\":3,"
            + "\"_javaField_\":\"checks\"}"
            + "}"
            + "}";
    }
    
    /**
     * Replaces the list reference, so later decodes append to the list passed in here.
     */
    public CheckDeviceApp setChecks(final List<String> value) {
        this.checks = value;
        return this;
    }
    
    public List<String> getChecks() {
        return this.checks;
    }
    
    public CheckDeviceApp setDeviceAppId(final DeviceAppId value) {
        this.deviceAppId = value;
        return this;
    }
    
    public DeviceAppId getDeviceAppId() {
        return this.deviceAppId;
    }
    
    public CheckDeviceApp setDeviceInfo(final DeviceInfo value) {
        this.deviceInfo = value;
        return this;
    }
    
    public DeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }
    
    // ************* Additional Properties Methods
    
    public CheckDeviceApp setAdditionalProperty(final String name, final JsonAny value) {
        this.additionalProperties.put(name, value);
        return this;
    }
    
    /**
     * Returns the map itself, so entries changed through it show in JSON output, toString, equals
     * and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return this.additionalProperties;
    }
    
    public JsonAny getAdditionalProperty(final String name) {
        return this.additionalProperties.get(name);
    }
    
    @Override
    public void validate() throws ValidationException {
    }
    
    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        return toString(s).toString();
    }
    
    @Override
    public StringBuilder toString(final StringBuilder s) {
        // Each member is written with a trailing comma, and the last comma is overwritten at the
        // end, so any member can be skipped.
        s.append("{ ");
        if (null != deviceAppId) {
            s.append("\"deviceAppId\": ");
            this.deviceAppId.toString(s).append(',');
        }
        if (null != deviceInfo) {
            s.append("\"deviceInfo\": ");
            this.deviceInfo.toString(s).append(',');
        }
        if (null != checks && !checks.isEmpty()) {
            s.append("\"checks\": [");
            Iterator<String> it = checks.iterator();
            String each;
            // The loop calls next before checking hasNext, which relies on the isEmpty guard
            // above; a null tag prints as null here, though both encoders drop it.
            while (true) {
                each = it.next();
                if (null != each) JsonOutput.addJsonString(s, each);
                else s.append("null");
                if (it.hasNext()) s.append(", ");
                else break;
            }
            s.append("],");
        }
        // additional
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so the extra members land inside the
            // "_More" braces.
            JsonOutput json = new JsonOutput(s);
            s.append("\"_More\": { ");
            for (String key : additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
            s.append(" },");
        }
        // Turns the final comma into a space; with only deviceInfo set, "{ \"deviceInfo\": X,"
        // becomes "{ \"deviceInfo\": X }", and with nothing written the space after the brace is
        // replaced, giving "{  }".
        s.setCharAt((s.length() - 1), ' ');
        s.append('}');
        return s;
    }
    
    @Override
    public void mergeFrom(final CborObject data) {
        fromCborObject(data);
    }
    
    @Override
    public void mergeFrom(final JsonAny json) {
        fromJsonInput(json);
    }
    
    @Override
    public CborOutput appendTo(final CborOutput output) {
        // Opens a map ended by the break below instead of a member count, so absent members need
        // no counting.
        output.addMap();
        if (null != deviceAppId) {
            output.add(1L).add(deviceAppId);
        }
        if (null != deviceInfo) {
            output.add(2L).add(deviceInfo);
        }
        if (null != checks && !checks.isEmpty()) {
            // The array is also closed by a break, which allows null tags to be skipped; a list of
            // "a", null and "b" encodes as two items.
            output.add(3L).addArray();
            for (String each : checks)
            if (null != each) {
                output.add(each);
            }
            output.addBreak();
        }
        output.addBreak();
        return output;
    }
    
    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        output.addObjectOpen();
        if (null != deviceAppId) {
            output.add("deviceAppId", deviceAppId);
        }
        if (null != deviceInfo) {
            output.add("deviceInfo", deviceInfo);
        }
        if (null != checks && !checks.isEmpty()) {
            output.addArrayOpen("checks");
            for (String each : checks)
            if (null != each) {
                output.add(each);
            }
            output.addArrayClose();
        }
        // Extra members go at the top level beside the known fields, unlike toString, which nests
        // them under "_More"; the CBOR encoder never writes them.
        if (!this.additionalProperties.isEmpty()) {
            for (String key : this.additionalProperties.keySet())
            output.add(key, this.additionalProperties.get(key));
        }
        output.addObjectClose();
        return output;
    }
    
    @Override
    public boolean equals(final Object that) {
        if (that == this) return true;
        if (!(that instanceof CheckDeviceApp)) return false;
        CheckDeviceApp that1 = (CheckDeviceApp) that;
        // Compares all four fields, including kept unknown JSON members, so instances with the
        // same device data but different extras are not equal.
        return
            ((this.checks == that1.checks) || (this.checks != null && this.checks.equals(that1.checks)))
                && ((this.additionalProperties == that1.additionalProperties) || (this.additionalProperties != null && this.additionalProperties.equals(that1.additionalProperties)))
                && ((this.deviceAppId == that1.deviceAppId) || (this.deviceAppId != null && this.deviceAppId.equals(that1.deviceAppId)))
                && ((this.deviceInfo == that1.deviceInfo) || (this.deviceInfo != null && this.deviceInfo.equals(that1.deviceInfo)))
                ;
    }
    
    @Override
    public int hashCode() {
        // Hashes the same four fields in the same order as equals, 31-based, with null counting as
        // 0, so equal instances hash alike.
        int result = 1;
        result = ((result* 31) + ((this.checks == null)? 0 :this.checks.hashCode()));
        result = ((result* 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31) + ((this.deviceAppId == null)? 0 :this.deviceAppId.hashCode()));
        result = ((result* 31) + ((this.deviceInfo == null)? 0 :this.deviceInfo.hashCode()));
        return result;
    }
    
}
