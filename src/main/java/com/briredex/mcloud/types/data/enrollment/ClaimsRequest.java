/*
 * ClaimsRequest is an enrollment message carrying a required event, client device and client app,
 * plus an optional requester list, app module state, passed claim responses, tokens and
 * conditions. It writes itself to CBOR as a map keyed by the integers 1 to 8 and to JSON by field
 * name. It reads back from either form through the private parsers, which the constructors and
 * both mergeFrom methods share. JSON keys it does not know are kept in additionalProperties and
 * written back out to JSON, while an unknown CBOR index throws. validate() checks only the three
 * required fields.
 */
package com.briredex.mcloud.types.data.enrollment;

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
import com.briredex.mcloud.types.basic.LocatorId;
import com.briredex.mcloud.types.common.AppModuleState;
import com.briredex.mcloud.types.common.ClientApp;
import com.briredex.mcloud.types.common.ClientDevice;
import com.briredex.mcloud.types.common.ClientToken;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ClaimsRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Returns a fixed draft-07 schema whose per-property "index" values match the integer keys
     * used by appendTo(CborOutput) and fromCborObject, and whose "required" list (event, device,
     * app) matches the checks in validate(); changing an index here without changing both CBOR
     * methods would make the schema disagree with the wire format.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://schemas.example/scheme/mcloud/data/enrollment/ClaimsRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"ClaimsRequest\",\"description\":\"Claims request from enrollment service to functional services (HCE/QR/AS)\",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\",\"type\":\"object\",\"properties\":{\"event\":{\"$ref\":\"./EnrollmentEventType.json\",\"description\":\"Enrollment event type\",\"index\":1,\"_javaField_\":\"event\"},\"device\":{\"$ref\":\"../../common/ClientDevice.json\",\"description\":\"Client device\",\"index\":2,\"_javaField_\":\"device\"},\"app\":{\"$ref\":\"../../common/ClientApp.json\",\"description\":\"Client app\",\"index\":3,\"_javaField_\":\"app\"},\"requester\":{\"type\":\"array\",\"description\":\"Enrollment requester ids\",\"index\":4,\"items\":{\"$ref\":\"../../basic/LocatorId.json\"},\"_javaField_\":\"requester\"},\"appState\":{\"$ref\":\"../../common/AppModuleState.json\",\"description\":\"App module state\",\"index\":5,\"_javaField_\":\"appState\"},\"passed\":{\"type\":\"array\",\"description\":\"Claim responses passed\",\"items\":{\"$ref\":\"./EnrollmentClaimResponse.json\"},\"index\":6,\"_javaField_\":\"passed\"},\"tokens\":{\"type\":\"array\",\"description\":\"Current app tokens (owned by module)\",\"items\":{\"$ref\":\"../../common/ClientToken.json\"},\"index\":7,\"_javaField_\":\"tokens\"},\"conditions\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentEventCondition.json\"},\"description\":\"Enrollment event conditions\",\"index\":8,\"_javaField_\":\"conditions\"}},\"required\":[\"event\",\"device\",\"app\"]}";
    }

    private EnrollmentEventType event;
    private ClientDevice device;
    private ClientApp app;
    /**
     * The parsers call add() on these lists directly rather than creating them, so they start as
     * empty ArrayLists; a null list assigned through a setter or the full constructor is skipped
     * by appendTo, toString and hashCode.
     */
    private List<LocatorId> requester = new ArrayList<>();
    private AppModuleState appState;
    private List<EnrollmentClaimResponse> passed = new ArrayList<>();
    private List<ClientToken> tokens = new ArrayList<>();
    private List<EnrollmentEventCondition> conditions = new ArrayList<>();
    /**
     * A LinkedHashMap keeps unknown JSON keys in the order they were read, so appendTo(JsonOutput)
     * writes them back in that order; it is filled only by setAdditionalProperty and by the
     * default branch of fromJsonInput, and appendTo(CborOutput) never writes it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();

    public ClaimsRequest() { }

    /**
     * Parsing starts from the default field values, so each list ends up holding exactly the items
     * found in the CBOR map.
     */
    public ClaimsRequest(CborObject object) {
        fromCborObject(object);
    }

    /**
     * Unlike from(JsonAny), this constructor does not check for a JSON null before calling
     * fromJsonInput.
     */
    public ClaimsRequest(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * The lists are stored as the caller's own references, not copies, so later changes the caller
     * makes to them show up in this object and in its encoded output.
     */
    public ClaimsRequest(EnrollmentEventType event, ClientDevice device, ClientApp app,
                         List<LocatorId> requester, AppModuleState appState,
                         List<EnrollmentClaimResponse> passed, List<ClientToken> tokens,
                         List<EnrollmentEventCondition> conditions) {
        this.event = event;
        this.device = device;
        this.app = app;
        this.requester = requester;
        this.appState = appState;
        this.passed = passed;
        this.tokens = tokens;
        this.conditions = conditions;
    }

    /**
     * Sets only the three fields validate() requires; the four lists keep their empty defaults and
     * appState stays null.
     */
    public ClaimsRequest(EnrollmentEventType event, ClientDevice device, ClientApp app) {
        this.event = event;
        this.device = device;
        this.app = app;
    }

    /**
     * Calls asObject() with no null check, whereas the JSON variant below returns null for a JSON
     * null.
     */
    public static ClaimsRequest from(CborValue value) {
        return new ClaimsRequest(value.asObject());
    }

    /**
     * Returning null for a JSON null lets a nested ClaimsRequest that is explicitly null map to a
     * null field instead of an empty object.
     */
    public static ClaimsRequest from(JsonAny any) {
        if (any.isNull()) return null;
        return new ClaimsRequest(any);
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Each present field is written as an integer key followed by its value, in index order 1
        // to 8; the map is closed by the addBreak at the end of the method. The event is written
        // as the number from its ordinal(), so with event at ordinal 2 the pair is key 1, value 2,
        // and reordering that type's constants changes what the number means to a reader.
        output.addMap();
        if (event != null) {
            output.add(1L).add(event.ordinal());
        }
        if (device != null) {
            output.add(2L).add(device);
        }
        if (app != null) {
            output.add(3L).add(app);
        }
        // Null or empty lists are left out entirely, and null elements inside a list are skipped,
        // so a requester list of [a, null, b] is encoded as a two-item array under key 4.
        if (requester != null && requester.isEmpty() == false) {
            output.add(4L).addArray();
            for (LocatorId item : requester) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addBreak();
        }
        if (appState != null) {
            output.add(5L).add(appState);
        }
        if (passed != null && passed.isEmpty() == false) {
            output.add(6L).addArray();
            for (EnrollmentClaimResponse item : passed) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addBreak();
        }
        if (tokens != null && tokens.isEmpty() == false) {
            output.add(7L).addArray();
            for (ClientToken item : tokens) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addBreak();
        }
        // Conditions are encoded as ordinal() numbers like the event, while the JSON writer below
        // passes the condition objects themselves.
        if (conditions != null && conditions.isEmpty() == false) {
            output.add(8L).addArray();
            for (EnrollmentEventCondition item : conditions) {
                if (item != null) {
                    output.add(item.ordinal());
                }
            }
            output.addBreak();
        }
        // Closes the map opened at the start. Nothing from additionalProperties is written, so
        // unknown JSON keys do not survive a JSON-to-CBOR conversion.
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        // Follows the same field order and the same skipping of null fields, empty lists and null
        // elements as the CBOR writer, but uses property names and hands the event and condition
        // objects to the output instead of ordinals.
        output.addObjectOpen();
        if (event != null) {
            output.add("event", event);
        }
        if (device != null) {
            output.add("device", device);
        }
        if (app != null) {
            output.add("app", app);
        }
        if (requester != null && requester.isEmpty() == false) {
            output.addArrayOpen("requester");
            for (LocatorId item : requester) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (appState != null) {
            output.add("appState", appState);
        }
        if (passed != null && passed.isEmpty() == false) {
            output.addArrayOpen("passed");
            for (EnrollmentClaimResponse item : passed) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (tokens != null && tokens.isEmpty() == false) {
            output.addArrayOpen("tokens");
            for (ClientToken item : tokens) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        if (conditions != null && conditions.isEmpty() == false) {
            output.addArrayOpen("conditions");
            for (EnrollmentEventCondition item : conditions) {
                if (item != null) {
                    output.add(item);
                }
            }
            output.addArrayClose();
        }
        // Extra properties come after all known fields. Keys that fromJsonInput reads never match
        // a known name, because those names are routed to the typed fields.
        if (additionalProperties.isEmpty() == false) {
            for(String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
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
        if (other instanceof ClaimsRequest == false) {
            return false;
        }
        ClaimsRequest rhs = (ClaimsRequest)other;
        return ((this.app == rhs.app)
            || (this.app != null && this.app.equals(rhs.app)))
            && ((this.requester == rhs.requester)
            || (this.requester != null && this.requester.equals(rhs.requester)))
            && ((this.appState == rhs.appState)
            || (this.appState != null && this.appState.equals(rhs.appState)))
            && ((this.tokens == rhs.tokens)
            || (this.tokens != null && this.tokens.equals(rhs.tokens)))
            && ((this.passed == rhs.passed)
            || (this.passed != null && this.passed.equals(rhs.passed)))
            && ((this.additionalProperties == rhs.additionalProperties)
            || (this.additionalProperties != null && this.additionalProperties.equals(rhs.additionalProperties)))
            && ((this.event == rhs.event)
            || (this.event != null && this.event.equals(rhs.event)))
            && ((this.conditions == rhs.conditions)
            || (this.conditions != null && this.conditions.equals(rhs.conditions)))
            && ((this.device == rhs.device)
            || (this.device != null && this.device.equals(rhs.device)));
    }

    /**
     * Returns the live map, so changes made by the caller change what appendTo(JsonOutput), equals
     * and hashCode see.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return additionalProperties.get(key);
    }

    public ClientApp getApp() {
        return app;
    }

    public AppModuleState getAppState() {
        return appState;
    }

    /**
     * Like the other list getters, this returns the stored list itself, so adding to it changes
     * the encoded output.
     */
    public List<EnrollmentEventCondition> getConditions() {
        return conditions;
    }

    public ClientDevice getDevice() {
        return device;
    }

    public EnrollmentEventType getEvent() {
        return event;
    }

    public List<EnrollmentClaimResponse> getPassed() {
        return passed;
    }

    public List<LocatorId> getRequester() {
        return requester;
    }

    public List<ClientToken> getTokens() {
        return tokens;
    }

    /**
     * Mixes the same nine fields that equals compares, using the usual multiply-by-31 scheme with
     * 0 for null, so objects that are equal always get the same hash.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result * 31) + ((this.app == null)? 0 :this.app.hashCode()));
        result = ((result * 31) + ((this.requester == null)? 0 :this.requester.hashCode()));
        result = ((result * 31) + ((this.appState == null)? 0 :this.appState.hashCode()));
        result = ((result * 31) + ((this.tokens == null)? 0 :this.tokens.hashCode()));
        result = ((result * 31) + ((this.passed == null)? 0 :this.passed.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.event == null)? 0 :this.event.hashCode()));
        result = ((result * 31) + ((this.conditions == null)? 0 :this.conditions.hashCode()));

        result = ((result * 31) + ((this.device == null)? 0 :this.device.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject object) {
        fromCborObject(object);
    }

    @Override
    public void mergeFrom(JsonAny any) {
        fromJsonInput(any);
    }

    /**
     * Map.put replaces any earlier value stored under the same key; the method returns this so
     * calls can be chained.
     */
    public ClaimsRequest setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    public ClaimsRequest setApp(ClientApp app) {
        this.app = app;
        return this;
    }

    public ClaimsRequest setAppState(AppModuleState appState) {
        this.appState = appState;
        return this;
    }

    /**
     * Replaces the list reference instead of copying its contents, the same as the other list
     * setters.
     */
    public ClaimsRequest setConditions(List<EnrollmentEventCondition> conditions) {
        this.conditions = conditions;
        return this;
    }

    public ClaimsRequest setDevice(ClientDevice device) {
        this.device = device;
        return this;
    }

    public ClaimsRequest setEvent(EnrollmentEventType event) {
        this.event = event;
        return this;
    }

    public ClaimsRequest setPassed(List<EnrollmentClaimResponse> passed) {
        this.passed = passed;
        return this;
    }

    public ClaimsRequest setRequester(List<LocatorId> requester) {
        this.requester = requester;
        return this;
    }

    public ClaimsRequest setTokens(List<ClientToken> tokens) {
        this.tokens = tokens;
        return this;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        return toString(s).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder s) {
        s.append("{ ");
        if (this.event != null) {
            s.append("\"event\": ");
            this.event.toString(s).append(',');
        }
        if (this.device != null) {
            s.append("\"device\": ");
            this.device.toString(s).append(',');
        }
        if (this.app != null) {
            s.append("\"app\": ");
            this.app.toString(s).append(',');
        }
        if (this.requester != null && this.requester.isEmpty() == false) {
            s.append("\"requester\": [");
            // The break before appending ", " puts separators only between items, so three items
            // give "a, b, c" with no trailing separator inside the brackets.
            Iterator<LocatorId> iterator = this.requester.iterator();
            while (iterator.hasNext()) {
                LocatorId item = iterator.next();
                if (item != null) {
                    item.toString(s);
                } else {
                    s.append("null");
                }
                if (!iterator.hasNext()) break;
                s.append(", ");
            }
            s.append("],");
        }
        if (this.appState != null) {
            s.append("\"appState\": ");
            this.appState.toString(s).append(',');
        }
        if (this.passed != null && this.passed.isEmpty() == false) {
            s.append("\"passed\": [");
            Iterator<EnrollmentClaimResponse> iterator = this.passed.iterator();
            while (iterator.hasNext()) {
                EnrollmentClaimResponse item = iterator.next();
                if (item != null) {
                    item.toString(s);
                } else {
                    s.append("null");
                }
                if (!iterator.hasNext()) break;
                s.append(", ");
            }
            s.append("],");
        }
        if (this.tokens != null && this.tokens.isEmpty() == false) {
            s.append("\"tokens\": [");
            Iterator<ClientToken> iterator = this.tokens.iterator();
            while (iterator.hasNext()) {
                ClientToken item = iterator.next();
                if (item != null) {
                    item.toString(s);
                } else {
                    s.append("null");
                }
                if (!iterator.hasNext()) break;
                s.append(", ");
            }
            s.append("],");
        }
        if (this.conditions != null && this.conditions.isEmpty() == false) {
            s.append("\"conditions\": [");
            Iterator<EnrollmentEventCondition> iterator = this.conditions.iterator();
            while (iterator.hasNext()) {
                EnrollmentEventCondition item = iterator.next();
                if (item != null) {
                    item.toString(s);
                } else {
                    s.append("null");
                }
                if (!iterator.hasNext()) break;
                s.append(", ");
            }
            s.append("],");
        }
        // Extra properties are nested under a "_More" key. The JsonOutput wraps the same
        // StringBuilder, so its output goes straight into s between the braces appended here.
        if (additionalProperties.isEmpty() == false) {
            JsonOutput output = new JsonOutput(s);
            s.append("\"_More\": { ");
            for(String key : additionalProperties.keySet()) {
                output.add(key, additionalProperties.get(key));
            }
            s.append(" },");
        }
        // Turns the trailing comma of the last section into a space before the closing brace. When
        // nothing was written, the last character is the space after "{", which stays a space,
        // giving "{ }".
        s.setCharAt(s.length() - 1, ' ');
        s.append('}');
        return s;
    }

    @Override
    public void validate() throws ValidationException {
        // The fields are checked in the order event, device, app, and the first one missing
        // throws. Device and app are also validated recursively, but appState and the list
        // elements are not checked.
        if (event == null) throw new PropertyMissingException("event");
        if (device == null) throw new PropertyMissingException("device");
        // This is reached only after the null check above, so validate() is never called on a null
        // device.
        device.validate();
        if (app == null) throw new PropertyMissingException("app");
        app.validate();
    }

    private void fromCborObject(CborObject object) {
        // Each pair's key is read as an integer index; unlike the JSON parser, any index outside 1
        // to 8 aborts parsing with a CborException rather than being kept.
        for (Iterator pairIterator = object.iterator(); pairIterator.hasNext();) {
            CborPair cborPair = (CborPair) pairIterator.next();
            int index = cborPair.getKey().asInt();
            CborValue cborValue = cborPair.getValue();
            switch (index) {
                case 1:
                    // The scalar cases assign, so if an index appears twice in one map, the later
                    // value wins.
                    this.event= EnrollmentEventType.from(cborValue);
                    continue;
                case 2:
                    this.device= ClientDevice.from(cborValue);
                    continue;
                case 3:
                    this.app= ClientApp.from(cborValue);
                    continue;
                case 4:
                    // The array cases append, so repeating key 4 in one map, or merging twice,
                    // adds every element from every occurrence.
                    for (Iterator<CborValue> iterator = cborValue.asArray(); iterator.hasNext();) {
                        this.requester.add(LocatorId.from(iterator.next()));
                    }
                    continue;
                case 5:
                    this.appState= AppModuleState.from(cborValue);
                    continue;
                case 6:
                    for (Iterator<CborValue> iterator = cborValue.asArray(); iterator.hasNext();) {
                        this.passed.add(EnrollmentClaimResponse.from(iterator.next()));
                    }
                    continue;
                case 7:
                    for (Iterator<CborValue> iterator = cborValue.asArray(); iterator.hasNext();) {
                        this.tokens.add(ClientToken.from(iterator.next()));
                    }
                    continue;
                case 8:
                    for (Iterator<CborValue> iterator = cborValue.asArray(); iterator.hasNext();) {
                        this.conditions.add(EnrollmentEventCondition.from(iterator.next()));
                    }
                    continue;
                default:
                    // An unknown index throws partway through the loop, so fields already read
                    // from earlier pairs stay set on this object.
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    private void fromJsonInput(JsonAny object) {
        // Object entries are read in document order and matched by exact property name.
        // Array-valued keys append to the existing lists, while scalar keys overwrite the field
        // each time they appear.
        for (Iterator<JsonEntry> iterator = object.readObject(); iterator.hasNext();) {
            JsonEntry jsonEntry = iterator.next();
            String key = jsonEntry.getKey();
            JsonAny value = jsonEntry.getValue();
            switch (key) {
                case "requester":
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {
                        this.requester.add(LocatorId.from(iterator2.next()));
                    }
                    break;
                case "passed":
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {
                        this.passed.add(EnrollmentClaimResponse.from(iterator2.next()));
                    }
                    break;
                case "tokens":
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {
                        this.tokens.add(ClientToken.from(iterator2.next()));
                    }
                    break;
                case "conditions":
                    for (Iterator<JsonAny> iterator2 = value.readArray(); iterator2.hasNext();) {
                        this.conditions.add(EnrollmentEventCondition.from(iterator2.next()));
                    }
                    break;
                case "event":
                    this.event = EnrollmentEventType.from(value);
                    break;
                case "device":
                    this.device = ClientDevice.from(value);
                    break;
                case "app":
                    this.app = ClientApp.from(value);
                    break;
                case "appState":
                    this.appState = AppModuleState.from(value);
                    break;
                default:
                    // Any unrecognized key is stored through readAny(), so it is written back out
                    // by appendTo(JsonOutput) and counted by equals and hashCode. A repeated
                    // unknown key keeps only its last value.
                    setAdditionalProperty(key, value.readAny());
                    break;
            }
        }
    }
}
