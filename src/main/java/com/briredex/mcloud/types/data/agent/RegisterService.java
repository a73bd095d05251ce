/*
 * Models a request to register one service instance: two required values, service and port, plus
 * eleven optional ones, with conversion to and from both CBOR and JSON. CBOR keys each property by
 * a small integer index, the same number the embedded JSON schema gives it, while JSON keys each
 * property by name. The private parsers fromCborObject and fromJsonInput serve both the reading
 * constructors and mergeFrom, so reading into an existing instance replaces single-valued fields
 * present in the input, adds to features and leaves everything else as it was. JSON input keeps
 * unknown keys in additionalProperties and writes them back out, whereas CBOR input rejects
 * unknown indexes and CBOR output never writes those extras. validate checks only that service and
 * port are present.
 */
package com.briredex.mcloud.types.data.agent;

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
import com.briredex.mcloud.types.basic.DateTime;
import com.briredex.mcloud.types.common.service.ServiceApi;
import com.briredex.mcloud.types.common.service.ServiceEvents;
import com.briredex.mcloud.types.common.service.ServiceHealth;
import com.briredex.mcloud.types.common.service.ServiceLimits;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Every setter returns this, so values can be chained, e.g. new
 * RegisterService().setService(s).setPort(p). Setters check nothing; call validate before relying
 * on service and port being present.
 */
