/*
 * Holds one client change request and converts it between CBOR maps keyed by the integers 1 to 11
 * and JSON objects keyed by field name. Construction from either form, and mergeFrom, run one
 * reader loop per format. Each loop overwrites scalar and object fields and appends to the
 * locators and history lists. The two appendTo methods write the fields back in key order,
 * skipping nulls and empty lists. JSON members with unknown names are kept in additionalProperties
 * and written back only to JSON and toString, while an unknown CBOR key raises CborException;
 * validate checks only that type is set.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.types.basic.ClientOperationType;
import com.briredex.mcloud.types.basic.LocatorId;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Mutable value object with chained setters. equals and hashCode cover every field, including the
 * extra JSON members, so two instances match only when their extra members match too.
 */
public class ClientOperation implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Starts as an empty list that the readers append to. setLocators or the full constructor
     * replace it with the caller's list itself, so later reads append into that list.
     */
    private List<LocatorId> locators = new ArrayList<>();
    /**
     * Defaults to FALSE rather than null, so a newly built operation writes key 9 or "echo": false
     * unless echo is set to null.
     */
    private Boolean echo = Boolean.FALSE;
    private List<PastActivity> history = new ArrayList<>();
    /**
     * Receives JSON members whose names match no field, in arrival order. The CBOR writer has no
     * key for them, so they are lost on a round trip through CBOR.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();


    /**
     * The Index comments give each field's integer key in the CBOR map, matching the index values
     * in getJsonSchema. The writers emit fields in key order, not in declaration order.
     */
    private ClientOperationType type;     // @Index(2)
    private ClientRecord client;          // @Index(3)
    private ClientApp app;                // @Index(5)
    private ClientToken token;            // @Index(6)
    private ClientDevice device;          // @Index(4)
    /**
     * Compared and hashed by content through Arrays, not by reference.
     */
    private byte[] id;                    // @Index(1)
    private Boolean includeSubs;          // @Index(7)
    private Boolean sameContext;          // @Index(11)

    public ClientOperation() {
    }

    /**
     * Fills a new instance from a CBOR map and throws CborException on any key outside 1 to 11.
     */
    public ClientOperation(CborObject that){
        fromCborObject(that);
    }

    /**
     * Fills a new instance from a JSON object. Unlike the CBOR path, unknown member names are kept
     * instead of rejected.
     */
    public ClientOperation(JsonAny that){
        fromJsonInput(that);
    }

    public ClientOperation(ClientOperationType type) {
        this.type = type;
    }

    public ClientOperation(ClientOperationType type, ClientRecord client) {
        this.type = type;
        this.client = client;
    }

    public ClientOperation(ClientOperationType type, ClientRecord client, ClientApp app) {
        this.type = type;
        this.client = client;
        this.app = app;
    }

    public ClientOperation(ClientOperationType type, ClientRecord client, ClientApp app, ClientToken token) {
        this.type = type;
        this.client = client;
        this.app = app;
        this.token = token;
    }

    public ClientOperation(ClientOperationType type, ClientRecord client, ClientDevice device) {
        this.type = type;
        this.client = client;
        this.device = device;
    }

    /**
     * Keeps the given history list itself, so reading into this instance later appends to the
     * caller's list.
     */
    public ClientOperation(ClientOperationType type, ClientRecord client, List<PastActivity> history) {
        this.type = type;
        this.client = client;
        this.history = history;
    }

    /**
     * Assigns every field exactly as given, including null for echo or either list. The lists are
     * stored as references, not copied.
     */
    public ClientOperation(byte[] id, ClientOperationType type, ClientRecord client, ClientDevice device, ClientApp app, ClientToken token, Boolean includeSubs, List<LocatorId> locators, Boolean echo, List<PastActivity> history, Boolean sameContext) {
        this.id = id;
        this.type = type;
        this.client = client;
        this.device = device;
        this.app = app;
        this.token = token;
        this.includeSubs = includeSubs;
        this.locators = locators;
        this.echo = echo;
        this.history = history;
        this.sameContext = sameContext;
    }

    /**
     * Has no null check, unlike the JsonAny overload; the value is passed straight to asObject.
     */
    public static ClientOperation from(CborValue that){
        return new ClientOperation(that.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty operation, so an optional member
     * that is explicitly null reads back as null.
     */
    public static ClientOperation from(JsonAny that){
        if (that.isNull()) {
            return null;
        } else {
            return new ClientOperation(that);
        }
    }

    /**
     * Scalar and object fields are overwritten by the last matching key, while arrays under keys 8
     * and 10 are appended to the existing lists. mergeFrom relies on this: merging two maps that
     * each carry two locators leaves four.
     */
    private void fromCborObject(CborObject that){
        for (CborPair pair : that){
            // Keys must be integers, and the key's int value selects the field.
            final int index = pair.getKey().asInt();
            final CborValue value = pair.getValue();
            switch (index){
                case 1:
                    id = value.asBytes();
                    break;
                case 2:
                    type = ClientOperationType.from(value);
                    break;
                case 3:
                    client = ClientRecord.from(value);
                    break;
                case 4:
                    device = ClientDevice.from(value);
                    break;
                case 5:
                    app = ClientApp.from(value);
                    break;
                case 6:
                    token = ClientToken.from(value);
                    break;
                case 7:
                    includeSubs = value.asBoolean();
                    break;
                case 8:
                    for (Iterator<CborValue> array = value.asArray(); array.hasNext(); ){
                        locators.add(LocatorId.from(array.next()));
                    }
                    break;
                case 9:
                    echo = value.asBoolean();
                    break;
                case 10:
                    for (Iterator<CborValue> array = value.asArray(); array.hasNext(); ){
                        history.add(PastActivity.from(array.next()));
                    }
                    break;
                case 11:
                    sameContext = value.asBoolean();
                    break;
                default:
                    // Unknown keys are rejected outright, so any map carrying a key below 1 or
                    // above 11 fails to load.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Follows the same overwrite-or-append rules as the CBOR reader, keyed by field name instead
     * of index.
     */
    private void fromJsonInput(JsonAny that){
        for (Iterator<JsonEntry> it = that.readObject(); it.hasNext();){
            final JsonEntry entry = it.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case "id":
                    // In JSON the id travels as a base64 string and is decoded to raw bytes here,
                    // while CBOR carries the bytes directly.
                    id = JsonSource.decode64(value.readString());
                    break;
                case "type":
                    type = ClientOperationType.from(value);
                    break;
                case "client":
                    client = ClientRecord.from(value);
                    break;
                case "device":
                    device = ClientDevice.from(value);
                    break;
                case "app":
                    app = ClientApp.from(value);
                    break;
                case "token":
                    token = ClientToken.from(value);
                    break;
                case "includeSubs":
                    includeSubs = value.readBoolean();
                    break;
                case "locators":
                    for (Iterator<JsonAny> array = value.readArray(); array.hasNext(); ){
                        final JsonAny element = array.next();
                        locators.add(LocatorId.from(element));
                    }
                    break;
                case "echo":
                    echo = value.readBoolean();
                    break;
                case "history":
                    for (Iterator<JsonAny> array = value.readArray(); array.hasNext(); ){
                        final JsonAny element = array.next();
                        history.add(PastActivity.from(element));
                    }
                    break;
                case "sameContext":
                    sameContext = value.readBoolean();
                    break;
                default:
                    // readAny captures the member's whole value so that appendTo and toString can
                    // write it back unchanged. A repeated name replaces the earlier value.
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    /**
     * Returns a draft-07 JSON Schema for this type as one literal. Its index values are the CBOR
     * keys used by the reader and writer, and it lists type as the only required property, the
     * same rule validate enforces.
     */
    public static String getJsonSchema(){
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/common/ClientOperation.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClientOperation\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"description\":\"Client change (change log item)\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Operation id, optional, for matching\",\"index\":1,\"_javaField_\":\"id\"},\"type\":{\"$ref\":\"../basic/ClientOperationType.json\",\"description\":\"Requested operation type\",\"index\":2,\"_javaField_\":\"type\"},\"client\":{\"$ref\":\"ClientRecord.json\",\"description\":\"Changes for basic client fields, devices info must be empty, client id is used always\",\"index\":3,\"_javaField_\":\"client\"},\"device\":{\"$ref\":\"ClientDevice.json\",\"description\":\"Changes for device fields, apps info must be empty (device id is set, except for client ops)\",\"index\":4,\"_javaField_\":\"device\"},\"app\":{\"$ref\":\"ClientApp.json\",\"description\":\"Changes for app fields, tokens info must be empty, (app id is set, except for client/device op)\",\"index\":5,\"_javaField_\":\"app\"},\"token\":{\"$ref\":\"ClientToken.json\",\"description\":\"Changes for token fields\",\"index\":6,\"_javaField_\":\"token\"},\"includeSubs\":{\"type\":\"boolean\",\"description\":\"In case of GET operations, whether to include subordinate objects (default is false)\",\"index\":7,\"_javaField_\":\"includeSubs\"},\"locators\":{\"type\":\"array\",\"items\":{\"$ref\":\"../basic/LocatorId.json\"},\"description\":\"Client locator(s), could be used in GET operations, instead of client Id\",\"index\":8,\"_javaField_\":\"locators\"},\"echo\":{\"type\":\"boolean\",\"description\":\"For SET operation, provide updated object in response\",\"index\":9,\"default\":false,\"_javaField_\":\"echo\"},\"history\":{\"type\":\"array\",\"items\":{\"$ref\":\"./PastActivity.json\"},\"description\":\"Add/remove client history records\",\"index\":10,\"_javaField_\":\"history\"},\"sameContext\":{\"type\":\"boolean\",\"description\":\"Get operation context from previous record, default is false (assumed)\",\"index\":11,\"_javaField_\":\"sameContext\"}},\"required\":[\"type\"],\"cases\":{\"Updating client\":[\"type\",\"client\"],\"Updating device (client has id only)\":[\"type\",\"client\",\"device\"],\"Updating app (client has id only)\":[\"type\",\"client\",\"app\"],\"Updating token (client/app has id)\":[\"type\",\"client\",\"app\",\"token\"],\"Updating history (client/app has id)\":[\"type\",\"client\",\"history\"]}}";
    }

    // CborObjectMessage

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Opens a map that the addBreak at the end closes. Each present field is written as its
        // integer key followed by its value.
        output.addMap();
        if ( id != null ) {
            output.add(1L).add(id);
        }
        if ( type != null ) {
            // The enum is written by ordinal, so reordering the ClientOperationType constants
            // changes the wire value of every stored operation.
            output.add(2L).add(type.ordinal());
        }
        if ( client != null ) {
            output.add(3L).add(client);
        }
        if ( device != null ) {
            output.add(4L).add(device);
        }
        if ( app != null ) {
            output.add(5L).add(app);
        }
        if ( token != null ) {
            output.add(6L).add(token);
        }
        if ( includeSubs != null ) {
            output.add(7L).add(includeSubs);
        }
        // An empty list is omitted entirely. A reader then sees no key 8 and keeps its own default
        // empty list.
        if ( locators != null && ! locators.isEmpty() ) {
            output.add(8L).addArray();
            for (LocatorId item : locators) {
                // Null elements are dropped, so a list of three items with one null is written as
                // two items.
                if ( item != null ) {
                    output.add(item);
                }
            }
            output.addBreak();
        }
        if ( echo != null ) {
            output.add(9L).add(echo);
        }
        if ( history != null && ! history.isEmpty() ) {
            output.add(10L).addArray();
            for (PastActivity item : history) {
                if ( item != null ) {
                    output.add(item);
                }
            }
            output.addBreak();
        }
        if ( sameContext != null ) {
            output.add(11L).add(sameContext);
        }
        // additionalProperties are not written here; only the JSON writer and toString emit them.
        output.addBreak();
        return output;
    }

    // JsonIoMessage

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Mirrors the CBOR writer field by field, using names instead of indexes, then appends the
        // extra members after the known ones.
        output.addObjectOpen();
        if ( id != null ) {
            output.addBase64("id", id, true);
        }
        if ( type != null ) {
            output.add("type", type);
        }
        if ( client != null ) {
            output.add("client", client);
        }
        if ( device != null ) {
            output.add("device", device);
        }
        if ( app != null ) {
            output.add("app", app);
        }
        if ( token != null ) {
            output.add("token", token);
        }
        if ( includeSubs != null ) {
            output.add("includeSubs", includeSubs);
        }
        if ( locators != null && ! locators.isEmpty() ) {
            output.addArrayOpen("locators");
            for (LocatorId item : locators) {
                if ( item != null ) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if ( echo != null ) {
            output.add("echo", echo);
        }
        if ( history != null && ! history.isEmpty() ) {
            output.addArrayOpen("history");
            for (PastActivity item : history) {
                if ( item != null ) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if ( sameContext != null ) {
            output.add("sameContext", sameContext);
        }
        // Extra members come last, in the insertion order of the LinkedHashMap, so the output
        // keeps the order in which they were read.
        if ( ! additionalProperties.isEmpty() ) {
            for (String fieldName : additionalProperties.keySet()) {
                output.add(fieldName, additionalProperties.get(fieldName));
            }
        }
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof ClientOperation)) {
            return false;
        }
        ClientOperation rhs = ((ClientOperation) o);
        // A field is equal when both sides hold the same reference, or when both are non-null and
        // equal. id uses Arrays.equals, so two distinct arrays with the same bytes match, and
        // lists compare element by element in order.
        return (((((((((((((app == rhs.app)||((app!= null)&&app.equals(rhs.app)))&&((echo == rhs.echo)||((echo!= null)&&echo.equals(rhs.echo))))&&((history == rhs.history)||((history!= null)&&history.equals(rhs.history))))&&((type == rhs.type)||((type!= null)&&type.equals(rhs.type))))&&((token == rhs.token)||((token!= null)&&token.equals(rhs.token))))&&((sameContext == rhs.sameContext)||((sameContext!= null)&&sameContext.equals(rhs.sameContext))))&&((locators == rhs.locators)||((locators!= null)&&locators.equals(rhs.locators))))&&((client == rhs.client)||((client!= null)&&client.equals(rhs.client))))&&Arrays.equals(id, rhs.id))&&((additionalProperties == rhs.additionalProperties)||((additionalProperties!= null)&&additionalProperties.equals(rhs.additionalProperties))))&&((device == rhs.device)||((device!= null)&&device.equals(rhs.device))))&&((includeSubs == rhs.includeSubs)||((includeSubs!= null)&&includeSubs.equals(rhs.includeSubs))));
    }

    /**
     * Returns the live map, not a copy, so changes made through it alter this object and its
     * equals and hashCode.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public ClientApp getApp() {
        return app;
    }

    public ClientRecord getClient() {
        return client;
    }

    public ClientDevice getDevice() {
        return device;
    }

    public Boolean getEcho() {
        return echo;
    }

    /**
     * Returns the live list; adding to it changes what the writers emit.
     */
    public List<PastActivity> getHistory() {
        return history;
    }

    /**
     * Returns the array itself, so changing its bytes changes this operation's id.
     */
    public byte[] getId() {
        return id;
    }

    public Boolean getIncludeSubs() {
        return includeSubs;
    }

    public List<LocatorId> getLocators() {
        return locators;
    }

    public Boolean getSameContext() {
        return sameContext;
    }

    public ClientToken getToken() {
        return token;
    }

    public ClientOperationType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Folds the fields in the same order as equals: it adds each hash, then multiplies by 31,
        // with null counting as 0, and int overflow simply wraps. For a new instance, app is null
        // and echo is FALSE, whose hash is 1237, so after two fields the result is 31 * 31 + 1237
        // = 2198.
        int result = 31;
        result += ((app == null)? 0 :app.hashCode());
        result *= 31;
        result += ((echo == null)? 0 :echo.hashCode());
        result *= 31;
        result += ((history == null)? 0 :history.hashCode());
        result *= 31;
        result += ((type == null)? 0 :type.hashCode());
        result *= 31;
        result += ((token == null)? 0 :token.hashCode());
        result *= 31;
        result += ((sameContext == null)? 0 :sameContext.hashCode());
        result *= 31;
        result += ((locators == null)? 0 :locators.hashCode());
        result *= 31;
        result += ((client == null)? 0 :client.hashCode());
        result *= 31;
        // Gives a content hash of the bytes, or 0 for a null id, consistent with Arrays.equals in
        // equals.
        result += Arrays.hashCode(id);
        result *= 31;
        result += ((additionalProperties == null)? 0 :additionalProperties.hashCode());
        result *= 31;
        result += ((device == null)? 0 :device.hashCode());
        result *= 31;
        result += ((includeSubs == null)? 0 :includeSubs.hashCode());
        return result;
    }

    /**
     * Reads into the existing state rather than a fresh one, so fields absent from the input keep
     * their values and the lists grow.
     */
    @Override
    public void mergeFrom(CborObject that) {
        fromCborObject(that);
    }

    @Override
    public void mergeFrom(JsonAny that) {
        fromJsonInput(that);
    }

    /**
     * Overwrites any value already stored under the same name and returns this for chaining.
     */
    public ClientOperation setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public ClientOperation setApp(ClientApp app) {
        this.app = app;
        return this;
    }

    public ClientOperation setClient(ClientRecord client) {
        this.client = client;
        return this;
    }

    public ClientOperation setDevice(ClientDevice device) {
        this.device = device;
        return this;
    }

    public ClientOperation setEcho(Boolean echo) {
        this.echo = echo;
        return this;
    }

    /**
     * Stores the given list reference. Passing null makes the writers skip history entirely.
     */
    public ClientOperation setHistory(List<PastActivity> history) {
        this.history = history;
        return this;
    }

    public ClientOperation setId(byte[] id) {
        this.id = id;
        return this;
    }

    public ClientOperation setIncludeSubs(Boolean includeSubs) {
        this.includeSubs = includeSubs;
        return this;
    }

    /**
     * Stores the given list reference. A null or empty list is left out of every output form.
     */
    public ClientOperation setLocators(List<LocatorId> locators) {
        this.locators = locators;
        return this;
    }

    public ClientOperation setSameContext(Boolean sameContext) {
        this.sameContext = sameContext;
        return this;
    }

    public ClientOperation setToken(ClientToken token) {
        this.token = token;
        return this;
    }

    public ClientOperation setType(ClientOperationType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder output) {
        // Builds JSON-like text by appending each present field followed by a comma, then swaps
        // the final character for a space before the closing brace.
        output.append("{ ");
        if ( id != null ) {
            output.append("\"id\"").append(": ");
            output.append('\"');
            // The id is shown as base64url text, matching the format the schema declares for this
            // field.
            JsonOutput.base64url(output, id);
            output.append('\"').append(',');
        }
        if ( type != null ) {
            output.append("\"type\"").append(": ");
            type.toString(output).append(',');
        }
        if ( client != null ) {
            output.append("\"client\"").append(": ");
            client.toString(output).append(',');
        }
        if ( device != null ) {
            output.append("\"device\"").append(": ");
            device.toString(output).append(',');
        }
        if ( app != null ) {
            output.append("\"app\"").append(": ");
            app.toString(output).append(',');
        }
        if ( token != null ) {
            output.append("\"token\"").append(": ");
            token.toString(output).append(',');
        }
        if ( includeSubs != null ) {
            output.append("\"includeSubs\"").append(": ");
            output.append(includeSubs.toString()).append(',');
        }
        if ( locators != null && ! locators.isEmpty() ) {
            output.append("\"locators\"").append(": ");
            output.append('[');
            Iterator<LocatorId> it = locators.iterator();
            while (it.hasNext())
            {
                LocatorId item = it.next();
                if ( item != null ) {
                    // Unlike the writers, toString keeps null list elements and prints them as
                    // null.
                    item.toString(output);
                } else {
                    output.append("null");
                }
                // Leaving the loop before the separator keeps a trailing ", " out of the list, so
                // two items print as [a, b].
                if (! it.hasNext()) {
                    break;
                }
                output.append(", ");
            }
            output.append(']').append(',');
        }
        if ( echo != null ) {
            output.append("\"echo\"").append(": ");
            output.append(echo.toString()).append(',');
        }
        if ( history != null && ! history.isEmpty() ) {
            output.append("\"history\"").append(": ");
            output.append('[');
            Iterator<PastActivity> it = history.iterator();
            while (it.hasNext())
            {
                PastActivity item = it.next();
                if ( item != null ) {
                    item.toString(output);
                } else {
                    output.append("null");
                }
                if (! it.hasNext()) {
                    break;
                }
                output.append(", ");
            }
            output.append(']').append(',');
        }
        if ( sameContext != null ) {
            output.append("\"sameContext\"").append(": ");
            output.append(sameContext.toString()).append(',');
        }
        if ( ! additionalProperties.isEmpty() ) {
            // The JsonOutput wraps the same builder, so the extra members land inside the _More
            // object being built.
            JsonOutput json = new JsonOutput(output);
            output.append("\"_More\"").append(": ").append("{ ");
            for (String fieldName: additionalProperties.keySet()) {
                json.add(fieldName, additionalProperties.get(fieldName));
            }
            output.append(" }").append(',');
        }
        // When fields are present, this replaces the last trailing comma; when none are, it
        // replaces the space after the opening brace, giving { }. An instance holding only echo
        // FALSE prints { "echo": false }.
        output.setCharAt( output.length() - 1, ' ');
        output.append('}');
        return output;
    }

    @Override
    public void validate() throws ValidationException {
        // Only the presence of type is checked. The field combinations listed under cases in the
        // schema are not enforced here.
        if ( type == null ) {
            throw new PropertyMissingException("type");
        }
    }
}
