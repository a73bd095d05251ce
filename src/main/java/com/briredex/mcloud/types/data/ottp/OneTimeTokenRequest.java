/*
 * Holds a request for a one-time token: a card identifier, its identifier type and a lifetime in
 * hours, each of which may be null. The same object is read from and written to two encodings:
 * CBOR, keyed by the integers 1 to 3, and JSON, keyed by field names, in the layout the embedded
 * JSON Schema describes. JSON input puts unknown names into an ordered side map, which JSON output
 * and toString write back. CBOR input rejects unknown keys, and CBOR output leaves the side map
 * out. Parsing fills fields in place, so mergeFrom lays new input over the values already held.
 */
package com.briredex.mcloud.types.data.ottp;

import com.briredex.mcloud.cbor.CborException;
import com.briredex.mcloud.cbor.CborObject;
import com.briredex.mcloud.cbor.CborObjectMessage;
import com.briredex.mcloud.cbor.CborOutput;
import com.briredex.mcloud.cbor.CborPair;
import com.briredex.mcloud.cbor.CborValue;
import com.briredex.mcloud.jlog.JsonLog;
import com.briredex.mcloud.json.JsonAny;
import com.briredex.mcloud.json.JsonClassSchema;
import com.briredex.mcloud.json.JsonEntry;
import com.briredex.mcloud.json.JsonIoMessage;
import com.briredex.mcloud.json.JsonOutput;
import com.briredex.mcloud.json.validate.HasValidate;
import com.briredex.mcloud.json.validate.ValidationException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One Time Token Request
 */
public class OneTimeTokenRequest implements CborObjectMessage, JsonClassSchema, JsonIoMessage, HasValidate {
    /**
     * Schema text returned by getJsonSchema; the index of each property is the integer key used by
     * the CBOR reader and writer.
     */
    private static final String JSON_SCHEMA =
            "{\"$id\":\"https://briredex.com/scheme/mcloud/data/ottp/OneTimeTokenRequest.json\",\"$schema\":\"http://json-schema.org/draft-07/schema#\",\"title\":\"OneTimeTokenRequest\",\"description\":\"One Time Token Request\",\"type\":\"object\",\"properties\":{\"id\":{\"type\":\"string\",\"description\":\"card identifier\",\"index\":1,\"sensitivity\":\"mask\",\"_javaField_\":\"id\"},\"type\":{\"$ref\":\"CardIdType.json\",\"description\":\"card id type\",\"index\":2,\"_javaField_\":\"type\"},\"lifeTimeInHours\":{\"type\":\"integer\",\"description\":\"token life time in hours\",\"index\":3,\"_javaField_\":\"lifeTimeInHours\"}}}";

    /**
     * Names from JSON input that match no declared field, kept in the order they were read; this
     * map is never filled from CBOR and never written to CBOR, so a CBOR round trip drops it.
     */
    private Map<String, JsonAny> additionalProperties = new LinkedHashMap<>();
    private String id;
    private Integer lifeTimeInHours;
    private com.briredex.mcloud.types.data.ottp.CardIdType type;

    public OneTimeTokenRequest() {
    }

    public OneTimeTokenRequest(CborObject cborData) {
        fromCborObject(cborData);
    }

    public OneTimeTokenRequest(JsonAny jsonData) {
        fromJsonInput(jsonData);
    }

    /**
     * Leaves additionalProperties empty; any argument may be null, and every writer skips null
     * fields.
     */
    public OneTimeTokenRequest(String id, CardIdType type, Integer lifeTimeInHours) {
        this.id = id;
        this.type = type;
        this.lifeTimeInHours = lifeTimeInHours;
    }

    public static OneTimeTokenRequest from(CborValue v) {
        return new OneTimeTokenRequest(v.asObject());
    }

    public static OneTimeTokenRequest from(JsonAny s) {
        // A JSON null yields null rather than a request with all fields unset; the CBOR overload
        // above has no such branch and always constructs.
        return s.isNull() ? null : new OneTimeTokenRequest(s);
    }

    /**
     * Assigns only the keys present, so fields missing from the map keep their current value, and
     * a repeated key leaves its last value. A key outside 1 to 3 throws CborException, possibly
     * after earlier keys were already applied, which leaves the object partly updated.
     */
    private void fromCborObject(CborObject cborData) {
        for (Iterator iterator = cborData.iterator(); iterator.hasNext();) {
            final CborPair e = (CborPair) iterator.next();
            final int key = e.getKey().asInt();
            final CborValue value = e.getValue();
            switch (key) {
                case 1:
                    id = value.asString();
                    break;
                case 2:
                    // Key 2 is decoded by CardIdType.from, while appendTo(CborOutput) writes
                    // type.ordinal() under the same key.
                    type = com.briredex.mcloud.types.data.ottp.CardIdType.from(value);
                    break;
                case 3:
                    lifeTimeInHours = value.asInt();
                    break;
                default:
                    throw new CborException("Unexpected member index: " + key);
            }
        }
    }

    /**
     * Uses the same overlay rule as the CBOR reader, but an unrecognised name is stored instead of
     * failing; for example {"id":"x","extra":5} sets id and stores extra in additionalProperties.
     */
    private void fromJsonInput(JsonAny jsonData) {
        final Iterator<JsonEntry> jit = jsonData.readObject();
        while (jit.hasNext()) {
            final JsonEntry entry = jit.next();
            final String key = entry.getKey();
            final JsonAny value = entry.getValue();
            switch (key) {
                case "id":
                    id = value.readString();
                    break;
                case "type":
                    type = CardIdType.from(value);
                    break;
                case "lifeTimeInHours":
                    lifeTimeInHours = value.readInt();
                    break;
                default:
                    setAdditionalProperty(key, value.readAny());
            }
        }
    }