@SuppressWarnings("unused")
public class RegisterService
    implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {

    /**
     * Starts as an empty insertion-ordered set, so features keep the order in which they were read
     * or added, and duplicates collapse, matching the schema's uniqueItems. setFeatures or the
     * full constructor can replace it with null or any other Set, which is why both parsers
     * recreate it when it is null.
     */
    private Set<String> features = new LinkedHashSet<>();
    /**
     * Holds JSON keys this class does not recognise, in arrival order. It is written back only by
     * the JSON encoder and toString, never to CBOR. No code here reassigns it, so the methods
     * below call it without null checks.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    /**
     * Required, and validate throws PropertyMissingException when it is null; its CBOR index is 1.
     */
    private String service;
    /**
     * Required with service. It is boxed so that an absent port (null) stays distinct from port 0;
     * its CBOR index is 2.
     */
    private Integer port;
    /**
     * Optional; when null it is left out of every output form. CBOR index 3.
     */
    private String protocol;
    /**
     * Nested value decoded by ServiceApi.from and encoded by passing the object itself to the
     * output; CBOR index 4.
     */
    private ServiceApi api;
    private ServiceEvents events;
    private ServiceHealth health;
    private ServiceLimits limits;
    private String host;
    private String instanceId;
    /**
     * Decoded through DateTime.from from either format and written as a nested value under index
     * 11 or the name dates.
     */
    private DateTime dates;
    private String root;
    private String agent;

    /**
     * RegisterService no arguments constructor
     */
    public RegisterService() {}

    /**
     * RegisterService constructor
     */
    public RegisterService(CborObject cbor) {
        // Field initializers have already run at this point, so features and additionalProperties
        // exist before the parse fills them.
        fromCborObject(cbor);
    }

    /**
     * RegisterService constructor
     */
    public RegisterService(JsonAny json) {
        // Expects a JSON object. Each known key sets its field, and every other key goes into
        // additionalProperties.
        fromJsonInput(json);
    }

    /**
     * RegisterService constructor with required properties
     */
    public RegisterService(
            String service,
            Integer port) {
        // No checks are made here; a null passed in only shows up when validate runs.
        this.service = service;
        this.port = port;
    }

    /**
     * RegisterService constructor with all properties
     */
    public RegisterService(
            String service,
            Integer port,
            String protocol,
            ServiceApi api,
            ServiceEvents events,
            ServiceHealth health,
            ServiceLimits limits,
            Set<String> features,
            String host,
            String instanceId,
            DateTime dates,
            String root,
            String agent) {
        this.service = service;
        this.port = port;
        this.protocol = protocol;
        this.api = api;
        this.events = events;
        this.health = health;
        this.limits = limits;
        // The caller's set is stored as given, so later changes to that set show up in this
        // instance and in its output. Null is accepted and is encoded the same as an empty set.
        this.features = features;
        this.host = host;
        this.instanceId = instanceId;
        this.dates = dates;
        this.root = root;
        this.agent = agent;
    }

    /**
     * create RegisterService instance from cbor value
     */
    public static RegisterService from(CborValue cbor) {
        // Unlike the JSON factory, there is no null shortcut; the value goes through asObject and
        // is then parsed.
        return new RegisterService(cbor.asObject());
    }

    /**
     * create RegisterService instance from json value
     */
    public static RegisterService from(JsonAny json) {
        // A JSON null yields null rather than an empty instance, so code reading optional nested
        // values must handle null.
        if (json.isNull()) return null;
        return new RegisterService(json);
    }

    /**
     * Each map key must be an integer index, and the index decides how its value is decoded. A
     * repeated index overwrites the earlier value, except for index 8, whose elements are added to
     * the features set.
     */
    private void fromCborObject(CborObject cbor) {
        Iterator<CborPair> iterator = cbor.iterator();
        while (iterator.hasNext()) {
            CborPair pair = iterator.next();
            int index = pair.getKey().asInt();
            CborValue value = pair.getValue();
            // Indexes 1 to 13 must match appendTo(CborOutput) and the index numbers in the schema;
            // renumbering one would misread data encoded with the old number.
            switch (index) {
                case 1: {
                    this.service = value.asString();
                    continue;
                }
                case 2: {
                    this.port = value.asInt();
                    continue;
                }
                case 3: {
                    this.protocol = value.asString();
                    continue;
                }
                case 4: {
                    this.api = ServiceApi.from(value);
                    continue;
                }
                case 5: {
                    this.events = ServiceEvents.from(value);
                    continue;
                }
                case 6: {
                    this.health = ServiceHealth.from(value);
                    continue;
                }
                case 7: {
                    this.limits = ServiceLimits.from(value);
                    continue;
                }
                case 8: {
                    // Needed because setFeatures or the full constructor may have left the field
                    // null before a merge.
                    if (this.features == null) this.features = new LinkedHashSet<>();
                    Iterator<CborValue> arrayIterator = value.asArray();
                    while (arrayIterator.hasNext()) {
                        // The set drops duplicates: merging the array ["a","b","a"] into an
                        // existing {"b"} gives {"b","a"}.
                        this.features.add(arrayIterator.next().asString());
                    }
                    continue;
                }
                case 9: {
                    this.host = value.asString();
                    continue;
                }
                case 10: {
                    this.instanceId = value.asString();
                    continue;
                }
                case 11: {
                    this.dates = DateTime.from(value);
                    continue;
                }
                case 12: {
                    this.root = value.asString();
                    continue;
                }
                case 13: {
                    this.agent = value.asString();
                    continue;
                }
                default: {
                    // An unknown index aborts the parse, but fields assigned from earlier pairs
                    // stay set on this instance.
                    throw new CborException("Unexpected member index: " + index);
                }
            }
        }
    }

    /**
     * Mirrors the CBOR parser but matches on property names, compared case-sensitively by the
     * string switch. A repeated key overwrites its field, and features accumulates as above.
     */
    private void fromJsonInput(JsonAny json) {
        Iterator<JsonEntry> iterator = json.readObject();
        while (iterator.hasNext()) {
            JsonEntry entry = iterator.next();
            String key = entry.getKey();
            JsonAny value = entry.getValue();
            switch (key) {
                case "service": {
                    this.service = value.readString();
                    continue;
                }
                case "port": {
                    this.port = value.readInt();
                    continue;
                }
                case "protocol": {
                    this.protocol = value.readString();
                    continue;
                }
                case "api": {
                    this.api = ServiceApi.from(value);
                    continue;
                }
                case "events": {
                    this.events = ServiceEvents.from(value);
                    continue;
                }
                case "health": {
                    this.health = ServiceHealth.from(value);
                    continue;
                }
                case "limits": {
                    this.limits = ServiceLimits.from(value);
                    continue;
                }
                case "features": {
                    // Same null guard as the CBOR path, for instances whose features was set to
                    // null before mergeFrom.
                    if (this.features == null) this.features = new LinkedHashSet<>();
                    Iterator<JsonAny> arrayIterator = value.readArray();
                    while (arrayIterator.hasNext()) {
                        this.features.add(arrayIterator.next().readString());
                    }
                    continue;
                }
                case "host": {
                    this.host = value.readString();
                    continue;
                }
                case "instanceId": {
                    this.instanceId = value.readString();
                    continue;
                }
                case "dates": {
                    this.dates = DateTime.from(value);
                    continue;
                }
                case "root": {
                    this.root = value.readString();
                    continue;
                }
                case "agent": {
                    this.agent = value.readString();
                    continue;
                }
                default: {
                    // Unrecognised keys are kept as generic JSON instead of causing a failure, so
                    // they survive a JSON read and write; a repeated unknown key keeps its last
                    // value.
                    setAdditionalProperty(key, value.readAny());
                }
            }
        }
    }

    /**
     * RegisterService json schema
     */
    public static String getJsonSchema() {
        // Hand-written JSON Schema text. Each property's index must equal the CBOR key used by
        // fromCborObject and appendTo(CborOutput), and the required list names exactly the two
        // fields that validate checks.
        return "{" +
               "\"$id\":\"https://schemas.example/scheme/mcloud/data/agent/RegisterService.json\"," +
               "\"$schema\":\"http://json-schema.org/draft-07/schema#\"," +
               "\"title\":\"RegisterService\"," +
               "\"description\":\"Register service request\"," +
               "\"$comment\":\"Do not change/remove indexes or fields! Keep backward compatibility!\"," +
               "\"type\":\"object\"," +
               "\"properties\":{" +
                 "\"service\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Service code\"," +
                   "\"index\":1," +
                   "\"_javaField_\":\"service\"" +
                 "}," +
                 "\"port\":{" +
                   "\"type\":\"integer\"," +
                   "\"description\":\"Service port\"," +
                   "\"index\":2," +
                   "\"_javaField_\":\"port\"" +
                 "}," +
                 "\"protocol\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Service protocol, optional, http assumed\"," +
                   "\"index\":3," +
                   "\"_javaField_\":\"protocol\"" +
                 "}," +
                 "\"api\":{" +
                   "\"$ref\":\"../../common/service/ServiceApi.json\"," +
                   "\"description\":\"Service API definition\"," +
                   "\"index\":4," +
                   "\"_javaField_\":\"api\"" +
                 "}," +
                 "\"events\":{" +
                   "\"$ref\":\"../../common/service/ServiceEvents.json\"," +
                   "\"description\":\"mCloud events subscription (optional feature)\"," +
                   "\"index\":5," +
                   "\"_javaField_\":\"events\"" +
                 "}," +
                 "\"health\":{" +
                   "\"$ref\":\"../../common/service/ServiceHealth.json\"," +
                   "\"description\":\"Service health check definition\"," +
                   "\"index\":6," +
                   "\"_javaField_\":\"health\"" +
                 "}," +
                 "\"limits\":{" +
                   "\"$ref\":\"../../common/service/ServiceLimits.json\"," +
                   "\"description\":\"Service limits definition\"," +
                   "\"index\":7," +
                   "\"_javaField_\":\"limits\"" +
                 "}," +
                 "\"features\":{" +
                   "\"type\":\"array\"," +
                   "\"uniqueItems\":true," +
                   "\"items\":{" +
                     "\"type\":\"string\"" +
                   "}," +
                   "\"description\":\"Service specific tags for precise routing between services, sharing the same API, but providing different features\"," +
                   "\"index\":8," +
                   "\"_javaField_\":\"features\"" +
                 "}," +
                 "\"host\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Could be used if multiple interfaces present (default: 127.0.0.1)\"," +
                   "\"index\":9," +
                   "\"_javaField_\":\"host\"" +
                 "}," +
                 "\"instanceId\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Unique instance id, could be used to detect service restarts\"," +
                   "\"index\":10," +
                   "\"_javaField_\":\"instanceId\"" +
                 "}," +
                 "\"dates\":{" +
                   "\"$ref\":\"../../basic/DateTime.json\"," +
                   "\"description\":\"Service date/time information (filled by mesh registry)\"," +
                   "\"index\":11," +
                   "\"_javaField_\":\"dates\"" +
                 "}," +
                 "\"root\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Service root prefix\"," +
                   "\"index\":12," +
                   "\"_javaField_\":\"root\"" +
                 "}," +
                 "\"agent\":{" +
                   "\"type\":\"string\"," +
                   "\"description\":\"Agent name/id (filled by mesh)\"," +
                   "\"index\":13," +
                   "\"_javaField_\":\"agent\"" +
                 "}" +
               "}," +
               "\"required\":[" +
                 "\"service\"," +
                 "\"port\"" +
               "]" +
             "}";
    }

    @Override
    public CborOutput appendTo(CborOutput cbor) {
        // Opens a map that the final addBreak closes, so no entry count is needed in advance. Null
        // fields are skipped, so only the present index/value pairs are written.
        cbor.addMap();
        if (this.service != null) cbor.add(1L).add(this.service);
        // The port is written as a plain int; CBOR reading turns it back into an Integer through
        // asInt.
        if (this.port != null) cbor.add(2L).add(this.port.intValue());
        if (this.protocol != null) cbor.add(3L).add(this.protocol);
        if (this.api != null) cbor.add(4L).add(this.api);
        if (this.events != null) cbor.add(5L).add(this.events);
        if (this.health != null) cbor.add(6L).add(this.health);
        if (this.limits != null) cbor.add(7L).add(this.limits);
        // A null or empty set writes nothing. After a CBOR round trip, a null features field
        // therefore reads back as an empty set, and equals does not treat the two as the same.
        if (this.features != null && !this.features.isEmpty()) {
            // The array is open-ended too and is closed by the addBreak below; null elements are
            // left out.
            cbor.add(8L).addArray();
            for (String f : this.features) {
                if (f != null) cbor.add(f);
            }
            cbor.addBreak();
        }
        if (this.host != null) cbor.add(9L).add(this.host);
        if (this.instanceId != null) cbor.add(10L).add(this.instanceId);
        if (this.dates != null) cbor.add(11L).add(this.dates);
        if (this.root != null) cbor.add(12L).add(this.root);
        if (this.agent != null) cbor.add(13L).add(this.agent);
        // Closes the map. Entries in additionalProperties are never written to CBOR.
        cbor.addBreak();
        return cbor;
    }

    @Override
    public JsonOutput appendTo(JsonOutput json) {
        // Writes properties in the same order as the CBOR encoder and applies the same rules for
        // skipping nulls and empty features.
        json.addObjectOpen();
        if (this.service != null) json.add("service", this.service);
        if (this.port != null) json.add("port", this.port.intValue());
        if (this.protocol != null) json.add("protocol", this.protocol);
        if (this.api != null) json.add("api", this.api);
        if (this.events != null) json.add("events", this.events);
        if (this.health != null) json.add("health", this.health);
        if (this.limits != null) json.add("limits", this.limits);
        if (this.features != null && !this.features.isEmpty()) {
            json.addArrayOpen("features");
            for (String f : this.features) {
                if (f != null) json.add(f);
            }
            json.addArrayClose();
        }
        if (this.host != null) json.add("host", this.host);
        if (this.instanceId != null) json.add("instanceId", this.instanceId);
        if (this.dates != null) json.add("dates", this.dates);
        if (this.root != null) json.add("root", this.root);
        if (this.agent != null) json.add("agent", this.agent);
        // Extras follow the known properties in insertion order, so a JSON round trip keeps them
        // even though a CBOR round trip drops them.
        if (!(this.additionalProperties.isEmpty())) {
            for (String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
        }
        json.addObjectClose();
        return json;
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RegisterService)) {
            return false;
        }
        RegisterService o = ((RegisterService) other);
        // Every field is compared, including additionalProperties. A pair counts as equal when
        // both sides are the same reference (which covers both null) or when this side's equals
        // says so. Set and Map equality ignore iteration order, so features ["a","b"] equals
        // ["b","a"].
        return ((o.agent == this.agent)
                || ((this.agent != null)
                && this.agent.equals(o.agent)))
                && ((o.health == this.health)
                || ((this.health != null)
                && this.health.equals(o.health)))
                && ((o.dates == this.dates)
                || ((this.dates != null)
                && this.dates.equals(o.dates)))
                && ((o.features == this.features)
                || ((this.features != null)
                && this.features.equals(o.features)))
                && ((o.protocol == this.protocol)
                || ((this.protocol != null)
                && this.protocol.equals(o.protocol)))
                && ((o.instanceId == this.instanceId)
                || ((this.instanceId != null)
                && this.instanceId.equals(o.instanceId)))
                && ((o.port == this.port) || ((this.port != null)
                && this.port.equals(o.port)))
                && ((o.service == this.service)
                || ((this.service != null)
                && this.service.equals(o.service)))
                && ((o.root == this.root)
                || ((this.root != null)
                && this.root.equals(o.root)))
                && ((o.host == this.host)
                || ((this.host != null)
                && this.host.equals(o.host)))
                && ((o.api == this.api)
                || ((this.api != null)
                && this.api.equals(o.api)))
                && ((o.additionalProperties == this.additionalProperties)
                || ((this.additionalProperties != null)
                && this.additionalProperties.equals(o.additionalProperties)))
                && ((o.events == this.events)
                || ((this.events != null)
                && this.events.equals(o.events)))
                && ((o.limits == this.limits)
                || ((this.limits != null)
                && this.limits.equals(o.limits)));
    }

    /**
     * RegisterService.additionalProperties getter
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        // Returns the map itself, so changes made through it alter this instance and its JSON
        // output.
        return this.additionalProperties;
    }

    /**
     * RegisterService.additionalProperties getter by property name
     */
    public JsonAny getAdditionalProperty(String name) {
        // Returns null when the name was never stored.
        return this.additionalProperties.get(name);
    }

    /**
     * RegisterService.agent getter
     * Agent name/id (filled by mesh)
     */
    public String getAgent() {
        return this.agent;
    }

    /**
     * RegisterService.api getter
     * Service API definition
     */
    public ServiceApi getApi() {
        return this.api;
    }

    /**
     * RegisterService.dates getter
     * Service date/time information (filled by mesh registry)
     */
    public DateTime getDates() {
        return this.dates;
    }

    /**
     * RegisterService.events getter
     * mCloud events subscription (optional feature)
     */
    public ServiceEvents getEvents() {
        return this.events;
    }

    /**
     * RegisterService.features getter
     * Service specific tags for precise routing between services, sharing the same API, but providing different features
     */
    public Set<String> getFeatures() {
        // Returns the stored set itself, which may be null after setFeatures(null) or the full
        // constructor.
        return this.features;
    }

    /**
     * RegisterService.health getter
     * Service health check definition
     */
    public ServiceHealth getHealth() {
        return this.health;
    }

    /**
     * RegisterService.host getter
     * Could be used if multiple interfaces present (default: 127.0.0.1)
     */
    public String getHost() {
        return this.host;
    }

    /**
     * RegisterService.instanceId getter
     * Unique instance id, could be used to detect service restarts
     */
    public String getInstanceId() {
        return this.instanceId;
    }

    /**
     * RegisterService.limits getter
     * Service limits definition
     */
    public ServiceLimits getLimits() {
        return this.limits;
    }

    /**
     * RegisterService.port getter
     * Service port
     */
    public Integer getPort() {
        // Null means the port is absent, and validate reports it as missing.
        return this.port;
    }

    /**
     * RegisterService.protocol getter
     * Service protocol, optional, http assumed
     */
    public String getProtocol() {
        return this.protocol;
    }

    /**
     * RegisterService.root getter
     * Service root prefix
     */
    public String getRoot() {
        return this.root;
    }

    /**
     * RegisterService.service getter
     * Service code
     */
    public String getService() {
        return this.service;
    }

    @Override
    public int hashCode() {
        // A 31-based fold over the same fields that equals compares, with 0 for null, so equal
        // instances hash alike. For example, agent "a" gives 1*31+97 = 128 after the first step.
        // All fields are mutable, so changing one after using the instance as a hash key moves it
        // to a different bucket.
        int result = 1;
        result = ((result * 31) + ((this.agent == null)? 0 :this.agent.hashCode()));
        result = ((result * 31) + ((this.health == null)? 0 :this.health.hashCode()));
        result = ((result* 31) + ((this.dates == null)? 0 :this.dates.hashCode()));
        result = ((result * 31) + ((this.features == null)? 0 :this.features.hashCode()));
        result = ((result * 31) + ((this.protocol == null)? 0 :this.protocol.hashCode()));
        result = ((result * 31) + ((this.instanceId == null)? 0 :this.instanceId.hashCode()));
        result = ((result * 31) + ((this.port == null)? 0 :this.port.hashCode()));
        result = ((result * 31) + ((this.service == null)? 0 :this.service.hashCode()));
        result = ((result * 31) + ((this.root == null)? 0 :this.root.hashCode()));
        result = ((result * 31) + ((this.host == null)? 0 :this.host.hashCode()));
        result = ((result * 31) + ((this.api == null)? 0 :this.api.hashCode()));
        result = ((result * 31) + ((this.additionalProperties == null)? 0 :this.additionalProperties.hashCode()));
        result = ((result * 31) + ((this.events == null)? 0 :this.events.hashCode()));
        result = ((result * 31) + ((this.limits == null)? 0 :this.limits.hashCode()));
        return result;
    }

    /**
     * Parses into this instance without clearing it: fields present in the input replace the
     * current ones, features grows and absent fields keep their values.
     */
    @Override
    public void mergeFrom(CborObject cbor) {
        fromCborObject(cbor);
    }

    /**
     * Same merge rule for JSON. Unknown keys are added to additionalProperties or overwrite an
     * entry with the same key there.
     */
    @Override
    public void mergeFrom(JsonAny json) {
        fromJsonInput(json);
    }

    /**
     * RegisterService.additionalProperties setter
     */
    public RegisterService setAdditionalProperty(String key, JsonAny value) {
        // put replaces any earlier value for the same key. The key is not checked against the
        // known property names.
        this.additionalProperties.put(key, value);
        return this;
    }

    /**
     * RegisterService.agent setter
     * Agent name/id (filled by mesh)
     */
    public RegisterService setAgent(String _agent) {
        this.agent = _agent;
        return this;
    }

    /**
     * RegisterService.api setter
     * Service API definition
     */
    public RegisterService setApi(ServiceApi _api) {
        this.api = _api;
        return this;
    }

    /**
     * RegisterService.dates setter
     * Service date/time information (filled by mesh registry)
     */
    public RegisterService setDates(DateTime _dates) {
        this.dates = _dates;
        return this;
    }

    /**
     * RegisterService.events setter
     * mCloud events subscription (optional feature)
     */
    public RegisterService setEvents(ServiceEvents _events) {
        this.events = _events;
        return this;
    }

    /**
     * RegisterService.features setter
     * Service specific tags for precise routing between services, sharing the same API, but providing different features
     */
    public RegisterService setFeatures(Set<String> _features) {
        // Stores the given set itself, as the full constructor does; null is allowed.
        this.features = _features;
        return this;
    }

    /**
     * RegisterService.health setter
     * Service health check definition
     */
    public RegisterService setHealth(ServiceHealth _health) {
        this.health = _health;
        return this;
    }

    /**
     * RegisterService.host setter
     * Could be used if multiple interfaces present (default: 127.0.0.1)
     */
    public RegisterService setHost(String _host) {
        this.host = _host;
        return this;
    }

    /**
     * RegisterService.instanceId setter
     * Unique instance id, could be used to detect service restarts
     */
    public RegisterService setInstanceId(String _instanceId) {
        this.instanceId = _instanceId;
        return this;
    }

    /**
     * RegisterService.limits setter
     * Service limits definition
     */
    public RegisterService setLimits(ServiceLimits _limits) {
        this.limits = _limits;
        return this;
    }

    /**
     * RegisterService.port setter
     * Service port
     */
    public RegisterService setPort(Integer _port) {
        this.port = _port;
        return this;
    }

    /**
     * RegisterService.protocol setter
     * Service protocol, optional, http assumed
     */
    public RegisterService setProtocol(String _protocol) {
        this.protocol = _protocol;
        return this;
    }

    /**
     * RegisterService.root setter
     * Service root prefix
     */
    public RegisterService setRoot(String _root) {
        this.root = _root;
        return this;
    }

    /**
     * RegisterService.service setter
     * Service code
     */
    public RegisterService setService(String _service) {
        this.service = _service;
        return this;
    }

    @Override
    public String toString() {
        // Builds JSON-like text through the StringBuilder overload, using a fresh builder each
        // time.
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder sb) {
        // Each present field appends a trailing comma, and the setCharAt at the end turns the last
        // character into a space. With no fields set the text is "{ ", its space is overwritten by
        // a space, and the result is "{ }".
        sb.append("{ ");
        if (this.service != null) {
            sb.append("\"service\": "); JsonOutput.addJsonString(sb, this.service); sb.append(',');
        }
        if (this.port != null) {
            sb.append("\"port\": "); sb.append(this.port.toString()); sb.append(',');
        }
        if (this.protocol != null) {
            sb.append("\"protocol\": "); JsonOutput.addJsonString(sb, this.protocol); sb.append(',');
        }
        if (this.api != null) {
            sb.append("\"api\": "); this.api.toString(sb).append(',');
        }
        if (this.events != null) {
            sb.append("\"events\": "); this.events.toString(sb).append(',');
        }
        if (this.health != null) {
            sb.append("\"health\": "); this.health.toString(sb).append(',');
        }
        if (this.limits != null) {
            sb.append("\"limits\": "); this.limits.toString(sb).append(',');
        }
        if (this.features != null && !this.features.isEmpty()) {
            sb.append("\"features\": [");
            // The loop has no condition. It is safe only because the set was just checked to be
            // non-empty, and it exits through the break after the last element, so separators
            // appear only between elements. Unlike the encoders, null elements are shown here as
            // null.
            for (Iterator<String> it = this.features.iterator(); ; ) {
                String f = it.next();
                if (f != null) {
                    JsonOutput.addJsonString(sb, f);
                } else {
                    sb.append("null");
                }
                if (it.hasNext()) sb.append(", ");
                else break;
            }
            sb.append("],");
        }
        if (this.host != null) {
            sb.append("\"host\": "); JsonOutput.addJsonString(sb, this.host); sb.append(',');
        }
        if (this.instanceId != null) {
            sb.append("\"instanceId\": "); JsonOutput.addJsonString(sb, this.instanceId); sb.append(',');
        }
        if (this.dates != null) {
            sb.append("\"dates\": "); this.dates.toString(sb).append(',');
        }
        if (this.root != null) {
            sb.append("\"root\": "); JsonOutput.addJsonString(sb, this.root); sb.append(',');
        }
        if (this.agent != null) {
            sb.append("\"agent\": "); JsonOutput.addJsonString(sb, this.agent); sb.append(',');
        }
        if (!(this.additionalProperties.isEmpty())) {
            // The extras are grouped under _More and written through a JsonOutput that wraps this
            // same builder, so their text lands inline.
            JsonOutput json = new JsonOutput(sb);
            sb.append("\"_More\": { ");
            for (String key : this.additionalProperties.keySet()) {
                json.add(key, this.additionalProperties.get(key));
            }
            sb.append(" },");
        }
        // Replaces the trailing comma with a space: "{ \"port\": 80," becomes "{ \"port\": 80 "
        // and then "{ \"port\": 80 }" once the brace is appended.
        sb.setCharAt((sb.length() - 1), ' ');
        sb.append('}');
        return sb;
    }

    @Override
    public void validate() throws ValidationException {
        // Checks only that the two required values are present, service first, so only the first
        // one missing is reported. Port range and nested objects are not inspected.
        if (this.service == null) throw new PropertyMissingException("service");
        if (this.port == null) throw new PropertyMissingException("port");
    }

}
