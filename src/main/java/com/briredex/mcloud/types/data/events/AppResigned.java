/*
 * Holds an application-resigned event: a reason, a client id as raw bytes, a device id and
 * application data. It converts the event to and from CBOR, keyed by integers 1 to 4, and JSON,
 * keyed by field names. The constructors and mergeFrom share one reader per format, so a later
 * parse overwrites only the members it contains. Unrecognized JSON keys are kept in
 * additionalProperties and written back in JSON and toString. The CBOR reader rejects unknown
 * keys, and the CBOR writer leaves extra properties out. The nested Reason enum maps constants to
 * their JSON strings and CBOR ordinals.
 */
package com.briredex.mcloud.types.data.events;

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
import com.briredex.mcloud.json.JsonIoValue;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.DeviceId;
import com.briredex.mcloud.types.common.ClientApp;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Application resigned event
 * 
 */
public class AppResigned implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Application data
     * 
     */
    private ClientApp app;
    /**
     * Unrecognized JSON members in arrival order, which LinkedHashMap keeps for JSON output and
     * toString. It is filled only by the JSON reader and setAdditionalProperty, never from CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Client record primary id
     * 
     */
    private byte[] clientId;
    /**
     * Device id and platform
     * 
     */
    private DeviceId deviceId;
    /**
     * Client resign reason
     * 
     */
    private Reason reason;

    /**
     * Leaves every member null and additionalProperties empty, so the serializers emit an empty
     * object until setters are called.
     */
    public AppResigned() {
    }

    public AppResigned(
        CborObject src) {
        // Delegates to the shared CBOR reader; an unknown integer key throws CborException from
        // inside the constructor.
        fromCborObject(src);
    }

    public AppResigned(
        JsonAny src) {
        // Unknown JSON keys do not fail here; they land in additionalProperties.
        fromJsonInput(src);
    }

    /**
     * 
     * @param reason
     *            Client resign reason
     * @param clientId
     *            Client record primary id
     * @param deviceId
     *            Device id and platform
     * @param app
     *            Application data
     */
    public AppResigned(
        Reason reason,
        byte[] clientId,
        DeviceId deviceId,
        ClientApp app) {
        // Stores the given references as they are, including the clientId array, so later changes
        // to that array show through this object.
        this.reason = reason;
        this.clientId = clientId;
        this.deviceId = deviceId;
        this.app = app;
    }

    public static AppResigned from(
        CborValue src) {
        // Unlike the JSON factory this has no null check; it always builds a new object from
        // src.asObject().
        return new AppResigned(src.asObject());
    }

    public static AppResigned from(
        JsonAny src) {
        // A JSON null yields a null result instead of an empty event, so callers must handle null.
        if (src.isNull()) {
            return null;
        }
        AppResigned obj = new AppResigned(src);
        return obj;
    }

    private void fromCborObject(
        CborObject src) {
        CborValue value;
        int key;
        // Each pair's key is read as an int and dispatched. Pair order does not matter, and a
        // repeated key overwrites the earlier value.
        for (CborPair where: src) {
            key = where.getKey().asInt();
            value = where.getValue();
            switch(key) {
                case 1 :
                    // The CBOR value is an ordinal; for example 1 becomes OFFICER.
                    reason = Reason.from(value);
                    break;
                case 2 :
                    clientId = value.asBytes();
                    break;
                case 3 :
                    deviceId = DeviceId.from(value);
                    break;
                case 4 :
                    app = ClientApp.from(value);
                    break;
                default :
                    // CBOR input is strict: any key outside 1 to 4 aborts parsing, leaving members
                    // already read in place.
                    throw new CborException(("Unexpected member index: "+key));
            }
        }
    }

    private void fromJsonInput(
        JsonAny src) {
        // Walks the JSON object entries; a repeated key overwrites the earlier value, in
        // additionalProperties as well.
        Iterator<JsonEntry> itlookupValue = src.readObject();
        while (itlookupValue.hasNext()) {
            JsonEntry next = itlookupValue.next();
            String key = next.getKey();
            JsonAny value = next.getValue();
            switch (key) {
                case "reason":
                    // An unrecognized reason string gives null through Reason.fromValue rather
                    // than an error.
                    reason = Reason.from(value);
                    break;
                case "clientId":
                    // clientId travels in JSON as base64 text and is decoded back to raw bytes
                    // here.
                    clientId = JsonSource.decode64(value.readString());
                    break;
                case "deviceId":
                    deviceId = DeviceId.from(value);
                    break;
                case "app":
                    app = ClientApp.from(value);
                    break;
                default:
                    // readAny keeps the whole value, so unknown members survive a JSON round trip.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }

    public static String getJsonSchema() {
        // Returns a fixed JSON Schema document. Its index entries are the integer keys used by the
        // CBOR reader and writer, and the reason oneOf lists the constants in ordinal order.
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/events/AppResigned.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"AppResigned\",\"description\":\"Application resigned event\",\"type\":\"object\",\"properties\":{\"reason\":{\"type\":\"string\",\"index\":1,\"oneOf\":[{\"const\":\"CLIENT\",\"index\":0,\"description\":\"Client requested resign\"},{\"const\":\"OFFICER\",\"index\":1,\"description\":\"Officer requested resign\"},{\"const\":\"NEW_APP\",\"index\":2,\"description\":\"Auto-resign by app re-enrollment\"}],\"_javaField_\":\"reason\"},\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client record primary id\",\"index\":2,\"_javaField_\":\"clientId\"},\"deviceId\":{\"$ref\":\"../../basic/DeviceId.json\",\"description\":\"Device id and platform\",\"index\":3,\"_javaField_\":\"deviceId\"},\"app\":{\"$ref\":\"../../common/ClientApp.json\",\"description\":\"Application data\",\"index\":4,\"_javaField_\":\"app\"}}}";
    }

    @Override
    public CborOutput appendTo(
        CborOutput dst) {
        // The map is closed by addBreak below rather than sized up front, so null members can be
        // skipped without counting them.
        dst.addMap();
        if (reason!= null) {
            // Reason is written as its ordinal, not its string, so reordering the enum constants
            // would change what existing CBOR data decodes to.
            dst.add(1L).add(reason.ordinal());
        }
        if (clientId!= null) {
            dst.add(2L).add(clientId);
        }
        if (deviceId!= null) {
            dst.add(3L).add(deviceId);
        }
        if (app!= null) {
            dst.add(4L).add(app);
        }
        // Closes the map; additionalProperties are never written to CBOR.
        dst.addBreak();
        return dst;
    }

    @Override
    public JsonOutput appendTo(
        JsonOutput dst) {
        dst.addObjectOpen();
        if (reason!= null) {
            dst.add("reason", reason);
        }
        if (clientId!= null) {
            // Written through addBase64 with the flag set; the schema declares this field as
            // base64url text, and toString prints it that way.
            dst.addBase64("clientId", clientId, true);
        }
        if (deviceId!= null) {
            dst.add("deviceId", deviceId);
        }
        if (app!= null) {
            dst.add("app", app);
        }
        // Extra members follow the known ones, in insertion order.
        if (!additionalProperties.isEmpty()) {
            for (String key: additionalProperties.keySet()) {
                dst.add(key, additionalProperties.get(key));
            }
        }
        dst.addObjectClose();
        return dst;
    }

    @Override
    public boolean equals(
        Object other) {
        if (other == (this)) {
            return true;
        }
        if ((other instanceof AppResigned) == false) {
            return false;
        }
        AppResigned rhs = ((AppResigned) other);
        // Compares all five members. Arrays.equals treats two separate clientId arrays with the
        // same bytes as equal. additionalProperties is included, so events that differ only in
        // unknown JSON members are not equal.
        return ((((((app == rhs.app)||((app!= null)&&app.equals(rhs.app)))&&((reason == rhs.reason)||((reason!= null)&&reason.equals(rhs.reason))))&&Arrays.equals(clientId, rhs.clientId))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))))&&((deviceId == rhs.deviceId)||((deviceId!= null)&&deviceId.equals(rhs.deviceId))));
    }

    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the live map, not a copy; changes made through it affect serialization, equals
        // and hashCode.
        return this.additionalProperties;
    }

    public JsonAny getAdditionalProperty(
        String name) {
        return this.additionalProperties.get(name);
    }

    /**
     * Application data
     * 
     */
    public ClientApp getApp() {
        return this.app;
    }

    /**
     * Client record primary id
     * 
     */
    public byte[] getClientId() {
        // Returns the internal array itself; writing into it changes this event.
        return this.clientId;
    }

    /**
     * Device id and platform
     * 
     */
    public DeviceId getDeviceId() {
        return this.deviceId;
    }

    /**
     * Client resign reason
     * 
     */
    public Reason getReason() {
        return this.reason;
    }

    @Override
    public int hashCode() {
        // Combines the same five members that equals compares, using the 31 multiplier, so equal
        // objects get equal hashes. Arrays.hashCode hashes clientId by content.
        int result = 1;
        result = ((result* 31)+((app == null)? 0 :app.hashCode()));
        result = ((result* 31)+((reason == null)? 0 :reason.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(clientId));
        result = ((result* 31)+((additionalProperties == null)? 0 :additionalProperties.hashCode()));
        result = ((result* 31)+((deviceId == null)? 0 :deviceId.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(
        CborObject src) {
        // Merging reuses the reader, so members present in src replace the current values and
        // absent ones are kept.
        fromCborObject(src);
    }

    @Override
    public void mergeFrom(
        JsonAny src) {
        fromJsonInput(src);
    }

    public AppResigned setAdditionalProperty(
        String name, JsonAny value) {
        // Overwrites an existing entry with the same name, and also accepts names of the known
        // members.
        this.additionalProperties.put(name, value);
        return this;
    }

    /**
     * Application data
     * 
     * @param app
     *            Application data (null to clear value)
     * @return
     *     AppResigned object for chaining
     */
    public AppResigned setApp(
        ClientApp app) {
        this.app = app;
        return this;
    }

    /**
     * Client record primary id
     * 
     * @param clientId
     *            Client id (null to clear value)
     * @return
     *     AppResigned object for chaining
     */
    public AppResigned setClientId(
        byte[] clientId) {
        this.clientId = clientId;
        return this;
    }

    /**
     * Device id and platform
     * 
     * @param deviceId
     *            Device id and platform (null to clear value)
     * @return
     *     AppResigned object for chaining
     */
    public AppResigned setDeviceId(
        DeviceId deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    /**
     * Client resign reason
     * 
     * @param reason
     *            Reason enum (null to clear value)
     * @return
     *     AppResigned object for chaining
     */
    public AppResigned setReason(
        Reason reason) {
        this.reason = reason;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(
        StringBuilder dst) {
        // Builds JSON-like text in which every member is followed by a comma; the last comma is
        // turned into a space at the end.
        dst.append("{ ");
        if (reason!= null) {
            dst.append("\"reason\": ");
            reason.toString(dst).append(',');
        }
        if (clientId!= null) {
            dst.append("\"clientId\": \"");
            // Printed as base64url text inside quotes.
            JsonOutput.base64url(dst, clientId).append("\",");
        }
        if (deviceId!= null) {
            dst.append("\"deviceId\": ");
            deviceId.toString(dst).append(',');
        }
        if (app!= null) {
            dst.append("\"app\": ");
            app.toString(dst).append(',');
        }
        if (!additionalProperties.isEmpty()) {
 			// Wraps the same StringBuilder, so what it adds appears between the _More braces
 			// written around the loop.
 			JsonOutput out = new JsonOutput(dst);
			dst.append("\"_More\": { ");
            for (String key: additionalProperties.keySet()) {
                out.add(key, additionalProperties.get(key));
            }
			dst.append(" },");
        }
        // Replaces the last character. That is the comma after the last member, or the space after
        // the opening brace when nothing was written. For example, with only reason CLIENT set,
        // the output is { "reason": "CLIENT" }; an empty event gives { }.
        dst.setCharAt((dst.length()- 1), ' ');
        dst.append('}');
        return dst;
    }

    @Override
    public void validate()
        throws ValidationException {
    }

    /**
     * Each constant carries its JSON string, and its ordinal is the CBOR form: CLIENT is 0,
     * OFFICER 1 and NEW_APP 2.
     */
    public enum Reason
        implements JsonIoValue
    {

        /**
         * Client requested resign
         * 
         */
        CLIENT("CLIENT"),
        /**
         * Officer requested resign
         * 
         */
        OFFICER("OFFICER"),
        /**
         * Auto-resign by app re-enrollment
         * 
         */
        NEW_APP("NEW_APP");
        /**
         * Lookup from JSON string to constant, filled once by the static block below from
         * values().
         */
        private final static Map<String, Reason> CONSTANTS = new HashMap<String, Reason>();

        static {
            for (Reason c: values()) {
                CONSTANTS.put(c.value, c);
            }
        }

        private final String value;

        private Reason(
            String value) {
            this.value = value;
        }

        public static Reason from(
            CborValue src) {
            // Indexes values() directly, so a number outside 0 to 2 throws
            // ArrayIndexOutOfBoundsException.
            return values()[src.asInt()];
        }

        public static Reason from(
            JsonAny src) {
            return fromValue(src.readString());
        }

        public static Reason fromValue(
            String value) {
            // Returns null for any string that is not one of the constant values, including null.
            return CONSTANTS.get(value);
        }

        public static Reason fromValue(
            String value, Reason defaultValue) {
            // Same lookup, but an unknown string yields defaultValue; for example fromValue("X",
            // CLIENT) returns CLIENT.
            Reason result = CONSTANTS.get(value);
            if (result == null) {
                return defaultValue;
            }
            return result;
        }

        @Override
        public JsonOutput appendTo(
            JsonOutput dst) {
            return dst.add(value);
        }

        @Override
        public String toString() {
            return this.value;
        }

        @Override
        public StringBuilder toString(
            StringBuilder dst) {
            // Quoted so the constant prints as a JSON string inside the owning object's toString.
            dst.append('"');
            dst.append(this.value);
            dst.append('"');
            return dst;
        }

        public String value() {
            return this.value;
        }

    }

}