    public static String getJsonSchema() {
        return JSON_SCHEMA;
    }

    @Override
    public CborOutput appendTo(CborOutput output) {
        // Opens a map with no count and relies on the break below to close it; each present field
        // adds its key and then its value, so an all-null request encodes as an empty map.
        output.addMap();
        if (id != null) output.add(1L).add(id);
        // The value written is type.ordinal(), the constant's declaration position, so reordering
        // CardIdType constants changes the meaning of data already encoded.
        if (type != null) output.add(2L).add(type.ordinal());
        if (lifeTimeInHours != null) output.add(3L).add(lifeTimeInHours.intValue());
        output.addBreak();
        return output;
    }

    @Override
    public JsonOutput appendTo(JsonOutput output) {
        output.addObjectOpen();
        final String xid = id;
        if (xid != null) output.add("id", xid);
        final CardIdType xtype = type;
        if (xtype != null) output.add("type", xtype);
        final Integer xlife = lifeTimeInHours;
        if (xlife != null) output.add("lifeTimeInHours", xlife.intValue());
        // Extras follow the declared fields, in insertion order.
        if (!additionalProperties.isEmpty())
            for (String key : additionalProperties.keySet())
                output.add(key, additionalProperties.get(key));
        output.addObjectClose();
        return output;
    }

    @Override
    public boolean equals(Object o) {
        // Compares all four fields, including additionalProperties, and treats two nulls as equal;
        // hashCode folds the same four fields, so equal requests hash alike.
        return (o == this) || ((o instanceof OneTimeTokenRequest) &&
                ((id == ((OneTimeTokenRequest) o).id) || ((id != null) && (id.equals(((OneTimeTokenRequest) o).id)))) &&
                ((additionalProperties == ((OneTimeTokenRequest) o).additionalProperties) || ((additionalProperties != null) && (additionalProperties.equals(((OneTimeTokenRequest) o).additionalProperties)))) &&
                ((type == ((OneTimeTokenRequest) o).type) || ((type != null) && (type.equals(((OneTimeTokenRequest) o).type)))) &&
                ((lifeTimeInHours == ((OneTimeTokenRequest) o).lifeTimeInHours) || ((lifeTimeInHours != null) && (lifeTimeInHours.equals(((OneTimeTokenRequest) o).lifeTimeInHours)))));
    }

    /**
     * Returns the live map, so changes made by the caller alter this object's output, equality and
     * hash.
     */
    public Map<String, JsonAny> getAdditionalProperties() {
        return additionalProperties;
    }

    public JsonAny getAdditionalProperty(String name) {
        return additionalProperties.get(name);
    }

    public String getId() {
        return id;
    }

    public Integer getLifeTimeInHours() {
        return lifeTimeInHours;
    }

    public com.briredex.mcloud.types.data.ottp.CardIdType getType() {
        return type;
    }

    @Override
    public int hashCode() {
        // Standard fold with multiplier 31; with only lifeTimeInHours = 24 set and no extras, it
        // runs 31, then 961 (the empty map adds 0), then 29791, then 923521 + 24 = 923545.
        int result = 1;
        result = ((result * 31) + ((id == null) ? 0 : id.hashCode()));
        result = ((result * 31) + ((additionalProperties == null) ? 0 : additionalProperties.hashCode()));
        result = ((result * 31) + ((type == null) ? 0 : type.hashCode()));
        result = ((result * 31) + ((lifeTimeInHours == null) ? 0 : lifeTimeInHours.hashCode()));
        return result;
    }

    @Override
    public void mergeFrom(CborObject cborData) {
        fromCborObject(cborData);
    }

    @Override
    public void mergeFrom(JsonAny jsonData) {
        fromJsonInput(jsonData);
    }

    /**
     * A name already present has its value replaced but keeps its original position in the ordered
     * map.
     */
    public OneTimeTokenRequest setAdditionalProperty(String name, JsonAny value) {
        additionalProperties.put(name, value);
        return this;
    }

    public OneTimeTokenRequest setId(String id) {
        this.id = id;
        return this;
    }

    public OneTimeTokenRequest setLifeTimeInHours(Integer lifeTimeInHours) {
        this.lifeTimeInHours = lifeTimeInHours;
        return this;
    }

    public OneTimeTokenRequest setType(com.briredex.mcloud.types.data.ottp.CardIdType type) {
        this.type = type;
        return this;
    }

    @Override
    public String toString() {
        return toString(new StringBuilder()).toString();
    }

    @Override
    public StringBuilder toString(StringBuilder to) {
        // Every present entry ends with a comma, and the final setCharAt turns the last character
        // into a space. For example, only lifeTimeInHours = 24 gives { "lifeTimeInHours": 24 }.
        // With nothing set, the trailing space of "{ " is overwritten by a space, giving "{  }".
        to.append("{ ");
        if (id != null) {
            to.append("\"id\": ");
            // The schema marks id with mask sensitivity; toString passes it through JsonLog.shadow
            // before quoting it as a JSON string.
            JsonOutput.addJsonString(to, JsonLog.shadow(id));
            to.append(',');
        }
        if (type != null) type.toString(to.append("\"type\": ")).append(',');
        if (lifeTimeInHours != null)
            to.append("\"lifeTimeInHours\": ").append(lifeTimeInHours.toString()).append(',');
        if (!additionalProperties.isEmpty()) {
            // This writer appends into the same builder, so its output lands between the _More
            // braces.
            final JsonOutput out = new JsonOutput(to);
            to.append("\"_More\": { ");
            for (String key : additionalProperties.keySet())
                out.add(key, additionalProperties.get(key));
            to.append(" },");
        }
        to.setCharAt(to.length() - 1, ' ');
        return to.append('}');
    }

    @Override
    public void validate() throws ValidationException {
    }
}
