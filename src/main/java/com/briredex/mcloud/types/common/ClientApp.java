/*
 * Holds one client application record and converts it between CBOR, JSON and a readable JSON-like
 * string. Decoding walks the incoming map once and writes into the fields. It dispatches on
 * integer keys 1 to 9 for CBOR and on property names for JSON. Encoding emits only non-null,
 * non-empty fields, in that same key order. The tokens and links collections start empty and
 * decoding appends to them, so merging input into an existing instance adds elements rather than
 * replacing them. JSON properties with unrecognized names are kept in an insertion-ordered map and
 * written back out, while validate checks that id and type are set.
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
import com.briredex.mcloud.types.basic.DateTime;
import com.briredex.mcloud.types.basic.Link;
import com.briredex.mcloud.types.basic.ObjectStatus;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Instances are mutable through chained setters, so equals and hashCode follow the current field
 * values and change whenever a field changes.
 */
public class ClientApp implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    public ClientApp() {
    }

    /**
     * Decodes a CBOR map into a fresh instance; an integer key outside 1 to 9 raises
     * CborException.
     */
    public ClientApp(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Decodes a JSON object into a fresh instance; unknown property names go to the
     * additional-properties map instead of failing.
     */
    public ClientApp(JsonAny parser) {
        fromJsonInput(parser);
    }

    public ClientApp(byte[] id) {
        this.id = id;
    }

    /**
     * Sets the two fields that validate requires, so an instance built here passes validation when
     * both arguments are non-null.
     */
    public ClientApp(byte[] id, String type) {
        this.id = id;
        this.type = type;
    }

    /**
     * Stores the given collections by reference; the encoders skip a null tokens list or links set
     * rather than failing.
     */
    public ClientApp(byte[] id, String type, ObjectStatus status, List<ClientToken> tokens, DateTime dates,
                     Long version,
                     String appVersion, byte[] providerId, Set<Link> links) {
        this.id = id;
        this.type = type;
        this.status = status;
        this.tokens = tokens;
        this.dates = dates;
        this.version = version;
        this.appVersion = appVersion;
        this.providerId = providerId;
        this.links = links;
    }

    /**
     * Unlike the JSON variant this has no null check; the value is turned into a CBOR object with
     * asObject before decoding.
     */
    public static ClientApp from(CborValue src) {
        return new ClientApp(src.asObject());
    }

    /**
     * A JSON null yields a null reference instead of an empty instance, so callers must handle
     * null.
     */
    public static ClientApp from(JsonAny src) {
        if (src.isNull())
            return null;
        return new ClientApp(src);
    }

    /**
     * Keys follow the index values in the schema, for example key 4 is tokens and key 9 is links.
     * Fields whose key is absent keep their current values, which is what lets mergeFrom overlay
     * partial data.
     */
    private void fromCborObject(CborObject cbor) {
        for (CborPair pair : cbor) {
            int key = (int) pair.getKey().asInt();
            CborValue x = pair.getValue();
            switch (key) {
                case 1:
                    id = x.asBytes();
                    break;
                case 2:
                    type = x.asString();
                    break;
                case 3:
                    status = ObjectStatus.from(x);
                    break;
                case 4:
                    // Elements are appended to the existing list, so decoding the same tokens
                    // twice into one instance stores them twice.
                    for (Iterator<CborValue> it = x.asArray(); it.hasNext(); ) {
                        tokens.add(ClientToken.from(it.next()));
                    }
                    break;
                case 5:
                    dates = DateTime.from(x);
                    break;
                case 6:
                    version = x.asLong();
                    break;
                case 7:
                    appVersion = x.asString();
                    break;
                case 8:
                    providerId = x.asBytes();
                    break;
                case 9:
                    // Links go into the insertion-ordered set, so a link equal to one already held
                    // is stored once.
                    for (Iterator<CborValue> it = x.asArray(); it.hasNext(); ) {
                        links.add(Link.from(it.next()));
                    }
                    break;
                default:
                    // Decoding stops at the first unknown key; fields already read from earlier
                    // pairs stay set.
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Follows the same field mapping as fromCborObject, using property names instead of numeric
     * indexes.
     */
    private void fromJsonInput(JsonAny src) {
        for (Iterator<JsonEntry> it = src.readObject(); it.hasNext(); ) {
            JsonEntry ent = it.next();
            String key = ent.getKey();
            JsonAny x = ent.getValue();
            switch (key) {
                case "id":
                    // Byte fields travel as base64url text in JSON and are decoded back to raw
                    // bytes here.
                    id = JsonSource.decode64(x.readString());
                    break;
                case "type":
                    type = x.readString();
                    break;
                case "status":
                    status = ObjectStatus.from(x);
                    break;
                case "tokens":
                    for (Iterator<JsonAny> it2 = x.readArray(); it2.hasNext(); ) {
                        tokens.add(ClientToken.from(it2.next()));
                    }
                    break;
                case "dates":
                    dates = DateTime.from(x);
                    break;
                case "version":
                    version = x.readLong();
                    break;
                case "appVersion":
                    appVersion = x.readString();
                    break;
                case "providerId":
                    providerId = JsonSource.decode64(x.readString());
                    break;
                case "links":
                    for (Iterator<JsonAny> it2 = x.readArray(); it2.hasNext(); ) {
                        links.add(Link.from(it2.next()));
                    }
                    break;
                default:
                    // Keeps the parsed value so appendTo(JsonOutput) can write it back out; a
                    // repeated name overwrites the earlier value.
                    setAdditionalProperty(key, x.readAny());
                    continue;
            }
        }
    }

    /**
     * Each property's index in this schema matches the CBOR key used by fromCborObject and
     * appendTo(CborOutput). The required list names the same two fields that validate checks.
     */
    public static String getJsonSchema() {
        return "{\"$id\":\"https://briredex.com/scheme/mcloud/common/ClientApp.json\"" +
                ",\"$schema\":\"http://json-schema.org/draft-07/schema#\"" +
                ",\"title\":\"ClientApp\"" +
                ",\"$comment\":\"Array of plugin ids is moved to application type ...\"" +
                ",\"description\":\"Client application data\"" +
                ",\"type\":\"object\",\"properties\":" +
                "{\"id\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Application instance id, globally unique\",\"index\":1,\"_javaField_\":\"id\"}" +
                ",\"type\":{\"type\":\"string\",\"description\":\"Application type code (package or bundle name)\",\"index\":2,\"_javaField_\":\"type\"}" +
                ",\"status\":{\"$ref\":\"../basic/ObjectStatus.json\",\"description\":\"Application status\",\"index\":3,\"_javaField_\":\"status\"}" +
                ",\"tokens\":{\"type\":\"array\",\"description\":\"Application tokens\",\"items\":{\"$ref\":\"ClientToken.json\"},\"index\":4,\"_javaField_\":\"tokens\"}" +
                ",\"dates\":{\"$ref\":\"../basic/DateTime.json\",\"description\":\"App date/time information\",\"index\":5,\"_javaField_\":\"dates\"}" +
                ",\"version\":{\"type\":\"number\",\"format\":\"long\",\"description\":\"App data version, set by repository\",\"index\":6,\"_javaField_\":\"version\"}" +
                ",\"appVersion\":{\"type\":\"string\",\"description\":\"App software version, provided by app itself\",\"index\":7,\"_javaField_\":\"appVersion\"}" +
                ",\"providerId\":{\"type\":\"string\",\"format\":\"base64url\",\"description\":\"Application instance provider id\",\"index\":8,\"_javaField_\":\"providerId\"}" +
                ",\"links\":{\"type\":\"array\",\"uniqueItems\":true,\"items\":{\"$ref\":\"../basic/Link.json\"},\"index\":9,\"_javaField_\":\"links\"}}" +
                ",\"required\":[\"id\",\"type\"]" +
                ",\"cases\":{\"Id for addressing\":[\"id\"]}}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Each addMap or addArray is paired with an addBreak, as for indefinite-length CBOR items;
        // the final break closes this map.
        cbor.addMap();
        if (this.id != null) cbor.add(1L).add(this.id);
        if (this.type != null) cbor.add(2L).add(this.type);
        // Status is written as its enum ordinal, so reordering the ObjectStatus constants changes
        // the encoded value.
        if (this.status != null) cbor.add(3L).add(this.status.ordinal());
        // An empty list is omitted entirely, and after decoding it reappears as the default empty
        // list.
        if (this.tokens != null && !this.tokens.isEmpty()) {
            cbor.add(4L).addArray();
            for (ClientToken e : this.tokens) {
                // Null elements are skipped, so the encoded array can be shorter than the list.
                if (e != null) cbor.add(e);
            }
            cbor.addBreak();
        }
        if (this.dates != null) cbor.add(5L).add(this.dates);
        if (this.version != null) cbor.add(6L).add(this.version.longValue());
        if (this.appVersion != null) cbor.add(7L).add(this.appVersion);
        if (this.providerId != null) cbor.add(8L).add(this.providerId);
        if (this.links != null && !this.links.isEmpty()) {
            cbor.add(9L).addArray();
            for (Link e : this.links) {
                if (e != null) cbor.add(e);
            }
            cbor.addBreak();
        }
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        json.addObjectOpen();
        if (this.id != null) json.addBase64("id", this.id, true);
        if (this.type != null) json.add("type", this.type);
        if (this.status != null) json.add("status", this.status);
        if (this.tokens != null && !this.tokens.isEmpty()) {
            json.addArrayOpen("tokens");
            for (ClientToken e : this.tokens) {
                if (e != null) json.add(e);
            }
            json.addArrayClose();
        }
        if (this.dates != null) json.add("dates", this.dates);
        if (this.version != null) json.add("version", this.version.longValue());
        if (this.appVersion != null) json.add("appVersion", this.appVersion);
        if (this.providerId != null) json.addBase64("providerId", this.providerId, true);
        if (this.links != null && !this.links.isEmpty()) {
            json.addArrayOpen("links");
            for (Link e : this.links) {
                if (e != null) json.add(e);
            }
            json.addArrayClose();
        }
        // Additional properties are written after the known fields, in the map's insertion order,
        // as top-level members of the same object.
        if (!this.additionalProperties.isEmpty()) {
            for (String p : this.additionalProperties.keySet())
                json.add(p, this.additionalProperties.get(p));
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object obj) {
        // Byte arrays are compared by content through Arrays.equals. Two instances holding
        // different id arrays with the same bytes are therefore equal.
        if (obj == this) return true;
        if (!(obj instanceof ClientApp)) return false;
        ClientApp other = (ClientApp) obj;
        return (this.appVersion == other.appVersion || this.appVersion != null && this.appVersion.equals(other.appVersion)) &&
                (Arrays.equals(this.providerId, other.providerId)) &&
                (this.tokens == other.tokens || this.tokens != null && this.tokens.equals(other.tokens)) &&
                (this.dates == other.dates || this.dates != null && this.dates.equals(other.dates)) &&
                (this.links == other.links || this.links != null && this.links.equals(other.links)) &&
                (Arrays.equals(this.id, other.id)) &&
                (this.additionalProperties == other.additionalProperties || this.additionalProperties != null && this.additionalProperties.equals(other.additionalProperties)) &&
                (this.type == other.type || this.type != null && this.type.equals(other.type)) &&
                (this.version == other.version || this.version != null && this.version.equals(other.version)) &&
                (this.status == other.status || this.status != null && this.status.equals(other.status));
    }

    /**
     * Returns the live map, so changes made by the caller show up in this instance's output and
     * equality.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String key) {
        return this.additionalProperties.get(key);
    }

    public String getAppVersion() {
        return appVersion;
    }

    public DateTime getDates() {
        return dates;
    }

    public byte[] getId() {
        return id;
    }

    /**
     * Returns the live set, not a copy.
     */
    public Set<Link> getLinks() {
        return links;
    }

    public byte[] getProviderId() {
        return providerId;
    }

    public ObjectStatus getStatus() {
        return status;
    }

    public List<ClientToken> getTokens() {
        return tokens;
    }

    public String getType() {
        return type;
    }

    public Long getVersion() {
        return version;
    }

    /**
     * Combines the fields in the same order as equals with the usual 31 multiplier; byte arrays
     * hash by content so the result agrees with equals.
     */
    @Override
    public int hashCode() {
        int result = 1;
        int m = (this.appVersion == null ? 0 : this.appVersion.hashCode());
        result = 31 * result + (m);
        m = Arrays.hashCode(this.providerId);
        result = 31 * result + (m);
        m = (this.tokens == null ? 0 : this.tokens.hashCode());
        result = 31 * result + (m);
        m = (this.dates == null ? 0 : this.dates.hashCode());
        result = 31 * result + (m);
        m = (this.links == null ? 0 : this.links.hashCode());
        result = 31 * result + (m);
        m = Arrays.hashCode(this.id);
        result = 31 * result + (m);
        m = (this.additionalProperties == null ? 0 : this.additionalProperties.hashCode());
        result = 31 * result + (m);
        m = (this.type == null ? 0 : this.type.hashCode());
        result = 31 * result + (m);
        m = (this.version == null ? 0 : this.version.hashCode());
        result = 31 * result + (m);
        m = (this.status == null ? 0 : this.status.hashCode());
        return 31 * result + (m);
    }

    /**
     * Present scalar fields are replaced, while tokens and links from the input are appended to
     * the existing collections.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Same overlay as the CBOR variant; unknown JSON properties are added to the
     * additional-properties map or overwrite an entry of the same name.
     */
    @Override
    public void mergeFrom(JsonAny parser) {
        fromJsonInput(parser);
    }

    /**
     * Re-putting an existing key keeps its original position in the LinkedHashMap and replaces
     * only the value.
     */
    public ClientApp setAdditionalProperty(String key, JsonAny value) {
        this.additionalProperties.put(key, value);
        return this;
    }

    public ClientApp setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public ClientApp setDates(DateTime dates) {
        this.dates = dates;
        return this;
    }

    public ClientApp setId(byte[] id) {
        this.id = id;
        return this;
    }

    /**
     * Replaces the set object itself; later decoding or merging appends into whatever set is given
     * here.
     */
    public ClientApp setLinks(Set<Link> links) {
        this.links = links;
        return this;
    }

    public ClientApp setProviderId(byte[] providerId) {
        this.providerId = providerId;
        return this;
    }

    public ClientApp setStatus(ObjectStatus status) {
        this.status = status;
        return this;
    }

    /**
     * Replaces the list object itself; later decoding or merging appends into the list given here.
     */
    public ClientApp setTokens(List<ClientToken> tokens) {
        this.tokens = tokens;
        return this;
    }

    public ClientApp setType(String type) {
        this.type = type;
        return this;
    }

    public ClientApp setVersion(Long version) {
        this.version = version;
        return this;
    }

    /* Less verbose way to render JSON string than
       two parameter function with builder. */
    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder json) {
        // Every field written below ends with a trailing comma, which the setCharAt near the end
        // turns into a space.
        json.append("{ ");
        if (this.id != null) {
            json.append("\"id\": \"");
            JsonOutput.base64url(json, this.id).append("\",");
        }
        if (this.type != null) {
            json.append("\"type\": ");
            JsonOutput.addJsonString(json, this.type);
            json.append(',');
        }
        if (this.status != null) {
            json.append("\"status\": ");
            this.status.toString(json).append(',');
        }
        if (this.tokens != null && !this.tokens.isEmpty()) {
            json.append("\"tokens\": [");
            // The loop has no condition because the isEmpty guard above ensures at least one
            // element; breaking before the separator avoids a trailing comma inside the brackets.
            for (Iterator<ClientToken> it = this.tokens.iterator(); ; ) {
                ClientToken e = it.next();
                // Unlike appendTo, a null element is printed as null here rather than skipped.
                if (e != null) e.toString(json);
                else json.append("null");
                if (!it.hasNext()) break;
                json.append(", ");
            }
            json.append("],");
        }
        if (this.dates != null) {
            json.append("\"dates\": ");
            this.dates.toString(json).append(',');
        }
        if (this.version != null) json.append("\"version\": ").append(this.version.toString()).append(',');
        if (this.appVersion != null) {
            json.append("\"appVersion\": ");
            JsonOutput.addJsonString(json, this.appVersion);
            json.append(',');
        }
        if (this.providerId != null) {
            json.append("\"providerId\": \"");
            JsonOutput.base64url(json, this.providerId).append("\",");
        }
        if (this.links != null && !this.links.isEmpty()) {
            json.append("\"links\": [");
            for (Iterator<Link> it = this.links.iterator(); ; ) {
                Link e = it.next();
                if (e != null) e.toString(json);
                else json.append("null");
                if (!it.hasNext()) break;
                json.append(", ");
            }
            json.append("],");
        }
        if (!this.additionalProperties.isEmpty()) {
            // The JsonOutput wraps this same builder, so its writes land inside the _More braces.
            // Additional properties are nested under _More here, whereas appendTo(JsonOutput)
            // writes them at the top level.
            JsonOutput out = new JsonOutput(json);
            json.append("\"_More\": { ");
            for (String p : this.additionalProperties.keySet())
                out.add(p, this.additionalProperties.get(p));
            json.append(" },");
        }
        // With only version 5 set, the builder holds { "version": 5, and the final comma becomes a
        // space, giving { "version": 5 }. With no fields set it holds "{ " and the trailing space
        // is overwritten by a space, giving { }.
        json.setCharAt(json.length() - 1, ' ');
        json.append('}');
        return json;
    }

    @Override
    public void validate() throws ValidationException {
        // id is checked first, so when both fields are missing only the id error is reported.
        if (id == null) throw new PropertyMissingException("id");
        if (type == null) throw new PropertyMissingException("type");
    }

    /**
     * Starts empty so the decoders can append without null checks.
     */
    private List<ClientToken> tokens = new ArrayList<>(); // Application tokens
    /**
     * Drops duplicate links and keeps first-insertion order for output.
     */
    private Set<Link> links = new LinkedHashSet<>();
    /**
     * Keeps unknown JSON properties in the order they were read or set.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private byte[] id; // Application instance id, globally unique
    private String type; // Application type code (package or bundle name)
    private ObjectStatus status; // Application status
    private DateTime dates; // App date/time information
    private Long version; // App data version, set by repository
    private String appVersion; // App software version, provided by app itself
    private byte[] providerId; // Application instance provider id
}
