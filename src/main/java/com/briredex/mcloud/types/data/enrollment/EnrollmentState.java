/*
 * Holds one enrollment's stored state: id and last-update time (the only required members), the
 * claims asked, answered and tracked, the originating request, security data, device and app
 * records, and lists of profiles, tokens, module states, registrations and operations. The same
 * members move through two wire forms: a CBOR map keyed by the integer indexes 1 to 17 that
 * getJsonSchema lists, and a JSON object keyed by field name. Reading goes through the JsonAny and
 * CborObject constructors or mergeFrom, which append list items to the current lists and overwrite
 * single members. Writing goes through the two appendTo overloads, which skip null members and
 * empty lists. Unknown JSON names are kept in additionalProperties and written back to JSON, but
 * never to CBOR, while an unknown CBOR index throws.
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
import com.briredex.mcloud.json.JsonSource;
import com.briredex.mcloud.json.time.JsonDateTime;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.PropertyMissingException;
import com.briredex.mcloud.json.validate.ValidationException;
import com.briredex.mcloud.time.Temporenc;
import com.briredex.mcloud.types.basic.ClientName;
import com.briredex.mcloud.types.basic.Registration;
import com.briredex.mcloud.types.common.AppModuleProfile;
import com.briredex.mcloud.types.common.ClientApp;
import com.briredex.mcloud.types.common.ClientDevice;
import com.briredex.mcloud.types.common.ClientOperation;
import com.briredex.mcloud.types.common.ClientToken;
import com.briredex.mcloud.types.common.CloudModuleState;
import com.briredex.mcloud.types.common.SecurityInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the CBOR and JSON message contracts, the schema provider and validation for one state
 * record. The same seventeen members feed every reader, writer, equals and hashCode below, so a
 * new member must be added to each of them.
 */
