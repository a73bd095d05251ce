/*
 * Holds one client device record and converts it between a CBOR map keyed by small integer
 * indices, a JSON object keyed by property names, and a readable text form. The CBOR and JSON
 * constructors and both mergeFrom methods share the two private parsers, which overwrite single
 * values and append to the existing collections rather than replacing them. JSON keys that match
 * no known property are kept in additionalProperties and written back by JSON output and toString,
 * but never to CBOR. validate requires only deviceId and then checks it.
 */
package com.briredex.mcloud.types.common;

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
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.DeviceId;
import com.briredex.mcloud.types.basic.Link;
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.basic.ObjectStatus;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Every setter returns this so calls can be chained, and the annotation covers callers that ignore
 * that result.
 */
@SuppressWarnings("UnusedReturnValue")
public class ClientDevice implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    private DeviceId deviceId;
    private ObjectStatus status;
    private DeviceInfo deviceInfo;
    /**
     * The parsers append to whatever list is held here, so it must be non-null and mutable before
     * a parse or mergeFrom runs.
     */
    private List<ClientApp> apps = new ArrayList<>();
    private List<LocatorId> locators = new ArrayList<>();
    /**
     * A null version means the property is absent: it is skipped in CBOR, JSON and toString
     * output.
     */
    private Long version;
    /**
     * The LinkedHashSet keeps insertion order for output and drops links that are equal by
     * Link.equals, so decoding [a, a] gives one element.
     */
    private Set<Link> links = new LinkedHashSet<>();

    /**
     * Holds unknown JSON keys in arrival order. They take part in equals and hashCode, so two
     * devices with the same fields but different extras are unequal.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public ClientDevice() {
    }

    public ClientDevice(final JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * An unknown member index in the map makes this constructor throw CborException.
     */
    public ClientDevice(final CborObject object) {
        fromCborObject(object);
    }

    /**
     * deviceId is the only property validate requires, so this is the smallest instance that
     * passes validation.
     */
    public ClientDevice(final DeviceId deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * The caller's collections are stored by reference, so later changes by the caller show up
     * here. A null collection is skipped on output.
     */
    public ClientDevice(final DeviceId deviceId, final ObjectStatus status, final DeviceInfo deviceInfo, final List<ClientApp> apps, final List<LocatorId> locators, final Long version, final Set<Link> links) {
        this.deviceId = deviceId;
        this.status = status;
        this.deviceInfo = deviceInfo;
        this.apps = apps;
        this.locators = locators;
        this.version = version;
        this.links = links;
    }

    /**
     * Unlike the JSON overload, this has no null check and passes on whatever asObject returns.
     */
    public static ClientDevice from(final CborValue value) {
        return new ClientDevice(value.asObject());
    }

    public static ClientDevice from(final JsonAny jsonAny) {
        // A JSON null yields a null device rather than an empty one.
        if (jsonAny.isNull()) return null;
        return new ClientDevice(jsonAny);
    }

    /**
     * Reads pairs in map order. A repeated scalar index overwrites the earlier value, and a
     * repeated array index appends again. For example {1: id, 4: [a, b]} sets deviceId and adds
     * two apps.
     */
    private void fromCborObject(final CborObject object) {
        for (final CborPair pair : object) {
            final int index = pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch (index) {
                case 1:
                    deviceId = DeviceId.from(value);
                    break;
                case 2:
                    status = ObjectStatus.from(value);
                    break;
                case 3:
                    deviceInfo = DeviceInfo.from(value);
                    break;
                case 4:
                    // Elements are added to the current list. So a mergeFrom on a device that
                    // already has one app, with a CBOR array of two, leaves three apps.
                    for (final Iterator<CborValue> it = value.asArray(); it.hasNext(); ) {
                        apps.add(ClientApp.from(it.next()));
                    }
                    break;
                case 5:
                    for (final Iterator<CborValue> it = value.asArray(); it.hasNext(); ) {
                        locators.add(LocatorId.from(it.next()));
                    }
                    break;
                case 6:
                    version = value.asLong();
                    break;
                case 7:
                    for (final Iterator<CborValue> it = value.asArray(); it.hasNext(); ) {
                        links.add(Link.from(it.next()));
                    }
                    break;
                default:
                    // An unknown index aborts the parse, but fields set by earlier pairs in the
                    // same map stay set.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(final JsonAny json) {
        // Despite its name, end is the iterator over the object's entries.
        final Iterator<JsonEntry> end = json.readObject();
        while (end.hasNext()) {
            final JsonEntry entry = end.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case ("deviceId"):
                    deviceId = DeviceId.from(value);
                    break;
                case ("status"):
                    status = ObjectStatus.from(value);
                    break;
                case ("deviceInfo"):
                    deviceInfo = DeviceInfo.from(value);
                    break;
                case ("apps"):
                    for (final Iterator<JsonAny> it = value.readArray(); it.hasNext(); ) {
                        apps.add(ClientApp.from(it.next()));
                    }
                    break;
                case ("locators"):
                    for (final Iterator<JsonAny> it = value.readArray(); it.hasNext(); ) {
                        locators.add(LocatorId.from(it.next()));
                    }
                    break;
                case ("version"):
                    version = value.readLong();
                    break;
                case ("links"):
                    for (final Iterator<JsonAny> it = value.readArray(); it.hasNext(); ) {
                        links.add(Link.from(it.next()));
                    }
                    break;
                default:
                    // Unknown keys are kept rather than rejected, which is the opposite of the
                    // CBOR parser. A repeated unknown key keeps its last value.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * The index values in the properties here match the integer keys used by fromCborObject and
     * the CBOR appendTo. The required list names only deviceId, as validate does.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/common/ClientDevice.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientDevice\",\"description\":\"mCloud common client device\",\"$comment\":\"Keep backward compatibility! Do not change indexes or remove fields!\",\"type\":\"object\",\"properties\":{\"deviceId\":{\"$ref\":\"../basic/DeviceId.json\",\"description\":\"Device id and platform\",\"index\":1,\"_javaField_\":\"deviceId\"},\"status\":{\"$ref\":\"../basic/ObjectStatus.json\",\"description\":\"Device status\",\"index\":2,\"_javaField_\":\"status\"},\"deviceInfo\":{\"$ref\":\"./DeviceInfo.json\",\"description\":\"Device information\",\"index\":3,\"_javaField_\":\"deviceInfo\"},\"apps\":{\"type\":\"array\",\"items\":{\"$ref\":\"./ClientApp.json\"},\"description\":\"Client device apps\",\"index\":4,\"_javaField_\":\"apps\"},\"locators\":{\"type\":\"array\",\"items\":{\"$ref\":\"../basic/LocatorId.json\"},\"description\":\"Locators assigned to devices (e.g.: CMS device id, phone numbers for multi-sim)\",\"index\":5,\"_javaField_\":\"locators\"},\"version\":{\"type\":\"number\",\"format\":\"long\",\"description\":\"Device data version, set by repository\",\"index\":6,\"_javaField_\":\"version\"},\"links\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"$ref\":\"../basic/Link.json\"},\"index\":7,\"_javaField_\":\"links\"}},\"required\":[\"deviceId\"]}";
    }

    @Override
    public CborOutput appendTo(final CborOutput output) {
        // Opens a map that is closed by the addBreak at the end of this method. Each property is
        // written as its integer index followed by its value.
        output.addMap();

        // property: deviceId
        if (deviceId != null) output.add(1L).add(deviceId);

        // property: status
        if (status != null) output.add(2L).add(status.ordinal());

        // property: deviceInfo
        if (deviceInfo != null) output.add(3L).add(deviceInfo);

        // property: apps
        if (apps != null && !apps.isEmpty()) {
            // Empty collections are left out entirely. Null elements are skipped, so the written
            // array can be shorter than the list.
            output.add(4L).addArray();
            for (final ClientApp i : apps) {
                if (i != null) output.add(i);
            }
            output.addBreak();
        }

        // property: locators
        if (locators != null && !locators.isEmpty()) {
            output.add(5L).addArray();
            for (final LocatorId i : locators) {
                if (i != null) output.add(i);
            }
            output.addBreak();
        }

        // property: version
        if (version != null) output.add(6L).add(version.longValue());

        // property: links
        if (links != null && !links.isEmpty()) {
            output.add(7L).addArray();
            for (final Link i : links) {
                if (i != null) output.add(i);
            }
            output.addBreak();
        }

        // Closes the map opened by addMap. Without it the encoded map stays unterminated.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(final JsonOutput output) {
        // Known properties are written in a fixed order, and the additional properties follow
        // them.
        output.addObjectOpen();

        // property: deviceId
        if (deviceId != null) output.add("deviceId", deviceId);

        // property: status
        if (status != null) output.add("status", status);

        // property: deviceInfo
        if (deviceInfo != null) output.add("deviceInfo", deviceInfo);

        // property: apps
        if (apps != null && !apps.isEmpty()) {
            output.addArrayOpen("apps");
            for (final ClientApp i : apps) {
                if (i != null) output.add(i);
            }
            output.addArrayClose();
        }

        // property: locators
        if (locators != null && !locators.isEmpty()) {
            output.addArrayOpen("locators");
            for (final LocatorId i : locators) {
                if (i != null) output.add(i);
            }
            output.addArrayClose();
        }

        // property: version
        if (version != null) output.add("version", version.longValue());

        // property: links
        if (links != null && !links.isEmpty()) {
            output.addArrayOpen("links");
            for (final Link i : links) {
                if (i != null) output.add(i);
            }
            output.addArrayClose();
        }

        // Extras are written after the known fields, as plain key/value pairs in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (final String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
        }

        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(final Object obj) {
        // Compares all eight fields, including additionalProperties. Each term checks identity
        // first, so two null fields count as equal. Once rc turns false, the && chain skips the
        // remaining comparisons.
        boolean rc = true;
        if (obj == this) return true;
        if (!(obj instanceof ClientDevice)) return false;
        final ClientDevice other = (ClientDevice) obj;
        rc = rc && ((locators == other.locators) || (locators != null && locators.equals(other.locators)));
        rc = rc && ((links == other.links) || (links != null && links.equals(other.links)));
        rc = rc && ((additionalProperties == other.additionalProperties) || (additionalProperties != null && additionalProperties.equals(other.additionalProperties)));
        rc = rc && ((deviceId == other.deviceId) || (deviceId != null && deviceId.equals(other.deviceId)));
        rc = rc && ((version == other.version) || (version != null && version.equals(other.version)));
        rc = rc && ((deviceInfo == other.deviceInfo) || (deviceInfo != null && deviceInfo.equals(other.deviceInfo)));
        rc = rc && ((status == other.status) || (status != null && status.equals(other.status)));
        rc = rc && ((apps == other.apps) || (apps != null && apps.equals(other.apps)));
        return rc;
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(final String key) {
        return additionalProperties.get(key);
    }

    public List<ClientApp> getApps() {
        return apps;
    }

    public DeviceId getDeviceId() {
        return deviceId;
    }

    public DeviceInfo getDeviceInfo() {
        return deviceInfo;
    }

    public Set<Link> getLinks() {
        return links;
    }

    public List<LocatorId> getLocators() {
        return locators;
    }

    public ObjectStatus getStatus() {
        return status;
    }

    public Long getVersion() {
        return version;
    }

    @Override
    public int hashCode() {
        // Uses the same fields as equals with the usual multiply-by-31 fold, so equal devices get
        // equal hashes. A null field adds 0.
        int rc = 1;
        rc = 31 * rc + (locators == null ? 0 : locators.hashCode());
        rc = 31 * rc + (links == null ? 0 : links.hashCode());
        rc = 31 * rc + (additionalProperties == null ? 0 : additionalProperties.hashCode());
        rc = 31 * rc + (deviceId == null ? 0 : deviceId.hashCode());
        rc = 31 * rc + (version == null ? 0 : version.hashCode());
        rc = 31 * rc + (deviceInfo == null ? 0 : deviceInfo.hashCode());
        rc = 31 * rc + (status == null ? 0 : status.hashCode());
        rc = 31 * rc + (apps == null ? 0 : apps.hashCode());
        return rc;
    }

    @Override
    public void mergeFrom(final CborObject object) {
        // Does not clear anything first: scalars present in the input are replaced, and
        // collections grow.
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(final JsonAny json) {
        // Also adds new unknown keys to additionalProperties, and replaces the value of keys
        // already there.
        fromJsonInput(json);
    }

    public ClientDevice setAdditionalProperty(final String key, final JsonAny value) {
        // Replaces any value already stored under the same key.
        additionalProperties.put(key, value);
        return this;
    }

    public ClientDevice setApps(final List<ClientApp> apps) {
        // Stores the given list itself. Passing null makes a later mergeFrom that carries apps
        // fail while appending.
        this.apps = apps;
        return this;
    }

    public ClientDevice setDeviceId(final DeviceId deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public ClientDevice setDeviceInfo(final DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
        return this;
    }

    public ClientDevice setLinks(final Set<Link> links) {
        this.links = links;
        return this;
    }

    public ClientDevice setLocators(final List<LocatorId> locators) {
        this.locators = locators;
        return this;
    }

    public ClientDevice setStatus(final ObjectStatus status) {
        this.status = status;
        return this;
    }

    public ClientDevice setVersion(final Long version) {
        this.version = version;
        return this;
    }

    @Override
    public String toString() {
        // Builds the text with the StringBuilder overload below.
        return toString(new StringBuilder()).toString();
    }

    @SuppressWarnings("ForLoopReplaceableByForEach")
    @Override
    public StringBuilder toString(final StringBuilder output) {
        // Each property is followed by a comma. The trailing comma is turned into a space before
        // the closing brace.
        output.append("{ ");

        // property: deviceId
        if (deviceId != null) {
            output.append("\"deviceId\": ");
            deviceId.toString(output).append(',');
        }

        // property: status
        if (status != null) {
            output.append("\"status\": ");
            status.toString(output).append(',');
        }

        // property: deviceInfo
        if (deviceInfo != null) {
            output.append("\"deviceInfo\": ");
            deviceInfo.toString(output).append(',');
        }

        // property: apps
        if (apps != null && !apps.isEmpty()) {
            output.append("\"apps\": [");
            for (final Iterator<ClientApp> it = apps.iterator(); it.hasNext(); ) {
                final ClientApp i = it.next();
                // Null elements print as null here, whereas both appendTo methods skip them.
                if (i != null) i.toString(output); else output.append("null");
                // Breaking after the last element keeps a ", " separator from trailing inside the
                // brackets.
                if (!it.hasNext()) break;
                output.append(", ");
            }
            output.append("],");
        }

        // property: locators
        if (locators != null && !locators.isEmpty()) {
            output.append("\"locators\": [");
            for (final Iterator<LocatorId> it = locators.iterator(); it.hasNext(); ) {
                final LocatorId i = it.next();
                if (i != null) i.toString(output); else output.append("null");
                if (!it.hasNext()) break;
                output.append(", ");
            }
            output.append("],");
        }

        // property: version
        if (version != null) {
            output.append("\"version\": ");
            output.append(version.toString());
            output.append(',');
        }

        // property: links
        if (links != null && !links.isEmpty()) {
            output.append("\"links\": [");
            for (final Iterator<Link> it = links.iterator(); it.hasNext(); ) {
                final Link i = it.next();
                if (i != null) i.toString(output); else output.append("null");
                if (!it.hasNext()) break;
                output.append(", ");
            }
            output.append("],");
        }

        // additional properties
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput writes into the same builder, so the extras appear inline under the
            // _More label.
            final JsonOutput json = new JsonOutput(output);
            output.append("\"_More\": { ");
            for (final String key : additionalProperties.keySet()) {
                json.add(key, additionalProperties.get(key));
            }
            output.append(" },");
        }

        // Replaces the final character: the trailing comma after the last property, or the space
        // of "{ " when nothing was written. So { "version": 5, becomes { "version": 5 }, and an
        // empty device gives { }.
        output.setCharAt(output.length() - 1, ' ');
        return output.append('}');
    }

    @Override
    public void validate() throws ValidationException {
        // Checks only deviceId: presence, then its own validate. Every other field is accepted as
        // is, even if null.
        if (deviceId == null) throw new PropertyMissingException("deviceId"); else deviceId.validate();
    }

}