public
class EnrollmentState implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Checks only the two members the schema marks required. id is tested before updated, so a
     * state missing both reports id. The parsing methods here do not call this, so a decoded
     * object can lack either member until validate runs.
     */
    @Override
    public void validate() throws ValidationException {
        if (id == null) {
            throw new PropertyMissingException("id");
        }
        if (updated == null) {
            throw new PropertyMissingException("updated");
        }
    }

    /**
     * Returns a fixed JSON Schema text. Each property's index is the integer key that
     * appendTo(CborOutput) writes and fromCborObject reads for that field; for example, index 7 is
     * security in both places. A changed index must change in the schema, the writer and the
     * switch together. _javaField_ names the Java field each property maps to.
     */
    public static String getJsonSchema() {
        return "{" +
                "\"$id\":\"https://schema.example/scheme/mcloud/data/enrollment/EnrollmentState.json\"" +
                ",\"$schema\":\"http://json-schema.org/draft-07/schema#\"" +
                ",\"title\":\"EnrollmentState\"" +
                ",\"description\":\"Enrollment request\"" +
                ",\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"" +
                ",\"type\":\"object\"" +
                ",\"properties\":{" +
                    "\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Enrollment id\",\"index\":1,\"_javaField_\":\"id\"}" +
                    ",\"updated\":{\"type\":\"string\",\"format\":\"date-time\",\"description\":\"Last enrollment action date\",\"index\":2,\"_javaField_\":\"updated\"}" +
                    ",\"claims\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentClaim.json\"},\"description\":\"Enrollment claims requested\",\"index\":3,\"_javaField_\":\"claims\"}" +
                    ",\"passed\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentClaimResponse.json\"},\"description\":\"Enrollment claims passed\",\"index\":4,\"_javaField_\":\"passed\"}" +
                    ",\"claimStates\":{\"type\":\"array\",\"items\":{\"$ref\":\"EnrollmentClaimState.json\"},\"description\":\"Enrollment claims state\",\"index\":5,\"_javaField_\":\"claimStates\"}" +
                    ",\"source\":{\"$ref\":\"EnrollmentRequest.json\",\"description\":\"Original enrollment request\",\"index\":6,\"_javaField_\":\"source\"}" +
                    ",\"security\":{\"$ref\":\"../../common/SecurityInfo.json\",\"description\":\"Keys & counters\",\"index\":7,\"_javaField_\":\"security\"}" +
                    ",\"device\":{\"$ref\":\"../../common/ClientDevice.json\",\"description\":\"Client device, if version == null then it is new device\",\"index\":8,\"_javaField_\":\"device\"}" +
                    ",\"app\":{\"$ref\":\"../../common/ClientApp.json\",\"description\":\"Client app, if version == null then it is new app\",\"index\":9,\"_javaField_\":\"app\"}" +
                    ",\"clientId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Client primary id\",\"index\":10,\"_javaField_\":\"clientId\"}" +
                    ",\"profiles\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../common/AppModuleProfile.json\"},\"description\":\"App module profiles (present when module claims are fulfilled)\",\"index\":11,\"_javaField_\":\"profiles\"}" +
                    ",\"tokens\":{\"type\":\"array\",\"description\":\"Tokens to be created in this app\",\"items\":{\"$ref\":\"../../common/ClientToken.json\"},\"index\":12,\"_javaField_\":\"tokens\"}" +
                    ",\"modStates\":{\"type\":\"array\",\"description\":\"Cloud modules private states\",\"items\":{\"$ref\":\"../../common/CloudModuleState.json\"},\"index\":13,\"_javaField_\":\"modStates\"}" +
                    ",\"prevApp\":{\"$ref\":\"../../common/ClientApp.json\",\"description\":\"Previous client app (same device, same app), to be archived/removed\",\"index\":14,\"_javaField_\":\"prevApp\"}" +
                    ",\"clientName\":{\"$ref\":\"../../basic/ClientName.json\",\"description\":\"Client name for response\",\"index\":15,\"_javaField_\":\"clientName\"}" +
                    ",\"registrations\":{\"type\":\"array\",\"items\":{\"$ref\":\"../../basic/Registration.json\"},\"description\":\"Registrations list\",\"index\":16,\"_javaField_\":\"registrations\"}" +
                    ",\"modifications\":{\"description\":\"Clients operations list\",\"type\":\"array\",\"items\":{\"$ref\":\"../../common/ClientOperation.json\"},\"index\":17,\"_javaField_\":\"modifications\"}" +
                "},\"required\":[\"id\",\"updated\"]" +
                "}";
    }

    @Override
    public String toString() {
        // Delegates to toString(StringBuilder) with a fresh builder, so both overloads produce the
        // same text.
        return toString(new StringBuilder()).toString();
    }

    /**
     * Appends a readable JSON-like rendering to the caller's builder and returns that same
     * builder, so nested members write into one shared buffer through their own
     * toString(StringBuilder). It differs from appendTo(JsonOutput) in two ways: null list
     * elements print as null instead of being skipped, and extra properties are nested under a
     * _More key.
     */
    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Every member written below ends with a comma. The space after the brace gives the final
        // setCharAt a character to overwrite when no member is written.
        sb.append("{").append(" ");
        if (this.id != null) {
            sb.append("\"id\":").append(" ").append('"');
            // base64url writes into sb and returns it, so the closing quote and comma chain onto
            // the same builder.
            JsonOutput.base64url(sb, this.id).append('"').append(',');
        }
        if (this.updated != null) {
            sb.append("\"updated\":").append(" ");
            sb.append('\"').append(JsonDateTime.format(this.updated)).append('\"');
            sb.append(',');
        }
        // A null list and an empty list are both omitted, so the text cannot tell them apart.
        if ((this.claims!= null)&&(!this.claims.isEmpty())) {
            sb.append("\"claims\":").append(" ").append('[');
            Iterator iterator = this.claims.iterator();
            while (iterator.hasNext()) {
                EnrollmentClaim next = ((EnrollmentClaim)iterator.next());
                // Null elements print as the literal null so the element count stays visible: with
                // elements a, null, b the text is [a, null, b].
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                // The separator goes only between elements. After the last element the loop exits,
                // so no trailing comma appears inside the brackets.
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if ((this.passed!= null)&&(!this.passed.isEmpty())) {
            sb.append("\"passed\":").append(" ").append('[');
            Iterator iterator = this.passed.iterator();
            while (iterator.hasNext()) {
                EnrollmentClaimResponse next = ((EnrollmentClaimResponse)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if ((this.claimStates!= null)&&(!this.claimStates.isEmpty())) {
            sb.append("\"claimStates\":").append(" ").append('[');
            Iterator iterator = this.claimStates.iterator();
            while (iterator.hasNext()) {
                EnrollmentClaimState next = ((EnrollmentClaimState)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        // Nested objects render through their own toString(StringBuilder) into the same builder,
        // and the comma is added here afterwards.
        if (this.source!= null) {
            sb.append("\"source\":").append(" ");
            this.source.toString(sb);
            sb.append(',');
        }
        if (this.security!= null) {
            sb.append("\"security\":").append(" ");
            this.security.toString(sb);
            sb.append(',');
        }
        if (this.device!= null) {
            sb.append("\"device\":").append(" ");
            this.device.toString(sb);
            sb.append(',');
        }
        if (this.app!= null) {
            sb.append("\"app\":").append(" ");
            this.app.toString(sb);
            sb.append(',');
        }
        // clientId is written like id, as base64url text in quotes.
        if (this.clientId != null) {
            sb.append("\"clientId\":").append(" ").append('"');
            JsonOutput.base64url(sb, this.clientId).append('"').append(',');
        }
        if ((this.profiles!= null)&&(!this.profiles.isEmpty())) {
            sb.append("\"profiles\":").append(" ").append('[');
            Iterator iterator = this.profiles.iterator();
            while (iterator.hasNext()) {
                AppModuleProfile next = ((AppModuleProfile)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if ((this.tokens!= null)&&(!this.tokens.isEmpty())) {
            sb.append("\"tokens\":").append(" ").append('[');
            Iterator iterator = this.tokens.iterator();
            while (iterator.hasNext()) {
                ClientToken next = ((ClientToken)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if ((this.modStates!= null)&&(!this.modStates.isEmpty())) {
            sb.append("\"modStates\":").append(" ").append('[');
            Iterator iterator = this.modStates.iterator();
            while (iterator.hasNext()) {
                CloudModuleState next = ((CloudModuleState)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if (this.prevApp!= null) {
            sb.append("\"prevApp\":").append(" ");
            this.prevApp.toString(sb);
            sb.append(',');
        }
        if (this.clientName!= null) {
            sb.append("\"clientName\":").append(" ");
            this.clientName.toString(sb);
            sb.append(',');
        }
        if ((this.registrations!= null)&&(!this.registrations.isEmpty())) {
            sb.append("\"registrations\":").append(" ").append('[');
            Iterator iterator = this.registrations.iterator();
            while (iterator.hasNext()) {
                Registration next = ((Registration)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        if ((this.modifications!= null)&&(!this.modifications.isEmpty())) {
            sb.append("\"modifications\":").append(" ").append('[');
            Iterator iterator = this.modifications.iterator();
            while (iterator.hasNext()) {
                ClientOperation next = ((ClientOperation)iterator.next());
                if (next != null) {
                    next.toString(sb);
                } else {
                    sb.append("null");
                }
                if (iterator.hasNext()) {
                    sb.append(',').append(' ');
                } else {
                    break;
                }
            }
            sb.append(']').append(',');
        }
        // additionalProperties is created with the object and never replaced in this class, so it
        // needs no null check.
        if (!additionalProperties.isEmpty()) {
            // The JsonOutput wraps sb, so everything it adds lands in the same buffer as the
            // surrounding text.
            JsonOutput jsonOutput = new JsonOutput(sb);
            // Extra properties are grouped under a _More object rather than mixed in with the
            // known members.
            sb.append("\"_More\":").append(" ").append('{').append(' ');
            Iterator<String> iterator = additionalProperties.keySet().iterator();
            while (iterator.hasNext()) {
                String name = iterator.next();
                jsonOutput.add(name, additionalProperties.get(name));
            }
            sb.append(' ').append('}').append(',');
        }
        // Turns the last member's trailing comma into a space before the brace. For a state
        // holding only id, the text ending in ...", becomes ..." }. With no members, the replaced
        // character is the space after the opening brace, giving {  }.
        sb.setCharAt(sb.length() - 1, ' ');
        sb.append('}');
        return sb;
    }

    /**
     * List members start as empty lists so the parsers can append without creating them. The full
     * constructor and the list setters can swap in any list, including null, and parsing then
     * needs a non-null list for each member it meets.
     */
    private List<EnrollmentClaim> claims = new ArrayList<>();
    private List<EnrollmentClaimResponse> passed = new ArrayList<>();
    private List<EnrollmentClaimState> claimStates = new ArrayList<>();
    private List<AppModuleProfile> profiles = new ArrayList<>();
    private List<ClientToken> tokens = new ArrayList<>();
    private List<CloudModuleState> modStates = new ArrayList<>();
    private List<Registration> registrations = new ArrayList<>();
    private List<ClientOperation> modifications = new ArrayList<>();
    /**
     * Holds JSON members whose names match no field, in the order first seen because LinkedHashMap
     * keeps insertion order. A repeated name replaces the value but keeps its first position.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Raw id bytes: JSON carries them as base64url text, CBOR as a byte string.
     */
    private byte[] id;
    /**
     * Kept with milliseconds in CBOR through Temporenc, and as a date-time string in JSON.
     */
    private Calendar updated;
    private EnrollmentRequest source;
    private SecurityInfo security;
    private ClientDevice device;
    private ClientApp app;
    private byte[] clientId;
    private ClientApp prevApp;
    private ClientName clientName;

    /**
     * Stores every argument as given, without copying, so later changes to a passed list show up
     * in this object. A null list passed here must be replaced before parsing adds to that member.
     */
    public EnrollmentState(byte[] id, Calendar updated, List<EnrollmentClaim> claims, List<EnrollmentClaimResponse> passed, List<EnrollmentClaimState> claimStates, EnrollmentRequest source, SecurityInfo security, ClientDevice device, ClientApp app, byte[] clientId, List<AppModuleProfile> profiles, List<ClientToken> tokens, List<CloudModuleState> modStates, ClientApp prevApp, ClientName clientName, List<Registration> registrations, List<ClientOperation> modifications) {
        super();
        this.id = id;
        this.updated = updated;
        this.claims = claims;
        this.passed = passed;
        this.claimStates = claimStates;
        this.source = source;
        this.security = security;
        this.device = device;
        this.app = app;
        this.clientId = clientId;
        this.profiles = profiles;
        this.tokens = tokens;
        this.modStates = modStates;
        this.prevApp = prevApp;
        this.clientName = clientName;
        this.registrations = registrations;
        this.modifications = modifications;
    }

    /**
     * Sets only the two required members. Lists keep their empty defaults and other members stay
     * null, so the result passes validate when both arguments are non-null.
     */
    public EnrollmentState(byte[] id, Calendar updated) {
        this.id = id;
        this.updated = updated;
    }

    /**
     * Runs the same parser as mergeFrom(JsonAny), on a fresh instance whose lists start empty.
     */
    public EnrollmentState(final JsonAny jsonInput) {
        super();
        fromJsonInput(jsonInput);
    }

    /**
     * Runs the same parser as mergeFrom(CborObject), on a fresh instance whose lists start empty.
     */
    public EnrollmentState(final CborObject item) {
        super();
        fromCborObject(item);
    }

    /**
     * Converts the value to a CBOR map and parses it. Unlike from(JsonAny), this has no null
     * branch.
     */
    public static EnrollmentState from(CborValue value) {
        return new EnrollmentState(value.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty state, so callers parsing an
     * optional member must handle null.
     */
    public static EnrollmentState from(JsonAny json) {
        return json.isNull()? null :new EnrollmentState(json);
    }

    public EnrollmentState() {
        super();
    }

    /**
     * Merges into the current state rather than replacing it. Single members are overwritten by
     * whatever the map holds, list members get the new items appended, and members absent from the
     * map keep their values. Merging a map with two tokens into a state that already has one
     * leaves three tokens.
     */
    @Override
    public void mergeFrom(CborObject item) {
        fromCborObject(item);
    }

    /**
     * Reads each key as an integer index and dispatches on it. The case order does not matter
     * because the switch matches by value, and the map may list keys in any order.
     */
    private void fromCborObject(CborObject item) {
        for (Iterator<CborPair> it = item.iterator(); it.hasNext(); ) {
            CborPair pair = (CborPair)it.next();
            int index = ((CborValue)pair.getKey()).asInt();
            CborValue cborValue = pair.getValue();
            switch (index) {
                case 12:
                    {
                        // Each array element is decoded by the element type's from(CborValue) and
                        // appended after the items the list already holds.
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            tokens.add(ClientToken.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 11:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            profiles.add(AppModuleProfile.from((CborValue)it2.next()));
                        }
                    }
                    break;
                // Single nested objects at indexes 6 to 9, 14 and 15 are decoded by their own
                // type's from(CborValue) and replace any earlier value.
                case 6:
                    source = EnrollmentRequest.from(cborValue);
                    break;
                case 7:
                    security = SecurityInfo.from(cborValue);
                    break;
                case 8:
                    device = ClientDevice.from(cborValue);
                    break;
                case 9:
                    app = ClientApp.from(cborValue);
                    break;
                case 10:
                    // Byte-string members are kept as raw bytes, the form appendTo writes with
                    // add(clientId) and add(id).
                    clientId = cborValue.asBytes();
                    break;
                case 13:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            modStates.add(CloudModuleState.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 5:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            claimStates.add(EnrollmentClaimState.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 14:
                    prevApp = ClientApp.from(cborValue);
                    break;
                case 1:
                    id = cborValue.asBytes();
                    break;
                case 15:
                    clientName = ClientName.from(cborValue);
                    break;
                case 16:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            registrations.add(Registration.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 4:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            passed.add(EnrollmentClaimResponse.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 2:
                    // The bytes are a Temporenc value with milliseconds, the same form
                    // toBytesWithMs produces in appendTo.
                    updated = Temporenc.toCalendarWithMs(cborValue.asBytes());
                    break;
                case 17:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            modifications.add(ClientOperation.from((CborValue)it2.next()));
                        }
                    }
                    break;
                case 3:
                    {
                        Iterator<CborValue> it2 = cborValue.asArray();
                        while (it2.hasNext()) {
                            claims.add(EnrollmentClaim.from((CborValue)it2.next()));
                        }
                    }
                    break;
                // An unknown index is rejected rather than kept, unlike an unknown JSON name.
                // Members already read earlier from the same map stay set on this object.
                default:
                    throw new CborException("Unexpected member index: " + index);
            }
        }
    }

    /**
     * Follows the CBOR merge rules: scalars are overwritten, list items appended, and absent names
     * left alone. Names with no matching field are stored as extra properties instead of failing.
     */
    @Override
    public void mergeFrom(JsonAny source) {
        fromJsonInput(source);
    }

    private void fromJsonInput(JsonAny item) {
        // Keys are matched by exact, case-sensitive name in a string switch, so a member named Id
        // is not id and lands in additionalProperties.
        for (Iterator<JsonEntry> it = item.readObject(); it.hasNext(); ) {
            JsonEntry entry = (JsonEntry)it.next();
            String key = entry.getKey();
            JsonAny entryValue = entry.getValue();
            switch (key) {
                case "id":
                    // The text member is decoded from base64 into the byte array.
                    id = JsonSource.decode64(entryValue.readString());
                    break;
                case "updated":
                    // Parses the date-time text that appendTo writes with JsonDateTime.format.
                    updated = JsonDateTime.toCalendar(entryValue.readString());
                    break;
                case "claims":
                    // Each array element is decoded by the element type's from(JsonAny) and
                    // appended after any items the list already holds.
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        claims.add(EnrollmentClaim.from((JsonAny)it2.next()));
                    }
                    break;
                case "passed":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        passed.add(EnrollmentClaimResponse.from((JsonAny)it2.next()));
                    }
                    break;
                case "claimStates":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        claimStates.add(EnrollmentClaimState.from((JsonAny)it2.next()));
                    }
                    break;
                case "source":
                    // Single nested objects are decoded by their type's from(JsonAny) and replace
                    // any earlier value.
                    source = EnrollmentRequest.from(entryValue);
                    break;
                case "security":
                    security = SecurityInfo.from(entryValue);
                    break;
                case "device":
                    device = ClientDevice.from(entryValue);
                    break;
                case "app":
                    app = ClientApp.from(entryValue);
                    break;
                case "clientId":
                    clientId = JsonSource.decode64(entryValue.readString());
                    break;
                case "profiles":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        profiles.add(AppModuleProfile.from((JsonAny)it2.next()));
                    }
                    break;
                case "tokens":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        tokens.add(ClientToken.from((JsonAny)it2.next()));
                    }
                    break;
                case "modStates":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        modStates.add(CloudModuleState.from((JsonAny)it2.next()));
                    }
                    break;
                case "prevApp":
                    prevApp = ClientApp.from(entryValue);
                    break;
                case "clientName":
                    clientName = ClientName.from(entryValue);
                    break;
                case "registrations":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        registrations.add(Registration.from((JsonAny)it2.next()));
                    }
                    break;
                case "modifications":
                    for (Iterator<JsonAny> it2 = entryValue.readArray(); it2.hasNext(); ) {
                        modifications.add(ClientOperation.from((JsonAny)it2.next()));
                    }
                    break;
                default:
                    // readAny keeps the raw value. setAdditionalProperty replaces any earlier
                    // value stored under the same name.
                    setAdditionalProperty(key, entryValue.readAny());
            }
        }
    }

    /**
     * Writes a CBOR map keyed by the schema indexes as integers, in ascending order from 1 to 17,
     * and returns the same output for chaining. Null members and empty lists are left out.
     * additionalProperties is never written, so extra JSON members do not survive a trip through
     * CBOR.
     */
    @Override
    public CborOutput appendTo(CborOutput output) {
        // The map is opened without a member count and closed by the addBreak at the end, so
        // skipped members need no bookkeeping.
        output.addMap();
        if (id != null) {
            output.add(1L).add(id);
        }
        if (updated != null) {
            // The Temporenc bytes keep milliseconds. fromCborObject reads them back with
            // toCalendarWithMs.
            output.add(2L).add(Temporenc.toBytesWithMs(updated));
        }
        // Each list becomes its key followed by an array closed by addBreak. Null elements are
        // skipped, so a list of a, null, b encodes two items and reads back as two.
        if ((claims!= null)&&(!claims.isEmpty())) {
            output.add(3L).addArray();
            for (EnrollmentClaim value : claims) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if ((passed!= null)&&(!passed.isEmpty())) {
            output.add(4L).addArray();
            for (EnrollmentClaimResponse value : passed) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if ((claimStates!= null)&&(!claimStates.isEmpty())) {
            output.add(5L).addArray();
            for (EnrollmentClaimState value : claimStates) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        // Nested messages are written through output.add under their index, inside this map.
        if (source != null) {
            output.add(6L).add(source);
        }
        if (security != null) {
            output.add(7L).add(security);
        }
        if (device != null) {
            output.add(8L).add(device);
        }
        if (app != null) {
            output.add(9L).add(app);
        }
        if (clientId != null) {
            output.add(10L).add(clientId);
        }
        if ((profiles!= null)&&(!profiles.isEmpty())) {
            output.add(11L).addArray();
            for (AppModuleProfile value : profiles) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if ((tokens!= null)&&(!tokens.isEmpty())) {
            output.add(12L).addArray();
            for (ClientToken value : tokens) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if ((modStates!= null)&&(!modStates.isEmpty())) {
            output.add(13L).addArray();
            for (CloudModuleState value : modStates) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if (prevApp != null) {
            output.add(14L).add(prevApp);
        }
        if (clientName != null) {
            output.add(15L).add(clientName);
        }
        if ((registrations!= null)&&(!registrations.isEmpty())) {
            output.add(16L).addArray();
            for (Registration value : registrations) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        if ((modifications!= null)&&(!modifications.isEmpty())) {
            output.add(17L).addArray();
            for (ClientOperation value : modifications) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addBreak();
        }
        // Closes the map opened at the start. Each array above had its own break, so breaks pair
        // one-to-one with openers.
        output.addBreak();
        return output;
    }

    /**
     * Writes the same members in the same order as the CBOR writer, keyed by name, omitting null
     * members and empty lists and skipping null list elements. Unlike toString, extra properties
     * follow the known members at the top level of the object, in insertion order.
     */
    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        if (id != null) {
            // The bytes are written as base64 text under the member name. fromJsonInput reads this
            // member back through JsonSource.decode64.
            output.addBase64("id", id, true);
        }
        if (updated != null) {
            // The Calendar is formatted as a date-time string, the text JsonDateTime.toCalendar
            // parses.
            output.add("updated", JsonDateTime.format(updated));
        }
        if ((claims!= null)&&(!claims.isEmpty())) {
            output.addArrayOpen("claims");
            for (EnrollmentClaim value : claims) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if ((passed!= null)&&(!passed.isEmpty())) {
            output.addArrayOpen("passed");
            for (EnrollmentClaimResponse value : passed) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if ((claimStates!= null)&&(!claimStates.isEmpty())) {
            output.addArrayOpen("claimStates");
            for (EnrollmentClaimState value : claimStates) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if (source != null) {
            output.add("source", source);
        }
        if (security != null) {
            output.add("security", security);
        }
        if (device != null) {
            output.add("device", device);
        }
        if (app != null) {
            output.add("app", app);
        }
        if (clientId != null) {
            output.addBase64("clientId", clientId, true);
        }
        if ((profiles!= null)&&(!profiles.isEmpty())) {
            output.addArrayOpen("profiles");
            for (AppModuleProfile value : profiles) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if ((tokens!= null)&&(!tokens.isEmpty())) {
            output.addArrayOpen("tokens");
            for (ClientToken value : tokens) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if ((modStates!= null)&&(!modStates.isEmpty())) {
            output.addArrayOpen("modStates");
            for (CloudModuleState value : modStates) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if (prevApp != null) {
            output.add("prevApp", prevApp);
        }
        if (clientName != null) {
            output.add("clientName", clientName);
        }
        if ((registrations!= null)&&(!registrations.isEmpty())) {
            output.addArrayOpen("registrations");
            for (Registration value : registrations) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        if ((modifications!= null)&&(!modifications.isEmpty())) {
            output.addArrayOpen("modifications");
            for (ClientOperation value : modifications) {
                if (value != null) {
                    output.add(value);
                }
            }
            output.addArrayClose();
        }
        // Extra names are written as given after the known members. Reading the output back sends
        // them to additionalProperties again, unless a name matches a field.
        if (!additionalProperties.isEmpty()) {
            for (String fieldName : additionalProperties.keySet()) {
                output.add(fieldName, additionalProperties.get(fieldName));
            }
        }
        output.addObjectClose();
        return output;
    }

    /**
     * Returns the live map, so changes made through it change this object's JSON output and its
     * equality.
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

    /**
     * List getters return the stored list itself, not a copy. Adding to it changes what both
     * appendTo methods write and what equals compares.
     */
    public List<EnrollmentClaimState> getClaimStates() {
        return claimStates;
    }

    public List<EnrollmentClaim> getClaims() {
        return claims;
    }

    public byte[] getClientId() {
        return clientId;
    }

    public ClientName getClientName() {
        return clientName;
    }

    public ClientDevice getDevice() {
        return device;
    }

    /**
     * Returns the stored array itself, so writing into it changes this object's id, its output and
     * its hash code.
     */
    public byte[] getId() {
        return id;
    }

    public List<CloudModuleState> getModStates() {
        return modStates;
    }

    public List<ClientOperation> getModifications() {
        return modifications;
    }

    public List<EnrollmentClaimResponse> getPassed() {
        return passed;
    }

    public ClientApp getPrevApp() {
        return prevApp;
    }

    public List<AppModuleProfile> getProfiles() {
        return profiles;
    }

    public List<Registration> getRegistrations() {
        return registrations;
    }

    public SecurityInfo getSecurity() {
        return security;
    }

    public EnrollmentRequest getSource() {
        return source;
    }

    public List<ClientToken> getTokens() {
        return tokens;
    }

    /**
     * Returns the stored Calendar. Changing it in place changes the serialized time and the
     * equality result.
     */
    public Calendar getUpdated() {
        return updated;
    }

    /**
     * Compares every field, including additionalProperties. Byte arrays are compared by content
     * through Arrays.equals, lists element by element in order, and the Calendar through its own
     * equals, which also weighs settings such as the time zone. A null list and an empty list
     * count as different, so two states that serialize identically can still be unequal.
     */
    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof EnrollmentState)) {
            return false;
        }
        EnrollmentState rhs = ((EnrollmentState) other);
        return (((((((((((((((((((this.app == rhs.app)||((this.app!= null)&&this.app.equals(rhs.app)))&&Arrays.equals(this.clientId, rhs.clientId))&&((this.modStates == rhs.modStates)||((this.modStates!= null)&&this.modStates.equals(rhs.modStates))))&&((this.registrations == rhs.registrations)||((this.registrations!= null)&&this.registrations.equals(rhs.registrations))))&&((this.clientName == rhs.clientName)||((this.clientName!= null)&&this.clientName.equals(rhs.clientName))))&&((this.prevApp == rhs.prevApp)||((this.prevApp!= null)&&this.prevApp.equals(rhs.prevApp))))&&((this.profiles == rhs.profiles)||((this.profiles!= null)&&this.profiles.equals(rhs.profiles))))&&((this.source == rhs.source)||((this.source!= null)&&this.source.equals(rhs.source))))&&((this.claimStates == rhs.claimStates)||((this.claimStates!= null)&&this.claimStates.equals(rhs.claimStates))))&&((this.security == rhs.security)||((this.security!= null)&&this.security.equals(rhs.security))))&&((this.claims == rhs.claims)||((this.claims!= null)&&this.claims.equals(rhs.claims))))&&((this.tokens == rhs.tokens)||((this.tokens!= null)&&this.tokens.equals(rhs.tokens))))&&Arrays.equals(this.id, rhs.id))&&((this.passed == rhs.passed)||((this.passed!= null)&&this.passed.equals(rhs.passed))))&&((this.additionalProperties == rhs.additionalProperties)||((this.additionalProperties!= null)&&this.additionalProperties.equals(rhs.additionalProperties))))&&((this.updated == rhs.updated)||((this.updated!= null)&&this.updated.equals(rhs.updated))))&&((this.device == rhs.device)||((this.device!= null)&&this.device.equals(rhs.device))))&&((this.modifications == rhs.modifications)||((this.modifications!= null)&&this.modifications.equals(rhs.modifications))));
    }

    /**
     * Combines the same fields as equals, so equal objects hash alike. Each step multiplies by 31
     * and adds the field's hash, with 0 for null, and int overflow wraps. An empty list adds 1 and
     * a null list 0, matching equals, which treats them as different.
     */
    @Override
    public int hashCode() {
        int result = 1;
        result = ((result* 31)+((this.app== null)? 0 :this.app.hashCode()));
        result = ((result* 31)+ Arrays.hashCode(this.clientId));
        result = ((result* 31)+((this.modStates== null)? 0 :this.modStates.hashCode()));
        result = ((result* 31)+((this.registrations== null)? 0 :this.registrations.hashCode()));
        result = ((result* 31)+((this.clientName== null)? 0 :this.clientName.hashCode()));
        result = ((result* 31)+((this.prevApp== null)? 0 :this.prevApp.hashCode()));
        result = ((result* 31)+((this.profiles== null)? 0 :this.profiles.hashCode()));
        result = ((result* 31)+((this.source== null)? 0 :this.source.hashCode()));
        result = ((result* 31)+((this.claimStates== null)? 0 :this.claimStates.hashCode()));
        result = ((result* 31)+((this.security== null)? 0 :this.security.hashCode()));
        result = ((result* 31)+((this.claims== null)? 0 :this.claims.hashCode()));
        result = ((result* 31)+((this.tokens== null)? 0 :this.tokens.hashCode()));
        // Arrays.hashCode hashes the id bytes by content and gives 0 for a null array, matching
        // Arrays.equals above.
        result = ((result* 31)+ Arrays.hashCode(this.id));
        result = ((result* 31)+((this.passed== null)? 0 :this.passed.hashCode()));
        result = ((result* 31)+((this.additionalProperties== null)? 0 :this.additionalProperties.hashCode()));
        result = ((result* 31)+((this.updated== null)? 0 :this.updated.hashCode()));
        result = ((result* 31)+((this.device== null)? 0 :this.device.hashCode()));
        result = ((result* 31)+((this.modifications == null)? 0 :this.modifications.hashCode()));
        return result;
    }

    /**
     * Adds or replaces one extra member and returns this for chaining. The value appears in JSON
     * and toString output but not in CBOR.
     */
    public EnrollmentState setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    /**
     * Setters store the reference as given and return this, so calls chain, as in new
     * EnrollmentState().setId(id).setUpdated(now).
     */
    public EnrollmentState setApp(ClientApp app) {
        this.app = app;
        return this;
    }

    /**
     * A list set to null is skipped by the writers like an empty list, but a later mergeFrom that
     * meets this member needs a list to append to.
     */
    public EnrollmentState setClaimStates(List<EnrollmentClaimState> claimStates) {
        this.claimStates = claimStates;
        return this;
    }

    public EnrollmentState setClaims(List<EnrollmentClaim> claims) {
        this.claims = claims;
        return this;
    }

    public EnrollmentState setClientId(byte[] clientId) {
        this.clientId = clientId;
        return this;
    }

    public EnrollmentState setClientName(ClientName clientName) {
        this.clientName = clientName;
        return this;
    }

    public EnrollmentState setDevice(ClientDevice device) {
        this.device = device;
        return this;
    }

    /**
     * Neither this setter nor setUpdated checks for null; validate is what rejects a state whose
     * id or updated is null.
     */
    public EnrollmentState setId(byte[] id) {
        this.id = id;
        return this;
    }

    public EnrollmentState setModStates(List<CloudModuleState> modStates) {
        this.modStates = modStates;
        return this;
    }

    public EnrollmentState setModifications(List<ClientOperation> modifications) {
        this.modifications = modifications;
        return this;
    }

    public EnrollmentState setPassed(List<EnrollmentClaimResponse> passed) {
        this.passed = passed;
        return this;
    }

    public EnrollmentState setPrevApp(ClientApp prevApp) {
        this.prevApp = prevApp;
        return this;
    }

    public EnrollmentState setProfiles(List<AppModuleProfile> profiles) {
        this.profiles = profiles;
        return this;
    }

    public EnrollmentState setRegistrations(List<Registration> registrations) {
        this.registrations = registrations;
        return this;
    }

    public EnrollmentState setSecurity(SecurityInfo security) {
        this.security = security;
        return this;
    }

    public EnrollmentState setSource(EnrollmentRequest source) {
        this.source = source;
        return this;
    }

    public EnrollmentState setTokens(List<ClientToken> tokens) {
        this.tokens = tokens;
        return this;
    }

    /**
     * The Calendar is kept by reference, so later changes the caller makes to it alter this
     * state's time.
     */
    public EnrollmentState setUpdated(Calendar updated) {
        this.updated = updated;
        return this;
    }
}
